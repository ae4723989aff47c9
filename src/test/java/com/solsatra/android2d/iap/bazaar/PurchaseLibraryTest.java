/*
 * Runs the purchase library against a local HTTP server and stands in for the store. initialize
 * starts the server, sets the system properties that point the library at it, launches Wrapper
 * with the SmsBillingTest MIDlet and initialises IapManager, and stop undoes the server and
 * properties after each test. The server's handler, answer, runs on the server's own thread and
 * reads two fields the tests set to change its replies. Tests drive the library through the
 * activity's results, the Bazaar helper's consume listener or AmazonBilling, and check
 * IapManager's state, error code and stored code.
 */
package com.solsatra.android2d.iap.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftFGT3.S800x480.SmsBillingTest;
import com.solsatra.android.wrapper.Wrapper;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.amazon.AmazonBilling;
import com.solsatra.android2d.iap.billing.iab.BillingHelper;
import com.solsatra.android2d.iap.billing.iab.BillingResult;
import com.solsatra.android2d.iap.billing.iab.Purchase;
import com.solsatra.android2d.iap.storage.EncryptedPrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase library against a purchase server on 127.0.0.1: the settings point the library's
 * server URLs at it. The test plays the store's billing service where a purchase needs one; the
 * store's answers come to the library as the Wrapper activity's results.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLibraryTest {
	/**
	 * Paired by index with the values built in initialize; stop clears each name so no test
	 * inherits them.
	 */
	private static final String[] SETTINGS = { "IAP-VerificationURL", "IAP-CRMServer", "IAP-CRM-Environmnent", "IAP-CRMKey", "IAP-BillingType" };
	private static final String CRM_KEY = "crm-test-key";
	private HttpServer server;
	private Activity activity;
	/**
	 * Both fields are read by answer on the server's thread; volatile makes a test's write visible
	 * there. A null securityCode means the server echoes the code it was sent.
	 */
	private volatile String securityCode = null;
	private volatile boolean badSignature = false;

	@Before
	public void initialize() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back below to build the
		// URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		String[] values = { base + "verify", base, "beta", CRM_KEY, "bazaar" };
		for (int i = 0; i < SETTINGS.length; i++) {
			System.setProperty(SETTINGS[i], values[i]);
		}
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo entry = new ActivityInfo();
		entry.packageName = pkg;
		entry.name = "com.solsatra.android.wrapper.Test";
		entry.targetActivity = Wrapper.class.getName();
		entry.metaData = new Bundle();
		entry.metaData.putString("MIDlet", SmsBillingTest.Midlet.class.getName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(entry);
		activity = Robolectric.buildActivity(Wrapper.class, new Intent().setClassName(pkg, entry.name)).setup().get();
		// Each test starts from result 0, which the later getState() checks are compared against.
		IapManager.initialize(activity, true, "game", false, false, 0, false, false, null, false, false, false, false, 0, false, false, false, false, false, null, false, false);
		IapManager.setResult(0);
	}

	@After
	public void stop() {
		server.stop(0);
		for (String key : SETTINGS) {
			System.clearProperty(key);
		}
	}

	/** The verification server echoes the request's security code (201); the CRM server signs its reply. */
	private void answer(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		int status = 200;
		if (exchange.getRequestURI().getPath().equals("/verify")) {
			Matcher sent = Pattern.compile("security_code=(\\d+)").matcher(body);
			sent.find();
			// The verification reply carries transaction id t-1 and either the request's own
			// security_code, which the library then accepts, or the code a test forced.
			reply = "{\"transaction_id\":\"t-1\",\"code\":\"" + (securityCode != null ? securityCode : sent.group(1)) + "\"}";
			status = 201;
		} else {
			reply = "{\"transaction_id\":\"crm-1\"}";
			String nonce = exchange.getRequestHeaders().getFirst("x-up-gl-nonce");
			// The signature is an HMAC over the request's nonce header followed by the exact reply
			// body, so the library can check both together.
			exchange.getResponseHeaders().set("x-up-gl-signature", badSignature ? "0badc0de" : hmac(nonce + reply));
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		// The length given is that of the UTF-8 bytes, not of the string.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String hmac(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(CRM_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				// For a byte argument %02x adds 256 to negative values, so each of the 32 MAC
				// bytes gives exactly two hex digits, 64 in all.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Bazaar's billing service reports a purchase consumed with the given result. */
	private static void consume(int response) {
		Purchase purchase = new Purchase();
		purchase.sku = "cash_pack_2";
		purchase.orderId = "order-1";
		purchase.purchaseData = "{}";
		// Calls the listener directly, as the billing service would after consuming; response 0 is
		// success, and a non-zero one such as 6 leaves the state at 3.
		new BazaarBillingHelper().consumeListener.onConsumeFinished(purchase, new BillingResult(response, "result"));
	}

	/** The store's purchase activity, started for a result, ends with the given result code. */
	private void storeAnswers(int resultCode) {
		Intent flow = new Intent("purchase");
		activity.startActivityForResult(flow, 1001);
		// Delivers the result as if the store's activity had finished, with request code 1001,
		// through the activity's own result handling.
		shadowOf(activity).receiveResult(flow, resultCode, new Intent().putExtra("RESPONSE_CODE", 0));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times 50 ms, about ten seconds, for work that finishes on another
		// thread; the final assert fails the test if it never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void unlockCodeUnlocksOnceAndSurvivesARestart() {
		String code = IapManager.loadUnlockCode();
		assertTrue(code.matches("[1-9][0-9]{4}"));
		// A second initialize must read back the stored code instead of making a new one.
		IapManager.initialize(activity, true, "game", false, false, 0, false, false, null, false, false, false, false, 0, false, false, false, false, false, null, false, false);
		assertEquals(code, IapManager.loadUnlockCode());
		assertFalse(IapManager.isUnlocked());

		// code % 90000 + 10001 never equals a five-digit code: 12345 gives 22346 and 95000 gives
		// 15001.
		assertFalse(IapManager.verifyRequest(Integer.parseInt(code) % 90000 + 10001));
		assertEquals(0, IapManager.getState());
		assertTrue(IapManager.verifyRequest(Integer.parseInt(code)));
		assertEquals(7, IapManager.getState());
		// An accepted code moves the state to 7; sending it again is refused.
		assertFalse(IapManager.verifyRequest(Integer.parseInt(code)));
	}

	@Test
	public void settingsAreStoredEncryptedAndReadBack() {
		EncryptedPrefs.setOrderId("order-1");
		EncryptedPrefs.setLastSmsTime("1500000");
		String stored = activity.getSharedPreferences("SMSPrefsFile", 0).getString(IapConstants.storageKeys[14], "");
		// The raw entry in SMSPrefsFile must be non-empty and must not hold the plain order id,
		// while the getters still decode both values.
		assertFalse(stored.isEmpty() || stored.contains("order-1"));
		assertEquals("order-1", EncryptedPrefs.getOrderIdValue());
		assertEquals(1500000L, EncryptedPrefs.getLastSmsTime());
	}

	@Test
	public void standInStoreAnswersUnpaid() {
		// With the default BillingHelper stub, handleActivityResult returns false, so the result
		// is no purchase and the state stays 0.
		storeAnswers(Activity.RESULT_OK);
		assertEquals(0, IapManager.getState());
	}

	@Test
	public void purchaseVerifiedByTheServer() throws Exception {
		// the billing service, set to paid here: the purchase it is handed is consumed
		BazaarBillingHelper.billingHelper = new BillingHelper() {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				consume(0);
				return true;
			}
		};
		storeAnswers(Activity.RESULT_OK);
		await(() -> IapManager.getStoredCode() != null);
		assertEquals(7, IapManager.getState());
		assertEquals("t-1", IapManager.getStoredCode());
	}

	@Test
	public void failedConsumeOrWrongServerCodeRefused() throws Exception {
		consume(6);
		assertEquals(3, IapManager.getState());

		// The first half left the state at 3; resetting it lets the await below see a new refusal.
		IapManager.setResult(0);
		// Forces the server to answer with a code other than the unlock code, so verification must
		// fail with error -5 and no order id kept.
		securityCode = String.valueOf(Integer.parseInt(IapManager.loadUnlockCode()) % 90000 + 10001);
		consume(0);
		await(() -> IapManager.getState() == 3);
		assertEquals(-5, IapManager.errorCode);
		assertNull(EncryptedPrefs.getOrderIdValue());
	}

	@Test
	public void crmReplyNeedsItsSignature() {
		badSignature = true;
		// registerTransaction contacts the CRM server; a reply whose signature does not match is
		// refused with error -5, and a matching one stores the reply's transaction id.
		new AmazonBilling().registerTransaction(false);
		assertEquals(3, IapManager.getState());
		assertEquals(-5, IapManager.errorCode);

		badSignature = false;
		new AmazonBilling().registerTransaction(false);
		assertEquals(7, IapManager.getState());
		assertEquals("crm-1", IapManager.getStoredCode());
	}
}
