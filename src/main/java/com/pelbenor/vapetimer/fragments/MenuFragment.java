/*
 * Shows the app's main menu: five buttons, each of which asks the hosting activity to swap in
 * another screen through initializeNewFragment. The view is inflated in onCreateView, but the
 * buttons are looked up and wired later, in onActivityCreated, through the activity's view tree.
 * The action bar is hidden while this fragment is attached and shown again when it detaches.
 */
package com.pelbenor.vapetimer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

public class MenuFragment extends BaseFragment {

    private Button recipesButton;
    private Button alarmsButton;
    private Button timerTemplatesButton;
    private Button ansiklopediaButton;
    private Button settingsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The menu is the top screen, so the up arrow is turned off and the home icon is shown
        // instead.
        activity.getActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getActionBar().setDisplayShowHomeEnabled(true);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring waits until now because activity.findViewById only finds these buttons once the
        // inflated layout sits in the activity's view tree.
        registerComponents();
    }

    private void registerComponents() {
        // Each lookup expects its id in fragment_menu; a missing id gives null, and the
        // setTypeface call then throws.
        recipesButton = (Button) activity.findViewById(R.id.recipesButton);
        recipesButton.setTypeface(nunitoTypeFace);
        recipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipes button opens the tutorial usage screen, not the recipe list.
                activity.initializeNewFragment(FragmentsEnum.TUTORIAL_USAGE_FRAGMENT);
            }
        });

        alarmsButton = (Button) activity.findViewById(R.id.alarmsButton);
        alarmsButton.setTypeface(nunitoTypeFace);
        alarmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.initializeNewFragment(FragmentsEnum.TIMER_LIST);
            }
        });

        timerTemplatesButton = (Button) activity.findViewById(R.id.timerTemplatesButton);
        timerTemplatesButton.setTypeface(nunitoTypeFace);
        timerTemplatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.initializeNewFragment(FragmentsEnum.TIMER_TEMPLATE_LIST);
            }
        });

        ansiklopediaButton = (Button) activity.findViewById(R.id.ansiklopedia);
        ansiklopediaButton.setTypeface(nunitoTypeFace);
        ansiklopediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.initializeNewFragment(FragmentsEnum.STEEP_ART_FRAGMENT);
            }
        });

        settingsButton = (Button) activity.findViewById(R.id.settingsButton);
        settingsButton.setTypeface(nunitoTypeFace);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.initializeNewFragment(FragmentsEnum.SETTINGS_FRAGMENT);
            }
        });
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        // findItem returns null if the menu lacks R.id.add, so the menu must define that item.
        menu.findItem(R.id.add).setVisible(false);
    }

    @Override
    public void onBackViaFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This runs after super.onAttach, so the base class's attach handling comes first;
        // onDetach then shows the action bar again.
        this.activity.hideActionBarTrick();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity.showActionBarTrick();
    }
}
