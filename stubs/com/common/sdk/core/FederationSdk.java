package com.common.sdk.core;

/**
 * Stand-in for the sign-in SDK (an outside host, not rebuilt here): the player is never signed in,
 * so there is no session, token, fcid, data center or credentials.
 */
final class FederationSdk {
	static String getToken() {
		return null;
	}

	static String getFcid() {
		return null;
	}

	static String getDataCenter() {
		return null;
	}

	static String getCredentials() {
		return null;
	}

	static void refreshSession() {
	}

	static void syncFederation() {
	}
}
