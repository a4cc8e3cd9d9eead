/*
 * Loads the timers on a background task as two queries split at one shared instant, then appends a
 * blank RecipeTimer that the adapter draws as an "add new" row. The add item and that row open
 * SmartTimerPopupActivity; its result is put on the host intent and the detail screen is shown.
 * Deleting asks through PopupActivity, passing the row's position, then deletes in the background
 * and drops the row only if storage succeeded. Tapping a timer puts its id on the host intent and
 * opens the detail screen.
 */
package com.pelbenor.vapetimer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenor.vapetimer.PopupActivity;
import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.RateAppActivity;
import com.pelbenor.vapetimer.SmartTimerPopupActivity;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.PopupButtons;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the running timers, soonest end first, then the finished ones, newest first, with a
 * trailing "add new" row that opens the new-timer wizard; picking or adding a timer moves to its
 * detail.
 */
public class TimerListFragment extends BaseFragment {

    /**
     * The adapter reads this field directly. Its last element is the "add new" placeholder row.
     */
    List<RecipeTimer> recipeTimers = new ArrayList<RecipeTimer>();
    ListView recipesListView;
    private RecipeTimerAdaptor adapter;
    /**
     * Created in onActivityCreated; both tasks call it from a background thread.
     */
    RecipeTimerModel recipeTimerModel;

    /**
     * Request codes that let onActivityResult tell the wizard's result from the delete popup's
     * answer.
     */
    private static final int ADD_SINGLE_REQUEST_CODE = 1024;
    private static final int DELETE_SINGLE_REQUEST_CODE = 1241;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer_template_list, container, false);
        // Home shows as an up arrow; MainActivity routes it to onBackViaFragment, which returns to
        // the menu.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recipeTimerModel = new RecipeTimerModel(getApplicationContext());
        recipesListView = (ListView) activity.findViewById(R.id.recipesListView);
        // The adapter is built empty; getCount reads recipeTimers, so the rows appear when the
        // task replaces that field and notifies.
        adapter = new RecipeTimerAdaptor(activity, R.layout.template_timers_list_inflator);
        recipesListView.setAdapter(adapter);
        // Until the task finishes, recipeTimers is empty and no row is shown, not even the add
        // row.
        Util.executeAsyncTask(new RetrieveRecipeTimersTask());
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        // Shows the add item, which MainActivity routes to addClicked.
        menu.findItem(R.id.add).setVisible(true);
    }

    @Override
    public void addClicked() {
        startActivityForResult(new Intent(getActivity(), SmartTimerPopupActivity.class), ADD_SINGLE_REQUEST_CODE);
    }

    /**
     * Passes the id on the host activity's intent, where the detail screen looks for it.
     */
    private void openTimer(int position) {
        activity.getIntent().putExtra("recipeTimerId", recipeTimers.get(position).getId());
        activity.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled popup or wizard changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == DELETE_SINGLE_REQUEST_CODE) {
                    // Only the red answer deletes; "position" comes back because PopupActivity
                    // returns the intent it was launched with.
                    if (PopupButtons.valueOf(intent.getStringExtra("clickedButton")) == PopupButtons.RED) {
                        Util.executeAsyncTask(new DeleteRecipeTask(), intent.getIntExtra("position", 0));
                    }
                } else if (requestCode == ADD_SINGLE_REQUEST_CODE) {
                    // EditOnlyTimerFragment takes the new timer from the host intent and saves it.
                    activity.getIntent().removeExtra("recipeTimerId");
                    // The timer and its steps wrapper are copied as serializable extras; removing
                    // "recipeTimerId" first keeps an earlier opened timer from being loaded
                    // instead.
                    activity.getIntent().putExtra("recipeTimer", intent.getSerializableExtra("recipeTimer"));
                    activity.getIntent().putExtra("steepStepsWrapper", intent.getSerializableExtra("steepStepsWrapper"));
                    // The screen swap happens before the rating check, so the rating screen opens
                    // on top of the new detail screen.
                    activity.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT);
                    // Every third new timer asks for a rating, until the user answers.
                    if (Util.increaseRecipeRunCountAndReturnLastCount(getApplicationContext()) % 3 == 0
                            && !Util.isRatePopupDisabled(getApplicationContext())) {
                        // A returned count of 3, 6 or 9 opens the rating screen and 4, 5 or 7 does
                        // not; no count opens it once the rating popup is disabled.
                        activity.startActivity(new Intent(activity, RateAppActivity.class));
                    }
                }
            } catch (Throwable e) {
                // Any failure, such as valueOf rejecting a missing "clickedButton", shows a
                // generic message and is logged instead of crashing.
                Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
                Util.logException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private class RetrieveRecipeTimersTask extends AsyncTask<Void, Void, List<RecipeTimer>> {

        @Override
        protected List<RecipeTimer> doInBackground(Void... params) {
            List<RecipeTimer> timers = new ArrayList<RecipeTimer>();
            try {
                Date now = new Date();
                // Both queries use the same now, so the two parts are split at one instant.
                timers.addAll(recipeTimerModel.getAllOldOrNewRecipeTimersWithSmartOrder(now, false));
                timers.addAll(recipeTimerModel.getAllOldOrNewRecipeTimersWithSmartOrder(now, true));
            } catch (Throwable e) {
                // A failing query still yields the add row, after whatever timers were read before
                // the failure.
                Util.logException(e);
            }
            // trailing placeholder rendered as the "add new" row
            timers.add(new RecipeTimer());
            return timers;
        }

        @Override
        protected void onPostExecute(List<RecipeTimer> timers) {
            // The field is replaced, not filled, on the UI thread, and the adapter reads it on its
            // next draw.
            recipeTimers = timers;
            adapter.notifyDataSetChanged();
        }
    }

    private class DeleteRecipeTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... positions) {
            try {
                // Reads recipeTimers by position from the background thread; the position is the
                // one the delete popup was opened for.
                recipeTimerModel.deleteRecipeTimer(recipeTimers.get(positions[0]));
                return positions[0];
            } catch (Throwable e) {
                Util.logException(e);
            }
            // Null tells onPostExecute that nothing was deleted.
            return null;
        }

        @Override
        protected void onPostExecute(Integer deletedPosition) {
            // The row leaves the list on the UI thread, and only once storage deleted it.
            if (deletedPosition != null) {
                // The cast picks remove(int index); remove(Integer) would look for an equal
                // element and remove nothing.
                recipeTimers.remove((int) deletedPosition);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class RecipeTimerAdaptor extends ArrayAdapter<RecipeTimer> {

        /**
         * The two row kinds: a timer row and the trailing add row.
         */
        private static final int DEFAULT = 0;
        private static final int EMPTY_INFLATOR = 1;

        public RecipeTimerAdaptor(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Counts recipeTimers, not the ArrayAdapter's own list, which stays empty.
            return recipeTimers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the add row; when only the placeholder is loaded, position
            // 0 is that row.
            return recipeTimers.size() - 1 == position ? EMPTY_INFLATOR : DEFAULT;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled view from being reused for the other kind of row.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == EMPTY_INFLATOR) {
                // The add row's text and font are set once, when inflated; a recycled add row
                // already has them.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.empty_list_item_inflator, parent, false);
                    TextView descriptionView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                    descriptionView.setTypeface(nunitoTypeFace);
                    descriptionView.setText(R.string.addNewTimer);
                }
                // Set on every call, because a recycled view may come from an add row of an
                // earlier bind.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addClicked();
                    }
                });
                return convertView;
            }
            ViewHolder holder;
            // The holder caches the three child views in the row's tag, so a recycled row skips
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.template_timers_list_inflator, parent, false);
                holder.recipeNameTextView = (TextView) convertView.findViewById(R.id.recipeNameTextView);
                holder.recipeNameTextView.setTypeface(nunitoTypeFace);
                holder.delete = (ImageView) convertView.findViewById(R.id.deleteRecipeButton);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                holder.descriptionView.setTypeface(nunitoTypeFace);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecipeTimer recipeTimer = recipeTimers.get(position);
            holder.recipeNameTextView.setText(recipeTimer.getRecipeName());
            // An end after now reads "ends on", otherwise "ended on"; the placeholder never
            // reaches this line, which matters because its end time is null.
            int endText = recipeTimer.getValidEndTime().after(new Date()) ? R.string.timerEndsOn : R.string.timerEndedOn;
            // FIRST_PLACE_HOLDER in the string is replaced with the formatted end date and time.
            holder.descriptionView.setText(getString(endText).replace(Constants.FIRST_PLACE_HOLDER, Util.convertWithTime(recipeTimer.getValidEndTime())));
            // position is captured per bind, so a recycled view gets a fresh listener for its new
            // row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTimer(position);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PopupActivity.class);
                    intent.putExtra("popupText", getString(R.string.delete_timer_popup_text));
                    intent.putExtra("redButtonText", getString(R.string.delete_timer_popup_text_red_button_text));
                    intent.putExtra("blueButtonText", getString(R.string.delete_timer_popup_text_blue_button_text));
                    // The position travels through PopupActivity and back, so the answer is
                    // matched to this row.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, DELETE_SINGLE_REQUEST_CODE);
                }
            });
            return convertView;
        }
    }

    @Override
    public void onBackViaFragment() {
        // Back, whether from the key or the home arrow, returns to the menu.
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }

    class ViewHolder {
        ImageView delete;
        TextView descriptionView;
        TextView recipeNameTextView;
    }
}
