package com.velranix.app;

import android.app.Activity;

import com.velranix.core.AndroidGlobals;

public class TopLevelActivity extends Activity {

	/**
	 * Registers this instance as AndroidGlobals.topLevelApplication.
	 * Not immune to the Android lifecycle, so references to it
	 * should be null-checked.
	 */
	public TopLevelActivity() {
		
		// The last constructed instance wins. The global is never cleared, even after destroy.
		AndroidGlobals.topLevelApplication = this;
	}
}
