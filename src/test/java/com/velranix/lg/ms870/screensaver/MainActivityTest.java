package com.velranix.lg.ms870.screensaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.VideoView;

import com.velranix.app.DemoActivity;
import com.velranix.core.AndroidGlobals;
import com.velranix.screensaver.ScreenSaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensOnTheScreensaverVideo() throws Exception {
        AndroidGlobals.topLevelApplication = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertEquals(DemoActivity.SCREEN_VIDEO, activity.getCurrentScreen());
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals("android.resource://com.velranix.lg.ms870.screensaver/" + R.raw.screensaver,
                shadowOf(videoView).getVideoURIString());
        assertEquals(ScreenSaverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
