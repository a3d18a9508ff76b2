/*
 * Checks MainActivity started from its launcher intent. It opens straight on the video screen
 * playing the raw screensaver resource, starts ScreenSaverService and sets the screen-off timeout
 * to 30000 ms. Back is ignored while the video is in front but finishes the activity once it has
 * been stopped. The static launch flags are reset before each test because they outlive the
 * activities.
 */
package com.velranix.lg.ms870.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.VideoView;

import com.velranix.app.DemoActivity;
import com.velranix.core.AndroidGlobals;
import com.velranix.screensaver.ScreenSaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetStatics() {
        AndroidGlobals.topLevelApplication = null;
        ScreenSaverService.wasLaunchedFromService = false;
        ScreenSaverService.isLaunchInProgress = false;
    }

    @Test
    public void launcherIntentOpensOnTheScreensaverVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals(DemoActivity.SCREEN_VIDEO, activity.getCurrentScreen());
        VideoView videoView = activity.findViewById(R.id.videoView);
        // The expected URI is the package name followed by the raw resource id, in the
        // android.resource scheme.
        assertEquals("android.resource://com.velranix.lg.ms870.screensaver/" + R.raw.screensaver,
                shadowOf(videoView).getVideoURIString());
        assertEquals(ScreenSaverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The timeout is read from system settings, so this shows the activity wrote it during
        // setup.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void backKeepsTheVideoAndLeavesOnlyAfterStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Back on the running video must neither finish the activity nor change the screen or the
        // video name.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(DemoActivity.SCREEN_VIDEO, activity.getCurrentScreen());
        assertEquals("screensaver", activity.getCurrentVideoName());

        // After pause and stop, the same key press finishes the activity.
        controller.pause().stop();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
