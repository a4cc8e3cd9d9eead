/*
 * Tests the check behind the app's notifications, which runs when a repeating ten-minute alarm
 * broadcasts to BootCompletedReceiver. That check posts notices for ended steps and finished
 * timers and flags them, so none is posted twice. Timers are saved straight through a
 * RecipeTimerModel, with starts in the past. alarmFires fires the scheduled alarm and runs the
 * main looper, and the notices are read from the shadow NotificationManager. A tap on a notice is
 * replayed by starting the app with the notice's saved intent.
 */
package com.pelbenor.vapetimer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerFragment;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    private static final long HOUR = 3600000L;
    /**
     * JUnit makes a new test instance per test, so these fields bind to each test's new
     * application and its system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RecipeTimerModel model;
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notices = shadowOf(manager);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private RecipeTimer timer(String name, long startAgoMs, boolean onStep, boolean onFinish, SteepStep... steps) throws Exception {
        model = new RecipeTimerModel(app);
        RecipeTimer timer = new RecipeTimer();
        timer.setRecipeName(name);
        timer.setNotifyOnStepEnd(onStep);
        timer.setNotifyOnFinish(onFinish);
        // The start is placed startAgoMs before now, so step ends are set relative to the moment
        // the alarm fires.
        timer.setValidStartTime(new Date(System.currentTimeMillis() - startAgoMs));
        model.saveRecipeTimer(timer, new ArrayList<>(Arrays.asList(steps)));
        return timer;
    }

    /** The ten-minute alarm goes off: one broadcast to BootCompletedReceiver. */
    private void alarmFires() {
        // Fires whichever alarm is scheduled next. Idling the main looper lets the receiver handle
        // the broadcast before the test reads the notices.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Fills the ${1} name and ${2} step placeholders of a string resource, to build the exact text
     * a notice should carry.
     */
    private String str(int id, String name, String step) {
        return app.getString(id).replace("${1}", name).replace("${2}", step);
    }

    @Test
    public void alarmChecksProgressAndTheNoticeOpensTheTimer() throws Exception {
        startApp();
        // startApp alone must schedule the alarm: wall-clock (RTC), repeating every ten minutes,
        // first due about ten minutes from now, within a minute.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(10 * 60000L, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 10 * 60000L) < 60000);
        assertEquals(new ComponentName(app, BootCompletedReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());

        // Started two hours ago, the one-hour Breathing step has ended and the three-day Steeping
        // step has not. So exactly one step notice, for Breathing, is expected.
        RecipeTimer mango = timer("Mango", 2 * HOUR, true, true, step("Breathing", 0, 1), step("Steeping", 3, 0));
        alarmFires();
        List<Notification> posted = notices.getAllNotifications();
        assertEquals(1, posted.size());
        Notification notice = posted.get(0);
        assertEquals(app.getString(R.string.notification_steep_finish_title), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(str(R.string.notification_steep_finish_msg, "Mango", "Breathing"), notice.extras.getString(Notification.EXTRA_TEXT));

        // Nothing is posted twice.
        manager.cancelAll();
        // Firing again after the notices are cleared must post nothing, since Breathing is already
        // flagged.
        alarmFires();
        assertEquals(0, notices.size());

        // The notice's tap intent carries the timer's id as the recipeTimerId extra, which
        // startApp then uses to open the edit screen.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals((long) mango.getId(), tap.getLongExtra("recipeTimerId", 0));
        startApp(tap);
        assertTrue(screen() instanceof EditOnlyTimerFragment);
        assertEquals("Mango", ((TextView) main.findViewById(R.id.recipeNameEditText)).getText().toString());

        // The notice outlives its timer: it opens an empty timer, whose start can be set.
        model.deleteRecipeTimer(mango);
        // The deleted timer's id still opens the edit screen, and the start dialog still works
        // there.
        startApp(tap);
        click(R.id.editRecipeStartDateButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bootArmsTheAlarmAgain() {
        assertNull(alarms.peekNextScheduledAlarm());
        // No app start happens here; the boot broadcast by itself must schedule the same
        // ten-minute alarm to the same receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(10 * 60000L, alarm.getIntervalMs());
        assertEquals(new ComponentName(app, BootCompletedReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void finishedTimersAndSwitchedOffNoticesAreFlaggedOnce() throws Exception {
        startApp();
        // Processed in this order: a running timer, then expired ones.
        RecipeTimer quiet = timer("Quiet", 2 * HOUR, false, true, step("Breathing", 0, 1), step("Steeping", 3, 0));
        RecipeTimer done = timer("Done", 50 * HOUR, true, true, step("Breathing", 0, 1), step("Steeping", 1, 0));
        RecipeTimer silent = timer("Silent", 50 * HOUR, true, false, step("Steeping", 1, 0));
        alarmFires();

        assertEquals(1, notices.size());
        // A notice's id is the timer's id as an int, so notices from different timers sit side by
        // side.
        Notification notice = notices.getNotification(done.getId().intValue());
        assertEquals(app.getString(R.string.notification_recipe_finish_title), notice.extras.getString(Notification.EXTRA_TITLE));
        // The finish message is built with no step name.
        assertEquals(str(R.string.notification_recipe_finish_msg, "Done", ""), notice.extras.getString(Notification.EXTRA_TEXT));

        // Silent is flagged even though no notice was posted, and Quiet is not flagged because it
        // is still running.
        assertTrue(model.getRecipeTimerById(done.getId()).isNotified());
        assertTrue(model.getRecipeTimerById(silent.getId()).isNotified());
        assertFalse(model.getRecipeTimerById(quiet.getId()).isNotified());
        List<SteepStep> steps = model.getTimerSteepSteps(quiet.getId());
        assertEquals(2, steps.size());
        // Quiet's ended Breathing step is flagged even with step notices off, while its running
        // Steeping step is not.
        assertTrue(steps.get(0).isNotified());
        assertFalse(steps.get(1).isNotified());

        // Flagged timers and steps are not noticed again.
        manager.cancelAll();
        alarmFires();
        assertEquals(0, notices.size());
    }

    @Test
    public void eachNoticeOpensItsOwnTimerAfterLaterChecks() throws Exception {
        startApp();
        // Second is added only after the first check. The second check then posts only Second's
        // notice, and the size of 2 shows First's notice is still kept under its own id.
        RecipeTimer first = timer("First", 2 * HOUR, true, true, step("Breathing", 0, 1), step("Steeping", 3, 0));
        alarmFires();
        timer("Second", 2 * HOUR, true, true, step("Breathing", 0, 1), step("Steeping", 3, 0));
        alarmFires();
        assertEquals(2, notices.size());
        // The first notice still opens the first timer.
        startApp(shadowOf(notices.getNotification(first.getId().intValue()).contentIntent).getSavedIntent());
        assertEquals("First", ((TextView) main.findViewById(R.id.recipeNameEditText)).getText().toString());
    }

    /**
     * Now moved back by the given minutes, in the format setStart takes.
     */
    private static Calendar minutesAgo(int minutes) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, -minutes);
        return when;
    }

    @Test
    public void aFinishedTimerMovedToRunAgainAnnouncesItsStepOnce() throws Exception {
        startApp();
        // Checked while running (Breathing's notice), then after its end (the finish notice).
        RecipeTimer lime = timer("Lime", 2 * HOUR, true, true, step("Breathing", 0, 1), step("Steeping", 1, 0));
        alarmFires();
        lime.setValidStartTime(new Date(System.currentTimeMillis() - 50 * HOUR));
        model.saveRecipeTimer(lime, model.getTimerSteepSteps(lime.getId()));
        alarmFires();
        assertEquals(app.getString(R.string.notification_recipe_finish_title),
                notices.getNotification(lime.getId().intValue()).extras.getString(Notification.EXTRA_TITLE));
        manager.cancelAll();

        // In the detail the start moves to 30 minutes ago: Breathing ends again in half an hour.
        main.getIntent().putExtra("recipeTimerId", lime.getId());
        main.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT);
        settle();
        // With the start 30 minutes ago, the one-hour Breathing step has half an hour left, so
        // this check posts nothing.
        setStart(minutesAgo(30));
        alarmFires();
        assertEquals(0, notices.size());
        // Moved again so that Breathing has ended: its notice comes, once.
        setStart(minutesAgo(120));
        alarmFires();
        assertEquals(str(R.string.notification_steep_finish_msg, "Lime", "Breathing"),
                notices.getNotification(lime.getId().intValue()).extras.getString(Notification.EXTRA_TEXT));
        manager.cancelAll();
        alarmFires();
        assertEquals(0, notices.size());
    }
}
