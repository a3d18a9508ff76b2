package com.velranix.app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.velranix.core.AndroidGlobals;
import com.velranix.lg.ms870.screensaver.BootUpReceiver;
import com.velranix.lg.ms870.screensaver.R;
import com.velranix.screensaver.ScreenSaverService;

/*
 * How it works:
 * 
 * 1. Inherits all the default behaviors of DemoActivity
 * 2. Overrides _initWindow() to make the app full-screen
 * 3. Starts the ScreenSaverService and launches the screen saver after a period of user inactivity
 * 4. On resume, checks if ScreenSaverService triggered the relaunch
 *    and if so, finalizes the launch and renders the main menu
 */
public abstract class DemoScreenSaverActivity extends DemoActivity {
	
	// Constants
	
	public static final int DEFAULT_SCREEN_OFF_TIMEOUT = 30000;
	
	private static final String TAG = "DemoScreenSaverActivity";
	
	private static final String TAG_LAUNCH_HANDLER = "LaunchHandler";
	
	// Exposed Attributes
	
	private int _screenOffTimeout = DemoScreenSaverActivity.DEFAULT_SCREEN_OFF_TIMEOUT;
	
	// Variable Attributes
	
	protected LaunchHandler mLaunchHandler = new LaunchHandler();
	
	/**
	 * Null means not yet determined. onCreate sets it to false on every path.
	 */
	protected Boolean mIsBooting = null;
	
	// Simple Getters and Setters

	public int getScreenOffTimeout() {
		return this._screenOffTimeout;
	}
	/**
	 * Sets the idle time before the screen saver launches
	 * 
	 * @param screenOffTimeout
	 * 		Milliseconds of idle time before starting screen saver video
	 * 		+ Data type: int
	 * 		+ Example: 30000
	 */
	public void setScreenOffTimeout(int screenOffTimeout) {
		this._screenOffTimeout = screenOffTimeout;
	}
	
	// Primary Lifecycle Overrides
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Notify
		Log.d(TAG, "Got onCreate event.");
    	
    	// Super
		super.onCreate(savedInstanceState);
		
		// Set default system screen-off timeout, lest it actually turn off the screen
		this.resetScreenSystemSettings();
		
		// Init the ScreenSaverService
		this._initService();
		
		// Determine the "isBooting" property if we don't already know it
		if(this.mIsBooting == null) {
			// Get any extras that may have been passed to this Activity
			Intent intent = this.getIntent();
			// Check to confirm the Activity was invoked with this extra
			if(intent != null) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					// getBoolean returns false when the key is absent. When it is true, the
					// activity finishes at once, after the wake-up, settings and service steps
					// above have already run.
					Boolean isBooting = extras.getBoolean(BootUpReceiver.KEY_IS_BOOTING);
					if(isBooting) {
						this.mIsBooting = false;
						
						this.finish();
						return;
					}
				}  
			}
			
			// Some default behaviors
			this.mIsBooting = false;
		}
		
		// Without a main menu, the screen saver starts straight away.
		if(this.getHasMainMenu()) {
			
			this.showMainMenu();
			
		} else {
			
			this.onLaunchScreenSaver();
			
		}
	}
	
	@Override
	public void showMainMenu() {
		
		// Notify
		Log.d(TAG, "showMainMenu");
		
		// Call parent behavior
		super.showMainMenu();
		
		// Activate idle timer
		this.onUserInteraction();
	}
	
	// Secondary Lifecycle Overrides
	
	@Override
	protected void _initWindow() {
		
		// Notify
		Log.d(TAG, "Init window.");
		
		// Ensures a full-screen window that keeps the screen on,
		// turns it on and dismisses the keyguard
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

	}
	
	/**
	 * Called from onCreate()
	 */
	protected void _initService() {
		
		// Notify
		Log.d(TAG, "Initializing screen saver service...");
    	
		// Start the ScreenSaverService
		Intent intent = new Intent(AndroidGlobals.topLevelApplication, ScreenSaverService.class);
		startService(intent);
		
    	// Pass the screen-off timeout to the service, in seconds
		int timeoutSeconds = this.getScreenOffTimeout() / 1000;
		// Integer division truncates to whole seconds: 30000 becomes 30 and 1500 becomes 1, while
		// anything under 1000 gives 0. The value is set after startService is called.
		ScreenSaverService.timeOutSeconds = timeoutSeconds;
	}
	
	/**
	 * Resets the screen-off default system settings.
	 */
	protected void resetScreenSystemSettings() {
		
		// Notify
		Log.d(TAG, "Resetting screen timeout value.");
		
		// Set the screen timeout, because we may have left it different
		// when we launched the video screen
		// Tells it when to turn the screen off
		Settings.System.putInt(
				this.getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT,
				this.getScreenOffTimeout());
	}
	
	/**
	 * Unmutes the music stream and sets its volume to the maximum.
	 */
	protected void resetAudio() {
		
		// Notify
		Log.d(TAG, "Resetting audio.");
		
		// Reset audio
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		// Make sure we're unmuted
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		
		// Reset the volume as far up as it can go
		int defaultVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A flag value of 0 changes the volume without showing any UI or playing a sound.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
	}
	
	/**
	 * Resets the LaunchHandler belonging to this Activity.
	 * 
	 * Particularly useful to keep video from restarting while playing.
	 */
	protected void _resetLaunchHandler() {
		if(this.mLaunchHandler != null) {
			// Only messages with what 0 are removed, which is the only kind sleep() posts.
			this.mLaunchHandler.removeMessages(0);
		}
	}
	
	// Tertiary Lifecycle Overrides
	
	@Override
	public void onPause() {
		
		// Notify
		Log.d(TAG, "Got onPause event.");
    	
    	// Super
		super.onPause();
	}
	
	@Override
	public void onStop() { 
		
		// Notify
		Log.d(TAG, "Got onStop event.");
    	
    	// Super
		super.onStop(); 
		
		// Drop back to undetermined screen
		this.setCurrentScreen(SCREEN_UNDETERMINED);
		
		// Remove content view for good measure
		setContentView(R.layout.blank);
		
		// super.onStop() has already released the WakeLock, so this mainly logs state and
		// re-enables the keyguard.
		this.wakeUpFinish();
	}
	
	@Override
	public void onUserInteraction() {
		
		// Super
		super.onUserInteraction();
		
		// Restart the countdown to the screen saver launch
		this.mLaunchHandler.sleep(this.getScreenOffTimeout());
	}
	
	@Override
	public void onDestroy() {
		
		// Notify
		Log.d(TAG, "Got onDestroy event.");
    	
    	// Super
		super.onDestroy();
		
		// Cancels any pending launch, so onLaunchScreenSaver cannot run after destroy.
		this._resetLaunchHandler();
		
		this.wakeUpFinish();
	}

	@Override
	public void onResume() {
		
		// Notify
		Log.d(TAG, "Got onResume event.");
    	
    	// Super
		super.onResume();
		
		// Set default system screen-off timeout, lest it actually turn off the screen
		this.resetScreenSystemSettings();
		
		// Make sure audio is sane
		this.resetAudio();
		
		// Check ScreenSaverService to see if it was responsible for this relaunch
		this._checkForServiceLaunch();
		
		// Starts the user inactivity countdown
	    this.onUserInteraction();
	}
	
	protected void _checkForServiceLaunch() {
		
		// This static service flag is cleared only in _finalizeScreenSaverLaunch.
		if(ScreenSaverService.wasLaunchedFromService) {
			
			// Notify
			Log.d(TAG, "Resuming because of a launch from ScreenSaverService.");
			
			// Wake the device up
			this.wakeUp();
			
			// Without focus yet, onWindowFocusChanged performs the launch once the window gains it.
			if(this.hasWindowFocus()) {
				
				Log.d(TAG, "Window already has focus. Performing launch now.");
				
				this._finalizeScreenSaverLaunch();
			} else {
				
				Log.d(TAG, "Window doesn't have focus yet. Will wait for onWindowFocusChanged event to perform launch.");
				
			}
			
		} else {
			
			Log.d(TAG, "Not resuming because of ScreenSaverService."
					+ " Attempting to resume video, in case it was interrupted.");
			
			// Continue playing video, in case it went asleep, got spontaneously paused
			if(this.mediaPlayer != null) {
				
				try {
					// start() in an invalid player state throws IllegalStateException, which is
					// only printed here.
					this.mediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	protected void _finalizeScreenSaverLaunch() {
		
		if(ScreenSaverService.wasLaunchedFromService) {
			
			// Notify
			Log.d(TAG, "Finalizing screen saver launch.");
			
			// Reset the ScreenSaverService static values to their default states
			ScreenSaverService.wasLaunchedFromService = false;
			ScreenSaverService.isLaunchInProgress = false;
			
			// Display main menu
			this.showMainMenu();
			
		} else {
			
			Log.d(TAG, "Could not finalize launch."
					+ " ScreenSaverService.wasLaunchedFromService returned false.");
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Notify
		Log.d(TAG, "Got onWindowFocusChanged event.");
		
		// Super
		super.onWindowFocusChanged(hasFocus);
		
		if(!hasFocus) {
			
			Log.d(TAG, "Window does not have focus.");
			
		} else {
			
			Log.d(TAG, "Window has focus.");
			
			// Performs a launch from ScreenSaverService that onResume left waiting for focus
			if(ScreenSaverService.wasLaunchedFromService) {
				
				this._finalizeScreenSaverLaunch();
				
	    	// onStop resets the screen to undetermined, so regaining focus after a stop returns to
	    	// the main menu.
	    	} else if(this.getCurrentScreen().equals(DemoActivity.SCREEN_UNDETERMINED)) {
	    		
	    		Log.d(TAG, "No current screen, so going to the main menu.");
	    		
	    		// Display main menu
	    		this.showMainMenu();
	    		
	    	}
		}
	}
	
	// Screen Saver
	
	class LaunchHandler extends Handler {
		
		/**
		 * Any message that arrives launches the screen saver, whatever its what value.
		 */
		@Override
		public void handleMessage(Message msg) {
			
			// Log
			Log.d(TAG_LAUNCH_HANDLER, "Handling message...");
			
			super.handleMessage(msg);
			
			// Launch the screen saver
			DemoScreenSaverActivity.this.onLaunchScreenSaver();
		}
		
		/**
		 * Schedules the screen saver launch after the specified number of milliseconds.
		 * 
		 * @param duration
		 * 		Number of milliseconds to wait before launching the screen saver
		 * 		+ Data type: long
		 * 		+ Example: 60000
		 */
		public void sleep(long duration) {
			// Notify
			Log.d(TAG_LAUNCH_HANDLER, "Sleeping...");
			
			this.removeMessages(0);
			// Removing and then re-posting means only the latest interaction's countdown can fire.
			this.sendMessageDelayed(this.obtainMessage(0), duration);
		}
  	}
	
	/**
	 * onLaunchScreenSaver()
	 * 
	 * This event will be produced when the screen saver video should start playing.
	 */
	public abstract void onLaunchScreenSaver();
}
