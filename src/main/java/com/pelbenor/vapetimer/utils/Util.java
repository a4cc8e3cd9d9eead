/*
 * Collects static helpers shared across the app. AsyncTasks run on one bounded thread pool that
 * the static block builds once, and toasts report generic failures. Other helpers test strings and
 * collections for emptiness, format dates and time spans, and animate text and progress views.
 * Values that outlive the process, such as open and run counts and a last-opened date, are read
 * and written through one private SharedPreferences file. Further helpers schedule a repeating
 * broadcast to BootCompletedReceiver and probe system properties and settings to detect the device
 * and the test environment.
 */
package com.pelbenor.vapetimer.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.BootCompletedReceiver;
import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.entity.SteepStep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Util {

    static int COREPOOLSIZE = 60;
    static int MAXIMUMPOOLSIZE = 80;
    static int KEEPALIVETIME = 1;

    /**
     * Bounded at 80 waiting tasks. The pool starts up to 60 threads before queueing, queues up to
     * 80 more tasks, then grows to 80 threads. A task arriving while all threads are busy and the
     * queue is full is rejected with RejectedExecutionException, so at most 160 tasks can be in
     * flight at once.
     */
    static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(MAXIMUMPOOLSIZE);
    static Executor threadPoolExecutor;

    private static final String LAST_COMPLETED_RECIPE_TIMER_TAB_OPEN_DATE = "lastCompletedRecipeTimerTabOpenDate";
    private static final String APP_OPEN_COUNT = "appOpenCount";
    private static final String RECIPE_RUN_COUNT = "recipeRunCount";
    private static final String RATE_POPUP_DISABLED = "ratePopupDisabled";

    static {
        // Threads beyond the 60 core ones end after one idle second; core threads stay alive.
        threadPoolExecutor = new ThreadPoolExecutor(COREPOOLSIZE, MAXIMUMPOOLSIZE, KEEPALIVETIME, TimeUnit.SECONDS, workQueue);
    }

    public static void createSomethingWrongMessageWithRunnable(final Context context, Activity activity) {
        // Posting to the UI thread lets this be called from a background thread, where a Toast
        // cannot be shown directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, R.string.somethingWentWrongTryLater, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static <T> void executeAsyncTask(AsyncTask<T , ?, ?> asyncTask, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On these versions the task runs on the shared pool, so several tasks can run in
            // parallel rather than one after another on AsyncTask's default executor.
            asyncTask.executeOnExecutor(threadPoolExecutor, params);
        } else {
            asyncTask.execute(params);
        }
    }

    public static void createSomethingWrongToastNormally(Context context) {
        // Unlike createSomethingWrongMessageWithRunnable, this shows the toast on the calling
        // thread, so it must be called from the UI thread, and the toast stays up for the long
        // duration.
        Toast toast = Toast.makeText(context, R.string.somethingWentWrongTryLater, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * True for null and for a zero-length string; a string of spaces counts as not empty.
     */
    public static boolean isNullOrEmpty(String string) {
        if (string != null) {
            if (string.length() > 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(Collection what) {
        if (what != null) {
            if (!what.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * trim drops leading and trailing characters up to U+0020, so a string of spaces or tabs gives
     * true.
     */
    public static boolean isNullOrWhiteSpace(String string) {
        if (string != null) {
            if (string.trim().length() > 0) {
                return false;
            }
        }
        return true;
    }


    public static String convertWithTime(Date d) {
        // Uses the device's short date and time styles in the default locale and time zone.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        return df.format(d);
    }

    public static void animateTextView(int initialValue, int finalValue, final int duration, final TextView view) {
        animateTextView(initialValue, finalValue, duration, view, "");
    }

    public static void animateTextView(int initialValue, int finalValue, final int duration, final TextView view, final String sufix) {

        // Counts through whole numbers from initialValue to finalValue over duration milliseconds,
        // writing each frame's value followed by the suffix into the view.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setText(valueAnimator.getAnimatedValue().toString() + sufix);
            }
        });
        valueAnimator.start();
    }

    public static void startNotificationServiceIfNotRunningAndAlarmManager(Context context) {
        // Any failure while scheduling is passed to logException and not rethrown, so callers
        // never see it.
        try {
            startAlarmManager(context);
        } catch (Throwable t) {
            Util.logException(t);
        }
    }

    public static void startAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BootCompletedReceiver.class);
        // Request code 0, the same intent and FLAG_UPDATE_CURRENT give back the same PendingIntent
        // on repeated calls, and AlarmManager then replaces the earlier alarm instead of adding
        // another.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // HOUR_IN_MS / 6 = 600,000 ms, so the first broadcast comes ten minutes after this call.
        // An RTC alarm does not wake a sleeping device; a due alarm is delivered when the device
        // next wakes.
        long firstMillis = System.currentTimeMillis();
        // Repeat every ten minutes
        alarmManager.setRepeating(AlarmManager.RTC, firstMillis + Constants.HOUR_IN_MS / 6, Constants.HOUR_IN_MS / 6, pintent);
    }

    public static void animateProgressBar(int initialValue, int finalValue, final int duration, ProgressBar pb) {
        // ObjectAnimator drives the bar through its setProgress method, found by the property name
        // "progress"; the decelerate interpolator slows the fill toward the end.
        ObjectAnimator anim = ObjectAnimator.ofInt(pb, "progress", initialValue, finalValue);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public static Date getAddedTime(Date when, int days, int hours) {
        // The arithmetic is done in long milliseconds, so large day counts do not overflow int.
        // Example: days = 1 and hours = 2 add 86,400,000 + 7,200,000 = 93,600,000 ms. Negative
        // values move the date back.
        long dayLong = (long) days * Constants.DAY_IN_MS;
        long hourLong = (long) hours * Constants.HOUR_IN_MS;
        return new Date(when.getTime() + dayLong + hourLong);
    }

    public static String getPrettyTimeDifference(Context context, long from, long to) {
        // Splits the span into whole days, hours and minutes and drops leftover seconds. Example:
        // 98,400,000 ms gives 1 day (86,400,000), leaving 12,000,000 ms, which is 3 hours and 20
        // minutes.
        long diff = to - from;

        long diffDays = 0;
        long diffHours = 0;
        long diffMin = 0;
        diffDays = diff / Constants.DAY_IN_MS;
        diff -= diffDays * Constants.DAY_IN_MS;
        diffHours = (diff / Constants.HOUR_IN_MS);
        diffMin = ((diff - (diffHours * Constants.HOUR_IN_MS)) / Constants.MIN_IN_MS);
        StringBuilder sb = new StringBuilder();
        int cnt = 0;
        if (diffDays > 0) {
            sb.append(diffDays);
            sb.append(Constants.WHITE_SPACE);
            if (diffDays == 1) {
                sb.append(context.getString(R.string.dayFirstUp));
            } else {
                sb.append(context.getString(R.string.daysFirstUp));
            }
            sb.append(Constants.COMMA + Constants.WHITE_SPACE);
            cnt++;
        } // else showed just hours and min
        if (diffHours > 0) {
            sb.append(diffHours);
            sb.append(Constants.WHITE_SPACE);
            if (diffHours == 1) {
                sb.append(context.getString(R.string.hourFirstUp));
            } else {
                sb.append(context.getString(R.string.hoursFirstUp));
            }
            sb.append(Constants.COMMA + Constants.WHITE_SPACE);
            cnt++;
        }
        // Minutes are shown only when fewer than two larger units were shown. The example above
        // therefore yields only its day and hour parts, while 2 days and 5 minutes shows both.
        if (diffMin > 0 && cnt < 2) {
            sb.append(diffMin);
            sb.append(Constants.WHITE_SPACE);
            if (diffMin == 1) {
                sb.append(context.getString(R.string.minFirstUp));
            } else {
                sb.append(context.getString(R.string.minsFirstUp));
            }
            sb.append(Constants.COMMA + Constants.WHITE_SPACE);
            cnt++;
        }
        // A span under one minute, or a negative span, leaves every part at zero or below, so
        // nothing is appended and Constants.EMPTY is returned.
        if (cnt == 0) {
            return Constants.EMPTY;
        } else {
            String outStr = sb.toString();
            // Each appended part ends in a comma and a space; the last such pair is cut off here.
            String endStr = outStr.substring(outStr.length() - 2);
            if (endStr.equals(Constants.COMMA + Constants.WHITE_SPACE)) {
                return outStr.substring(0, outStr.length() - 2);
            }
            return outStr;
        }

    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every preference helper below reads and writes this one private file.
        return context.getSharedPreferences(Constants.USERSHAREDPREFNAME, Context.MODE_PRIVATE);
    }

    public static boolean isRatePopupDisabled(Context context) {
        return getSharedPreferences(context).getBoolean(RATE_POPUP_DISABLED, false);
    }

    public static int getAppOpenCount(Context context) {
        return getSharedPreferences(context).getInt(APP_OPEN_COUNT, 0);
    }

    public static Date getLastCompletedRecipeTimerTabOpenDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        long timeStamp = prefs.getLong(LAST_COMPLETED_RECIPE_TIMER_TAB_OPEN_DATE, 0);
        // When the key is missing, or holds the 0 the setter writes for a null date, this returns
        // the current time.
        if (timeStamp <= 0) {
            return new Date();
        }
        return new Date(timeStamp);
    }

    public static void setLastCompletedRecipeTimerTabOpenDate(Context context, Date date) {
        long dateToSetLong = 0;
        if (date != null) {
            dateToSetLong = date.getTime();
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(LAST_COMPLETED_RECIPE_TIMER_TAB_OPEN_DATE, dateToSetLong);
        // commit writes to disk synchronously and blocks the calling thread until it finishes.
        editor.commit();
    }

    public static void increaseAppOpenCount(Context context) {
        int curr = getAppOpenCount(context);
        int next = curr + 1;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(APP_OPEN_COUNT, next);
        editor.commit();
    }

    public static int getRecipeRunCount(Context context) {
        return getSharedPreferences(context).getInt(RECIPE_RUN_COUNT, 0);
    }

    /**
     * Returns the new count, not the previous one: a stored 4 is written back as 5, and 5 is
     * returned.
     */
    public static int increaseRecipeRunCountAndReturnLastCount(Context context) {
        int curr = getRecipeRunCount(context);
        int next = curr + 1;
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(RECIPE_RUN_COUNT, next);
        editor.commit();
        return next;
    }

    public static void disableRatePopupCompletely(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(RATE_POPUP_DISABLED, true);
        editor.commit();
    }

    public static String getDayAndHoursTextForSteepStep(Context context, SteepStep stepStep) {
        // Reads days and hours from the step; a null step throws NullPointerException.
        return getDayAndHoursTextForSteepStep(context, stepStep.getDays(), stepStep.getHours());
    }

    /**
     * Null or non-positive days or hours are left out, and the "and" joiner appears only when both
     * are present. Example: 2 days and 1 hour gives "2 ", the daysFirstUp text, the andFirstUp
     * text between spaces, "1 " and the hourFirstUp text.
     */
    public static String getDayAndHoursTextForSteepStep(Context context, Integer days, Integer hours) {
        StringBuilder stringBuilder = new StringBuilder();
        if (days != null && days > 0) {
            stringBuilder.append(days + Constants.WHITE_SPACE);
            if (days == 1) {
                stringBuilder.append(context.getString(R.string.dayFirstUp));
            } else {
                stringBuilder.append(context.getString(R.string.daysFirstUp));
            }
            if (hours != null && hours > 0) {
                stringBuilder.append(Constants.WHITE_SPACE + context.getString(R.string.andFirstUp) + Constants.WHITE_SPACE);
            }

        }
        if (hours != null && hours > 0) {
            stringBuilder.append(hours + Constants.WHITE_SPACE);
            if (hours == 1) {
                stringBuilder.append(context.getString(R.string.hourFirstUp));
            } else {
                stringBuilder.append(context.getString(R.string.hoursFirstUp));
            }
        }
        return stringBuilder.toString();
    }

    public static void logException(Throwable t) { }

    public static boolean isMiUi() {

        // TextUtils.isEmpty also treats a null result, from an I/O error or from no output, as
        // empty, so those cases return false.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return true;
        }
        return false;

    }

    /**
     * Runs getprop and returns its first output line, or null on an I/O error or when there is no
     * output. The process is ended afterwards, which also closes its streams.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            // Also covers an exception from readLine before the close above; closing a reader that
            // is already closed has no effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // Ends the getprop process even if its output was not fully read.
                p.destroy();
            }
        }
        return line;
    }

    public static void setClearOthersFocusEvent(Activity activity, ViewGroup container) { }

    public static void clearAllFocus(Activity activity) { }

    public static String getAdvertisementId(Context context) {
        if (Util.isDebugBuildOrTestLab(context)) {
            return "ca-app-pub-3940256099942544/1033173712";
        }
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    public static boolean isDebugBuild() {
        return "release".equals("debug");
    }

    public static boolean isDebugBuildOrTestLab(Context context) {
        // The literal comparison is false, so the result is that of isTestLab.
        return "release".equals("debug") || isTestLab(context);
    }

    public static boolean isTestLab(Context context) {
        boolean result = false;
        try {
            // True only when the system setting holds exactly "true"; a missing setting gives
            // null, which does not match.
            result = "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
        } catch (Throwable t) {
            logException(t);
        }
        return result;
    }
}
