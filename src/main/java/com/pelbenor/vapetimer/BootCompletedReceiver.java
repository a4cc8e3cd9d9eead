package com.pelbenor.vapetimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelbenor.vapetimer.utils.Util;

/**
 * Gets the ten-minute alarm and runs one progress check for each; after a boot it arms the
 * alarm again.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Util.startNotificationServiceIfNotRunningAndAlarmManager(context);
        }
        new SingleNotificationJob(context);
    }
}
