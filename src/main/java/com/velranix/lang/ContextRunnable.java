/*
 * Base class for Runnable tasks that carry a Context set when they are constructed.
 */
package com.velranix.lang;

import android.content.Context;

public abstract class ContextRunnable implements Runnable {

    public Context context;

    public ContextRunnable(Context aContext) {

        context = aContext;
    }
}
