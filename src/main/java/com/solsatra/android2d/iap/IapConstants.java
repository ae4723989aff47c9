/*
 * Holds the fixed preference key names that the purchase code picks by position, plus an
 * initializer that runs when the interface is loaded.
 */
package com.solsatra.android2d.iap;

public interface IapConstants {
	/**
	 * IapManager reads indexes 0, 1, 4 and 5, so reordering entries changes which stored value
	 * each index reaches.
	 */
	final String storageKeys[] = { "zmzY0KLJSZ0", "y2ZCmSZKf1", "pmidz2", "avppxxZZ3", "rdcY2z4", "iuzcY2Q5", "ptBQGF2F6", "MSQ2chG7", "p23RF8", "pidXY2ZA9", "NIDxyz10", "pdtITK2FG11", "sscRMSZ12", "crKLJ2ZX13", "OIDDHJ14", "UIDZZYD15", "PTSSasKA16", "scnt12UIOQW17", "lvklorKZ18", "oitxiKLMzWq19", "lbltKZoJI20", "lmSZAEW21", "lurlZZZ22", "lcidADCZ23", "lpsrxJAKKXKX24", "lprprtJzSQ25", "lbrurXYz2D26", "lmtkzadWQ27", "ididaslx28", "ccurlxaad29", "azXAqudeCMZ2D30", "snXZcvKGF31", "pidZZZwqsFD2D32", "tZQADKFDgxx33", "wipdZZDY34", "IIPSgszdddK35", "hwpddFSzBC36", "so12ITTZZCbn37", "sonUTREzEt38", "txDQASXFVkd39", "ftXV34GKHx40", "rscnfXF3DZ41", "ryxSSAZ56PPQA42", "rsNODFXVFSzz43", "offpZZZpkxaR44", "skUgjPS45", "plfZhDKasd79IK46" };
	/**
	 * Interface fields are implicitly static final, so initCodes runs during interface
	 * initialization and always yields true.
	 */
	final boolean initialized = initCodes();

	public static boolean initCodes() {
		final String list2124[] = { "2124", "2126", "2128", "2130", "3501", "3503", "3505", "3507", "3509", "3511" };
		final String list1152[] = { "1152", "1154", "1049", "1156" };
		final String list3477[] = { "3477", "3479", "3481", "3483" };
		return true;
	}
}
