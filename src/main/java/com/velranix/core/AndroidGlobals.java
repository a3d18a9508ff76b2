/*
 * Holds one process-wide static Context slot, which the screensaver service reads and casts.
 */
package com.velranix.core;

import android.content.Context;

public class AndroidGlobals {

    public static Context topLevelApplication = null;
}
