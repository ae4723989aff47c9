/*
 * Checks the failure path of the Wrapper activity's start: it registers a launcher entry whose
 * MIDlet meta-data names a class that does not exist, starts Wrapper through that entry and
 * expects an alert dialog to be showing once the main looper has run.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest
{
    /** A launcher entry naming a MIDlet class that doesn't exist shows the fatal error dialog. */
    @Test
    public void missingMidletShowsFatalErrorDialog()
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The entry aims targetActivity at Wrapper and carries the MIDlet class name in its
        // meta-data; adding it to the shadow package manager lets the intent below resolve to it.
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = pkg;
        entry.name = "com.solsatra.android.wrapper.Missing";
        entry.targetActivity = Wrapper.class.getName();
        entry.metaData = new Bundle();
        entry.metaData.putString("MIDlet", "no.such.Midlet");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(entry);

        Robolectric.buildActivity(Wrapper.class, new Intent().setClassName(pkg, entry.name)).setup();
        // Runs the work that setup() left queued on the main looper, so a dialog posted there is
        // already showing when the assert reads it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
