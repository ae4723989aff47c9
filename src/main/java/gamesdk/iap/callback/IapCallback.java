package gamesdk.iap.callback;

/**
 * The game's purchase callback, handed to IapManager.initialize and given back by getCallback.
 */
public interface IapCallback {
}
