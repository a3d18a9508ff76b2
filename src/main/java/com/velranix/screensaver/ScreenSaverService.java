/*
 * Brings MainActivity back to the front whenever the screen goes off. When the service is created,
 * it launches the activity if its process is not listed as running, registers for screen-off
 * broadcasts, and polls once a second on a Timer thread. Every launch goes through _doLaunch: it
 * starts MainActivity, wakes the activity stored in AndroidGlobals, sets the static launch flags
 * and starts insurance mode. While the screen stays off, the poll relaunches at once if no launch
 * is pending, or counts insurance seconds and relaunches after five. Turning the screen on ends
 * insurance mode. The receiver and the poll share these fields under the timerTask lock.
 */
package com.velranix.screensaver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.velranix.app.DemoScreenSaverActivity;
import com.velranix.core.AndroidGlobals;
import com.velranix.lg.ms870.screensaver.MainActivity;
import com.velranix.lg.ms870.screensaver.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenSaverService extends Service {

    //****************************************************************************************
    //Static
    //****************************************************************************************

    public static int timeOutSeconds = ScreenSaverService.DEFAULT_TIMEOUT_SECONDS;
    /**
     * Both flags are set by _doLaunch. While isLaunchInProgress is true, the poll turns on
     * insurance mode instead of relaunching at once. Volatile, as the activity clears them on the
     * main thread while the poll reads them on the timer's thread.
     */
    public static volatile boolean wasLaunchedFromService = false;
    public static volatile boolean isLaunchInProgress = false;

    /**
     * This is a compile-time constant, so the earlier initializer of timeOutSeconds can name it
     * before it is declared.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static final String TAG = "ScreenSaverService";
    protected static final int TIMER_DELAY = 0;
    /**
     * Milliseconds between polls, so each insurance tick counts as one second. A TIMER_DELAY of 0
     * makes the first poll run as soon as it is scheduled.
     */
    protected static final int TIMER_INTERVAL = 1000;
    protected static int _secondsSinceLastUserInteraction = 0;

    //****************************************************************************************
    //Static methods
    //****************************************************************************************

    public static void onUserInteraction() {

        _secondsSinceLastUserInteraction = 0;
    }

    //****************************************************************************************
    //Android overrides
    //****************************************************************************************

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Got onCreate event.");
        super.onCreate();

        // This runs before powerManager, the receiver and the poll exist, and _doLaunch uses none
        // of them.
        if(!_isAppRunning()) {
            Log.d(TAG, "App isn't running yet. Launching...");
            _doLaunch();
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "BroadcastReceiver got screen off intent.");
                // Holds the poll's lock, so a tick never runs halfway through this launch.
                synchronized(timerTask) { _doLaunch(); }
            }
        };
        registerReceiver(receiver, filter);

        // The timer is scheduled last because its first run fires at once and dereferences
        // powerManager, which is set above.
        timer.scheduleAtFixedRate(timerTask, TIMER_DELAY, TIMER_INTERVAL);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Got onDestroy event.");
        super.onDestroy();

        // A cancelled Timer cannot be scheduled again, so a new service instance relies on its own
        // field-initialized timer.
        if(timer != null)
            timer.cancel();

        // receiver stays null if onCreate never reached registration, and that case is skipped
        // here.
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    //****************************************************************************************
    //Protected methods
    //****************************************************************************************

    protected void _doLaunch() {
        // The base context is not an Activity, so the FLAG_ACTIVITY_NEW_TASK below is required.
        Context context = getBaseContext();
        // The stored activity is read before the new start. The cast throws ClassCastException if
        // the slot holds any other kind of Context.
        DemoScreenSaverActivity activityToClose = (DemoScreenSaverActivity)AndroidGlobals.topLevelApplication;

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Both flags are set before startActivity, so they are already true whenever the started
        // activity reads and clears them.
        wasLaunchedFromService = true;
        isLaunchInProgress = true;

        context.startActivity(intent);

        if(activityToClose != null)
            activityToClose.wakeUpStart();

        // Every launch starts insurance mode from zero, which gives the activity five screen-off
        // ticks to take over before the poll launches again.
        isInsuranceModeOn = true;
        insuranceModeSeconds = 0;
    }

    protected boolean _isAppRunning() {
        Log.d(TAG, "Checking if app is running");
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        String processName = getString(R.string.process_name);

        for(ActivityManager.RunningAppProcessInfo procInfo : procInfos)
        {
            Log.d(TAG, "Checking: " + procInfo.processName);

            // The match is an exact comparison with the process_name string resource, and the
            // method returns false when no process matches.
            if(procInfo.processName.equals(processName)) {
                Log.d(TAG, "App is running.");
                return true;
            }
        }

        Log.d(TAG, "App is not running.");
        return false;
    }

    protected int progressCounter = 0;
    /**
     * Counts poll ticks, one per second, since insurance mode was last turned on.
     */
    protected int insuranceModeSeconds = 0;
    protected boolean isInsuranceModeOn = false;
    protected boolean justWokeScreen = false;
    protected boolean justBooted = true;
    protected Timer timer = new Timer();
    /**
     * Runs on the Timer's own background thread, not the main thread. Synchronized with the
     * screen-off receiver, which launches from the main thread.
     */
    protected TimerTask timerTask = new TimerTask() {

        @Override
        public synchronized void run() {

            if(!powerManager.isScreenOn())
            {
                Log.d(TAG, "The screen is off.");
                // The stored activity is re-read on every tick, so finish acts on whichever
                // activity is in the slot now.
                DemoScreenSaverActivity activityToClose = (DemoScreenSaverActivity)AndroidGlobals.topLevelApplication;

                if(isInsuranceModeOn) {
                    insuranceModeSeconds++;
                    Log.d(TAG, "Insurance mode is ON. Seconds: " + insuranceModeSeconds);

                    // With the screen off, ticks raise the counter 1, 2, 3, 4, 5. At 5 the stored
                    // activity is finished and _doLaunch resets the counter to 0, so launches
                    // repeat about every five seconds until the screen comes on.
                    if(insuranceModeSeconds >= 5) {
                        Log.d(TAG, "Time's up. Relaunching...");
                        if (activityToClose != null)
                            activityToClose.finish();

                        _doLaunch();
                    }

                } else if(!isLaunchInProgress) {
                    // This branch is reached with insurance off and no launch pending, for example
                    // on the first screen-off tick when onCreate found the app already running.
                    Log.d(TAG, "The screen is off, and a launch is not in progress. Relaunching...");

                    if(activityToClose != null)
                        activityToClose.finish();

                    _doLaunch();

                } else {
                    Log.d(TAG, "The screen is off, but a launch is already in progress.");

                    if(!isInsuranceModeOn) {
                        Log.d(TAG, "Turning on insurance mode.");

                        // Starting the counter here puts a five-tick limit on the wait for a
                        // pending launch.
                        isInsuranceModeOn = true;
                        insuranceModeSeconds = 0;
                    }
                }

            } else {
                // Screen-on clears only the insurance flag. The counter is reset to 0 whenever
                // insurance is turned on again.
                if(isInsuranceModeOn) {
                    Log.d(TAG, "The screen is on, and so is insurance mode. Turning insurance mode off.");
                    isInsuranceModeOn = false;
                }
            }
        }
    };

    //****************************************************************************************
    //Member variables
    //****************************************************************************************

    protected PowerManager powerManager;
    /**
     * Stays null until onCreate registers it.
     */
    private BroadcastReceiver receiver;
    //****************************************************************************************
}
