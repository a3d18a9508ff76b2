package com.velranix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.VideoView;

import com.velranix.core.AndroidGlobals;
import com.velranix.lg.ms870.screensaver.MainActivity;
import com.velranix.lg.ms870.screensaver.R;
import com.velranix.screensaver.ScreenSaverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        AndroidGlobals.topLevelApplication = null;
        ScreenSaverService.wasLaunchedFromService = false;
        ScreenSaverService.isLaunchInProgress = false;
        DemoActivity._wakeLock = null;
        DemoActivity._keyguardLock = null;
    }

    @Test
    public void videoScreenLoopsReloadsOnKnownErrorsAndLeavesOnTap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);

        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        Uri uri = activity.getCurrentVideoURI();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new MediaInfo(1000, 0));
        int[][] reloading = {{-38, 0}, {1, -20}};
        for (int[] error : reloading) {
            MediaPlayer player = new MediaPlayer();
            assertTrue(video.getOnErrorListener().onError(player, error[0], error[1]));
            assertEquals(State.PREPARED, shadowOf(player).getState());
            assertEquals(DataSource.toDataSource(activity, uri), shadowOf(player).getDataSource());
        }
        MediaPlayer player = new MediaPlayer();
        assertTrue(video.getOnErrorListener().onError(player, 1, 2));
        assertEquals(State.IDLE, shadowOf(player).getState());
        assertTrue(ShadowLog.getLogsForTag("DemoActivity").stream().anyMatch(l -> l.msg.equals("Error (1, 2)")));

        activity.findViewById(R.id.videoStopButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoScreenHoldsTheWakeLockUntilStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(controller.get().getWakeLock().isHeld());

        controller.pause().stop();
        assertFalse(controller.get().getWakeLock().isHeld());
    }

    @Test
    public void screenOffStartTakesTheWakeLockAndDisablesTheKeyguard() {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        DemoActivity activity = controller.get();
        assertTrue(activity.getWakeLock().isHeld());
        assertFalse(shadowOf(activity.getKeyguardLock()).isEnabled());

        controller.start().resume().pause().stop();
        assertFalse(activity.getWakeLock().isHeld());
        assertTrue(shadowOf(activity.getKeyguardLock()).isEnabled());
    }

    @Test
    public void wakeUpWithTheScreenOffTakesTheWakeLock() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);

        controller.get().wakeUp();
        assertTrue(controller.get().getWakeLock().isHeld());
    }
}
