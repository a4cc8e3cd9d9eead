package com.pelbenor.vapetimer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.sql.DatabaseOperations;
import com.pelbenor.vapetimer.utils.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the launcher starts MainActivity, clicks go to real views, and the
 * popups a screen starts are run and their results handed back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MainActivity main;
    protected ActivityController<MainActivity> controller;

    /**
     * DatabaseOperations keeps the first Context it gets, while each test has a new application.
     */
    @Before
    public void resetDatabase() throws Exception {
        Field instance = DatabaseOperations.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainActivity startApp() {
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return startApp(launchIntent);
    }

    protected MainActivity startApp(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        main = controller.setup().get();
        settle();
        return main;
    }

    /**
     * Waits for the app's background tasks, then runs what they posted to the main thread.
     */
    protected static void settle() {
        for (int i = 0; i < 3; i++) {
            waitForBackground();
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Waits for the app's background tasks, leaving what they posted to the main thread unrun.
     */
    protected static void waitForBackground() {
        try {
            Field field = Util.class.getDeclaredField("threadPoolExecutor");
            field.setAccessible(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
            long end = System.currentTimeMillis() + 10000;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected Fragment screen() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        click(main, id);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        settle();
    }

    /**
     * The next activity the app started for a result, built and shown as the user would see it.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextPopup(Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        assertNotNull("no activity was started for a result", request);
        lastRequest = shadowOf(main).getNextStartedActivityForResult();
        popupController = Robolectric.buildActivity(type, request.intent).setup();
        settle();
        return (T) popupController.get();
    }

    private ShadowActivity.IntentForResult lastRequest;
    private ActivityController<? extends Activity> popupController;

    /** Turns the device while the last popup is open: Android hands it the new configuration. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T rotatePopup(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        T popup = (T) popupController.configurationChange().get();
        settle();
        return popup;
    }

    /**
     * Hands the finished popup's result back to the screen that asked for it.
     */
    protected void returnResult(Activity popup) {
        handBack(popup);
        settle();
    }

    /** Hands the result back without waiting for the work it starts. */
    protected void handBack(Activity popup) {
        ShadowActivity shadowPopup = shadowOf(popup);
        shadowOf(main).receiveResult(lastRequest.intent, shadowPopup.getResultCode(), shadowPopup.getResultIntent());
    }

    /**
     * Lays a list out anew, as a frame does, after the app's background tasks end and before what
     * they posted reaches the main thread. ListView refuses rows that changed without a notice.
     */
    protected static void layOutBeforeTheMainThreadHears(ListView list) {
        waitForBackground();
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        settle();
    }

    /** Sets the start of the open timer through the detail's date and time dialog. */
    protected void setStart(Calendar when) {
        click(R.id.editRecipeStartDateButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(when.get(Calendar.YEAR),
                when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        dialog.findViewById(R.id.date_time_set).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }

    protected static SteepStep step(String name, Integer days, Integer hours) {
        SteepStep step = new SteepStep();
        step.setStepName(name);
        step.setDays(days);
        step.setHours(hours);
        return step;
    }

    protected static TimerTemplateStep templateStep(String name, Integer days, Integer hours, Integer minutes) {
        TimerTemplateStep step = new TimerTemplateStep();
        step.setStepName(name);
        step.setDays(days);
        step.setHours(hours);
        step.setMinutes(minutes);
        return step;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }
}
