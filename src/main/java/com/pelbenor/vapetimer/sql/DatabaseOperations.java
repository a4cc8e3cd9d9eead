/*
 * Stores and loads recipe timers, steep steps, timer templates and template steps in SQLite,
 * turning each entity into ContentValues for writes and back from Cursor rows for reads. Public
 * updateOrInsert methods look a row up through getById and then call a private insert or update,
 * writing a new row id back into the entity. Deletes are soft: they set the deleted column to 1,
 * and every select filters on deleted = 0. Each database method gets a database from the helper
 * and calls closeConnection before it returns. Dates are written as text with
 * DateFormatUtil.getTimeStampFormatDash and parsed back with the same format.
 */
package com.pelbenor.vapetimer.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbenor.vapetimer.entity.BaseEntity;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.utils.DateFormatUtil;
import com.pelbenor.vapetimer.utils.Util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Callers reach this class only through getInstance, since the constructor is private.
 */
public class DatabaseOperations extends VapeTimertSqliteHelper {

    private Context appContext;
    /**
     * Created on the first getInstance call and reused afterwards; the context passed to any later
     * call is ignored.
     */
    private static DatabaseOperations instance;

    /**
     * The context goes to the helper's constructor and is also kept in appContext.
     */
    private DatabaseOperations(Context cont) {
        super(cont);
        appContext = cont;
    }

    /**
     * Returns the same object on every call once the first one has built it, so all callers share
     * one helper.
     */
    public static DatabaseOperations getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseOperations(context);
        return instance;
    }

    /**
     * Returns the row id reported by SQLiteDatabase.insert, which is -1 when the insert fails;
     * updateOrInsertRecipeTimer stores that value as the entity's id. The values include the
     * entity's id, so an entity whose id is set but not found by getById is inserted under that
     * id.
     */
    private long insertRecipeTimer(RecipeTimer entity) {
        long insertId;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertRecipeAlarmToContentValues(entity);
        insertId = db.insert(TABLE_NAMES.RECIPE_TIMER.getTableName(), null, values);
        closeConnection();
        return insertId;
    }
    /**
     * Same insert path as insertRecipeTimer, using the template mapping and table; the returned id
     * is written back by updateOrInsertTimerTemplate.
     */
    private long insertTimerTemplate(TimerTemplate entity) {
        long insertId;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertTimerTemplateToContentValues(entity);
        insertId = db.insert(TABLE_NAMES.TIMER_TEMPLATE.getTableName(), null, values);
        closeConnection();
        return insertId;
    }

    /**
     * Matches on id alone and rewrites every mapped column, including deleted and notified, from
     * the entity's current state.
     */
    private void updateRecipeTimer(RecipeTimer entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertRecipeAlarmToContentValues(entity);
        db.update(TABLE_NAMES.RECIPE_TIMER.getTableName(), values, "id = ?", new String[]{String.valueOf(entity.getId())});
        closeConnection();
    }

    /**
     * Inserts one steep step row and returns its row id, or -1 if SQLite rejects the insert.
     */
    private long insertSteepStep(SteepStep entity) {
        long insertId;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertSteepStepToContentValues(entity);
        insertId = db.insert(TABLE_NAMES.STEEP_STEPS.getTableName(), null, values);
        closeConnection();
        return insertId;
    }
    /**
     * Overwrites the template row with the given id with all mapped columns of the entity.
     */
    private void updateTimerTemplate(TimerTemplate entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertTimerTemplateToContentValues(entity);
        db.update(TABLE_NAMES.TIMER_TEMPLATE.getTableName(), values, "id = ?", new String[]{String.valueOf(entity.getId())});
        closeConnection();
    }

    /**
     * Inserts one template step row; the caller stores the returned id on the entity.
     */
    private long insertTimerTemplateStep(TimerTemplateStep entity) {
        long insertId;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertTimerTemplateStepToContentValues(entity);
        insertId = db.insert(TABLE_NAMES.TIMER_TEMPLATE_STEP.getTableName(), null, values);
        closeConnection();
        return insertId;
    }
    /**
     * Rewrites the steep step row with the entity's id from its current field values.
     */
    private void updateSteepStep(SteepStep entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertSteepStepToContentValues(entity);
        db.update(TABLE_NAMES.STEEP_STEPS.getTableName(), values, "id = ?", new String[]{String.valueOf(entity.getId())});
        closeConnection();
    }

    /**
     * Rewrites the template step row with the entity's id from its current field values.
     */
    private void updateTimerTemplateStep(TimerTemplateStep entity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = convertTimerTemplateStepToContentValues(entity);
        db.update(TABLE_NAMES.TIMER_TEMPLATE_STEP.getTableName(), values, "id = ?", new String[]{String.valueOf(entity.getId())});
        closeConnection();
    }
    /**
     * Soft delete: the row stays in the table with deleted = 1, so every select here skips it, and
     * deleteTime and the other columns are left as they were. Table name and id are joined into
     * the SQL text; a null id gives "id = null", which matches no row.
     */
    public void deleteById(String tableName, Long id) {
        String updateQuery = "UPDATE " + tableName + " SET deleted = 1 WHERE id = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);
        closeConnection();
    }

    /**
     * The caller picks T, and the cast to it is unchecked, so T must match the entity type of the
     * table or the assignment at the call site throws ClassCastException. Returns null when no
     * non-deleted row has this id or when the table is none of the four handled ones;
     * ParseException comes from parsing a stored date.
     */
    public <T extends BaseEntity> T getById(TABLE_NAMES table, long id) throws ParseException {
        T entity = null;

        String selectQuery = " id = ? AND deleted = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(table.getTableName(), table.getColumns(), selectQuery, new String[]{String.valueOf(id)}, null, null, null, null);

        // Only the first row is mapped; id is expected to identify at most one row.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (table == TABLE_NAMES.RECIPE_TIMER)
                entity = (T) FromCursorRecipeTimer(cursor);
            else if (table == TABLE_NAMES.STEEP_STEPS)
                entity = (T) FromCursorToSteepStep(cursor);
            else if (table == TABLE_NAMES.TIMER_TEMPLATE)
                entity = (T) FromCursorTimerTemplate(cursor);
            else if (table == TABLE_NAMES.TIMER_TEMPLATE_STEP)
                entity = (T) FromCursorToTemplateStepStep(cursor);
        }
        // The cursor is closed before closeConnection so it is not left open on the database.
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entity;
    }

    /**
     * Newest validStartTime first; the ordering compares the stored date text.
     */
    public List<RecipeTimer> getAllRecipeTimersOrderByValidStartTime() throws ParseException {
        List<RecipeTimer> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.RECIPE_TIMER.getTableName() + " WHERE deleted = 0 ORDER BY validStartTime desc";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The getCount guard keeps the do-while from reading an empty cursor, and moveToFirst puts
        // the first row in place before the loop reads it and then advances.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorRecipeTimer(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }
    /**
     * Soonest validEndTime first, the reverse direction of the start-time query above.
     */
    public List<RecipeTimer> getAllRecipeTimersOrderByValidEndTime() throws ParseException {
        List<RecipeTimer> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.RECIPE_TIMER.getTableName() + " WHERE deleted = 0 ORDER BY validEndTime asc";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorRecipeTimer(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }
    /**
     * No direction is given, so SQLite sorts updateTime ascending, oldest change first.
     */
    public List<TimerTemplate> getActiveTemplateTimersOrderByUpdateTime()throws ParseException {
        List<TimerTemplate> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.TIMER_TEMPLATE.getTableName() + " WHERE deleted = 0 order by updateTime";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorTimerTemplate(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }

    /**
     * Selects every non-deleted timer not yet marked notified; a NULL notified column counts as
     * not notified, so such rows are returned too.
     */
    public List<RecipeTimer> getAllRecipeTimersValidForNotification(Date currentDate) throws ParseException {
        List<RecipeTimer> entities = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Util.convertWithTime(currentDate);
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.RECIPE_TIMER.getTableName() + " WHERE deleted = 0 AND " +
                "(notified = 0 or notified is null)";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorRecipeTimer(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }

    /**
     * With isOldTimers true the query becomes "validEndTime <= ? ORDER BY validEndTime desc", the
     * timers already ended, most recent first; with false it becomes "validEndTime > ? ORDER BY
     * validEndTime asc", the ones still running, soonest to end first. A timer ending exactly at
     * currentDate counts as old.
     */
    public List<RecipeTimer> getAllOldOrNewRecipeTimersWithSmartOrder(Date currentDate, boolean isOldTimers) throws ParseException {
        List<RecipeTimer> entities = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The date is formatted with the same pattern used when storing validEndTime, so the bound
        // ? compares text of the same form.
        String time = convertTimeStampToContentValue(currentDate);

        String selectQuery = "SELECT * FROM " + TABLE_NAMES.RECIPE_TIMER.getTableName() + " WHERE deleted = 0 AND validEndTime ";
        String sqlTemp = " ? ORDER BY validEndTime ";
        String order = "desc";
        if (isOldTimers) {
            selectQuery += "<= ";
        }
        else {
            selectQuery += ">";
            order = "asc";
        }
        // The comparison operator and sort order are joined into the SQL text, while the date
        // itself is passed as a bound argument.
        Cursor cursor = db.rawQuery(selectQuery + sqlTemp + order, new String[]{time});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorRecipeTimer(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }

    /**
     * Counts non-deleted timers whose validEndTime lies in the half-open range (minDate, maxDate]:
     * one ending exactly at minDate is left out, one ending exactly at maxDate is counted. Returns
     * 0 when the cursor is null or empty.
     */
    public int getRecipeTimerCountBetweenDates(Date minDate, Date maxDate) throws ParseException {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String min = convertTimeStampToContentValue(minDate);
        String max = convertTimeStampToContentValue(maxDate);
        // Only id is selected because the result is used just for its row count.
        String selectQuery = "SELECT id FROM " + TABLE_NAMES.RECIPE_TIMER.getTableName() + " WHERE deleted = 0 AND validEndTime > ? AND validEndTime <= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{min,max});
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        closeConnection();
        return count;
    }

    /**
     * recipeTimerId is joined into the SQL text as a number. There is no ORDER BY, so steps come
     * back in whatever order SQLite returns them; the sequence column is read but not used for
     * sorting.
     */
    public List<SteepStep> getSteepStepsByRecipeTimerId(long recipeTimerId) throws Exception {
        List<SteepStep> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.STEEP_STEPS.getTableName() + " WHERE  deleted = 0 AND recipeTimerId = " + recipeTimerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorToSteepStep(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }

    /**
     * A null id, or an id with no non-deleted row, leads to an insert and the new row id is set on
     * the entity; otherwise the stored row is overwritten. The lookup and the write are separate
     * database calls, each opening and closing its own connection.
     */
    public void updateOrInsertRecipeTimer(RecipeTimer entity) throws ParseException {
        RecipeTimer storedTimer = null;
        if (entity.getId() != null) {
            storedTimer = getById(TABLE_NAMES.RECIPE_TIMER, entity.getId());
        }
        if (storedTimer == null)
        {
            long savedId = insertRecipeTimer(entity);
            entity.setId(savedId);
        }
        else
            updateRecipeTimer(entity);
    }
    /**
     * Same lookup then insert or update as updateOrInsertRecipeTimer, applied to the steep steps
     * table.
     */
    public void updateOrInsertSteepStep(SteepStep entity) throws ParseException {
        SteepStep storedStep = null;
        if (entity.getId() != null) {
            storedStep = getById(TABLE_NAMES.STEEP_STEPS, entity.getId());
        }
        if (storedStep == null)
        {
            long savedId = insertSteepStep(entity);
            entity.setId(savedId);
        }
        else
            updateSteepStep(entity);
    }

    /**
     * Uses getById on the template table to choose between inserting a new template and updating
     * the stored one.
     */
    public void updateOrInsertTimerTemplate(TimerTemplate entity) throws ParseException {
        TimerTemplate myTemplate = null;
        if (entity.getId() != null) {
            myTemplate = getById(TABLE_NAMES.TIMER_TEMPLATE, entity.getId());
        }
        if (myTemplate == null)
        {
            long savedId = insertTimerTemplate(entity);
            entity.setId(savedId);
        }
        else
            updateTimerTemplate(entity);
    }

    /**
     * Template steps follow the same pattern; after an insert the entity carries the new id.
     */
    public void updateOrInsertTimerTemplateStep(TimerTemplateStep entity) throws ParseException {
        TimerTemplateStep myTemplateStep = null;
        if (entity.getId() != null) {
            myTemplateStep = getById(TABLE_NAMES.TIMER_TEMPLATE_STEP, entity.getId());
        }
        if (myTemplateStep == null)
        {
            long savedId = insertTimerTemplateStep(entity);
            entity.setId(savedId);
        }
        else
            updateTimerTemplateStep(entity);
    }

    /**
     * Soft-deletes every step of the given timer in one statement; the rows remain with deleted =
     * 1.
     */
    public void deleteSteepStepsWithRecipeTimerId(long recipeTimerId) {
        String updateQuery = "UPDATE " + TABLE_NAMES.STEEP_STEPS.getTableName() + " SET deleted = 1 WHERE recipeTimerId = " + recipeTimerId;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);
        closeConnection();
    }

    /**
     * Columns are looked up by name, so their position in the result does not matter. Each boolean
     * flag is true only when the stored number is exactly 1, any other value reads as false; every
     * date goes through convertStringToTimeStamp, which throws ParseException on text the format
     * cannot parse.
     */
    private RecipeTimer FromCursorRecipeTimer(Cursor cursor) throws ParseException {
        RecipeTimer entity = new RecipeTimer();
        entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        entity.setRecipeId(cursor.getLong(cursor.getColumnIndex("recipeId")));
        entity.setDeleted(cursor.getLong(cursor.getColumnIndex("deleted")) == 1);
        entity.setNotified(cursor.getLong(cursor.getColumnIndex("notified")) == 1);
        entity.setDeleteTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("deleteTime"))));
        entity.setInsertTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("insertTime"))));
        entity.setNotifyOnFinish(cursor.getLong(cursor.getColumnIndex("notifyOnFinish")) == 1);
        entity.setNotifyOnStepEnd(cursor.getLong(cursor.getColumnIndex("notifyOnStepEnd")) == 1);
        entity.setRecipeName(cursor.getString(cursor.getColumnIndex("recipeName")));
        entity.setUpdateTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("updateTime"))));
        entity.setValidStartTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("validStartTime"))));
        entity.setValidEndTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("validEndTime"))));
        entity.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
        entity.setNote(cursor.getString(cursor.getColumnIndex("note")));
        return entity;
    }
    /**
     * Booleans are written as 1 or 0, the values FromCursorRecipeTimer tests against; dates become
     * formatted text, and a null date becomes an empty string rather than SQL NULL.
     */
    private ContentValues convertRecipeAlarmToContentValues(RecipeTimer entity) {
        ContentValues values = new ContentValues();
        values.put("id",entity.getId());
        values.put("recipeId",entity.getRecipeId());
        values.put("recipeName", entity.getRecipeName());
        values.put("validStartTime", convertTimeStampToContentValue(entity.getValidStartTime()));
        values.put("validEndTime", convertTimeStampToContentValue(entity.getValidEndTime()));
        values.put("notifyOnStepEnd", entity.isNotifyOnStepEnd() ? 1 : 0);
        values.put("notifyOnFinish", entity.isNotifyOnFinish() ? 1 : 0);
        values.put("insertTime", convertTimeStampToContentValue(entity.getInsertTime()));
        values.put("updateTime",convertTimeStampToContentValue(entity.getUpdateTime()));
        values.put("deleteTime", convertTimeStampToContentValue(entity.getDeleteTime()));
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("notified", entity.isNotified() ? 1 : 0);
        values.put("favourite", entity.getFavourite());
        values.put("note", entity.getNote());
        return values;
    }

    /**
     * Unlike a template step, a steep step has no minutes column, only days and hours.
     */
    private SteepStep FromCursorToSteepStep(Cursor cursor) throws ParseException {
        SteepStep entity = new SteepStep();
        entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        entity.setRecipeTimerId(cursor.getLong(cursor.getColumnIndex("recipeTimerId")));
        entity.setDeleted(cursor.getLong(cursor.getColumnIndex("deleted")) == 1);
        entity.setNotified(cursor.getLong(cursor.getColumnIndex("notified")) == 1);
        entity.setDeleteTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("deleteTime"))));
        entity.setInsertTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("insertTime"))));
        entity.setHours(cursor.getInt(cursor.getColumnIndex("hours")));
        entity.setDays(cursor.getInt(cursor.getColumnIndex("days")));
        entity.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        entity.setStepName(cursor.getString(cursor.getColumnIndex("stepName")));
        entity.setUpdateTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("updateTime"))));
        return entity;
    }

    /**
     * The entity id is included, so an update writes the same id back and an insert uses it when
     * set.
     */
    private ContentValues convertSteepStepToContentValues(SteepStep entity) {
        ContentValues values = new ContentValues();
        values.put("id",entity.getId());
        values.put("recipeTimerId",entity.getRecipeTimerId());
        values.put("days", entity.getDays());
        values.put("hours", entity.getHours());
        values.put("stepName", entity.getStepName());
        values.put("sequence", entity.getSequence());
        values.put("insertTime", convertTimeStampToContentValue(entity.getInsertTime()));
        values.put("updateTime",convertTimeStampToContentValue(entity.getUpdateTime()));
        values.put("deleteTime", convertTimeStampToContentValue(entity.getDeleteTime()));
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("notified", entity.isNotified() ? 1 : 0);

        return values;
    }
    /**
     * Maps a template row, including its use count and total duration in milliseconds.
     */
    private TimerTemplate FromCursorTimerTemplate(Cursor cursor) throws ParseException {
        TimerTemplate entity = new TimerTemplate();
        entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        entity.setRecipeId(cursor.getLong(cursor.getColumnIndex("recipeId")));
        entity.setDeleted(cursor.getLong(cursor.getColumnIndex("deleted")) == 1);
        entity.setDeleteTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("deleteTime"))));
        entity.setInsertTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("insertTime"))));
        entity.setNotifyOnFinish(cursor.getLong(cursor.getColumnIndex("notifyOnFinish")) == 1);
        entity.setNotifyOnStepEnd(cursor.getLong(cursor.getColumnIndex("notifyOnStepEnd")) == 1);
        entity.setRecipeName(cursor.getString(cursor.getColumnIndex("recipeName")));
        entity.setUpdateTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("updateTime"))));
        // totalDuration is kept as text and parsed with Long.valueOf; a NULL or non-numeric value
        // throws NumberFormatException instead of ParseException.
        entity.setTotalDurationInMs(Long.valueOf(cursor.getString(cursor.getColumnIndex("totalDuration"))));
        entity.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")));
        entity.setCountsMade(cursor.getInt(cursor.getColumnIndex("countsMade")));
        entity.setNote(cursor.getString(cursor.getColumnIndex("note")));

        return entity;
    }
    private ContentValues convertTimerTemplateToContentValues(TimerTemplate entity) {
        ContentValues values = new ContentValues();
        values.put("id",entity.getId());
        values.put("recipeId",entity.getRecipeId());
        values.put("recipeName", entity.getRecipeName());
        // The duration is written as decimal text, for example 3600000 ms as "3600000", which
        // Long.valueOf in FromCursorTimerTemplate reads back.
        values.put("totalDuration", String.valueOf(entity.getTotalDurationInMs()));
        values.put("notifyOnStepEnd", entity.isNotifyOnStepEnd() ? 1 : 0);
        values.put("notifyOnFinish", entity.isNotifyOnFinish() ? 1 : 0);
        values.put("insertTime", convertTimeStampToContentValue(entity.getInsertTime()));
        values.put("updateTime",convertTimeStampToContentValue(entity.getUpdateTime()));
        values.put("deleteTime", convertTimeStampToContentValue(entity.getDeleteTime()));
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("favourite", entity.getFavourite());
        values.put("countsMade", entity.getCountsMade());
        values.put("note", entity.getNote());

        return values;
    }
    /**
     * Template steps carry minutes as well as days and hours, plus the same sequence and step name
     * fields as steep steps.
     */
    private TimerTemplateStep FromCursorToTemplateStepStep(Cursor cursor) throws ParseException {
        TimerTemplateStep entity = new TimerTemplateStep();
        entity.setId(cursor.getLong(cursor.getColumnIndex("id")));
        entity.setRecipeTimerId(cursor.getLong(cursor.getColumnIndex("recipeTimerId")));
        entity.setDeleted(cursor.getLong(cursor.getColumnIndex("deleted")) == 1);
        entity.setDeleteTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("deleteTime"))));
        entity.setInsertTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("insertTime"))));
        entity.setHours(cursor.getInt(cursor.getColumnIndex("hours")));
        entity.setDays(cursor.getInt(cursor.getColumnIndex("days")));
        entity.setMinutes(cursor.getInt(cursor.getColumnIndex("minutes")));
        entity.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        entity.setStepName(cursor.getString(cursor.getColumnIndex("stepName")));
        entity.setUpdateTime(convertStringToTimeStamp(cursor.getString(cursor.getColumnIndex("updateTime"))));
        return entity;
    }

    /**
     * Mirrors FromCursorToTemplateStepStep column for column, with deleted written as 1 or 0.
     */
    private ContentValues convertTimerTemplateStepToContentValues(TimerTemplateStep entity) {
        ContentValues values = new ContentValues();
        values.put("id",entity.getId());
        values.put("recipeTimerId",entity.getRecipeTimerId());
        values.put("days", entity.getDays());
        values.put("hours", entity.getHours());
        values.put("minutes", entity.getMinutes());
        values.put("stepName", entity.getStepName());
        values.put("sequence", entity.getSequence());
        values.put("insertTime", convertTimeStampToContentValue(entity.getInsertTime()));
        values.put("updateTime",convertTimeStampToContentValue(entity.getUpdateTime()));
        values.put("deleteTime", convertTimeStampToContentValue(entity.getDeleteTime()));
        values.put("deleted", entity.isDeleted() ? 1 : 0);

        return values;
    }

    /**
     * Shared by every write path and by the date-range queries, so stored dates and query bounds
     * have the same text form.
     */
    private String convertTimeStampToContentValue(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormatUtil.getTimeStampFormatDash().format(date);
    }

    /**
     * Blank text, including the empty string written for a null date, is checked with
     * Util.isNullOrWhiteSpace and returns null; other text is parsed with the same format used for
     * writing, so any detail that format omits is lost on the round trip.
     */
    private Timestamp convertStringToTimeStamp(String value) throws ParseException {
        if (Util.isNullOrWhiteSpace(value)) {
            return null;
        }
        return  new Timestamp(DateFormatUtil.getTimeStampFormatDash().parse(value).getTime());
    }

    /**
     * Soft-deletes all template steps of the given id in one statement; a null id gives
     * "recipeTimerId = null", which matches no row.
     */
    public void deleteTimerTemplateStepsWithRecipeTimerId(Long recipeTimerId) {
        String updateQuery = "UPDATE " + TABLE_NAMES.TIMER_TEMPLATE_STEP.getTableName() + " SET deleted = 1 WHERE recipeTimerId = " + recipeTimerId;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(updateQuery);
        closeConnection();
    }

    /**
     * Returns an empty list when there are no matching non-deleted steps; a null id is joined into
     * the SQL as "null" and matches nothing. As with steep steps, no ORDER BY is applied.
     */
    public List<TimerTemplateStep> getTimerTemplateSteepSteps(Long recipeTimerId) throws ParseException {
        List<TimerTemplateStep> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAMES.TIMER_TEMPLATE_STEP.getTableName() + " WHERE  deleted = 0 AND recipeTimerId = " + recipeTimerId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                entities.add(FromCursorToTemplateStepStep(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        closeConnection();
        return entities;
    }
}
