/*
 * Shows one steeping method's description, using the layout id and title that the list screen
 * stored as "contentId" and "title" extras on the activity's intent before switching here. Back
 * returns to that list.
 */
package com.pelbenor.vapetimer.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

public class SteepArtDetailFragment extends BaseFragment {

    TextView descriptionView;
    Typeface nunitoTypeFace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is whatever resource id "contentId" holds; if the intent has no
        // extras or no such key, this throws, so the list screen must set the extras before
        // opening this one.
        View view = inflater.inflate((Integer) activity.getIntent().getExtras().get("contentId"), container, false);

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);

        return view;
    }

    @Override
    public void onBackViaFragment() {
        activity.initializeNewFragment(FragmentsEnum.STEEP_ART_FRAGMENT);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The font is loaded before registerComponents so the description view gets it; every
        // layout passed in must contain R.id.description.
        nunitoTypeFace = CustomFontsLoader.getTypeface(getApplicationContext(), CustomFontsLoader.CustomTypeFaces.NUNITO_LIGHT);
        registerComponents();
        activity.getActionBar().setTitle((CharSequence) activity.getIntent().getExtras().get("title"));
    }

    private void registerComponents() {
        descriptionView = (TextView) activity.findViewById(R.id.description);
        descriptionView.setTypeface(nunitoTypeFace);
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        menu.findItem(R.id.add).setVisible(false);
    }
}
