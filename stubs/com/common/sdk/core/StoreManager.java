package com.common.sdk.core;

/**
 * Stand-in for the app-store SDK (an outside host, not rebuilt here). No store client is present:
 * an observer is kept but never told that the SDK is available, and a user request finds no user,
 * so no purchase is ever made (unpaid).
 */
public final class StoreManager {
	static StoreObserver observer = null;

	public static void registerObserver(final StoreObserver storeObserver) {
		observer = storeObserver;
	}

	public static void initiateUserRequest() {
	}
}
