/*
 * Handles any broadcast it is registered for by starting MainActivity in a new task. It adds a
 * boolean extra under KEY_IS_BOOTING so the started activity can tell that the launch came from
 * here.
 */
package com.velranix.lg.ms870.screensaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootUpReceiver extends BroadcastReceiver {

    //****************************************************************************************
    //Static
    //****************************************************************************************

    public static String KEY_IS_BOOTING = "isBootingKey";

    //****************************************************************************************
    //BroadcastReceiver overrides
    //****************************************************************************************

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootUpReceiver", "Receiver got action: " + intent.getAction());

        Intent startActivityIntent = new Intent(context, MainActivity.class);
        startActivityIntent.setAction(Intent.ACTION_VIEW);
        // Starting an activity from a receiver's Context, which is not an Activity, needs
        // FLAG_ACTIVITY_NEW_TASK. REORDER_TO_FRONT brings an existing MainActivity instance
        // forward instead of stacking a new one.
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // The extra is always true when it is set here.
        startActivityIntent.putExtra(KEY_IS_BOOTING, true);

        context.startActivity(startActivityIntent);
    }

    //****************************************************************************************
}
