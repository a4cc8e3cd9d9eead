/*
 * Edits one recipe timer: its name, note, start date, two notification switches and an ordered
 * list of steep steps, each given in days and hours. onActivityCreated binds the views and reads
 * the intent, which carries either a stored timer id or a serialized timer with its steps. A timer
 * and steps sent that way are saved silently at once, and a background task then loads the stored
 * timer and steps by id. Child activities return name, note and step edits through
 * onActivityResult, which changes the shared recipeTimer and steepSteps and mostly saves them. The
 * list adapter shows each step's progress, measured from the start time and the durations of the
 * steps before it.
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
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelbenor.vapetimer.EditRecipeNamePopupActivity;
import com.pelbenor.vapetimer.EditSingleTimerActivity;
import com.pelbenor.vapetimer.NotesActivity;
import com.pelbenor.vapetimer.PopupActivity;
import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.entity.SteepStepsWrapper;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.PopupButtons;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class EditOnlyTimerFragment extends BaseFragment {

	// private variables
	private TextView recipeNameText;
	private TextView addNoteText;
	private ImageView editRecipeNameButton;
	private Switch notifyOnFinishSwitch;
	private Switch notifyOnStepSwitch;
	private RelativeLayout noResultLayout;
	private Button saveButton;
	private ListView steepListView;
	private SteepStepAdaptor steepAdapter;
	/**
	 * The steps shown and saved. Several places replace this field with another list, and the
	 * adapter's getCount and getView read the field rather than the list given to its constructor.
	 */
	private List<SteepStep> steepSteps = new ArrayList<SteepStep>();
	private RecipeTimer recipeTimer;
	private RecipeTimerModel recipeTimerModel;
	/**
	 * Id of the stored timer to load. Null means none, and then the timer comes from the intent or
	 * is a new placeholder.
	 */
	private Long recipeTimerId;
	private TextView recipeStartDateView;

	private ImageView editRecipeStartDateButton;
	private TabSpec dateTabSpec;
	private TabSpec timeTabSpec;
	private DatePicker editRecipeStartDatePicker;
	private TimePicker editRecipeStartTimePicker;
	private TabHost tabHost;
	private View editStartTimeView;
	private TextView recipeStartDateDisplayTextView;
	/**
	 * One dialog, reused for every start-date edit. Its content view is inflated once in
	 * registerComponents.
	 */
	private AlertDialog editStartTimeDialog;

	// constants
	private final static int ADD_STEEP_STEP_CODE = 1241;
	/**
	 * Request codes let onActivityResult tell which child activity returned. Adding and editing a
	 * step share ADD_STEEP_STEP_CODE and are told apart by the "position" extra.
	 */
	private final static int RESET_TIMER_POPUP_REQUEST_CODE = 1242;
	private final static int EDIT_NOTE_REQUEST_CODE = 1243;
	private final static int POPUP_SAVED_REQUEST_CODE = 1244;
	private final static int EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE = 1245;

	// variables
	private boolean resetAsked = false;

	/**
	 * Only inflates the layout. The views are looked up through the activity in onActivityCreated,
	 * once this view is attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timer_edit_only, container,
				false);
		this.activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.activity.getActionBar().setDisplayShowHomeEnabled(false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// registering the components
		registerComponents();
		// The model is used both by the silent save below and by the background load, so it must
		// exist before either runs.
		recipeTimerModel = new RecipeTimerModel(getApplicationContext());

		// lets check if there are extras
		if (this.activity.getIntent().getExtras() != null) {
			// getLong yields 0 when the key is absent, so the next check treats 0 as "no stored
			// id".
			recipeTimerId = this.activity.getIntent().getExtras()
					.getLong("recipeTimerId");
			if (recipeTimerId != null && recipeTimerId == 0) {
				recipeTimerId = null;
			}

			if (recipeTimerId == null) {

				// lets check if the recipeTimer has been sent on
				recipeTimer = (RecipeTimer) this.activity.getIntent()
						.getSerializableExtra("recipeTimer");
				SteepStepsWrapper steepStepsWrapper = (SteepStepsWrapper) this.activity
						.getIntent().getSerializableExtra("steepStepsWrapper");
				if (steepStepsWrapper != null) {
					steepSteps = steepStepsWrapper.getSteepSteps();
				}

				// Both a timer and at least one step are needed here. The form is filled before
				// saving because saveRecipeTimerAllValid reads the switches and name text back
				// from the views.
				if (recipeTimer != null && steepSteps.size() > 0) {
					fillRecipeInfo();
					saveRecipeTimerAllValid(true);
				}
			}
		}
		// A placeholder keeps later calls on recipeTimer, such as the start-date dialog and note
		// handling, from meeting null.
		if (recipeTimer == null) {
			recipeTimer = new RecipeTimer();
		}

		// Runs even without an id. In that case doInBackground loads nothing, and onPostExecute
		// just fills the form from the current recipeTimer.
		Util.executeAsyncTask(new RetrieveRecipeTimerTask());
	}

	/**
	 * Must run before anything touches the views or the adapter, because it creates both. It also
	 * builds the start-date dialog and attaches every click, drag and tab listener.
	 */
	private void registerComponents() {
		noResultLayout = (RelativeLayout) this.activity
				.findViewById(R.id.noResultLayout);

		recipeNameText = (TextView) activity.findViewById(R.id.recipeNameEditText);
		recipeNameText.setTypeface(nunitoTypeFace);

		addNoteText = (TextView) activity.findViewById(R.id.yourNoteTextView);
		addNoteText.setTypeface(nunitoTypeFace);
		addNoteText.setPaintFlags(addNoteText.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		editRecipeNameButton = (ImageView) activity.findViewById(R.id.editRecipeNameButton);
		editRecipeStartDateButton = (ImageView) activity.findViewById(R.id.editRecipeStartDateButton);
		
		notifyOnFinishSwitch = (Switch) activity
				.findViewById(R.id.NotifyFinishSwitch);
		notifyOnFinishSwitch.setTypeface(nunitoTypeFace);

		notifyOnStepSwitch = (Switch) activity
				.findViewById(R.id.NotifyStepSwitch);
		notifyOnStepSwitch.setTypeface(nunitoTypeFace);

		saveButton = (Button) activity.findViewById(R.id.saveButton);
		saveButton.setTypeface(nunitoTypeFace);

		steepListView = (ListView) activity.findViewById(R.id.stepsListView);

		recipeStartDateView = (TextView) activity
				.findViewById(R.id.recipeStartDateTextView);
		recipeStartDateView.setTypeface(nunitoTypeFace);

		// Wraps the initial empty list. Later reassignments of steepSteps still show, because the
		// adapter reads the field.
		steepAdapter = new SteepStepAdaptor(activity,
				R.layout.steep_step_inflator, steepSteps);
		steepListView.setAdapter(steepAdapter);

		// Inflated with no parent because it becomes the dialog's content in editRecipeDate, not
		// part of the fragment layout.
		editStartTimeView = View.inflate(activity,
				R.layout.edit_recipe_start_date_time, null);
		recipeStartDateDisplayTextView = (TextView) editStartTimeView
				.findViewById(R.id.recipeStartDateDisplayTextView);
		editStartTimeDialog = new AlertDialog.Builder(activity).create();
		editRecipeStartDatePicker = (DatePicker) editStartTimeView
				.findViewById(R.id.date_picker);
		editRecipeStartTimePicker = (TimePicker) editStartTimeView
				.findViewById(R.id.time_picker);
		registerStartDateTabs();

		// setting listeners
		editRecipeNameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editRecipeName();
			}
		});
		
		editRecipeStartDateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editRecipeDate();
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecipeTimer();
			}
		});

		addNoteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NotesActivity.class);
				if (recipeTimer != null
						&& !Util.isNullOrWhiteSpace(recipeTimer.getNote())) {
					intent.putExtra("notes", recipeTimer.getNote());
				}

				startActivityForResult(intent, EDIT_NOTE_REQUEST_CODE);
			}
		});
		
		// Tints the list when any drag starts. Returning false means the list gets no further
		// events for that drag.
		steepListView.setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				if (DragEvent.ACTION_DRAG_STARTED == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(R.color.blue));
				}
				return false;
			}
		});
		
		editStartTimeView.findViewById(R.id.date_time_set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the chosen instant from both pickers, whichever tab is open.
				long time = getActiveTimeFromRecipeStartDateEditPickers();
				long now = new Date().getTime();
				// a start date in the future is capped to now
				if(time >= now){
					time = now;
				}
				recipeTimer.setValidStartTime(new Date(time));
				// Progress of every step depends on the start time, so the label and the list are
				// both refreshed before the silent save persists the new start.
				fillRecipeDateInfo();
				notifySteepStepsChanged();
				editStartTimeDialog.dismiss();
				saveRecipeTimerAllValid(true);
			}
		});
		
		// The preview text follows the pickers only when the tab changes, not on each picker
		// change.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				long time = getActiveTimeFromRecipeStartDateEditPickers();
				recipeStartDateDisplayTextView.setText(Util.convertWithTime(new Date(time)));
			}
		});
	}
	
	/**
	 * DatePicker months and Calendar months are both zero-based, so they pass through unchanged.
	 * Seconds and milliseconds come out as zero, and the default time zone applies.
	 */
	private long getActiveTimeFromRecipeStartDateEditPickers(){
		return 	new GregorianCalendar(
				editRecipeStartDatePicker.getYear(),
				editRecipeStartDatePicker.getMonth(),
				editRecipeStartDatePicker.getDayOfMonth(),
				editRecipeStartTimePicker.getCurrentHour(),
				editRecipeStartTimePicker.getCurrentMinute()).getTimeInMillis();
	}
	
	private void registerStartDateTabs(){

		tabHost = (TabHost) editStartTimeView.findViewById(android.R.id.tabhost);
		// setup() is required before addTab when the TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();
		dateTabSpec = tabHost.newTabSpec("tag1");
		dateTabSpec.setContent(R.id.tab1);
		dateTabSpec.setIndicator(getString(R.string.date));
		tabHost.addTab(dateTabSpec);

		timeTabSpec = tabHost.newTabSpec("tag2");
		timeTabSpec.setContent(R.id.tab2);
		timeTabSpec.setIndicator(getString(R.string.time));
		tabHost.addTab(timeTabSpec);
	}

	/**
	 * Loads the pickers and the preview from the timer's current start time before showing the
	 * dialog. This relies on that start time being set, which fillRecipeDateInfo and
	 * calculateProgress ensure.
	 */
	private void editRecipeDate() {

		editStartTimeDialog.setView(editStartTimeView);
		recipeStartDateDisplayTextView.setText(Util.convertWithTime(recipeTimer.getValidStartTime()));
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(recipeTimer.getValidStartTime().getTime());
		editRecipeStartDatePicker.updateDate(startTime.get(Calendar.YEAR),startTime.get(Calendar.MONTH),startTime.get(Calendar.DAY_OF_MONTH));
		editRecipeStartTimePicker.setCurrentHour(startTime.get(Calendar.HOUR_OF_DAY));
		editRecipeStartTimePicker.setCurrentMinute(startTime.get(Calendar.MINUTE));
		editStartTimeDialog.show();

	}

	/**
	 * The current name is passed so the popup can show it. The new name comes back under
	 * EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE.
	 */
	private void editRecipeName() {
		Intent intent = new Intent(getActivity(), EditRecipeNamePopupActivity.class);
		if(recipeNameText.getText() != null){
            intent.putExtra("recipeName", recipeNameText.getText().toString());
        }
        startActivityForResult(intent, EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE);
	}

	/**
	 * No extras are sent, so the result has no "position" and onActivityResult appends a new step.
	 */
	@Override
	public void addClicked() {
		Intent intent = new Intent(getActivity(), EditSingleTimerActivity.class);
		startActivityForResult(intent, ADD_STEEP_STEP_CODE);
	}

	/**
	 * The position extra is echoed back in the result, so onActivityResult updates this step in
	 * place rather than appending one.
	 */
	private void openSingleForEdit(int position) {
		Intent intent = new Intent(getActivity(), EditSingleTimerActivity.class);
		intent.putExtra("stepName", steepSteps.get(position).getStepName());
		intent.putExtra("days", steepSteps.get(position).getDays());
		intent.putExtra("hours", steepSteps.get(position).getHours());
		intent.putExtra("position", position);
		startActivityForResult(intent, ADD_STEEP_STEP_CODE);
	}

	/**
	 * The explicit save requires a non-empty name and at least one step. When both hold, it saves
	 * with the confirmation popup.
	 */
	private void saveRecipeTimer() {
		if (recipeNameText.getText() == null
				|| Util.isNullOrEmpty(recipeNameText.getText().toString())) {
			Toast.makeText(activity, R.string.recipeNameEmpty, Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (steepSteps.isEmpty()) {
			Toast.makeText(activity, R.string.steepStepsEmpty,
					Toast.LENGTH_LONG).show();
			return;
		}
		saveRecipeTimerAllValid(false);
	}

	/**
	 * Copies the switch states and the name text into the timer, then saves it with the steps.
	 * With silent false, a popup shows the name and the computed end time; its blue button returns
	 * to the timer list. Any failure is logged and reported with a toast instead of being thrown.
	 */
	private void saveRecipeTimerAllValid(boolean silent) {
		try {
			recipeTimer.setNotifyOnStepEnd(notifyOnStepSwitch.isChecked());
			recipeTimer.setNotifyOnFinish(notifyOnFinishSwitch.isChecked());
			recipeTimer.setRecipeName(recipeNameText.getText().toString());

			recipeTimerModel.saveRecipeTimer(recipeTimer, steepSteps);
			notifySteepStepsChanged();

			if (!silent) {
				Intent intent = new Intent(getActivity(), PopupActivity.class);
				intent.putExtra("popupText",
						getString(R.string.recipe_saved_popup_text)
								.replace(Constants.FIRST_PLACE_HOLDER, recipeTimer.getRecipeName())
								.replace(Constants.SECOND_PLACE_HOLDER, Util.convertWithTime(recipeTimer.getValidEndTime())));
				intent.putExtra("redButtonText",
						getString(R.string.recipe_saved_red_botton_text));
				intent.putExtra("blueButtonText",
						getString(R.string.recipe_saved_blue_botton_text));
				startActivityForResult(intent, POPUP_SAVED_REQUEST_CODE);
			}

		} catch (Throwable t) {
			Util.logException(t);
			Util.createSomethingWrongToastNormally(this.activity);
		}
	}

	/**
	 * The size check ignores positions past the end. A negative index would throw and be caught.
	 * The removal reaches storage only on a later save.
	 */
	private void deleteStep(int step) {
		try {
			if (steepSteps.size() > step) {
				steepSteps.remove(step);
				notifySteepStepsChanged();
			}
		} catch (Throwable t) {
			Util.logException(t);
			Util.createSomethingWrongToastNormally(this.activity);
		}
	}

	/**
	 * Refreshes the rows and shows the "no result" layout only when the list is empty.
	 */
	private void notifySteepStepsChanged() {
		steepAdapter.notifyDataSetChanged();
		if (steepSteps != null && steepSteps.size() > 0) {
			this.noResultLayout.setVisibility(View.GONE);
		} else {
			this.noResultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the timer into the form. The note link reads as "edit" when a non-blank note exists,
	 * and as "add" otherwise.
	 */
	private void fillRecipeInfo() {
		recipeNameText.setText(recipeTimer.getRecipeName());
		if (!Util.isNullOrWhiteSpace(recipeTimer.getNote())) {
			addNoteText.setText(getString(R.string.editNote));
		} else {
			addNoteText.setText(getString(R.string.addNote));
		}
		fillRecipeDateInfo();

		notifyOnStepSwitch.setChecked(recipeTimer.isNotifyOnStepEnd());
		notifyOnFinishSwitch.setChecked(recipeTimer.isNotifyOnFinish());

	}

	private void fillRecipeDateInfo() {
		// A timer without a start time, such as one a notice opens after it was deleted, starts
		// now, as in calculateProgress; the start-date dialog needs one too.
		if (recipeTimer.getValidStartTime() == null) {
			recipeTimer.setValidStartTime(new Date());
		}
		String difference = Util.getPrettyTimeDifference(activity, recipeTimer
				.getValidStartTime().getTime(), new Date().getTime());
		// Under a minute the difference is empty and is shown as "a moment".
		if (Util.isNullOrEmpty(difference)) {
			difference = getString(R.string.aMoment);
		}
		// Puts the elapsed-time phrase into the "{1}" slot of the localized sentence.
		String startDateText = getString(R.string.recipeStartDateMix).replace("{1}", difference);
		recipeStartDateView.setText(startDateText);
	}

	/**
	 * Swaps a step with its neighbour. For [A,B,C], moving position 1 down removes B to give
	 * [A,C], then inserts it at 2 to give [A,C,B]. Moves past either end change nothing, and
	 * sequences are not renumbered here.
	 */
	private void moveSteepStep(int position, boolean moveDown) {
		if (moveDown && steepSteps.size() - 1 > position) {
			SteepStep removedStep = steepSteps.remove(position);
			steepSteps.add(position + 1, removedStep);
		} else if (!moveDown && position > 0) {
			SteepStep removedStep = steepSteps.remove(position);
			steepSteps.add(position - 1, removedStep);
		}
		notifySteepStepsChanged();

	}

	/**
	 * Adapters and holders
	 * 
	 */

	private class SteepStepAdaptor extends ArrayAdapter<SteepStep> {

		public SteepStepAdaptor(Context context, int resource,
				List<SteepStep> steepSteps) {
			super(context, resource, steepSteps);
		}

		/**
		 * Counts the fragment's current steepSteps field, so the list follows whichever list that
		 * field holds.
		 */
		@Override
		public int getCount() {
			if (steepSteps != null) {
				return steepSteps.size();
			} else {
				return 0;
			}
		}

		/**
		 * Reuses a recycled row's ViewHolder from its tag, or inflates a row and caches its views.
		 * It then fills progress, name, duration text and move, delete and edit buttons for this
		 * position.
		 */
		@Override
		public View getView(final int position, View viewToFill, ViewGroup parent) {
			ViewHolder holder;

			try {

				if (viewToFill != null) {
					holder = (ViewHolder) viewToFill.getTag();
				} else {
					holder = new ViewHolder();
					LayoutInflater inflator = activity.getLayoutInflater();
					viewToFill = inflator.inflate(
							R.layout.steep_step_inflator, parent, false);
					viewToFill.setClickable(true);
					holder.progressText = (TextView) viewToFill
							.findViewById(R.id.barText);
					holder.progress = (ProgressBar) viewToFill
							.findViewById(R.id.progressBar);
					holder.progressText.setTypeface(nunitoTypeFace);
					holder.stepNameText = (TextView) viewToFill
							.findViewById(R.id.stepNameText);
					holder.stepNameText.setTypeface(nunitoTypeFace);
					holder.timeText = (TextView) viewToFill
							.findViewById(R.id.timeText);
					holder.timeText.setTypeface(nunitoTypeFace);
					holder.upButton = (ImageView) viewToFill
							.findViewById(R.id.upButton);
					holder.downButton = (ImageView) viewToFill
							.findViewById(R.id.downBotton);
					holder.deleteButton = (ImageView) viewToFill
							.findViewById(R.id.deleteStepButton);
					holder.completeView = (ImageView) viewToFill
							.findViewById(R.id.completeView);
					holder.editButton = (ImageView) viewToFill
							.findViewById(R.id.editButton);
					viewToFill.setTag(holder);
				}

				// Finished steps show a completion mark in place of the bar. Unfinished ones
				// animate both the bar and its text from 0 on every bind.
				int progressNumb = calculateProgress(position);

				if (progressNumb >= 100) {
					holder.completeView.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
				}else{
					Util.animateTextView(0, progressNumb, 1000, holder.progressText);
					Util.animateProgressBar(0, progressNumb, 1000, holder.progress);
					holder.completeView.setVisibility(View.GONE);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
				}

				if (steepSteps.get(position).getStepName() != null) {
					holder.stepNameText.setText(steepSteps.get(position)
							.getStepName());
				} else {
					holder.stepNameText.setText("");
				}

				// With days 2 and hours 3 this builds "2 ", the days word, " ", the "and" word, "
				// 3 " and the hours word. Singular words are used for exactly 1. Null or zero
				// parts are left out, so both missing gives an empty text.
				StringBuilder timeBuilder = new StringBuilder();

				if (steepSteps.get(position).getDays() != null
						&& steepSteps.get(position).getDays() > 0) {
					timeBuilder.append(steepSteps.get(position).getDays() + " ");
					if (steepSteps.get(position).getDays() == 1) {
						timeBuilder.append(getString(R.string.dayFirstUp));
					} else {
						timeBuilder.append(getString(R.string.daysFirstUp));
					}
					if (steepSteps.get(position).getHours() != null
							&& steepSteps.get(position).getHours() > 0) {
						timeBuilder.append(" " + getString(R.string.andFirstUp)
								+ " ");
					}
				}
				if (steepSteps.get(position).getHours() != null
						&& steepSteps.get(position).getHours() > 0) {
					timeBuilder
							.append(steepSteps.get(position).getHours() + " ");
					if (steepSteps.get(position).getHours() == 1) {
						timeBuilder.append(getString(R.string.hourFirstUp));
					} else {
						timeBuilder.append(getString(R.string.hoursFirstUp));
					}
				}
				holder.timeText.setText(timeBuilder.toString());
				// Both buttons are reset to visible first, because a recycled row may still carry
				// a hidden one from another position.
				holder.upButton.setVisibility(View.VISIBLE);
				holder.downButton.setVisibility(View.VISIBLE);
				if (position == 0) {
					holder.upButton.setVisibility(View.INVISIBLE);
				}
				if (position == steepSteps.size() - 1) {
					holder.downButton.setVisibility(View.INVISIBLE);
				}

				// Each bind replaces the listeners so they capture this row's current position.
				holder.upButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						moveSteepStep(position, false);
					}
				});

				holder.downButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						moveSteepStep(position, true);
					}
				});

				holder.deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteStep(position);
					}
				});

				holder.editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openSingleForEdit(position);
					}
				});

			} catch (Throwable t) {
				Util.logException(t);
				Util.createSomethingWrongMessageWithRunnable(
						getApplicationContext(), activity);
			}
			return viewToFill;
		}

	}

	/**
	 * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder {
		TextView progressText;
		TextView stepNameText;
		TextView timeText;
		ImageView upButton;
		ImageView downButton;
		ImageView deleteButton;
		ImageView completeView;
		ProgressBar progress;
		public ImageView editButton;
	}

	@Override
	public void onBackViaFragment() {
		activity.initializeNewFragment(FragmentsEnum.TIMER_LIST);
	}

	/**
	 * Only RESULT_OK results are handled, and any failure is logged and reported. Each request
	 * code updates the shared timer or step list, and most branches then save. A new or edited
	 * step is only shown, not saved, until a later save.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == ADD_STEEP_STEP_CODE) {
					if (data.getExtras() != null) {
						SteepStep steepStepToFill = null;
						// Present only when the editor was opened by openSingleForEdit. Otherwise
						// a new step is appended at the end.
						Integer positionToEdit = (Integer) data.getExtras().get(
								"position");
						if (positionToEdit != null) {
							steepStepToFill = steepSteps.get(positionToEdit);
						} else {
							steepStepToFill = new SteepStep();
							steepSteps.add(steepStepToFill);
						}
						// Days and hours go through toString and Integer.valueOf, so any extra
						// type with a numeric text works. An absent value clears the field. The
						// step name is only overwritten when one is returned.
						if (data.getExtras().get("days") != null)
							steepStepToFill.setDays(Integer.valueOf(data
									.getExtras().get("days").toString()));
						else
							steepStepToFill.setDays(null);
						if (data.getExtras().get("hours") != null)
							steepStepToFill.setHours(Integer.valueOf(data
									.getExtras().get("hours").toString()));
						else
							steepStepToFill.setHours(null);
						if (data.getExtras().get("stepName") != null)
							steepStepToFill.setStepName((String) data.getExtras().get(
									"stepName"));

						// The step gets the list size as its sequence. With three steps after an
						// append, the new step gets 3, and an edited step also gets the current
						// size.
						steepStepToFill.setSequence(steepSteps.size());

						notifySteepStepsChanged();
					}
				} else if (requestCode == RESET_TIMER_POPUP_REQUEST_CODE) {
					// The red button clears the start time, so the next progress calculation
					// starts the timer at the current time. Either button then saves with the
					// popup.
					PopupButtons clickedButton = PopupButtons.valueOf(data
							.getExtras().getString("clickedButton"));
					if (clickedButton == PopupButtons.RED) {
						// reset time
						recipeTimer.setValidStartTime(null);
					}
					saveRecipeTimerAllValid(false);
				} else if (requestCode == POPUP_SAVED_REQUEST_CODE) {
					PopupButtons clickedButton = PopupButtons.valueOf(data
							.getExtras().getString("clickedButton"));
					if (clickedButton == PopupButtons.BLUE) {
						onBackViaFragment();
					}
				} else if (requestCode == EDIT_RECIPE_NAME_SINGLE_REQUEST_CODE) {
					String newName = data.getExtras().getString("recipeName");
					this.recipeNameText.setText(newName);
					saveRecipeTimerAllValid(true);
				} else if (requestCode == EDIT_NOTE_REQUEST_CODE) {
					// A result without extras leaves the note null, which clears it and turns the
					// link back to "add".
					String newNote = null;
					if (data.getExtras() != null) {
						newNote = data.getExtras().getString("notes");
					}

					if (recipeTimer != null) {
						recipeTimer.setNote(newNote);
						if (!Util.isNullOrWhiteSpace(recipeTimer.getNote())) {
							addNoteText.setText(getString(R.string.editNote));
						} else {
							addNoteText.setText(getString(R.string.addNote));
						}
						saveRecipeTimerAllValid(true);
					}
				}

			}

			catch (Throwable t) {
				Util.createSomethingWrongMessageWithRunnable(
						getApplicationContext(), activity);
				Util.logException(t);
			}

		}

		// Passed on for every result, whether handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the stored timer and steps off the UI thread. It swaps them into the fragment's fields
	 * on the UI thread.
	 */
	private class RetrieveRecipeTimerTask extends AsyncTask<Void, Void, Void> {

		private RecipeTimer loadedTimer;
		private List<SteepStep> loadedSteps;

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (recipeTimerId != null) {
					// Runs off the UI thread; both fields and the views are only set afterwards
					// in onPostExecute.
					loadedTimer = recipeTimerModel
							.getRecipeTimerById(recipeTimerId);
					loadedSteps = recipeTimerModel.getTimerSteepSteps(loadedTimer
							.getId());
				}
			} catch (Throwable t) {
				Util.logException(t);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// A step added while loading stays, after the stored ones.
				if (loadedSteps != null) {
					// If loading fails, loadedSteps stays null and the current timer and steps are
					// kept.
					loadedSteps.addAll(steepSteps);
					recipeTimer = loadedTimer;
					steepSteps = loadedSteps;
				}
				// Fills the form from the stored timer, the one the intent carried, or the placeholder.
				if (recipeTimer != null) {
					fillRecipeInfo();
					notifySteepStepsChanged();
				}
			} catch (Throwable t) {
				Util.logException(t);
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
	
	/**
	 * Returns a step's progress as 0 to 100. It is the time elapsed since the step began, divided
	 * by the step's length. Each step begins when all earlier steps end.
	 */
	private int calculateProgress(int position){
		
		int totalHours;
		long totalMillis;
		// Taken once, so the fallback start time and the elapsed time use the same instant.
		Date now = new Date();
		
		// a fallback in case nothing is inserted in valid start time
		if(recipeTimer.getValidStartTime() == null){
			recipeTimer.setValidStartTime(now);
		}
		
		totalHours = 0;
		totalMillis = 0 ;
		for(int i=0;i<position;i++){
			if(steepSteps.get(i).getDays() != null)
				totalHours += steepSteps.get(i).getDays() * 24;
			if(steepSteps.get(i).getHours() != null)
				totalHours += steepSteps.get(i).getHours();

			// Only the value after the last pass is used: the combined length of all earlier
			// steps.
			totalMillis = totalHours * Constants.HOUR_IN_MS;
		}

		if(steepSteps.get(position).getDays() != null)
			totalHours += steepSteps.get(position).getDays() * 24;
		if(steepSteps.get(position).getHours() != null)
			totalHours += steepSteps.get(position).getHours();
		
		// With steps of 1 day and 12 hours, position 1 gives an offset of 24h and totalHours 36,
		// so the step lasts 12h. At 30h after the start, (30h − 24h) / 12h = 0.5, giving 50.
		long totalMillisOfStep = totalHours * Constants.HOUR_IN_MS - totalMillis;
		
		// A step of zero hours divides by zero in double arithmetic. Time after the start gives
		// Infinity, which casts to Integer.MAX_VALUE and clamps to 100. Exactly zero elapsed gives
		// NaN, which casts to 0.
		double progressDouble = ((double) ( now.getTime() - (recipeTimer.getValidStartTime().getTime() + totalMillis))) / totalMillisOfStep;
		int progressNumb = (int) (progressDouble * 100d);
		
		// Before the step begins the ratio is negative and clamps to 0. After it ends the ratio
		// exceeds 1 and clamps to 100.
		if(progressNumb > 100){
			progressNumb = 100;
		} else if (progressNumb < 0){
			progressNumb = 0;
		}
		
		return progressNumb;
		
	}

	/**
	 * Shows the action bar's add item for this screen.
	 */
	@Override
	public void processActionbarMenuCreateOperation(Menu menu) {
		menu.findItem(R.id.add).setVisible(true);
	}
}
