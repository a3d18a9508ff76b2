/*
 * Follows the boot path: a BOOT_COMPLETED broadcast must start MainActivity as a view intent that
 * carries KEY_IS_BOOTING and asks for a new or reordered task. Once created with that intent, the
 * activity must start ScreenSaverService and finish without choosing a screen.
 */
package com.velranix.lg.ms870.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velranix.app.DemoActivity;
import com.velranix.core.AndroidGlobals;
import com.velranix.screensaver.ScreenSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    @Test
    public void bootStartsMainActivityWhichStartsTheServiceAndFinishes() {
        // The static application reference outlives a test, so it is cleared before the broadcast.
        AndroidGlobals.topLevelApplication = null;
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs only when the main looper is idled, so the started activity can't be
        // read before this.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        // Masking keeps only the two flags that matter, so other flags added to the launch don't
        // fail the check.
        assertEquals(flags, started.getFlags() & flags);
        assertTrue(started.getBooleanExtra(BootUpReceiver.KEY_IS_BOOTING, false));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).create().get();
        assertEquals(ScreenSaverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(DemoActivity.SCREEN_UNDETERMINED, activity.getCurrentScreen());
    }
}
