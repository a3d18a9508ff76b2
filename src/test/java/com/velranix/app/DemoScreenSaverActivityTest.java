/*
 * Drives the demo screen-saver activity through Robolectric lifecycles and a paused main looper.
 * The tests check when the video screen appears, what resume resets the screen-off timeout and
 * music volume to, and how a subclass with a main menu moves between its menu and the video. They
 * also check how the video view handles completion, errors and the stop button, and when the wake
 * lock and keyguard lock are held. Time passes only through idleFor, so the idle timeout is
 * reached to the millisecond and no test sleeps.
 */
package com.velranix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.velranix.core.AndroidGlobals;
import com.velranix.lg.ms870.screensaver.MainActivity;
import com.velranix.lg.ms870.screensaver.R;
import com.velranix.screensaver.ScreenSaverService;

import java.time.Duration;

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
public class DemoScreenSaverActivityTest {

    /**
     * The application Robolectric builds for each test; it gives the system services and the
     * settings store the tests change and read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * These statics outlive any one activity, so a launch flag or a lock left by one test would
     * change what the next one sees.
     */
    @Before
    public void resetStatics() {
        AndroidGlobals.topLevelApplication = null;
        ScreenSaverService.wasLaunchedFromService = false;
        ScreenSaverService.isLaunchInProgress = false;
        DemoActivity._wakeLock = null;
        DemoActivity._keyguardLock = null;
    }

    /**
     * Advances the paused main looper's clock by the given time and runs every task that falls
     * due, so delayed posts such as the idle timeout fire at an exact point.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoReturnsAfterTheIdleTimeoutSinceTheLastInteraction() {
        // Setting up and then stopping leaves the activity off screen with a content view but no
        // video view, and with the screen still SCREEN_UNDETERMINED.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        MainActivity activity = controller.get();
        assertEquals(DemoActivity.SCREEN_UNDETERMINED, activity.getCurrentScreen());
        assertNull(activity.findViewById(R.id.videoView));
        assertNotNull(shadowOf(activity).getContentView());

        // The touch after 20000 ms restarts the countdown: with a timeout of T, the video appears
        // at 20000 + T ms after resume, not at T, which is what the checks one millisecond before
        // and at the deadline prove.
        controller.restart().start().resume();
        idleFor(20000);
        long now = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state: a single finger-down
        // at (1, 1) at the current uptime.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(activity.getScreenOffTimeout() - 1);
        assertEquals(DemoActivity.SCREEN_UNDETERMINED, activity.getCurrentScreen());

        idleFor(1);
        assertEquals(DemoActivity.SCREEN_VIDEO, activity.getCurrentScreen());
        assertNotNull(activity.findViewById(R.id.videoView));
    }

    @Test
    public void resumeRestoresTheScreenTimeoutAndTheMusicVolume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Timeout and volume are moved away from the expected values while paused, so the checks
        // after resume can only pass if resume itself writes them.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5000);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf(audio).setIsStreamMute(AudioManager.STREAM_MUSIC, true);

        controller.resume();
        // Resume sets the timeout to 30000 ms, unmutes the music stream and raises it from 1 to
        // its maximum.
        assertEquals(30000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A demo app of the caller's own that has a main menu. */
    public static class MenuActivity extends DemoScreenSaverActivity {
        /**
         * Marks the screen as SCREEN_MAIN and shows a blank layout before calling the base menu
         * code, so getCurrentScreen reports the menu.
         */
        @Override
        public void showMainMenu() {
            setCurrentScreen(SCREEN_MAIN);
            setContentView(R.layout.blank);
            super.showMainMenu();
        }

        @Override
        public void onLaunchScreenSaver() {
            // Builds the video screen from the video layout, its video view and stop button,
            // playing the video named "screensaver".
            _initVideoScreen(R.layout.video, R.id.videoView, R.id.videoStopButton, "screensaver", false, null);
        }
    }

    @Test
    public void mainMenuAppGoesToTheVideoWhenIdleAndBackToTheMenu() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(DemoActivity.SCREEN_MAIN, activity.getCurrentScreen());

        // From the menu, one full timeout with no touch is enough to reach the video.
        idleFor(activity.getScreenOffTimeout());
        assertEquals(DemoActivity.SCREEN_VIDEO, activity.getCurrentScreen());
        VideoView videoView = activity.findViewById(R.id.videoView);
        // When the video ends, this activity returns to its menu instead of looping.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(DemoActivity.SCREEN_MAIN, activity.getCurrentScreen());

        idleFor(activity.getScreenOffTimeout());
        // Stop on this subclass also returns to the menu and leaves the activity running, unlike
        // MainActivity, which finishes.
        activity.findViewById(R.id.videoStopButton).performClick();
        assertEquals(DemoActivity.SCREEN_MAIN, activity.getCurrentScreen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoScreenLoopsReloadsOnKnownErrorsAndLeavesOnTap() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);

        // In MainActivity, completion restarts the same video, so the view is back in the START
        // state.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        Uri uri = activity.getCurrentVideoURI();
        // Registers the current video's data source with a duration of 1000 ms and no preparation
        // delay, so a player given that source can be prepared by the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new MediaInfo(1000, 0));
        // Each pair is (what, extra) as passed to the error listener; for these, the listener must
        // return true and leave a fresh player prepared on the current video URI.
        int[][] reloading = {{-38, 0}, {1, -20}};
        for (int[] error : reloading) {
            MediaPlayer player = new MediaPlayer();
            assertTrue(video.getOnErrorListener().onError(player, error[0], error[1]));
            assertEquals(State.PREPARED, shadowOf(player).getState());
            assertEquals(DataSource.toDataSource(activity, uri), shadowOf(player).getDataSource());
        }
        MediaPlayer player = new MediaPlayer();
        // This pair is also reported as handled, but the player is not loaded and stays IDLE; the
        // only trace is the log line under the DemoActivity tag.
        assertTrue(video.getOnErrorListener().onError(player, 1, 2));
        assertEquals(State.IDLE, shadowOf(player).getState());
        assertTrue(ShadowLog.getLogsForTag("DemoActivity").stream().anyMatch(l -> l.msg.equals("Error (1, 2)")));

        activity.findViewById(R.id.videoStopButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoScreenHoldsTheWakeLockUntilStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup alone takes the wake lock, and pause plus stop release it.
        assertTrue(controller.get().getWakeLock().isHeld());

        controller.pause().stop();
        assertFalse(controller.get().getWakeLock().isHeld());
    }

    @Test
    public void screenOffStartTakesTheWakeLockAndDisablesTheKeyguard() {
        // With the screen off and the keyguard in restricted input mode before creation, onCreate
        // alone must take the wake lock and disable the keyguard; stop undoes both.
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

        // An activity already stopped still takes the wake lock when woken while the screen is
        // off.
        controller.get().wakeUp();
        assertTrue(controller.get().getWakeLock().isHeld());
    }
}
