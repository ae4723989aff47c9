package com.solsatra.android.GAND.GloftFGT3.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import com.solsatra.android.wrapper.Wrapper;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The second launcher entry (GloftFG3P) with purchases on, as GameJobsTest runs GloftFGT3 (one
 * game a process, tests in name order): the game initializes the purchase library at its start,
 * and the Wrapper hands the activity's lifecycle to it. The purchase SMS goes to a short code,
 * whose reply SMS brings the unlock code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseJobsTest
{
    private static final a.a.b.m display = a.a.b.m.getDisplay(null);
    private static ActivityController<Wrapper> controller;

    static
    {
        System.setProperty("IAP-EnableIAP", "1");
        System.setProperty("IAP-BillingType", "sms_2d");
        System.setProperty("IAP-ShortCodeMode", "1");
        System.setProperty("IAP-ShortCode-PP2", "5550100");
    }

    /** Shows the Wrapper of GloftFG3P's launcher entry: the first one starts the game. */
    private static void launch()
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(Wrapper.class,
            new Intent().setClassName(app, Wrapper.class.getPackage().getName() + ".GloftFG3P")).create();
        View screen = display.view;
        if (GameJobsTest.gate == null)
        {
            GameJobsTest.gate = new GameJobsTest.Gate(controller.get());
        }
        GameJobsTest.gate.screen = screen;
        display.view = GameJobsTest.gate;
        controller.start().postCreate(null).resume().visible();
    }

    private static void key(int keyCode) throws InterruptedException
    {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        GameJobsTest.step(1);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        GameJobsTest.step(1);
    }

    @Test
    public void job01SecondEntryStartsToTheMainMenu() throws Exception
    {
        launch();
        GameJobsTest.stepUntil(56, 300);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameJobsTest.stepUntil(12, 300);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameJobsTest.stepUntil(15, 10);
        assertNotEquals(display.screen.getPixel(10, 10), display.screen.getPixel(40, 90));
        // the game's start (loadPurchaseData) turned purchases on and initialized the library on the Wrapper
        assertTrue(GameEngine.iapEnabled);
        assertSame(controller.get(), IapManager.getActivity());
        assertTrue(IapManager.loadUnlockCode().matches("[1-9][0-9]{4}"));
        // the cheat codes are off while purchases are on: "111333" on the main menu resets nothing
        java.lang.reflect.Field cash = GameEngine.class.getDeclaredField("cash");
        cash.setAccessible(true);
        cash.setInt(null, 777);
        for (int keyCode : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_3})
        {
            key(keyCode);
        }
        assertEquals(777, cash.getInt(null));
    }

    @Test
    public void job13ReplySmsUnlocksWhileTheActivityRuns() throws Exception
    {
        // the SMS number that midlet.properties ships goes before the short code: the library's settings go on without it
        Field settings = IapUtils.class.getDeclaredField("properties");
        settings.setAccessible(true);
        ((Properties) settings.get(null)).remove("IAP-SmsNumber");
        String code = IapManager.loadUnlockCode();
        // the shop's purchase of a tier-2 Cash pack (showMessage): the SMS goes to the short code, its reply is awaited
        Method purchase = GameEngine.class.getDeclaredMethod("showMessage", int.class, String.class);
        purchase.setAccessible(true);
        purchase.invoke(null, 2, "Cash");
        for (int i = 0; SmsBilling.sending && i < 1000; i++)
        {
            Thread.sleep(10);
        }
        assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(12, SmsBilling.getState());
        // paused, the library hears no SMS
        controller.pause();
        GameJobsTest.smsArrives("Your code: " + code);
        assertEquals(12, SmsBilling.getState());
        controller.resume();
        GameJobsTest.smsArrives("Your code: " + (Integer.parseInt(code) % 90000 + 10001));
        assertEquals(12, SmsBilling.getState());
        GameJobsTest.smsArrives("Your code: " + code);
        assertEquals(7, SmsBilling.getState());
        assertEquals(2, SmsBilling.getTier());
        assertNotEquals(code, IapManager.loadUnlockCode());
    }
}
