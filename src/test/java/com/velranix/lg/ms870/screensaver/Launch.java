/*
 * Boots the app in Robolectric from the package's launcher intent, creates whichever service that
 * activity started, prints the screen and video the activity shows, and then tears both down. Both
 * classes are read from the intents at run time, so the run follows the manifest and the
 * activity's own choices without naming them.
 */
package com.velranix.lg.ms870.screensaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.VideoView;

import com.velranix.app.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way the phone's launcher does, with Robolectric standing in for Android:
 * {@code mvn -B test -Dtest=Launch}. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Sends Android log output to standard output so the run can be followed on the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The activity that the manifest names as launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(activityClass, launcher).setup();

        // The service that the app asked for.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Class<? extends Service> serviceClass =
                (Class<? extends Service>) Class.forName(serviceIntent.getComponent().getClassName());
        // Only onCreate runs here; onStartCommand is not called for the service intent.
        ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, serviceIntent).create();

        // The cast holds only if the launcher activity extends DemoActivity; if it doesn't, a
        // ClassCastException ends the run.
        DemoActivity shown = (DemoActivity) activity.get();
        System.out.println("Screen: " + shown.getCurrentScreen() + ", video: " + shown.getCurrentVideoName()
                + " (" + shadowOf((VideoView) shown.findViewById(R.id.videoView)).getVideoURIString() + ")");

        // The service goes first, and the activity is paused and stopped before it is destroyed,
        // so each lifecycle ends in order.
        service.destroy();
        activity.pause().stop().destroy();
    }
}
