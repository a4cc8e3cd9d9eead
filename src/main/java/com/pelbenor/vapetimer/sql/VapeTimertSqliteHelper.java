/*
 * Opens and versions the app's SQLite database of four tables: two for running recipe timers and
 * their steeping steps, and two for reusable timer templates and their steps. A new database gets
 * all four tables in onCreate, while an existing file below version 7 goes through onUpgrade,
 * which adds what older versions lacked. Callers fetch a connection through getWritableDatabase or
 * getReadableDatabase and release it with closeConnection, and a shared counter keeps the database
 * open until every fetch has been released. TABLE_NAMES maps each table to its name and to the
 * column list used for reads.
 */
package com.pelbenor.vapetimer.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class VapeTimertSqliteHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "vapeTimerSql";
    // Database Version
    private static final int DATABASE_VERSION = 7;

    /**
     * Each column array lists its columns in the same order as the matching CREATE statement
     * below; TABLE_NAMES.getColumns hands out these same array objects, so callers must not modify
     * them.
     */
    private static final String[] RECIPE_ALARMS_GET_COLUMNS = new String[]{"id", "recipeId", "recipeName", "validStartTime", "validEndTime", "notifyOnStepEnd", "notifyOnFinish", "favourite", "note", "insertTime", "updateTime", "deleteTime", "notified", "deleted"};
    private static final String[] TIMER_TEMPLATE_GET_COLUMNS = new String[]{"id","recipeId","recipeName","notifyOnStepEnd","notifyOnFinish","favourite","countsMade","note","totalDuration","insertTime","updateTime","deleteTime","deleted"};
    private static final String[] STEEP_STEP_GET_COLUMNS = new String[]{"id", "recipeTimerId", "stepName", "days", "hours", "sequence", "insertTime", "updateTime", "deleteTime", "notified", "deleted"};
    private static final String[] TIMER_TEMPLATE_STEP_GET_COLUMNS = new String[]{"id", "recipeTimerId", "stepName", "days", "hours", "minutes", "sequence", "insertTime", "updateTime", "deleteTime", "deleted"};

    String CREATE_RECIPE_TIMER_TABLE = "CREATE TABLE recipeAlarms ( id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, recipeId	INTEGER, recipeName	TEXT, validStartTime	DATE, validEndTime	DATE, notifyOnStepEnd	INTEGER, notifyOnFinish	INTEGER, favourite	INTEGER, note	TEXT, insertTime	TEXT, updateTime	TEXT, deleteTime	TEXT, notified INTEGER,deleted	INTEGER)";
    String CREATE_STEEP_STEP_TABLE = "CREATE TABLE steepSteps ( id	INTEGER PRIMARY KEY AUTOINCREMENT, recipeTimerId	INTEGER, stepName	TEXT, days	INTEGER, hours	INTEGER, sequence	INTEGER, insertTime	TEXT, updateTime	INTEGER, deleteTime	TEXT, notified INTEGER,deleted	INTEGER)";
    String CREATE_TIMER_TEMPLATE_TABLE = "CREATE TABLE timerTemplates ( id	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, recipeId	INTEGER, recipeName	TEXT, notifyOnStepEnd	INTEGER, notifyOnFinish	INTEGER, favourite	INTEGER, countsMade	INTEGER, note	TEXT, totalDuration	TEXT, insertTime	TEXT, updateTime	TEXT, deleteTime	TEXT, deleted	INTEGER)";
    String CREATE_TIMER_TEMPLATE_STEP_TABLE ="CREATE TABLE timerTemplateSteps ( id	INTEGER PRIMARY KEY AUTOINCREMENT, recipeTimerId	INTEGER, stepName	TEXT, days	INTEGER, hours	INTEGER, minutes	INTEGER, sequence	INTEGER, insertTime	TEXT, updateTime	INTEGER, deleteTime	TEXT, deleted	INTEGER)";

    /**
     * Counts connections handed out and not yet released through closeConnection.
     */
    AtomicInteger openCount = new AtomicInteger();

    public VapeTimertSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new database file, which is then stamped with version 7, so onUpgrade
        // never runs for it and the template tables must be created here as well.
        db.execSQL(CREATE_RECIPE_TIMER_TABLE);
        db.execSQL(CREATE_STEEP_STEP_TABLE);
        db.execSQL(CREATE_TIMER_TEMPLATE_TABLE);
        db.execSQL(CREATE_TIMER_TEMPLATE_STEP_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An SQL error while marking the old steps is caught and dropped, and the template tables
        // are still created. An error while creating them is not caught, so the version does not
        // advance and the upgrade runs again on the next open.
        try {
            if (oldVersion < 6) {
                db.execSQL("UPDATE steepSteps SET notified = 1");
            }
        } catch (Exception e) {
        }
        if(oldVersion < 7){
            db.execSQL(CREATE_TIMER_TEMPLATE_TABLE);
            db.execSQL(CREATE_TIMER_TEMPLATE_STEP_TABLE);
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Every fetch is counted, including a repeat fetch by a caller that already holds the
        // database.
        openCount.addAndGet(1);
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        openCount.addAndGet(1);
        return super.getReadableDatabase();
    }


    public synchronized void closeConnection() {
        // Each open must be matched by exactly one call here; the helper closes only when the
        // count falls to zero or below, so one caller's release does not close a connection
        // another caller still uses.
        if (openCount.decrementAndGet() <= 0) {
            super.close();
        }
    }

    public enum TABLE_NAMES {
        RECIPE_TIMER("recipeAlarms"),
        STEEP_STEPS("steepSteps"),
        TIMER_TEMPLATE("timerTemplates"),
        TIMER_TEMPLATE_STEP("timerTemplateSteps");

        private String tableName;

        TABLE_NAMES(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Returns null only for a constant not listed here, so a new table constant needs its own
         * branch and column array.
         */
        public String[] getColumns() {
            if (this == RECIPE_TIMER) {
                return RECIPE_ALARMS_GET_COLUMNS;
            }
            if (this == STEEP_STEPS) {
                return STEEP_STEP_GET_COLUMNS;
            }
            if (this == TIMER_TEMPLATE) {
                return TIMER_TEMPLATE_GET_COLUMNS;
            }
            if (this == TIMER_TEMPLATE_STEP) {
                return TIMER_TEMPLATE_STEP_GET_COLUMNS;
            }
            return null;
        }

        public String getTableName() {
            return tableName;
        }
    }
}
