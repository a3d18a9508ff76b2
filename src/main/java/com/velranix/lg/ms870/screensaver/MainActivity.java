/*
 * Sets up the demo activity to open straight into a landscape screensaver video with no main menu,
 * and handles the back key. onCreate applies the orientation and menu settings before handing off
 * to the base class. onLaunchScreenSaver sends the "screensaver" video through showVideo, which
 * passes this app's video layout and view ids from R to the base class's _initVideoScreen.
 */
package com.velranix.lg.ms870.screensaver;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.velranix.app.DemoScreenSaverActivity;

public class MainActivity extends DemoScreenSaverActivity {

    //****************************************************************************************
    //Static
    //****************************************************************************************

    public static final String SCREEN_GAMES = "screenGames";

    private static final String TAG = "MainActivity";

    //****************************************************************************************
    //Public methods
    //****************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Got onCreate event.");

        // These setters run before super.onCreate, so they are already applied when the base class
        // runs its own creation steps.
        setDefaultScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVideoScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setHasMainMenu(false);

        _reportDisplayStats();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Got onStart event.");

        super.onStart();
    }
    //****************************************************************************************
    //DemoScreenSaverActivity overridden methods
    //****************************************************************************************

    //In this app, we launch into the screensaver video, so it doesn't matter what goes in here

    @Override
    public void showMainMenu() {

    }

    //****************************************************************************************
    //Other overridden methods
    //****************************************************************************************

    @Override
    public void onBackPressed() {

        // On the video, features, accessories and games screens, back only calls showMainMenu,
        // which is empty in this class, so nothing else happens. Only the remaining screens reach
        // the default back handling in the superclass.
        if (getCurrentScreen().equals(SCREEN_VIDEO)) {
            String videoName = getCurrentVideoName();

            if (videoName == null)
                showMainMenu();
            else if (videoName.equals("asphalt") || videoName.equals("dungeon") || videoName.equals("nova"))
                showMainMenu();
            else
                showMainMenu();

        } else if (getCurrentScreen().equals(SCREEN_FEATURES) ||
                getCurrentScreen().equals(SCREEN_ACCESSORIES) ||
                getCurrentScreen().equals(SCREEN_GAMES)) {

            showMainMenu();

        } else {

            super.onBackPressed();
        }
    }

    @Override
    public void onLaunchScreenSaver() {

        // The guard stops a second call from restarting playback while the video screen is already
        // showing. The arguments mark this as the screensaver video and supply no completion
        // listener.
        if(!getCurrentScreen().equals(SCREEN_VIDEO))
            showVideo("screensaver", true, null);
    }

    //****************************************************************************************
    //Protected methods
    //****************************************************************************************

    protected void showVideo(String aVideoFileName, Boolean aIsScreenSaver, MediaPlayer.OnCompletionListener aOnCompletionListener) {
        // Passes the file name, screensaver flag and listener unchanged, adding this app's layout,
        // video view and stop-button resource ids.
        _initVideoScreen(R.layout.video, R.id.videoView, R.id.videoStopButton, aVideoFileName, aIsScreenSaver, aOnCompletionListener);
    }

    //****************************************************************************************
}
