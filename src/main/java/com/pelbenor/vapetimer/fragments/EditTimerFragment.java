/*
 * Builds the screen for creating or editing a recipe timer: its name, note, favourite flag, two
 * notify switches and an ordered list of steep steps, each with days and hours. When an id arrives
 * in the intent extras, a background task loads that timer and its steps and then fills the views.
 * Steps are added or edited in a separate activity, and other screens open a popup or the notes
 * editor; all of them report back through onActivityResult, which routes each result by its
 * request code. The steepSteps field and recipeTimer are shared by the click handlers, the loader
 * task and the list adapter. Each row's progress bar comes from the timer's start time plus the
 * lengths of the steps before it.
 */
package com.pelbenor.vapetimer.fragments;

import android.app.Activity;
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
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.EditSingleTimerActivity;
import com.pelbenor.vapetimer.NotesActivity;
import com.pelbenor.vapetimer.PopupActivity;
import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.entity.RecipeTimer;
import com.pelbenor.vapetimer.entity.SteepStep;
import com.pelbenor.vapetimer.model.RecipeTimerModel;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.PopupButtons;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditTimerFragment extends BaseFragment
{
	/**
	 * Timer whose fields the UI edits. It starts as a placeholder and is replaced by the loaded
	 * timer once both the timer and its steps have loaded.
	 */
	private RecipeTimer 											recipeTimer;

	/**
	 * Shown only while the step list is empty; notifySteepStepsChanged toggles it.
	 */
	private RelativeLayout 											noResultLayout;

	private EditText 												recipeNameText;
	private TextView 												addNoteText;

	private ImageView 												favouriteButton;
	private Switch 													notifyOnStepSwitch;
	private Switch 													notifyOnFinishSwitch;
	private Button 													saveButton;
	
	private ListView 												steepListView;

	/**
	 * Ordered steps of the timer. The loader replaces this field with a new list, so code must
	 * read the field each time rather than keep a reference to the old list.
	 */
	private List<SteepStep>											steepSteps = new ArrayList<SteepStep>();

	private SteepStepAdaptor 										steepAdapter;

	private RecipeTimerModel 										recipeTimerModel;

	/**
	 * Null for a new timer, which makes saveRecipeTimer skip the overwrite popup.
	 */
	private Long 													recipeTimerId;

	/**
	 * These codes tell onActivityResult which screen returned. Adding and editing a step share one
	 * code and are told apart by the "position" extra.
	 */
	private static final int ADD_SINGLE_REQUEST_CODE 				= 1241;
	private static final int POPUP_REQUEST_CODE 					= 1242;
	private static final int EDIT_NOTE_REQUEST_CODE 				= 1243;
	private static final int POPUP_SAVED_REQUEST_CODE 				= 1244;
	
	/**
	 * Set once the overwrite popup has been shown. Nothing in this class sets it back to false, so
	 * after the first prompt later saves go straight through, even if the popup was dismissed
	 * without a result.
	 */
	private boolean resetAsked										= false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_timer_edit, container, false);

		// Shows the up arrow and hides the home icon; going back is handled through
		// onBackViaFragment.
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getActionBar().setDisplayShowHomeEnabled(false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Bundle.getLong returns 0 when the key is absent, so 0 is treated as "no stored id" and
		// the timer is a new one.
		if (activity.getIntent().getExtras() != null)
		{
			recipeTimerId = activity.getIntent().getExtras().getLong("recipeTimerId");
			if (recipeTimerId == 0)
			{
				recipeTimerId = null;
			}
		}

		super.onActivityCreated(savedInstanceState);

		// The views and the adapter must exist before the load task starts, because its
		// onPostExecute writes into them.
		registerComponents();

		recipeTimerModel = new RecipeTimerModel(getApplicationContext());

		Util.executeAsyncTask(new RetrieveRecipeTimerTask());

		// The load runs asynchronously, so this placeholder only matters until the task's
		// onPostExecute replaces recipeTimer. It keeps favourite and save handlers from seeing null
		// meanwhile.
		if (recipeTimer == null)
		{
			recipeTimer = new RecipeTimer();
		}

	}

	private void registerComponents()
	{
		// Views are looked up on the activity rather than on the inflated root. This works here
		// because by onActivityCreated the fragment layout is attached to the activity.
		noResultLayout = (RelativeLayout) activity.findViewById(R.id.noResultLayout);

		recipeNameText = (EditText) activity.findViewById(R.id.recipeNameEditText);
		recipeNameText.setTypeface(nunitoTypeFace);

		addNoteText = (TextView) activity.findViewById(R.id.yourNoteTextView);
		addNoteText.setTypeface(nunitoTypeFace);
		// ORs in the underline flag so the paint flags already set on the view are kept.
		addNoteText.setPaintFlags(addNoteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		favouriteButton = (ImageView) activity.findViewById(R.id.favouriteButton);
		notifyOnFinishSwitch = (Switch) activity.findViewById(R.id.NotifyFinishSwitch);
		notifyOnFinishSwitch.setTypeface(nunitoTypeFace);
		notifyOnStepSwitch = (Switch) activity.findViewById(R.id.NotifyStepSwitch);
		notifyOnStepSwitch.setTypeface(nunitoTypeFace);
		saveButton = (Button) activity.findViewById(R.id.saveButton);
		saveButton.setTypeface(nunitoTypeFace);

		steepListView = (ListView) activity.findViewById(R.id.stepsListView);

		// The adapter is built on the current list, but getCount and getView read the steepSteps
		// field, so swapping the list on load still shows the new steps.
		steepAdapter = new SteepStepAdaptor(activity, R.layout.steep_step_inflator, steepSteps);
		steepListView.setAdapter(steepAdapter);

		favouriteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				favouriteRecipe();
			}
		});

		saveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveRecipeTimer();
			}
		});
		
		addNoteText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), NotesActivity.class);
				
				// With no saved note the notes screen gets no "notes" extra.
				if (recipeTimer != null && !Util.isNullOrWhiteSpace(recipeTimer.getNote()))
				{
					intent.putExtra("notes", recipeTimer.getNote());
				}
				
				startActivityForResult(intent, EDIT_NOTE_REQUEST_CODE);
			}
		});
		
		// The listener only colours the list when a drag starts. Because it returns false on
		// ACTION_DRAG_STARTED, the list receives no further events for that drag.
		steepListView.setOnDragListener(new OnDragListener()
		{
			@Override
			public boolean onDrag(View v, DragEvent event)
			{
				if (DragEvent.ACTION_DRAG_STARTED == event.getAction())
				{
					v.setBackgroundColor(getResources().getColor(R.color.blue));
				}

				return false;
			}
		});

	}

	private void favouriteRecipe()
	{
		// Flips between 1 and 0; any value other than 1, such as 0 or 2, becomes 1.
		recipeTimer.setFavourite(recipeTimer.getFavourite() == 1 ? 0 : 1);
		setFavState();
	}

	private void setFavState()
	{

		// Only a value of exactly 1 shows the filled icon.
		if (recipeTimer.getFavourite() == 1)
		{
			favouriteButton.setImageResource(R.drawable.fav_on);
		}
		else
		{
			favouriteButton.setImageResource(R.drawable.fav_off);
		}
	}

	@Override
	public void addClicked()
	{
		// No "position" extra is sent, so onActivityResult appends the returned step as a new one.
		startActivityForResult(new Intent(getActivity(), EditSingleTimerActivity.class), ADD_SINGLE_REQUEST_CODE);
	}

	private void openSingleForEdit(int position)
	{
		Intent editSingleTimer = new Intent(getActivity(), EditSingleTimerActivity.class);
		editSingleTimer.putExtra("stepName", steepSteps.get(position).getStepName());
		editSingleTimer.putExtra("days", steepSteps.get(position).getDays());
		editSingleTimer.putExtra("hours", steepSteps.get(position).getHours());
		// The position lets onActivityResult update this step in place instead of appending a new
		// one.
		editSingleTimer.putExtra("position", position);

		startActivityForResult(editSingleTimer, ADD_SINGLE_REQUEST_CODE);
	}

	private void saveRecipeTimer()
	{
		// Checks run in order, so a missing name is reported before an empty step list and only
		// one toast shows per tap.
		if (recipeNameText.getText() == null || Util.isNullOrEmpty(recipeNameText.getText().toString()))
		{
			Toast.makeText(activity, R.string.recipeNameEmpty, Toast.LENGTH_LONG).show();
		}
		else if (steepSteps.isEmpty())
		{
			Toast.makeText(activity, R.string.steepStepsEmpty, Toast.LENGTH_LONG).show();
		}
		else
		{
			// New timers save at once. An existing timer first asks through the popup, and
			// onActivityResult then calls saveRecipeTimerAllValid whichever button was pressed.
			if(recipeTimerId == null || resetAsked)
			{
				saveRecipeTimerAllValid();
			}
			else
			{
				resetAsked = true;
				
				Intent recipeOvrw = new Intent(getActivity(), PopupActivity.class);
				recipeOvrw.putExtra("popupText", getString(R.string.edit_timer_popup_text));
				recipeOvrw.putExtra("redButtonText", getString(R.string.edit_timer_popup_text_red_button_text));
				recipeOvrw.putExtra("blueButtonText", getString(R.string.edit_timer_popup_text_blue_button_text));
	
				startActivityForResult(recipeOvrw, POPUP_REQUEST_CODE);
			}
		}
	}
	
	private void saveRecipeTimerAllValid()
	{
		try
		{
			// Copies the switch and name values into the timer just before saving, so edits are
			// kept only if the user saves.
			recipeTimer.setNotifyOnStepEnd(notifyOnStepSwitch.isChecked());
			recipeTimer.setNotifyOnFinish(notifyOnFinishSwitch.isChecked());
			recipeTimer.setRecipeName(recipeNameText.getText().toString());
		
			recipeTimerModel.saveRecipeTimer(recipeTimer, steepSteps);
			
			notifySteepStepsChanged();
			
			Intent popupSaved = new Intent(getActivity(), PopupActivity.class);
			// Fills the two placeholders with the recipe name and the timer's end time formatted
			// by Util.
			popupSaved.putExtra("popupText", getString(R.string.recipe_saved_popup_text)
					.replace(Constants.FIRST_PLACE_HOLDER, recipeTimer.getRecipeName()).replace(Constants.SECOND_PLACE_HOLDER, Util.convertWithTime(recipeTimer.getValidEndTime())));
			popupSaved.putExtra("redButtonText", getString(R.string.recipe_saved_red_botton_text));
			popupSaved.putExtra("blueButtonText", getString(R.string.recipe_saved_blue_botton_text));
			
			startActivityForResult(popupSaved, POPUP_SAVED_REQUEST_CODE);
		}
		catch (Throwable ex)
		{
			Util.logException(ex);
			Util.createSomethingWrongToastNormally(activity);
		}
		
	}

	private void deleteStep(int position)
	{
		try
		{
			// Skips positions at or past the end of the list; any exception inside is caught below
			// and shown as a toast.
			if(steepSteps.size() > position)
			{
				steepSteps.remove(position);
				notifySteepStepsChanged();
			}
		}
		catch(Throwable ex)
		{
			Util.logException(ex);
			Util.createSomethingWrongToastNormally(activity);
		}
	}
	
	private void notifySteepStepsChanged()
	{
		// Also refreshes the row controls, since the first and last rows hide their up or down
		// arrow.
		steepAdapter.notifyDataSetChanged();
		
		if(steepSteps != null && steepSteps.size() > 0)
		{
			noResultLayout.setVisibility(View.GONE);
		}
		else
		{
			noResultLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void moveSteepStep(int position, boolean down)
	{
		// Moves a step by removing it and inserting it one slot over. For example, [A,B,C] with
		// position 0 moved down gives [B,A,C]. Moving the last step down or the first step up
		// changes nothing, though the list is still refreshed.
		if(down && steepSteps.size() - 1 > position)
		{
			SteepStep step = steepSteps.remove(position);
			steepSteps.add(position+1, step);
		}
		else if(!down && position > 0)
		{
			SteepStep step = steepSteps.remove(position);
			steepSteps.add(position-1, step);
		}
		
		notifySteepStepsChanged();
	}

	private class RetrieveRecipeTimerTask extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Written on the background thread and read in onPostExecute on the UI thread; AsyncTask
		 * passes them between the two threads.
		 */
		private RecipeTimer loadedTimer;
		private List<SteepStep> loadedSteps;

		@Override
		protected void onPreExecute()
		{
			
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// Taken only when both loaded; a step added while loading stays, after the stored
				// ones.
				if (loadedSteps != null)
				{
					loadedSteps.addAll(steepSteps);
					recipeTimer = loadedTimer;
					steepSteps = loadedSteps;
				}
				// onPostExecute runs on the UI thread after onActivityCreated has returned, so for
				// a new timer this is the placeholder and the views get its defaults.
				if (recipeTimer != null)
				{
					recipeNameText.setText(recipeTimer.getRecipeName());
					if(!Util.isNullOrWhiteSpace(recipeTimer.getNote()))
					{
						addNoteText.setText(getString(R.string.editNote));
					}
					else
					{
						addNoteText.setText(getString(R.string.addNote));
					}
					notifyOnStepSwitch.setChecked(recipeTimer.isNotifyOnStepEnd());
					notifyOnFinishSwitch.setChecked(recipeTimer.isNotifyOnFinish());
					setFavState();

					notifySteepStepsChanged();
				}

			}
			catch (Throwable ex)
			{
				Util.logException(ex);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Both are loaded here on the background thread and set in onPostExecute. The
				// adapter reads the steepSteps field directly, not the list it was built with, so
				// the new list still shows.
				if (recipeTimerId != null)
				{
					loadedTimer = recipeTimerModel.getRecipeTimerById(recipeTimerId);
					// If the timer is not found, getId throws, the catch logs it, and loadedSteps
					// stays null, so onPostExecute keeps the placeholder timer.
					loadedSteps = recipeTimerModel.getTimerSteepSteps(loadedTimer.getId());
				}
			}
			catch (Throwable ex)
			{
				Util.logException(ex);
			}

			return null;
		}

	}
	
	@Override
	public void onBackViaFragment()
	{
		// Leaves this screen by asking the host activity to show the timer list fragment.
		activity.initializeNewFragment(FragmentsEnum.TIMER_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Canceled or failed results are ignored, but super is still called for every result.
		if(resultCode == Activity.RESULT_OK)
		{
			try
			{
				if (requestCode == ADD_SINGLE_REQUEST_CODE)
				{
					if (data.getExtras() != null)
					{
						SteepStep step;
						// A present position means the step was edited in place; without it a new
						// step is appended before its fields are filled.
						Integer pos = (Integer) data.getExtras().get("position");
						if (pos != null)
						{
							step = steepSteps.get(pos);
						}
						else
						{
							step = new SteepStep();
							steepSteps.add(step);
						}
		
						if (data.getExtras().get("days") != null)
						{
							// Parsing through toString accepts the value whether it came back as
							// an Integer or a String. A missing value sets the field to null, and
							// null days or hours count as zero in calculateProgress.
							step.setDays(Integer.valueOf(data.getExtras().get("days").toString()));
						}
						else
						{
							step.setDays(null);
						}
						if (data.getExtras().get("hours") != null)
						{
							step.setHours(Integer.valueOf(data.getExtras().get("hours").toString()));
						}
						else
						{
							step.setHours(null);
						}
						// A missing name leaves the step's current name unchanged.
						if (data.getExtras().get("stepName") != null)
						{
							step.setStepName((String) data.getExtras().get("stepName"));
						}
		
						step.setSequence(steepSteps.size());
		
						notifySteepStepsChanged();
					}
				}
				else
					if (requestCode == POPUP_REQUEST_CODE)
					{
						// Enum.valueOf throws on a null or unknown name; the catch below turns
						// that into the error message.
						PopupButtons clickedButton = PopupButtons.valueOf(data.getExtras().getString("clickedButton"));
		
						if (clickedButton == PopupButtons.RED)
						{
							// Clearing the start time makes calculateProgress reset it to the
							// current time the next time rows are drawn, so progress starts again
							// from zero.
							recipeTimer.setValidStartTime(null);
						}
	
						saveRecipeTimerAllValid();
					}
					else
						if (requestCode == POPUP_SAVED_REQUEST_CODE)
						{
							PopupButtons clickedButton = PopupButtons.valueOf(data.getExtras().getString("clickedButton"));
		
							// The blue button returns to the timer list; any other button stays on
							// this screen.
							if (clickedButton == PopupButtons.BLUE)
							{
								onBackViaFragment();
							}
						}
						else
							if (requestCode == EDIT_NOTE_REQUEST_CODE)
							{
								// A result with no extras clears the note, and the label then
								// changes back to the add-note text.
								String notes = null;
								
								if (data.getExtras() != null)
								{
									notes = data.getExtras().getString("notes");
								}
		
								if (recipeTimer != null)
								{
									this.recipeTimer.setNote(notes);
									
									if(!Util.isNullOrWhiteSpace(recipeTimer.getNote()))
									{
										addNoteText.setText(getString(R.string.editNote));
									}
									else
									{
										addNoteText.setText(getString(R.string.addNote));
									}
								}
							}
			}
			catch (Throwable ex)
			{
				Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
				Util.logException(ex);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class SteepStepAdaptor extends ArrayAdapter<SteepStep>
	{

		public SteepStepAdaptor(Context context, int textViewResourceId, List<SteepStep> objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getCount()
		{
			// Reads the field, not the list passed to the constructor, so the count follows the
			// list swapped in by the loader.
			if (steepSteps != null)
			{
				return steepSteps.size();
			}

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;

			try
			{
				// Only newly inflated rows look up their child views; recycled rows reuse the
				// holder stored in their tag.
				if (rowView == null)
				{
					ViewHolder viewHolder = new ViewHolder();
					rowView = activity.getLayoutInflater().inflate(R.layout.steep_step_inflator, parent, false);
					rowView.setLongClickable(true);
	
					viewHolder.progressText = (TextView) rowView.findViewById(R.id.barText);
					viewHolder.progress  = (ProgressBar) rowView.findViewById(R.id.progressBar);
					viewHolder.progressText.setTypeface(nunitoTypeFace);
					viewHolder.stepNameText = (TextView) rowView.findViewById(R.id.stepNameText);
					viewHolder.stepNameText.setTypeface(nunitoTypeFace);
					viewHolder.timeText = (TextView) rowView.findViewById(R.id.timeText);
					viewHolder.timeText.setTypeface(nunitoTypeFace);
					viewHolder.upButton = (ImageView) rowView.findViewById(R.id.upButton);
					viewHolder.downButton = (ImageView) rowView.findViewById(R.id.downBotton);
					viewHolder.deleteButton = (ImageView) rowView.findViewById(R.id.deleteStepButton);
					viewHolder.completeView = (ImageView) rowView.findViewById(R.id.completeView);
	
					
					rowView.setTag(viewHolder);
				}
				
				ViewHolder holder = (ViewHolder) rowView.getTag();
				
				int progress = calculateProgress(position);
				
				if(progress < 100)
				{
					// Each bind animates from 0 up to the current value over the given duration,
					// so a recycled row animates again.
					Util.animateTextView(0, progress, 1000, holder.progressText);
					Util.animateProgressBar(0, progress, 1000, holder.progress);
					
					holder.completeView.setVisibility(View.GONE);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
				}
				else if(progress >= 100)
				{
					holder.completeView.setVisibility(View.VISIBLE);
					holder.progress.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
				}
				
				if (steepSteps.get(position).getStepName() != null)
				{
					holder.stepNameText.setText(steepSteps.get(position).getStepName());
				}
				else
				{
					holder.stepNameText.setText("");
				}
	
				StringBuilder stringBuilder = new StringBuilder();
	
				// Builds text such as "2 days and 3 hours". Singular or plural comes from each
				// count, "and" is added only when both parts are positive, and zero or null parts
				// are left out, so a step with neither gives empty text.
				if (steepSteps.get(position).getDays() != null && steepSteps.get(position).getDays() > 0)
				{
					stringBuilder.append(steepSteps.get(position).getDays() + " ");
					if(steepSteps.get(position).getDays() == 1)
						stringBuilder.append(getString(R.string.dayFirstUp));
					else
						stringBuilder.append(getString(R.string.daysFirstUp));
					
					if(steepSteps.get(position).getHours() != null && steepSteps.get(position).getHours() > 0)
						stringBuilder.append(" " + getString(R.string.andFirstUp) + " ");
				}
	
				if (steepSteps.get(position).getHours() != null && steepSteps.get(position).getHours() > 0)
				{
					stringBuilder.append(steepSteps.get(position).getHours() + " ");
					if(steepSteps.get(position).getHours() == 1)
						stringBuilder.append(getString(R.string.hourFirstUp));
					else					
						stringBuilder.append(getString(R.string.hoursFirstUp));
				}
	
				holder.timeText.setText(stringBuilder.toString());
				
				// Both arrows are made visible again before the edge checks, because a recycled
				// row may still have one hidden from an earlier position.
				holder.upButton.setVisibility(View.VISIBLE);
				holder.downButton.setVisibility(View.VISIBLE);
				
				if(position == 0)
				{
					holder.upButton.setVisibility(View.INVISIBLE);
				}
				
				if(position == steepSteps.size() - 1)
				{
					holder.downButton.setVisibility(View.INVISIBLE);
				}
				
				 
				// Listeners are set again on every bind so that a recycled row acts on its current
				// position, not on the one it was first built for.
				rowView.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						openSingleForEdit(position);
						return false;
					}
				});
				
				holder.upButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						moveSteepStep(position, false);
					}
				});
				holder.downButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						moveSteepStep(position, true);
					}
				});
				holder.deleteButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						deleteStep(position);
					}
				});
				
			}
			catch (Throwable ex)
			{
				Util.logException(ex);
				Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
			}

			return rowView;
		}
	}
	
	/**
	 * Caches a row's child views so each row calls findViewById only once.
	 */
	static class ViewHolder
	{
		ProgressBar progress;
		TextView progressText;
		ImageView completeView;
		ImageView deleteButton;
		ImageView upButton;
		ImageView downButton;
		TextView stepNameText;
		TextView timeText;
	}
	
	/**
	 * Returns a value from 0 to 100. As a side effect it sets the timer's start time to now when
	 * none is set, so merely showing rows starts the clock for a new or reset timer.
	 */
	private int calculateProgress(int position)
	{
		long elapsedMilis = 0;
		int totalHours = 0;
		int progress = 0;
		long stepMilis = 0;
		
		Date now = new Date();
		
		if(recipeTimer.getValidStartTime() == null)
		{
			recipeTimer.setValidStartTime(now);
		}
		
		// Adds up the hours of every step before this one, with null days or hours counting as
		// zero.
		for(int i=0; i < position; i++)
		{
			if(steepSteps.get(i).getDays() != null)
			{
				totalHours += (24*steepSteps.get(i).getDays());
			}
			
			if(steepSteps.get(i).getHours() != null)
			{
				totalHours += steepSteps.get(i).getHours();
			}
			
			// Recomputed on each pass, so after the loop it holds the earlier steps' total in
			// milliseconds. For position 0 the loop never runs and it stays 0.
			elapsedMilis = totalHours * Constants.HOUR_IN_MS;
		}
		
		if(steepSteps.get(position).getDays() != null)
		{
			totalHours += (24*steepSteps.get(position).getDays());
		}
		
		if(steepSteps.get(position).getHours() != null)
		{
			totalHours += steepSteps.get(position).getHours();
		}
		
		stepMilis = totalHours * Constants.HOUR_IN_MS - elapsedMilis;
		
		// The ratio is time since this step began (start plus all earlier steps) over this step's
		// own length. E.g. steps of 2 days and 5 hours with 50 hours gone: position 1 gives
		// (50-48)/5*100, so 40. A zero stepMilis makes the double
		// division Infinity or NaN, which the int cast and clamp turn into 100 or 0.
		progress = (int) ((now.getTime() - (recipeTimer.getValidStartTime().getTime() + elapsedMilis)) / (double)stepMilis * 100);
		
		// Clamps the result: steps already finished show 100 and steps not yet started show 0.
		if(progress > 100)
		{
			progress = 100;
		}
		else if(progress < 0)
		{
			progress = 0;
		}
		
		return progress;
	}

	@Override
	public void processActionbarMenuCreateOperation(Menu menu)
	{
		// Shows the add item in the action bar on this screen.
		menu.findItem(R.id.add).setVisible(true);
	}
	
}
