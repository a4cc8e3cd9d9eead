/*
 * Edits a timer template: a name, a note, two notify switches and an ordered list of steeping
 * steps, each with a name, days and hours. On start it reads the launching intent: a nonzero
 * "recipeTimerId" makes a background task load the stored template and its steps, while a
 * serialized template plus step wrapper is shown and saved at once. Name, note and step edits go
 * through child activities started for result, and onActivityResult merges their answers into
 * recipeTimer and steepSteps. Each save copies the switches and name into recipeTimer and passes
 * it with the step list to TimerTemplateModel, and each list change goes through
 * notifySteepStepsChanged.
 */
package com.pelbenor.vapetimer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.EditRecipeNamePopupActivity;
import com.pelbenor.vapetimer.EditSingleTimerActivity;
import com.pelbenor.vapetimer.NotesActivity;
import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.entity.TimerTemplate;
import com.pelbenor.vapetimer.entity.TimerTemplateSteepStepsWrapper;
import com.pelbenor.vapetimer.entity.TimerTemplateStep;
import com.pelbenor.vapetimer.model.TimerTemplateModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.PopupButtons;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class EditOnlyTimerTemplateFragment extends BaseFragment{

	private TextView recipeNameText;
	private TextView addNoteText;
	private TextView madeCountsTextView;
	private ImageView editRecipeNameButton;
	private RelativeLayout noResultLayout;
	private Switch notifyOnFinishSwitch;
	private Switch notifyOnStepSwitch;
	private Button saveButton;
	private TimerTemplate recipeTimer;
	/**
	 * Null means no stored template to load, so RetrieveRecipeTimerTask does nothing.
	 */
	private Long recipeTimerId;
	private ListView steepListView;
	private SteepStepAdaptor steepAdapter;
	/**
	 * The ordered steps shown in the list and saved with the template; the adapter reads this
	 * field directly, so it may be replaced by a new list, not only mutated.
	 */
	private List<TimerTemplateStep> steepSteps = new ArrayList<TimerTemplateStep>();
	private TimerTemplateModel recipeTimerModel;
	private AlertDialog editStartTimeDialog;
	private boolean resetAsked = false;

	/**
	 * Shared by adding and editing a step; the "position" extra in the result tells the two apart.
	 */
	private static final int ADD_STEEP_STEP_CODE = 1241;
	private static final int RESET_TIMER_POPUP_REQUEST_CODE = 1242;
	private static final int EDIT_NOTE_REQUEST_CODE = 1243;
	private static final int POPUP_SAVED_REQUEST_CODE = 1244;
	private static final int EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE = 1245;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timer_template_edit_only, container,
			false);

		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getActionBar().setDisplayShowHomeEnabled(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the activity here rather than in onCreateView, because only
		// after onCreateView returns is the inflated layout part of the activity's hierarchy.
		registerComponents();
		recipeTimerModel = new TimerTemplateModel(getApplicationContext());

		if(activity.getIntent().getExtras() != null){
			// Bundle.getLong returns 0 when the key is missing, so 0 is treated below as no id.
			recipeTimerId = activity.getIntent().getExtras().getLong("recipeTimerId");

			if(recipeTimerId == 0L)
				recipeTimerId = null;


			if(recipeTimerId == null){
				recipeTimer = (TimerTemplate) activity.getIntent().getSerializableExtra("recipeTimer");

				TimerTemplateSteepStepsWrapper wrapper = (TimerTemplateSteepStepsWrapper)activity.getIntent().
						getSerializableExtra("steepStepsWrapper");

				if(wrapper != null){
					steepSteps = wrapper.getSteepSteps();
				}

				// A template passed in by value with at least one step is shown and saved
				// immediately, without the checks of saveRecipeTimer.
				if(recipeTimer != null && steepSteps.size() > 0){
					fillRecipeInfo();
					saveRecipeTimerAllValid(true);
				}
			}
		}

		// Keeps recipeTimer non-null, with or without extras, so later saves and note edits have
		// an object to write into.
		if(recipeTimer == null){
			recipeTimer = new TimerTemplate();
		}

		// Runs even without an id; the task then loads nothing and onPostExecute only refreshes
		// the views from the current recipeTimer.
		Util.executeAsyncTask(new RetrieveRecipeTimerTask());
	}

	private void registerComponents() {
		noResultLayout = (RelativeLayout) activity.findViewById(R.id.noResultLayout);
		recipeNameText = (TextView) activity.findViewById(R.id.recipeNameEditText);
		recipeNameText.setTypeface(nunitoTypeFace);

		addNoteText = (TextView) activity.findViewById(R.id.yourNoteTextView);
		addNoteText.setTypeface(nunitoTypeFace);
		addNoteText.setPaintFlags(addNoteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		editRecipeNameButton = (ImageView) activity.findViewById(R.id.editRecipeNameButton);


		notifyOnFinishSwitch = (Switch) activity.findViewById(R.id.NotifyFinishSwitch);
		notifyOnFinishSwitch.setTypeface(nunitoTypeFace);

		notifyOnStepSwitch = (Switch) activity.findViewById(R.id.NotifyStepSwitch);
		notifyOnStepSwitch.setTypeface(nunitoTypeFace);

		saveButton = (Button) activity.findViewById(R.id.saveButton);
		saveButton.setTypeface(nunitoTypeFace);

		steepListView = (ListView) activity.findViewById(R.id.stepsListView);
		// The adapter gets the initial list, but its getCount and getView read the steepSteps
		// field, so a later reassignment of that field is still displayed.
		steepAdapter = new SteepStepAdaptor(activity, R.layout.steep_step_inflator, steepSteps);
		steepListView.setAdapter(steepAdapter);

		madeCountsTextView = (TextView) activity.findViewById(R.id.madeCountsTextView);
		madeCountsTextView.setTypeface(nunitoTypeFace);

		// Built once here and kept in a field for the life of the view.
		editStartTimeDialog = new AlertDialog.Builder(activity).create();

		editRecipeNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editRecipeName();

			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveRecipeTimer();
			}
		});

		addNoteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), NotesActivity.class);

				// The current note is passed only if it has visible text, so an empty or blank
				// note opens NotesActivity without the "notes" extra.
				if(recipeTimer != null && !Util.isNullOrWhiteSpace(recipeTimer.getNote()))
					intent.putExtra("notes", recipeTimer.getNote());

				startActivityForResult(intent, EDIT_NOTE_REQUEST_CODE);
			}
		});

		steepListView.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Highlight the list while a drag is in progress
				if (DragEvent.ACTION_DRAG_STARTED == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(R.color.blue));
				}
				// Returning false accepts no drop; only the background colour reacts to the drag.
				return false;
			}
		});
	}

	private void editRecipeName() {
		Intent intent = new Intent(getActivity(), EditRecipeNamePopupActivity.class);

		// The "isTimerTemplate" flag is passed along with the current name; the answer comes back
		// under EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE.
		if(recipeNameText.getText() != null)
			intent.putExtra("recipeName", recipeNameText.getText().toString());

		intent.putExtra("isTimerTemplate", true);
		startActivityForResult(intent, EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE);
	}

	@Override
	public void addClicked() {
		// No extras are sent, so the result carries no "position" and onActivityResult appends a
		// new step.
		Intent intent = new Intent(getActivity(), EditSingleTimerActivity.class);
		startActivityForResult(intent, ADD_STEEP_STEP_CODE);
	}

	private void openSingleForEdit(int position){
		// Sends the step's current values and its index; onActivityResult updates the step at the
		// returned "position" in place.
		Intent intent = new Intent(getActivity(), EditSingleTimerActivity.class);

		intent.putExtra("stepName", steepSteps.get(position).getStepName());
		intent.putExtra("days", steepSteps.get(position).getDays());
		intent.putExtra("hours", steepSteps.get(position).getHours());
		intent.putExtra("position", position);
		startActivityForResult(intent, ADD_STEEP_STEP_CODE);
	}

	/**
	 * Validation for the save button: an empty name or an empty step list only shows a toast and
	 * saves nothing.
	 */
	private void saveRecipeTimer(){
		if(recipeNameText.getText() == null || Util.isNullOrEmpty(recipeNameText.getText().toString())){
			Toast.makeText(activity, R.string.recipeNameEmpty, Toast.LENGTH_LONG).show();
		}else if(steepSteps.isEmpty()){
			Toast.makeText(activity, R.string.steepStepsEmpty, Toast.LENGTH_LONG).show();
		}else{
			saveRecipeTimerAllValid(false);
		}
	}

	/**
	 * Callers handle any validation; the automatic paths (intent extras, name and note edits) call
	 * this directly. Any failure during the copy or save is logged and shown as a generic error
	 * toast.
	 */
	private void saveRecipeTimerAllValid(boolean autoSave){
		try{

			recipeTimer.setNotifyOnStepEnd(notifyOnStepSwitch.isChecked());
			recipeTimer.setNotifyOnFinish(notifyOnFinishSwitch.isChecked());
			recipeTimer.setRecipeName(recipeNameText.getText().toString());

			// The step list is passed in its current order, so reordering with the up and down
			// buttons only takes effect once saved.
			recipeTimerModel.saveRecipeTimer(recipeTimer, steepSteps);
			notifySteepStepsChanged();

			Toast.makeText(getApplicationContext(), getString(R.string.timerTemplateSaved), Toast.LENGTH_LONG).show();
		} catch (Throwable t){
			Util.logException(t);
			Util.createSomethingWrongToastNormally(activity);
		}
	}

	/**
	 * Positions at or past the list end are ignored, so a stale row click cannot throw; the
	 * removal is not saved until the next save.
	 */
	private void deleteStep(final int position){
		try{

			if(steepSteps.size() > position){
				steepSteps.remove(position);
				notifySteepStepsChanged();
			}

		} catch (Throwable t){
			Util.logException(t);
			Util.createSomethingWrongToastNormally(activity);
		}
	}

	/**
	 * Keeps the empty-state layout in step with the list: shown for a null or empty list, hidden
	 * otherwise.
	 */
	private void notifySteepStepsChanged(){
		steepAdapter.notifyDataSetChanged();
		if(steepSteps != null && steepSteps.size() > 0){
			noResultLayout.setVisibility(View.GONE);
		}else{
			noResultLayout.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Copies the template into the views; the switches are set from the template, so later saves
	 * write back what was loaded.
	 */
	private void fillRecipeInfo(){
		recipeNameText.setText(recipeTimer.getRecipeName());

		if(!Util.isNullOrWhiteSpace(recipeTimer.getNote())){
			addNoteText.setText(getString(R.string.editNote));
		}else{
			addNoteText.setText(getString(R.string.addNoteTimerTemplate));
		}

		notifyOnStepSwitch.setChecked(recipeTimer.isNotifyOnStepEnd());
		notifyOnFinishSwitch.setChecked(recipeTimer.isNotifyOnFinish());

		int countsMade = recipeTimer.getCountsMade();



		// Picks the wording by count: zero or negative uses the never-made text, 1 the singular
		// text, and for 5 the placeholder in the plural text becomes "5".
		if(countsMade <= 0){
			madeCountsTextView.setText(R.string.neverMadeWithTemplate);
		}else if(countsMade == 1){
			madeCountsTextView.setText(R.string.timesMadeWithTemplateSingle);
		}else{
			String timesMadeText = getString(R.string.timesMadeWithTemplateMultiple).replace(Constants.FIRST_PLACE_HOLDER, String.valueOf(countsMade));
			madeCountsTextView.setText(timesMadeText);
		}

	}

	/**
	 * Swaps a step with its neighbour by removing and reinserting it. With three steps, moving
	 * index 1 down removes it and inserts it at index 2; moving index 2 down does nothing, since
	 * size - 1 = 2 is not greater than 2, and moving index 0 up does nothing either.
	 */
	private void moveSteepStep(int position, boolean isDown){

		if(isDown && (steepSteps.size() - 1) > position){
			TimerTemplateStep temp = steepSteps.remove(position);
			steepSteps.add(position+1, temp);
		}else if(!isDown && position > 0){
			TimerTemplateStep temp = steepSteps.remove(position);
			steepSteps.add(position-1, temp);
		}

		notifySteepStepsChanged();
	}

	@Override
	public void onBackViaFragment() {
		activity.initializeNewFragment(FragmentsEnum.TIMER_TEMPLATE_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; any failure while merging a result shows an error message
		// and is logged.
		if (resultCode == Activity.RESULT_OK) {
			try{
				if (requestCode == ADD_STEEP_STEP_CODE) {

					if (data.getExtras() != null) {

						// A missing "position" gives null here, which selects the append branch
						// below.
						Integer position = (Integer)data.getExtras().get("position");

						TimerTemplateStep newStep;

						if(position != null){
							newStep = steepSteps.get(position);
						}else{
							newStep = new TimerTemplateStep();
							steepSteps.add(newStep);
						}

						// The values are parsed from their string form, so both Integer and String
						// extras are accepted; a missing value clears the field to null.
						if(data.getExtras().get("days") != null)
							newStep.setDays(Integer.valueOf(data.getExtras().get("days").toString()));
						else
							newStep.setDays(null);

						if(data.getExtras().get("hours") != null)
							newStep.setHours(Integer.valueOf(data.getExtras().get("hours").toString()));
						else
							newStep.setHours(null);

						if(data.getExtras().get("stepName") != null)
							newStep.setStepName((String)data.getExtras().get("stepName"));

						// For an appended step this is its 1-based place in the list, e.g. 3 when
						// the list grows to three steps.
						newStep.setSequence(steepSteps.size());

						notifySteepStepsChanged();
					}
				} else if(requestCode  == POPUP_SAVED_REQUEST_CODE){
					// Only the BLUE button leads back to the template list; any other button
					// leaves the screen open.
					PopupButtons clickedButton = PopupButtons.valueOf(data.getExtras().getString("clickedButton"));

					if(clickedButton == PopupButtons.BLUE)
						onBackViaFragment();
				}else if(requestCode == EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE){
					String newName = data.getExtras().getString("recipeName");
					recipeNameText.setText(newName);
					// A renamed template is saved at once with the current switches and steps.
					saveRecipeTimerAllValid(true);
				} else if(requestCode == EDIT_NOTE_REQUEST_CODE){
					// A result without extras clears the note to null, which then shows the
					// add-note text.
					String newNote = null;

					if (data.getExtras() != null)
						newNote = data.getExtras().getString("notes");

					if(recipeTimer != null){
						recipeTimer.setNote(newNote);

						if(!Util.isNullOrWhiteSpace(recipeTimer.getNote())){
							addNoteText.setText(getString(R.string.editNote));
						}else{
							addNoteText.setText(getString(R.string.addNote));
						}

						saveRecipeTimerAllValid(true);
					}

				}
			}catch (Throwable t){
				Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
				Util.logException(t);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void processActionbarMenuCreateOperation(Menu menu) {
		// Makes the add item visible; the step editor is opened through addClicked.
		menu.findItem(R.id.add).setVisible(true);
	}

	private class SteepStepAdaptor extends ArrayAdapter<TimerTemplateStep> {
		public SteepStepAdaptor(Context context, int textViewResourceId,
								List<TimerTemplateStep> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount() {
			return steepSteps != null ? steepSteps.size() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row binding errors are logged and reported, and whatever view exists so far is still
			// returned.
			ViewHolder viewHolder = null;

			try {
				// If we weren't given a view, inflate one
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = activity.getLayoutInflater().
							inflate(R.layout.timer_template_step_edit_inflator, parent, false);


					// Makes the row itself take clicks; the actions are handled by the row's
					// buttons.
					convertView.setClickable(true);

					viewHolder.stepNameText = (TextView) convertView.findViewById(R.id.stepNameText);
					viewHolder.stepNameText.setTypeface(nunitoTypeFace);

					viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
					viewHolder.timeText.setTypeface(nunitoTypeFace);

					viewHolder.upButton = (ImageView) convertView.findViewById(R.id.upButton);
					viewHolder.downButton = (ImageView) convertView.findViewById(R.id.downBotton);
					viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.deleteStepButton);
					viewHolder.completeView = (ImageView) convertView.findViewById(R.id.completeView);
					viewHolder.editButton = (ImageView) convertView.findViewById(R.id.editButton);



					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}



				// A null step name shows an empty label, so a recycled row does not keep the
				// previous step's name.
				if(steepSteps.get(position).getStepName() != null){
					viewHolder.stepNameText.setText(steepSteps.get(position).getStepName());
				}else{
					viewHolder.stepNameText.setText("");
				}

				// Builds the duration text. Days 2 and hours 1 give "2 " plus the plural day word,
				// then " " plus the "and" word plus " ", then "1 " plus the singular hour word.
				// Zero or null parts are left out, so both empty gives an empty string.
				StringBuilder stringBuilder = new StringBuilder();

				if(steepSteps.get(position).getDays() != null && steepSteps.get(position).getDays() > 0){
					stringBuilder.append(steepSteps.get(position).getDays() + " ");

					if(steepSteps.get(position).getDays() == 1)
						stringBuilder.append(getString(R.string.dayFirstUp));
					else
						stringBuilder.append(getString(R.string.daysFirstUp));

					if(steepSteps.get(position).getHours() != null && steepSteps.get(position).getHours() > 0){
						stringBuilder.append(" " + getString(R.string.andFirstUp) + " ");
					}

				}

				if(steepSteps.get(position).getHours() != null && steepSteps.get(position).getHours() > 0){
					stringBuilder.append(steepSteps.get(position).getHours() + " ");

					if(steepSteps.get(position).getHours() == 1)
						stringBuilder.append(getString(R.string.hourFirstUp));
					else
						stringBuilder.append(getString(R.string.hoursFirstUp));
				}

				viewHolder.timeText.setText(stringBuilder.toString());

				// Both arrows are reset to visible first because recycled rows may have hidden
				// them. The first row hides up and the last row hides down, so a single row hides
				// both; INVISIBLE keeps the row layout unchanged.
				viewHolder.upButton.setVisibility(View.VISIBLE);
				viewHolder.downButton.setVisibility(View.VISIBLE);

				if(position == 0){
					viewHolder.upButton.setVisibility(View.INVISIBLE);
				}

				if(position == steepSteps.size()-1){
					viewHolder.downButton.setVisibility(View.INVISIBLE);
				}

				// Listeners are set on every bind, not only at inflation, so a recycled row acts
				// on its current position.
				viewHolder.upButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						moveSteepStep(position, false);

					}
				});

				viewHolder.downButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						moveSteepStep(position, true);

					}
				});

				viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						deleteStep(position);

					}
				});

				viewHolder.editButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openSingleForEdit(position);
					}
				});

			} catch (Throwable t) {
				Util.logException(t);
				Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's view lookups so recycled rows skip findViewById; stored on the row with
	 * setTag.
	 */
	static class ViewHolder {
		TextView stepNameText;
		TextView timeText;
		ImageView upButton;
		ImageView downButton;
		ImageView deleteButton;
		ImageView completeView;
		public ImageView editButton;
	}

	private class RetrieveRecipeTimerTask extends AsyncTask<Void, Void, Void> {

		private TimerTemplate loadedTimer;
		private List<TimerTemplateStep> loadedSteps;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... values) {
			try {

				// Loaded on the background thread; the fields and views are only set in
				// onPostExecute on the UI thread.
				if (recipeTimerId != null) {
					loadedTimer = recipeTimerModel.getTimerTemplateById(recipeTimerId);

					// If the lookup throws, the exception is only logged and the template and
					// steps keep their previous values.
					loadedSteps = recipeTimerModel.getTimerTemplateSteepSteps(loadedTimer.getId());
				}
			} catch (Throwable t) {
				Util.logException(t);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			try {
				// A step added while loading stays, after the stored ones.
				if (loadedSteps != null) {
					// The stored steps come first, then any steps already in the list, and the
					// merged list replaces steepSteps.
					loadedSteps.addAll(steepSteps);
					recipeTimer = loadedTimer;
					steepSteps = loadedSteps;
				}
				// Stored data only reaches the views after the load, so the loaded name and
				// switches replace anything shown before.
				if (recipeTimer != null) {
					fillRecipeInfo();

					notifySteepStepsChanged();
				}
			} catch (Throwable t) {
				Util.logException(t);
			}
		}
	}


}
