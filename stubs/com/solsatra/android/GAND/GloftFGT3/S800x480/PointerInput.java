package com.solsatra.android.GAND.GloftFGT3.S800x480;

/**
 * Stand-in for the touch hooks of the cross-promotion module (see PromoScreen), an outside service
 * not rebuilt here: with no promo content there is nothing to touch, so the touches it is handed
 * go nowhere. The game's own touch handling is ScreenController.
 */
final class PointerInput {
	static void init(Object midlet, Object game, int width, int height) {
	}

	static void pointerPressed(int x, int y) {
	}

	static void pointerDragged(int x, int y) {
	}

	static void pointerReleased(int x, int y) {
	}
}
