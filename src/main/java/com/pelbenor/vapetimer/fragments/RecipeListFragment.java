/*
 * Shows the recipe list layout with the up arrow on and the action bar's add item visible, and
 * returns to the menu fragment on back.
 */
package com.pelbenor.vapetimer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

public class RecipeListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe_list, container, false);

        // The up arrow is on and the home icon off, the reverse of the menu screen, which marks
        // this as a child screen.
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);

        return view;
    }

    @Override
    public void onBackViaFragment() {
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerComponents();
    }

    private void registerComponents() {

    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        // Unlike the other screens, this one shows the add item.
        menu.findItem(R.id.add).setVisible(true);
    }
}
