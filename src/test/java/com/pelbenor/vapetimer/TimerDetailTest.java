/*
 * Drives the timer detail screens through the activity. Each test stores a timer with
 * RecipeTimerModel, points the host intent at it, and opens EditOnlyTimerFragment or the older
 * EditTimerFragment. It then acts through buttons, rows and popup activities whose results are
 * handed back to MainActivity. Checks read the database through the same model, so they show what
 * was stored and when: name, start and note are written as they change, while step edits wait for
 * Save.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.fragments.EditOnlyTimerFragment;
import com.pelbenor.vapetimer.fragments.EditTimerFragment;
import com.pelbenor.vapetimer.fragments.TimerListFragment;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerDetailTest extends AppTestBase {

    /**
     * One hour in milliseconds: 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000L;
    /**
     * Set by open or by the test itself; saved reads the stored steps through it.
     */
    private RecipeTimerModel model;

    /** Saves a timer through the model and opens it in the given screen, as the timer list does. */
    private long open(FragmentsEnum screen, String name, long startAgoMs, SteepStep... steps) throws Exception {
        startApp();
        model = new RecipeTimerModel(main);
        RecipeTimer timer = new RecipeTimer();
        timer.setRecipeName(name);
        // The start lies startAgoMs before now, which decides which steps the rows show as done.
        timer.setValidStartTime(new Date(System.currentTimeMillis() - startAgoMs));
        // After saving, the timer carries the id returned below and used to reread it.
        model.saveRecipeTimer(timer, new ArrayList<>(Arrays.asList(steps)));
        // The screen finds its timer through this extra on the host intent, so it must be in place
        // before the fragment is created.
        main.getIntent().putExtra("recipeTimerId", timer.getId());
        main.initializeNewFragment(screen);
        settle();
        return timer.getId();
    }

    private View row(int position) {
        // The list is measured and laid out by hand so it creates row views; 3000 pixels leaves
        // room for the few rows used here, so getChildAt(position) matches the adapter position.
        ListView list = (ListView) main.findViewById(R.id.stepsListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position);
    }

    /**
     * Clicks a button inside one row, then lets the resulting work finish.
     */
    private void clickInRow(int position, int id) { row(position).findViewById(id).performClick(); settle(); }

    /**
     * Fills the step editor popup; an empty days or hours string clears that part of the step.
     * Saving and returning the result delivers the step to the detail screen.
     */
    private void editStep(Activity popup, String name, String days, String hours) {
        type(popup, R.id.stepNameText, name);
        type(popup, R.id.dayText, days);
        type(popup, R.id.hourText, hours);
        click(popup, R.id.saveButton);
        returnResult(popup);
    }

    private List<String> saved(long id) throws Exception {
        List<String> names = new ArrayList<>();
        // Formats each stored step as name:days/hours; a part stored empty reads back as 0, so
        // step("A", 1, null) gives "A:1/0".
        for (SteepStep step : model.getTimerSteepSteps(id)) names.add(step.getStepName() + ":" + step.getDays() + "/" + step.getHours());
        return names;
    }

    @Test
    public void nameStartAndNoteAreSavedAtOnce() throws Exception {
        // Steps of 1 day and 5 hours give 29 hours in all; the timer started 2 hours ago.
        long id = open(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT, "Mango", 2 * HOUR, step("A", 1, null), step("B", null, 5));
        assertEquals("Mango", text(main, R.id.recipeNameEditText));

        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity namePopup = nextPopup(EditRecipeNamePopupActivity.class);
        assertEquals("Mango", text(namePopup, R.id.recipeNameText));
        type(namePopup, R.id.recipeNameText, "Lemon");
        click(namePopup, R.id.saveButton);
        returnResult(namePopup);
        assertEquals("Lemon", text(main, R.id.recipeNameEditText));
        // The new name is already in the database without pressing the screen's Save button.
        assertEquals("Lemon", model.getRecipeTimerById(id).getRecipeName());

        // Three days ago at 10:30; the end follows the 1 day 5 hours of steps.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        setStart(start);
        RecipeTimer timer = model.getRecipeTimerById(id);
        assertEquals(start.getTimeInMillis(), timer.getValidStartTime().getTime());
        // 29 hours is the 24 of step A plus the 5 of step B, counted from the start just set.
        assertEquals(start.getTimeInMillis() + 29 * HOUR, timer.getValidEndTime().getTime());

        // A start in the future is capped to now.
        start.add(Calendar.DAY_OF_MONTH, 4);
        // Marks the earliest time the screen can use as "now" for the capped start; the check
        // below bounds it from both sides.
        long before = System.currentTimeMillis();
        setStart(start);
        timer = model.getRecipeTimerById(id);
        assertTrue(timer.getValidStartTime().getTime() >= before && timer.getValidStartTime().getTime() <= System.currentTimeMillis());
        // The end moves with the capped start and keeps the same 29-hour length.
        assertEquals(timer.getValidStartTime().getTime() + 29 * HOUR, timer.getValidEndTime().getTime());

        click(R.id.yourNoteTextView);
        NotesActivity notes = nextPopup(NotesActivity.class);
        type(notes, R.id.notesText, "Shake daily");
        click(notes, R.id.saveButton);
        returnResult(notes);
        assertEquals("Shake daily", model.getRecipeTimerById(id).getNote());
        // Once a note exists, the note label changes to the edit text.
        assertEquals(main.getString(R.string.editNote), text(main, R.id.yourNoteTextView));

        click(R.id.yourNoteTextView);
        notes = nextPopup(NotesActivity.class);
        assertEquals("Shake daily", text(notes, R.id.notesText));
        // A note of only a space is stored as null, and the label goes back to the add text.
        type(notes, R.id.notesText, " ");
        click(notes, R.id.saveButton);
        returnResult(notes);
        assertNull(model.getRecipeTimerById(id).getNote());
        assertEquals(main.getString(R.string.addNote), text(main, R.id.yourNoteTextView));
    }

    @Test
    public void stepsAreAddedEditedMovedAndDeletedThenSaved() throws Exception {
        // Three steps: A is 1 day, B is 5 hours, C is 2 days and 1 hour.
        long id = open(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT, "Mango", 2 * HOUR, step("A", 1, null), step("B", null, 5), step("C", 2, 1));
        long start = model.getRecipeTimerById(id).getValidStartTime().getTime();

        shadowOf(main).clickMenuItem(R.id.add);
        // The new step D of 3 hours is appended after the existing rows, giving A B C D.
        editStep(nextPopup(EditSingleTimerActivity.class), "D", "", "3");
        clickInRow(0, R.id.editButton);
        EditSingleTimerActivity edit = nextPopup(EditSingleTimerActivity.class);
        assertEquals("A", text(edit, R.id.stepNameText));
        assertEquals("1", text(edit, R.id.dayText));
        // Row 0 is changed from A, 1 day, to A2, 2 days and 4 hours.
        editStep(edit, "A2", "2", "4");
        clickInRow(3, R.id.upButton);          // A2 B D C
        clickInRow(0, R.id.downBotton);        // B A2 D C
        clickInRow(3, R.id.deleteStepButton);  // B A2 D
        assertEquals(Arrays.asList("A:1/0", "B:0/5", "C:2/1"), saved(id)); // nothing stored before Save

        click(R.id.saveButton);
        PopupActivity popup = nextPopup(PopupActivity.class);
        RecipeTimer timer = model.getRecipeTimerById(id);
        // Saving edited steps keeps the original start and does not restart the timer.
        assertEquals(start, timer.getValidStartTime().getTime());
        // The end is taken from the steps left after the moves, B 5 hours, A2 2 days 4 hours and D
        // 3 hours: 5 + 48 + 4 + 3 = 60 hours after the start.
        assertEquals(start + (5 + 2 * 24 + 4 + 3) * HOUR, timer.getValidEndTime().getTime());
        // The saved-popup template has ${1} for the name and ${2} for the end date, formatted by
        // Util.convertWithTime.
        assertEquals(main.getString(R.string.recipe_saved_popup_text).replace("${1}", "Mango")
                .replace("${2}", Util.convertWithTime(timer.getValidEndTime())), text(popup, R.id.popupText));
        click(popup, R.id.redButton);
        returnResult(popup);
        assertTrue(screen() instanceof EditOnlyTimerFragment); // RED stays
        assertEquals(Arrays.asList("B:0/5", "A2:2/4", "D:0/3"), saved(id));

        // Saving again opens the same popup; its blue button leaves the detail for the timer list.
        click(R.id.saveButton);
        popup = nextPopup(PopupActivity.class);
        click(popup, R.id.blueButton);
        returnResult(popup);
        assertTrue(screen() instanceof TimerListFragment);
        // Reopened from the list, the detail shows the saved order.
        ((ListView) main.findViewById(R.id.recipesListView)).getChildAt(0).performClick();
        settle();
        assertTrue(screen() instanceof EditOnlyTimerFragment);
        // Rows are laid out fresh, so positions 0 and 2 hold the first and last saved steps.
        assertEquals("B", text(row(0), R.id.stepNameText));
        assertEquals("D", text(row(2), R.id.stepNameText));
    }

    @Test
    public void emptyNameOrNoStepsIsNotSaved() throws Exception {
        // The timer is stored with an empty name and a single step.
        long id = open(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT, "", HOUR, step("A", 1, null));
        click(R.id.saveButton);
        assertEquals(main.getString(R.string.recipeNameEmpty), ShadowToast.getTextOfLatestToast());
        // No activity started for a result means the saved popup never opened.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity namePopup = nextPopup(EditRecipeNamePopupActivity.class);
        click(namePopup, R.id.saveButton);
        // With the name still empty, the popup refuses to close and shows the same message as the
        // main Save.
        assertFalse(namePopup.isFinishing());
        assertEquals(main.getString(R.string.recipeNameEmpty), ShadowToast.getTextOfLatestToast());
        type(namePopup, R.id.recipeNameText, "Kiwi");
        click(namePopup, R.id.saveButton);
        returnResult(namePopup);

        clickInRow(0, R.id.deleteStepButton);
        // Deleting the only step shows the empty-list layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultLayout).getVisibility());
        click(R.id.saveButton);
        assertEquals(main.getString(R.string.steepStepsEmpty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // The rejected save leaves the one stored step in place.
        assertEquals(1, model.getTimerSteepSteps(id).size());
    }

    @Test
    public void rowsShowEachStepsLengthArrowsAndProgress() throws Exception {
        // 30 hours in: A (1 day) and B (1 hour, ended 5 hours ago) are done, C runs.
        open(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT, "Mango", 30 * HOUR, step("A", 1, null), step("B", null, 1), step("C", 2, 3));
        // A count of one uses the singular label, and more than one uses the plural.
        assertEquals("1 " + main.getString(R.string.dayFirstUp), text(row(0), R.id.timeText));
        assertEquals("1 " + main.getString(R.string.hourFirstUp), text(row(1), R.id.timeText));
        // When a step has both parts, the day part comes first, joined by the "and" label.
        assertEquals("2 " + main.getString(R.string.daysFirstUp) + " " + main.getString(R.string.andFirstUp) + " 3 "
                + main.getString(R.string.hoursFirstUp), text(row(2), R.id.timeText));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.completeView).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.completeView).getVisibility());
        // Thirty hours in, A ended at 24 and B at 25, while C runs until 24 + 1 + 51 = 76 hours,
        // so only C lacks the done mark.
        assertEquals(View.GONE, row(2).findViewById(R.id.completeView).getVisibility());
        // The first row has no up arrow and the last row no down arrow.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.upButton).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.downBotton).getVisibility());
    }

    /**
     * Reads which drawable resource the favourite button's image was built from, via Robolectric's
     * drawable shadow.
     */
    private int favouriteIcon() { return shadowOf(((ImageView) main.findViewById(R.id.favouriteButton)).getDrawable()).getCreatedFromResId(); }

    @Test
    public void legacyEditorLoadsTogglesFavouriteAndAsksBeforeRestarting() throws Exception {
        // 15 days in: A and B, which began after A, have ended.
        long id = open(FragmentsEnum.EDIT_TIMER_FRAGMENT, "Vanilla", 15 * 24 * HOUR, step("A", 14, null), step("B", null, 8));
        // The legacy editor loads the same stored timer as the detail screen.
        assertTrue(screen() instanceof EditTimerFragment && text(main, R.id.recipeNameEditText).equals("Vanilla"));
        // The stored empty parts come back as 0 and are left out.
        assertEquals("14 " + main.getString(R.string.daysFirstUp), text(row(0), R.id.timeText));
        assertEquals("8 " + main.getString(R.string.hoursFirstUp), text(row(1), R.id.timeText));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.completeView).getVisibility());
        // A field cleared in the step editor clears that part of the step.
        row(0).performLongClick();
        editStep(nextPopup(EditSingleTimerActivity.class), "A", "", "5");
        // With days cleared, the row shows only the new 5 hours.
        assertEquals("5 " + main.getString(R.string.hoursFirstUp), text(row(0), R.id.timeText));
        click(R.id.favouriteButton);
        assertEquals(R.drawable.fav_on, favouriteIcon());
        click(R.id.favouriteButton);
        assertEquals(R.drawable.fav_off, favouriteIcon());
        // Three toggles leave the favourite on, which the stored value of 1 confirms after saving.
        click(R.id.favouriteButton);

        click(R.id.saveButton);
        PopupActivity ask = nextPopup(PopupActivity.class); // asks first: restart?
        assertEquals(main.getString(R.string.edit_timer_popup_text), text(ask, R.id.popupText));
        long before = System.currentTimeMillis();
        // The red answer restarts the timer: the start becomes the time of the click, not 15 days
        // ago.
        click(ask, R.id.redButton);
        returnResult(ask);
        PopupActivity saved = nextPopup(PopupActivity.class);
        assertTrue(text(saved, R.id.popupText).contains("Vanilla"));
        RecipeTimer stored = model.getRecipeTimerById(id);
        // Allows the stored start to lie up to a second before the click.
        assertTrue(stored.getValidStartTime().getTime() >= before - 1000);
        assertEquals(1, stored.getFavourite());
        click(saved, R.id.blueButton);
        returnResult(saved);
        assertTrue(screen() instanceof TimerListFragment);
    }

    @Test
    public void legacyEditorSavesANewTimerWhenTheHostIntentHasOtherExtras() throws Exception {
        startApp();
        model = new RecipeTimerModel(main);
        // The host intent carries an extra, but no recipeTimerId, so the editor treats the timer
        // as new.
        main.getIntent().putExtra("openDetail", false);
        main.initializeNewFragment(FragmentsEnum.EDIT_TIMER_FRAGMENT);
        settle();
        ((EditText) main.findViewById(R.id.recipeNameEditText)).setText("Peach");
        shadowOf(main).clickMenuItem(R.id.add);
        editStep(nextPopup(EditSingleTimerActivity.class), "A", "1", "");
        click(R.id.saveButton);
        // A new timer is saved at once: no restart question.
        assertTrue(text(nextPopup(PopupActivity.class), R.id.popupText).contains("Peach"));
        // A single stored timer shows that the save created exactly one row.
        List<RecipeTimer> timers = model.getAllOldOrNewRecipeTimersWithSmartOrder(new Date(), false);
        assertEquals(1, timers.size());
        assertEquals("Peach", timers.get(0).getRecipeName());
    }

    @Test
    public void detailOpenedWithoutExtrasSavesANewTimer() throws Exception {
        startApp();
        // The host intent has no timer id at all, so the detail screen starts empty and the first
        // save creates a timer.
        main.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT);
        settle();
        click(R.id.editRecipeNameButton);
        EditRecipeNamePopupActivity namePopup = nextPopup(EditRecipeNamePopupActivity.class);
        type(namePopup, R.id.recipeNameText, "Kiwi");
        click(namePopup, R.id.saveButton);
        returnResult(namePopup);
        shadowOf(main).clickMenuItem(R.id.add);
        editStep(nextPopup(EditSingleTimerActivity.class), "A", "1", "");
        click(R.id.saveButton);
        assertTrue(text(nextPopup(PopupActivity.class), R.id.popupText).contains("Kiwi"));
        assertEquals("Kiwi", new RecipeTimerModel(main).getAllOldOrNewRecipeTimersWithSmartOrder(new Date(), false).get(0).getRecipeName());
    }
}
