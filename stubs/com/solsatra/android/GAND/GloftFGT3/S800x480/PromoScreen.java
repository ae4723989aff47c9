package com.solsatra.android.GAND.GloftFGT3.S800x480;

/**
 * Stand-in for the cross-promotion ("more games") module, an outside service not rebuilt here: it
 * has no content, so it offers no menu entry and no link, and its screen closes on the first key.
 */
final class PromoScreen {
	static void init(String title, int language) {
	}

	static boolean hasMenuEntry() {
		return false;
	}

	static boolean hasLinkEntry() {
		return false;
	}

	static void openLink() {
	}

	/** Returns true when the promo screen is done and the game goes back to its menu. */
	static boolean handleKey(int key) {
		return true;
	}

	static void paint(a.a.b.q g) {
	}

	/** With no content there are no assets to load and no soft keys of its own to show. */
	static void loadAssets() {
	}

	static void setSoftkeys(int set) {
	}

	static void clearSoftkeys(int set) {
	}
}
