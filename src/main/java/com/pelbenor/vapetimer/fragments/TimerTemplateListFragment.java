/*
 * Lists the stored timer templates, in the order the model returns them, with one extra final row
 * that starts a new template. On activity creation a background task loads the templates, appends
 * a placeholder and swaps the result into timerTemplates, which the adapter reads directly.
 * Tapping a template row puts its id on the host activity's intent and switches to the edit
 * fragment. The delete icon opens a confirmation popup, and a red-button result removes the
 * template from storage and then from the list. The add action opens a popup activity, and its
 * returned timer and steps are copied onto the host intent before the same switch.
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
import com.pelbenor.vapetimer.SmartTemplateTimerPopupActivity;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.model.TimerTemplateModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.PopupButtons;
import com.pelbenor.vapetimer.utils.Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TimerTemplateListFragment extends BaseFragment {

    /**
     * The adapter takes its row count, view types and row content from this list, and each load
     * replaces it wholesale. After a successful load its last entry is the placeholder row.
     */
    List<TimerTemplate> timerTemplates = new ArrayList<TimerTemplate>();
    ListView recipesListView;
    ListView completedListView;
    private RecipeTimerAdaptor adapter;
    TimerTemplateModel timerTemplateModel;

    /**
     * onActivityResult uses these request codes to tell the add popup's result apart from the
     * delete confirmation's result.
     */
    private static final int ADD_SINGLE_REQUEST_CODE = 1024;
    private static final int DELETE_SINGLE_REQUEST_CODE = 1241;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timer_template_list, container, false);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model must exist before the retrieve task starts, because doInBackground reads it.
        timerTemplateModel = new TimerTemplateModel(getApplicationContext());
        // The adapter is attached before the load starts, so notifyListChanged in onPostExecute
        // always has an adapter to refresh.
        registerComponents();
        Util.executeAsyncTask(new RetrieveRecipeTimersTask());
    }

    private void registerComponents() {
        recipesListView = (ListView) activity.findViewById(R.id.recipesListView);
        // The adapter is built with no items of its own, because getCount and getView read
        // timerTemplates instead of ArrayAdapter storage.
        adapter = new RecipeTimerAdaptor(activity, R.layout.template_timers_list_inflator);
        recipesListView.setAdapter(adapter);
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        menu.findItem(R.id.add).setVisible(true);
    }

    @Override
    public void addClicked() {
        Intent intent = new Intent(getActivity(), SmartTemplateTimerPopupActivity.class);
        startActivityForResult(intent, ADD_SINGLE_REQUEST_CODE);
    }

    /**
     * Data passes to the edit fragment through the host activity's intent. For example, position 2
     * stores timerTemplates.get(2).getId(). A null position removes any id left from an earlier
     * tap, so the edit fragment does not pick up a stale template.
     */
    public void addClicked(Integer position) {
        if (position != null) {
            activity.getIntent().putExtra("recipeTimerId", timerTemplates.get(position).getId());
        } else {
            activity.getIntent().removeExtra("recipeTimerId");
        }
        activity.initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_TEMPLATE_FRAGMENT);
    }

    private void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    private void delete(int position) {
        Util.executeAsyncTask(new DeleteRecipeTask(), position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored. Missing extras or a button name unknown to
        // PopupButtons throw, which is caught below and shown as a generic error.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == DELETE_SINGLE_REQUEST_CODE) {
                    String clickedButton = intent.getExtras().getString("clickedButton");
                    // This is the value the row's delete listener put on the popup intent.
                    Integer position = intent.getExtras().getInt("position");
                    // Only the RED button deletes. Any other valid button leaves the list
                    // unchanged.
                    if (PopupButtons.valueOf(clickedButton) == PopupButtons.RED) {
                        delete(position);
                    }
                } else if (requestCode == ADD_SINGLE_REQUEST_CODE) {
                    // The popup's serialized timer and steps go onto the host intent, and
                    // addClicked(null) clears any old id, so the edit fragment works from this new
                    // data.
                    activity.getIntent().putExtra("recipeTimer", intent.getSerializableExtra("recipeTimer"));
                    activity.getIntent().putExtra("steepStepsWrapper", intent.getSerializableExtra("steepStepsWrapper"));
                    addClicked(null);
                }
            } catch (Throwable e) {
                Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
                Util.logException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private class RetrieveRecipeTimersTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built off the UI thread and handed to the adapter in onPostExecute, so the list only
         * changes on the UI thread.
         */
        private List<TimerTemplate> loadedTemplates;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the load threw before assigning, loadedTemplates is still null, and the list
            // becomes null, which getCount turns into zero rows.
            timerTemplates = loadedTemplates;
            notifyListChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception here is only logged, and whatever loadedTemplates holds at that
                // point is still published in onPostExecute.
                loadedTemplates = timerTemplateModel.getActiveTemplateTimersOrderByUpdateTime();
                // trailing placeholder rendered as the "add new" row
                loadedTemplates.add(new TimerTemplate());
            } catch (Throwable e) {
                Util.logException(e);
            }
            return null;
        }

        private void getRecipeList(List<RecipeTimer> recipeTimers, List<RecipeTimer> newRecipeTimers) throws ParseException {
            recipeTimers.clear();
            if (newRecipeTimers != null) {
                recipeTimers.addAll(newRecipeTimers);
            }
            recipeTimers.add(new RecipeTimer()); // trailing placeholder item
        }
    }

    private class DeleteRecipeTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer deletedPosition) {
            try {
                // The row leaves the list here on the UI thread, and only once storage deleted it.
                if (deletedPosition != null) {
                    // The int cast selects remove(int index). Passing the Integer would call
                    // remove(Object), which searches for an equal element and removes nothing
                    // here.
                    timerTemplates.remove((int) deletedPosition);
                }
                notifyListChanged();
            } catch (Throwable e) {
                Util.logException(e);
            }
        }

        @Override
        protected Integer doInBackground(Integer... ids) {
            try {
                // The position is returned only if the storage delete did not throw, and a null
                // return keeps the row. Example: deleting position 1 of [A, B, C, placeholder]
                // deletes B, returns 1, and leaves [A, C, placeholder].
                timerTemplateModel.deleteTimerTemplate(timerTemplates.get(ids[0]));
                return ids[0];
            } catch (Throwable e) {
                Util.logException(e);
            }
            return null;
        }
    }

    private class RecipeTimerAdaptor extends ArrayAdapter<TimerTemplate> {

        /**
         * Rows have two view types, and getViewTypeCount reports two so the ListView only hands
         * back recycled views of the same type.
         */
        private static final int DEFAULT = 0;
        private static final int EMPTY_INFLATOR = 1;

        public RecipeTimerAdaptor(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            if (timerTemplates != null) {
                return timerTemplates.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The last index is the placeholder. With size 4, positions 0 to 2 are DEFAULT and
            // position 3 is EMPTY_INFLATOR. A null list also maps to EMPTY_INFLATOR, but getCount
            // then reports no rows.
            if (timerTemplates != null && (timerTemplates.size() - 1) != position) {
                return DEFAULT;
            } else {
                return EMPTY_INFLATOR;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                int type = getItemViewType(position);
                boolean renderEmptyInflator = type == EMPTY_INFLATOR;
                if (renderEmptyInflator) {
                    ViewHolder emptyHolder;
                    // A recycled view already carries its holder in its tag, so only a freshly
                    // inflated view looks up children and sets the font.
                    if (convertView == null) {
                        emptyHolder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(
                                R.layout.empty_list_item_inflator, parent, false);

                        convertView.setTag(emptyHolder);
                        emptyHolder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                        emptyHolder.descriptionView.setTypeface(nunitoTypeFace);
                    } else {
                        emptyHolder = (ViewHolder) convertView.getTag();
                    }

                    // Listeners are set again on every bind, because a recycled view still holds
                    // the listener from its previous position.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClicked();
                        }
                    });
                    emptyHolder.descriptionView.setText(R.string.addNewTimerTemplate);
                } else {
                    ViewHolder holder;
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = activity.getLayoutInflater().inflate(
                                R.layout.template_timers_list_inflator, parent, false);

                        holder.recipeNameTextView = (TextView) convertView.findViewById(R.id.recipeNameTextView);
                        holder.recipeNameTextView.setTypeface(nunitoTypeFace);
                        holder.delete = (ImageView) convertView.findViewById(R.id.deleteRecipeButton);
                        holder.descriptionView = (TextView) convertView.findViewById(R.id.descriptionTextView);
                        holder.descriptionView.setTypeface(nunitoTypeFace);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // The final position is captured, so the click opens the template at the index
                    // this view was last bound to.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addClicked(position);
                        }
                    });

                    // timerTemplates is read here by index, which works because getCount and
                    // getItemViewType also use timerTemplates.
                    holder.recipeNameTextView.setText(timerTemplates.get(position).getRecipeName());
                    holder.descriptionView.setText(getDateMessage(timerTemplates.get(position)));

                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PopupActivity.class);
                            intent.putExtra("popupText", getString(R.string.delete_timer_template_popup_text));
                            intent.putExtra("redButtonText", getString(R.string.delete_timer_popup_text_red_button_text));
                            intent.putExtra("blueButtonText", getString(R.string.delete_timer_popup_text_blue_button_text));
                            // The position round-trips through the popup and returns in
                            // onActivityResult to select the row to delete.
                            intent.putExtra("position", position);
                            startActivityForResult(intent, DELETE_SINGLE_REQUEST_CODE);
                        }
                    });
                }
                return convertView;
            } catch (Throwable e) {
                Util.logException(e);
                Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
                return null;
            }
        }
    }

    /**
     * This replaces FIRST_PLACE_HOLDER in the templateWillTakeTime text with the template's total
     * duration, formatted as the gap from 0 to getTotalDurationInMs().
     */
    private String getDateMessage(TimerTemplate timerTemplate) {
        return getString(R.string.templateWillTakeTime).replace(Constants.FIRST_PLACE_HOLDER, Util.getPrettyTimeDifference(getApplicationContext(), 0L, timerTemplate.getTotalDurationInMs()));
    }

    @Override
    public void onBackViaFragment() {
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }

    /**
     * The row's child views are found once per inflated view, so rebinding skips findViewById.
     * Placeholder rows fill only descriptionView.
     */
    class ViewHolder {
        ImageView delete;
        TextView descriptionView;
        TextView recipeNameTextView;
    }
}
