/*
 * Runs a single pass that checks recipe timers and posts notifications for them. The pass runs at
 * once, on the calling thread, inside the constructor. It loads the timers due for a notice at the
 * current time and marks each ended timer, or each steep step whose running finish time has
 * passed, as notified. Each timer is saved through the model, and a notice is collected when that
 * timer's notify flags allow it. After all timers are handled, one notification is posted per
 * timer, keyed by the timer id, so a newer notice for the same timer replaces the older one.
 */
package com.pelbenor.vapetimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SingleNotificationJob {

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    public static final long CHECK_PROGRESS_INTERVAL_IN_MS = 5 * 60 * 1000;
    private static final String NOTIFICATION_CHANNEL_ID = "VapeTimer";
    Context context;


    /**
     * Building the object does the whole check and sends the notifications, so the context must be
     * usable right away.
     */
    public SingleNotificationJob(Context context) {
        this.context = context;
        new CheckProgress().run();
    }

    /**
     * An empty step list means the whole timer has finished. Otherwise each step message is
     * appended straight after the last one with no separator, so two finished steps make one
     * joined text under the step title.
     */
    private void sendRecipeFinishedNotification(Map<RecipeTimer, List<SteepStep>> timerSteepStepMap)
    {
        for (Map.Entry<RecipeTimer, List<SteepStep>> entry : timerSteepStepMap.entrySet()) {
            StringBuilder builder = new StringBuilder();
            String title;
            if (entry.getValue().isEmpty()) {
                builder.append(context.getString(R.string.notification_recipe_finish_msg).replace(Constants.FIRST_PLACE_HOLDER, entry.getKey().getRecipeName()));
                title = context.getString(R.string.notification_recipe_finish_title);
            }
            else {
                title = context.getString(R.string.notification_steep_finish_title);
                for (SteepStep step:entry.getValue()) {
                    builder.append(context.getString(R.string.notification_steep_finish_msg).replace(Constants.FIRST_PLACE_HOLDER, entry.getKey().getRecipeName()).replace(Constants.SECOND_PLACE_HOLDER, step.getStepName()));
                }
            }
            showMessageNotification(title, builder.toString(), entry.getKey().getId());
        }
    }

    /**
     * On Android O and later a notification needs a channel. Creating a channel that already
     * exists with the same id does not change its importance.
     */
    private void showMessageNotification(String title, String message, long recipeTimerId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Vape Timer", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK starts
        // MainActivity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("recipeTimerId", recipeTimerId);
        intent.putExtra("openDetail", true);
        // With FLAG_UPDATE_CURRENT, intents that differ only in extras share one PendingIntent, so
        // each timer's notice gets its own request code and keeps opening that timer.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) recipeTimerId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setLights(Color.BLUE, 500, 500);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        // The id is the same cast timer id used as the request code, so posting again for the same
        // timer replaces its earlier notification.
        notificationManager.notify((int) recipeTimerId, builder.build());
    }

    private class CheckProgress implements Runnable {
        @Override
        public void run() {
            final Date currentDate = new Date();
            // LinkedHashMap keeps the order in which timers were added, so notifications are
            // posted in that order.
            Map<RecipeTimer, List<SteepStep>> timerStepsMap = new LinkedHashMap<>();
            RecipeTimerModel model = new RecipeTimerModel(context);
            try {
                List<RecipeTimer> timersValidForNotification = model.getAllRecipeTimersValidForNotification(currentDate);
                List<SteepStep> steepSteps = null;
                for (RecipeTimer timer : timersValidForNotification) {
                    // An ended timer is marked notified whether or not it asked for a finish
                    // notice.
                    if (timer.getValidEndTime().before(currentDate)) {
                        //Timer is already expired
                        if (timer.isNotifyOnFinish())
                            timerStepsMap.put(timer, new ArrayList<SteepStep>());
                        timer.setNotified(true);
                    } else {
                        steepSteps = model.getTimerSteepSteps(timer.getId());
                        // The days and hours add up across the steps, so each step ends at the
                        // start time plus all durations so far. For steps of (1d, 0h) and (2d,
                        // 12h), they end at start+1d and at start+3d12h.
                        int h = 0, d = 0;
                        for (SteepStep step : steepSteps) {
                            h += step.getHours();
                            d += step.getDays();
                            final Date calcStepFinishTime = Util.getAddedTime(timer.getValidStartTime(), d, h);
                            // A step that is past its end is marked notified even when step
                            // notices are off, so it is never reported later.
                            if (!step.isNotified() && calcStepFinishTime.before(currentDate)) {
                                //step has finished and has to be notified
                                if (timer.isNotifyOnStepEnd()) {
                                    if (!timerStepsMap.containsKey(timer))
                                        timerStepsMap.put(timer, new ArrayList<SteepStep>());
                                    timerStepsMap.get(timer).add(step);
                                }
                                step.setNotified(true);
                            }
                        }
                    }
                    // Notified flags are saved for each timer, so if an exception comes later in
                    // the loop, the earlier updates are kept while no notifications are posted in
                    // this pass.
                    model.updateRecipeTimerForNotification(timer, steepSteps);
                }
                // This runs only after every timer has been handled and saved.
                sendRecipeFinishedNotification(timerStepsMap);
            } catch (Exception e) {
                Util.logException(e);
            }
        }
    }

}
