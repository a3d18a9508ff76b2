/*
 * Checks ScreenSaverService. On creation it starts MainActivity once ActivityManager reports a
 * process list without the app. A screen-off broadcast relaunches MainActivity and wakes the
 * activity already there, the timer poll relaunches or switches insurance mode depending on the
 * screen and the launch flags, and destroy stops both the timer and the receiver. The service's
 * Timer runs on its own thread, so createService waits out the first tick and cancels the timer,
 * and the tests then call timerTask.run() by hand to step the poll one tick at a time. Static
 * flags and DemoActivity's locks are reset before each test, and every service created is
 * destroyed after it.
 */
package com.velranix.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.velranix.app.DemoActivity;
import com.velranix.core.AndroidGlobals;
import com.velranix.lg.ms870.screensaver.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenSaverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ArrayList<ServiceController<ScreenSaverService>> services = new ArrayList<>();

    @Before
    public void resetStatics() {
        AndroidGlobals.topLevelApplication = null;
        ScreenSaverService.wasLaunchedFromService = false;
        ScreenSaverService.isLaunchInProgress = false;
        // ReflectionHelpers sets the field whatever its access from this package.
        ReflectionHelpers.setStaticField(DemoActivity.class, "_wakeLock", null);
        ReflectionHelpers.setStaticField(DemoActivity.class, "_keyguardLock", null);
    }

    @After
    public void destroyServices() {
        for (ServiceController<ScreenSaverService> service : services) service.destroy();
    }

    /** Creates the service as Android does, then stops its wall-clock poll once the first tick is over. */
    private ScreenSaverService createService() throws InterruptedException {
        ServiceController<ScreenSaverService> controller = Robolectric.buildService(ScreenSaverService.class).create();
        services.add(controller);
        ScreenSaverService service = controller.get();
        CountDownLatch firstTickDone = new CountDownLatch(1);
        // A Timer runs its tasks one at a time in due order on one thread, so this task runs only
        // after any poll tick already due; once the latch opens, that tick is over.
        service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                firstTickDone.countDown();
            }
        }, 1);
        firstTickDone.await();
        // After cancel, later ticks happen only through explicit timerTask.run() calls, and
        // scheduling on this timer throws IllegalStateException.
        service.timer.cancel();
        return service;
    }

    private void setScreenOn(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
    }

    private void assertLaunchedMainActivity() {
        // Reading the next started activity also removes it, so later null checks see only
        // launches made after this point.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, started.getFlags() & flags);
        // Every launch path must mark itself as coming from the service and as still in progress.
        assertTrue(ScreenSaverService.wasLaunchedFromService);
        assertTrue(ScreenSaverService.isLaunchInProgress);
    }

    @Test
    public void creationLaunchesTheAppOnlyWhenItsProcessIsNotRunning() throws Exception {
        // With the default process list, creation launches nothing.
        createService();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ScreenSaverService.wasLaunchedFromService);

        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A list holding only the launcher process, with pid 1, means the app is not running, so
        // this creation must launch.
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.android.launcher", 1, null)));
        createService();
        assertLaunchedMainActivity();
    }

    @Test
    public void screenOffLaunchesTheAppAndWakesTheCurrentActivity() throws Exception {
        // A stopped activity stands for the one already on the phone; the screen-off broadcast
        // must take its wake lock.
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        createService();
        setScreenOn(false);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertLaunchedMainActivity();
        assertTrue(current.getWakeLock().isHeld());
    }

    @Test
    public void pollWithTheScreenOffRelaunchesOrTurnsInsuranceModeOn() throws Exception {
        ScreenSaverService service = createService();
        setScreenOn(false);

        // Insurance mode: relaunches on the 5th tick, finishing the current activity.
        MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With insurance mode on and its seconds reset to 0, ticks 1 to 4 do nothing and tick 5
        // finishes the current activity and launches again.
        service.isInsuranceModeOn = true;
        service.insuranceModeSeconds = 0;
        for (int tick = 1; tick < 5; tick++) service.timerTask.run();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(current.isFinishing());
        service.timerTask.run();
        assertTrue(current.isFinishing());
        assertLaunchedMainActivity();

        // No launch in progress: relaunches at once.
        service.isInsuranceModeOn = false;
        // Clearing the flag lets the next tick with the screen off relaunch at once; the launch
        // sets it again.
        ScreenSaverService.isLaunchInProgress = false;
        service.timerTask.run();
        assertLaunchedMainActivity();

        // A launch in progress: turns insurance mode on.
        service.isInsuranceModeOn = false;
        // isLaunchInProgress is still true from the launch above, so this tick launches nothing
        // and turns insurance mode on instead.
        service.timerTask.run();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(service.isInsuranceModeOn);
    }

    @Test
    public void pollWithTheScreenOnTurnsInsuranceModeOff() throws Exception {
        ScreenSaverService service = createService();
        service.isInsuranceModeOn = true;

        // The screen is never turned off in this test, so one tick clears insurance mode and
        // starts nothing.
        service.timerTask.run();
        assertFalse(service.isInsuranceModeOn);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void destroyCancelsThePollAndStopsListeningForScreenOff() throws Exception {
        // Built outside createService, so it is not in the list and is not destroyed twice.
        ScreenSaverService service = Robolectric.buildService(ScreenSaverService.class).create().destroy().get();

        // Scheduling on a Timer throws IllegalStateException only once it has been cancelled,
        // which shows destroy stopped the poll.
        assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // No launch after the broadcast shows the screen-off receiver was unregistered.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void returningActivityFinishesTheServiceLaunch() {
        // Focus comes after onResume, as on a phone.
        ScreenSaverService.wasLaunchedFromService = true;
        ScreenSaverService.isLaunchInProgress = true;
        // Resume without window focus leaves both flags set; only gaining focus after the activity
        // is visible clears them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        assertFalse(controller.get().hasWindowFocus());
        assertTrue(ScreenSaverService.isLaunchInProgress);
        controller.visible().windowFocusChanged(true);
        assertFalse(ScreenSaverService.wasLaunchedFromService);
        assertFalse(ScreenSaverService.isLaunchInProgress);

        // Focus already there at onResume.
        controller.pause();
        ScreenSaverService.wasLaunchedFromService = true;
        ScreenSaverService.isLaunchInProgress = true;
        // Focus is still held from the first part, so resume alone clears both flags.
        controller.resume();
        assertFalse(ScreenSaverService.wasLaunchedFromService);
        assertFalse(ScreenSaverService.isLaunchInProgress);

        // No launch from the service: the flags are left alone.
        controller.pause();
        ScreenSaverService.isLaunchInProgress = true;
        // With wasLaunchedFromService false, neither resume nor focus touches isLaunchInProgress.
        controller.resume().windowFocusChanged(true);
        assertTrue(ScreenSaverService.isLaunchInProgress);
    }
}
