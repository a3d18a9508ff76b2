package com.velranix.app;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.velranix.core.AndroidGlobals;

import java.io.File;
import java.io.IOException;

public class DemoActivity extends TopLevelActivity {
	
	// Constants
	
	public static final String SCREEN_MAIN = "screenMain";					// Constant for tracking when the main menu is current
	public static final String SCREEN_ACCESSORIES = "screenAccessories";	// Constant for tracking when the accessories listings are current
	public static final String SCREEN_FEATURES = "screenFeatures";			// Constant for tracking when the features screen is current
	public static final String SCREEN_VIDEO = "screenVideo";				// Constant for tracking when a video is showing
	public static final String SCREEN_UNDETERMINED = "screenUndetermined";	// Constant for tracking when no particular screen of this app has come to the foreground
	
	private static final String TAG = "DemoActivity";
	
	private static final String TAG_WAKE_LOCK = TAG + "_WakeLock";								// WakeLock tag
	private static final String TAG_KEYGUARD_LOCK = TAG + "_KeyguardLock";						// KeyguardManager.KeyguardLock tag
	/**
	 * Static, so every DemoActivity instance shares one WakeLock. getWakeLock() creates it lazily,
	 * and nothing here sets it back to null.
	 */
	protected static PowerManager.WakeLock _wakeLock = null;									// Default -- null
	/**
	 * Static and shared like _wakeLock. getKeyguardLock() creates it on first use, and nothing
	 * here sets it back to null.
	 */
	protected static KeyguardManager.KeyguardLock _keyguardLock = null;							// Default -- null
	public static Boolean wasLaunchedByReceiver = false;										// Default -- false
	/**
	 * Must stay non-null because _updateOrientation and onWindowFocusChanged call equals() on it.
	 */
	private String _currentScreen = SCREEN_UNDETERMINED;										// Default -- SCREEN_UNDETERMINED
	private String _currentVideoName = null;													// Default -- null
	private Uri _currentVideoURI = null;														// Default -- null
	private int _defaultScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; 		// Default -- SCREEN_ORIENTATION_UNSPECIFIED
	private File _mediaDir = null;																// Default -- null
	private boolean _hasMainMenu = true;														// Default -- true
	/**
	 * Holds an ActivityInfo.SCREEN_ORIENTATION_* value. _updateOrientation treats anything but
	 * LANDSCAPE as portrait.
	 */
	private int _videoScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;			// Default -- SCREEN_ORIENTATION_UNSPECIFIED
	protected VideoView videoView = null;														// Default -- null
	protected MediaPlayer mediaPlayer = null;													// Default -- null
	
	public String getCurrentScreen() {
		return this._currentScreen;
	}
	public void setCurrentScreen(String currentScreen) {
		this._currentScreen = currentScreen;
	}

	public String getCurrentVideoName() {
		return _currentVideoName;
	}
	public void setCurrentVideoName(String currentVideoName) {
		this._currentVideoName = currentVideoName;
	}
	
	public Uri getCurrentVideoURI() {
		return _currentVideoURI;
	}
	public void setCurrentVideoURI(Uri currentVideoURI) {
		this._currentVideoURI = currentVideoURI;
	}
	
	public int getDefaultScreenOrientation() {
		return _defaultScreenOrientation;
	}
	public void setDefaultScreenOrientation(int defaultScreenOrientation) {
		this._defaultScreenOrientation = defaultScreenOrientation;
	}
	
	/**
	 * Returns the static KeyguardManager.KeyguardLock in its current state.
	 * @return
	 * 		-- KeyguardManager.KeyguardLock
	 */
	public KeyguardLock getKeyguardLock() {
		// This can first run from onStop. reenableKeyguard then acts on a fresh lock that was
		// never disabled.
		if(_keyguardLock == null) {
			Log.d(TAG, "No KeyguardLock detected. Creating a new one.");
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			_keyguardLock = keyguardManager.newKeyguardLock(TAG_KEYGUARD_LOCK);
		}
		return _keyguardLock;
	}
	
	public File getMediaDir() {
		return _mediaDir;
	}
	public void setMediaDir(File mediaDir) {
		this._mediaDir = mediaDir;
	}
	
	public boolean getHasMainMenu() {
		return _hasMainMenu;
	}
	public void setHasMainMenu(boolean hasMainMenu) {
		this._hasMainMenu = hasMainMenu;
	}
	
	public int getVideoScreenOrientation() {
		return _videoScreenOrientation;
	}
	public void setVideoScreenOrientation(int videoScreenOrientation) {
		this._videoScreenOrientation = videoScreenOrientation;
	}
	
	/**
	 * Returns the static PowerManager.WakeLock in its current state.
	 * @return
	 * 		-- PowerManager.WakeLock
	 */
	public WakeLock getWakeLock() {
		if(_wakeLock == null) {
			Log.d(TAG, "No WakeLock detected. Creating a new one.");
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			// SCREEN_BRIGHT keeps the screen on at full brightness. ACQUIRE_CAUSES_WAKEUP turns it
			// on at acquire. ON_AFTER_RELEASE keeps it lit briefly after release.
			_wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE,
					TAG_WAKE_LOCK);
		}
		return _wakeLock;
	}
	
	/**
	 * Default onCreate() method that gets overridden by all Activities that inherit this one.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Called when Activities are first created.
		//
		// This gets called before onResume().
		//
		// Use this to do all the things that only need to get done once:
		// - View things:
		//     - setContentView()
		//     - find views from layouts
		//     - connect listeners to views
		
		// Notify
		Log.d(TAG, "Got onCreate event.");
    	
    	// Super
		super.onCreate(savedInstanceState);
		
		// Wake the device up
		this.wakeUpStart();
		
		// Initialize window settings
		this._initWindow();
		
		// Match device orientation with the default screen orientation
		this._initOrientation();
	}
	
	/**
	 * Renders the main menu. Subclasses with a main menu
	 * override this to provide custom behavior.
	 */
	public void showMainMenu() {
		// Called whenever the main menu is rendered for presentation on the screen.
		// Consider overriding this if you need to provide custom behavior on main menu render.
		
		// Notify
		Log.d(TAG, "showMainMenu");
		
		// Wake the device up
		this.wakeUp();
		
		// Ensures that the requested orientation matches the default screen orientation.
		if(getRequestedOrientation() != getDefaultScreenOrientation()) setRequestedOrientation(getDefaultScreenOrientation());
	}
	
	/**
	 * Overridden method.
	 */
	@Override
	public void onStop() {
		
		// Called when Activities aren't visible for whatever reason.
		//
		// Use this as a last chance to save data.
    	
    	// Notify
		Log.d(TAG, "Got onStop event.");
		
		// Super
    	super.onStop();
		
		// Stop video playback
		this._clearVideo();
		
		// Remove keyguard restrictions
		Log.d(TAG, "Reenabling keyguard.");
		// This runs on every stop, whether or not wakeUpStart disabled the keyguard.
		this.getKeyguardLock().reenableKeyguard();
		
		// Release WakeLock if it's still held
		if(this.getWakeLock().isHeld()) {
    		// The isHeld guard matters because releasing an unheld reference-counted WakeLock
    		// throws a RuntimeException.
    		Log.d(TAG, "Releasing WakeLock.");
    		this.getWakeLock().release();
    	} else {
    		Log.d(TAG, "WakeLock is not held.");
    	}
	}
	
	/**
	 * Overriding the default method.
	 */
	@Override
	public void onResume() {
		
		// Called when Activities come back into the foreground.
		//
		// Use this with `onPause` to do things you want to do
		// both when the Activity launches and relaunches.
    	
    	// Notify
		Log.d(TAG, "Got onResume event.");
		
		// Super
    	super.onResume();
    	
		// Wake up
		this.wakeUpStart();
    	
    	// Stop any video that may have restarted spontaneously
    	this._clearVideo();
	}
	
	/**
	 * Overriding the default method.
	 */
	@Override
	public void onPause() {
		
		// Called any time the Activity goes to the background.
		//
		// Use this to save state and do teardown,
		// but NOT UI changes.
    	
    	// Notify
		Log.d(TAG, "Got onPause event.");
		
		// Super
    	super.onPause();
    	
    	// Stop video playback if the home button is pressed while playing
    	this._clearVideo();
	}
	
	/**
	 * Wakes the device up through wakeUpStart().
	 */
	public void wakeUp() {
		this.wakeUpStart();
	}
	
	/**
	 * Turns the screen on and dismisses the keyguard if the device is asleep.
	 */
	public void wakeUpStart() {
    	
    	// Notify the log
    	Log.d(TAG, "Attempting to wake up.");
    	    	
    	// Checks if the device is asleep
    	// If so, tries to wake it up
    	
    	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	
    	// When the screen is already on, no WakeLock is acquired.
    	if(powerManager.isScreenOn()) {  		
    		Log.d(TAG, "Screen is already on.");
    	} else {
    		
    		// The screen is asleep or in some other weird state
    		
    		// Notify
    		Log.d(TAG, "Screen is off. Will try to remedy...");
    		
    		// Acquire the WakeLock to turn the screen on if necessary
    		if(!this.getWakeLock().isHeld()) {
    			Log.d(TAG, "WakeLock is not alreay held. Aquiring...");
    			// Acquired without a timeout, it stays held until onStop or wakeUpFinish releases
    			// it. The isHeld check keeps the reference count at one, so a single release()
    			// frees it.
    			this.getWakeLock().acquire();
    		} else {
    			Log.d(TAG, "WakeLock is alreay held.");
    		}
    	
    	}  	
    	
    	// Check to make sure that lock screen isn't in restricted input mode
    	KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	// The keyguard is disabled only while input is restricted. onStop and wakeUpFinish
    	// re-enable it.
    	if(!km.inKeyguardRestrictedInputMode()) {
    		
    		// Not in restricted input mode. All should be well.
    		
    		Log.d(TAG, "Not in restricted input mode.");
    	
    	} else {
    		
    		// In restricted input mode. Try to reset
    		
    		Log.d(TAG, "In restricted input mode. Attempting to dismiss keyguard...");
    		
    		// Remove the keyguard to further wake the device up
    		this.getKeyguardLock().disableKeyguard();

    	}
	}
	
	/**
	 * Counterpart to wakeUpStart(): releases the WakeLock,
	 * logs the resulting state and re-enables the keyguard.
	 */
	public void wakeUpFinish() {
    	
		// Get the PowerManager of this device
    	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	
    	// Release the WakeLock if it's held
    	if(this.getWakeLock().isHeld()) {
    		Log.d(TAG, "WakeLock is held. Releasing...");
    		this.getWakeLock().release();
    	}
    	
    	if(powerManager.isScreenOn()) {
    		Log.d(TAG, "Double check: Confirmed that the screen is now on.");
    	} else {
    		Log.d(TAG, "Double check: The screen is still off.");
    	}
    	
    	KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	if(km.inKeyguardRestrictedInputMode()) {
    		Log.d(TAG, "Double check: Still in restricted input mode.");
    	} else {
    		Log.d(TAG, "Double check: Not in restricted input mode.");
    	}
    	
    	this.getKeyguardLock().reenableKeyguard();
	}
	
	/**
	 * Initialize the device's orientation based on its
	 * default screen orientation.
	 */
	protected void _initOrientation() {
		
		// Notify the log
		Log.d(TAG, "Initializing orientation.");
		
		// Only a landscape device with a landscape default counts as a match here. Any other
		// case gets the default requested, even if it already matches.
		this._reportDisplayStats();
		
		// Request the default orientation unless both it and the current one are landscape
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
				|| this.getDefaultScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			
			Log.d(TAG, "Desired orientation is " + this.getDefaultScreenOrientation());
			Log.d(TAG, "Current orientation does not match desired orientation. Attempting to change...");
			
			this.setRequestedOrientation(this.getDefaultScreenOrientation());

		} else {
			
			// Notify the log
			Log.d(TAG, "Current orientation matches desired orientation.");
			
		}
	}
	
	/**
	 * Displays the current display stats to Logcat.
	 */
	protected void _reportDisplayStats() {
		
		// Gets width and height of the screen
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// This is a Surface.ROTATION_* value from 0 to 3, logged raw.
		int displayRotation = display.getRotation();
		Log.d(TAG, "Current display rotation: " + displayRotation);
		
		int configOrientation = getResources().getConfiguration().orientation;
		
		if(configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Current config orientation: ORIENTATION_LANDSCAPE");
		} else if(configOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Current config orientation: ORIENTATION_PORTRAIT");
		} else if(configOrientation == Configuration.ORIENTATION_SQUARE) {
			Log.d(TAG, "Current config orientation: ORIENTATION_SQUARE");
		} else if(configOrientation == Configuration.ORIENTATION_UNDEFINED) {
			Log.d(TAG, "Current config orientation: ORIENTATION_UNDEFINED");
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		Log.d(TAG, "Current display resolution: " + width + "x" + height);
		
	}
	
	/**
	 * Initialize the video screen UI, callbacks, etc.
	 * @param sourceScreenLayoutId
	 * 		- Layout.xml resource ID of the screen that should be displayed while the video loads
	 * 		+ Data type: int
	 * 		+ Example: R.layout.demo_big_accessories
	 * @param videoViewId
	 * 		- Video container view ID
	 * 		+ Data type: int
	 * 		+ Example: R.id.videoView_big_accessories_intro
	 * @param videoStopButtonId
	 * 		- The view node ID of the button that should be tapped to return to the main menu
	 * 		+ Data type: int
	 * @param videoFileName
	 * 		- The video's raw resource name, without extension
	 * 		+ Data type: String
	 * 		+ Example: "demo_video_introduction"
	 * @param isScreenSaver
	 * 		- Determines what behavior to perform after the video ends
	 * 		// Default: Show the main menu
	 * 		+ Data type: Boolean
	 * 		+ Example: true
	 * @param onCompletionListener
	 * 		- Optional listener that replaces the default end-of-video behavior
	 */
	protected void _initVideoScreen(int sourceScreenLayoutId, int videoViewId, int videoStopButtonId, String videoFileName, Boolean isScreenSaver, MediaPlayer.OnCompletionListener onCompletionListener) {
		
		// Notify the log
		Log.d(TAG, "Initializing video screen...");
		
		// Views are looked up on the global top-level activity, while setContentView runs on this
		// one. So the global must be a DemoActivity showing this layout, or the cast fails or
		// findViewById returns null.
		final DemoActivity topLevel = (DemoActivity) AndroidGlobals.topLevelApplication;
		
		// Updates current screen flag
		this.setCurrentScreen(SCREEN_VIDEO);
		
		// Update orientation & wake lock
		this._updateOrientation();
		// The screen is set to SCREEN_VIDEO first, so _updateOrientation picks the video
		// orientation rather than the default.
		this._updateWakeLock();
		
		// Loads video UI
		setContentView(sourceScreenLayoutId);
		
		// Get the video view
    	this.videoView = (VideoView) topLevel.findViewById(videoViewId);
    	
    	// Determines what behavior to follow
    	// If there is an onCompletionListener, just use that
    	if(onCompletionListener != null) {
    		// A caller-supplied listener replaces both built-in behaviours. isScreenSaver is
    		// unboxed only when this is null, so a null Boolean then throws.
    		this.videoView.setOnCompletionListener(onCompletionListener);
    	// If the screen saver prop is true, use the screen saver behavior...
    	// Otherwise, use the other behavior
    	} else if(isScreenSaver) {
    		this.videoView.setOnCompletionListener(new OnCompletionListener() {
        		// Loop indefinitely
        		public void onCompletion(MediaPlayer mp) {
        			// Restarting the same view makes the video loop until it is cleared.
        			DemoActivity.this.videoView.start();
        		}
        	});
    	} else {
    		this.videoView.setOnCompletionListener(new OnCompletionListener() {
        		// Back to main menu
        		public void onCompletion(MediaPlayer mp) {
        			topLevel.showMainMenu();
        		}
        	});
    	}
    	
    	// Error logic
    	this.videoView.setOnErrorListener(new OnErrorListener() {
    	    // Errors return true, so the completion listener never runs because of an error, unless
    	    // the reload fails: that returns false and leaves the error to VideoView. Only the two
    	    // listed codes get a reset and reload.
    	    public boolean onError(MediaPlayer mp, int what, int extra) {
    	    	
    	        // The Error Handler method returns a boolean
    	        // True if the method handled the error, false if it didn't
    	        // Returning false, or not having an OnErrorListener at all, will
    	        // cause the OnCompletionListener to be called.
    	    	
    	    	if(what == -38 || extra == -20) {
    	    		
    	    		// Stop the video
    	    		mp.reset();
    	    		
    	    		// Reload the current video
    	    		try {
						// This uses the URI stored on topLevel at the end of _initVideoScreen, so
						// a reload always targets the most recently initialized video.
						mp.setDataSource(topLevel, topLevel.getCurrentVideoURI());
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return false;
						
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return false;
						
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
    	    		
    	    		// Prepare for playback again
    	    		try {
    	    		
						mp.prepare();
						
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return false;
						
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
    	    	} else {
    	    		
    	    		// Log the error
    	    		Log.e(TAG, "Error (" + what + ", " + extra + ")");
    	    	}

    	        return true;
    	    }
    	});
    	
    	// Adds the ability to touch the video to get back to the main menu
    	View videoStopButton = topLevel.findViewById(videoStopButtonId);
    	// The layout must contain videoStopButtonId, or findViewById returns null and this call
    	// throws.
    	videoStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If there is a main menu, launch it
				if(topLevel.getHasMainMenu()) {
	    	   		topLevel.showMainMenu();
				// Otherwise, just take user back to wherever he was before
				} else {
					topLevel.finish();
				}
			}
    	});
		
		// Get a reference to the application package's private resources
		Resources applicationResources = topLevel.getResources();
		
		// Get the package name
		String packageName = topLevel.getPackageName(); 
		      
		// Get the resource id as it bundled with the
		// compiled package, and convert it to a URI
		int videoId = applicationResources.getIdentifier(videoFileName, "raw", packageName);
		Uri videoURI = Uri.parse("android.resource://" + packageName + "/" + videoId);
		
		// mediaPlayer is captured only once preparation finishes. Until then _clearVideo has
		// nothing to reset.
		this.videoView.setOnPreparedListener(new OnPreparedListener() {
    		// Start playback once prepared
    		@Override
    		public void onPrepared(MediaPlayer mp) {
    			
    			// Save the MediaPlayer for later use
	        	DemoActivity.this.mediaPlayer = mp;
	        	
	        	mp.start();
    		}
    	});
		
  	    // Load the video, using the URI built above
		this.videoView.setVideoURI(videoURI);
		// The URI is stored for the error listener's reload, and the name is stored alongside it.
		topLevel.setCurrentVideoURI(videoURI);
		topLevel.setCurrentVideoName(videoFileName);
 
	}
	
	/**
	 * Counterpart to _initVideoScreen()
	 */
	protected void _clearVideo() {

		Log.d(TAG, "Clearing video...");
		
		// This is a no-op when no video has been prepared, so repeated calls from pause, stop and
		// destroy are harmless.
		if(this.mediaPlayer != null) {
			try {
				this.mediaPlayer.reset();
			} catch(IllegalStateException e) {
				Log.e(TAG, "Got IllegalStateException trying to reset MediaPlayer. No choice but to abort," +
						" or video will be garbled.");
				// This can run during onPause, onStop or onDestroy, so the main menu may be
				// rendered while the activity is leaving the foreground.
				this.showMainMenu();
			}
			
			// Nulled even after a failed reset, so the next call does not retry the same player.
			this.mediaPlayer = null;
		}
	}
	
	/**
	 * Updates the wake lock based on the current screen: the video screen holds it, so the video
	 * keeps the screen awake. onStop releases it.
	 */
	protected void _updateWakeLock() {
		if(this.getCurrentScreen().equals(SCREEN_VIDEO) && !this.getWakeLock().isHeld()) {
			Log.d(TAG, "Video screen. Acquiring WakeLock...");
			this.getWakeLock().acquire();
		}
	}
	
	/**
	 * Updates the screen's orientation based on the current screen
	 */
	protected void _updateOrientation() {
		Log.d(TAG, "Updating orientation...");
		
		this._reportDisplayStats();
		
		int appropriateScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		
		// equals() is called on the current screen, so it must never be null.
		if(this.getCurrentScreen().equals(SCREEN_VIDEO)) {
			appropriateScreenOrientation = this.getVideoScreenOrientation();
		} else {
			appropriateScreenOrientation = this.getDefaultScreenOrientation();
		}
		
		int appropriateConfigOrientation;
		// Any value other than SCREEN_ORIENTATION_LANDSCAPE, including UNSPECIFIED, maps to a
		// portrait configuration.
		if(appropriateScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Appropriate screen orientation: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE");
			
			appropriateConfigOrientation = Configuration.ORIENTATION_LANDSCAPE;
		} else {
			Log.d(TAG, "Appropriate screen orientation: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
			
			appropriateConfigOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		
		int currentConfigOrientation = getResources().getConfiguration().orientation;
		
		if(currentConfigOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Current config orientation: ORIENTATION_LANDSCAPE");
		} else if(currentConfigOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Current config orientation: ORIENTATION_PORTRAIT");
		}
		
		if(currentConfigOrientation != appropriateConfigOrientation) {
			Log.d(TAG, "Current config orientation does not match appropriate orientation."
					+ " Requesting orientation change...");
			// This requests the ActivityInfo value itself, not the mapped Configuration value, and
			// only on a mismatch.
			this.setRequestedOrientation(appropriateScreenOrientation);
		}
	}
	
	/**
	 * Called by onCreate to initialize the window properties:
	 * turns the screen on and dismisses the keyguard when shown.
	 */
	protected void _initWindow() {
		
		// Notify the log
		Log.d(TAG, "Init window.");
		
		// setFlags with an identical mask and value sets just that bit and leaves other window
		// flags untouched.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	/**
	 * Only logs the new orientation; nothing is reloaded here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "Got onConfigurationChanged event.");
		
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "ORIENTATION_LANDSCAPE");
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "ORIENTATION_PORTRAIT");
		} else if(newConfig.orientation == Configuration.ORIENTATION_SQUARE) {
			Log.d(TAG, "ORIENTATION_SQUARE");
		} else if(newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			Log.d(TAG, "ORIENTATION_UNDEFINED");
		}
	}
	
	/**
	 * Clearing runs after super.onDestroy(); it needs only the stored MediaPlayer.
	 */
	@Override
	public void onDestroy () {
		
    	// Notify the log
		Log.d(TAG, "Got onDestroy event.");
    	
    	// Super
		super.onDestroy();
		
		// Stop any video that may have restarted spontaneously
    	this._clearVideo();
	}
}
