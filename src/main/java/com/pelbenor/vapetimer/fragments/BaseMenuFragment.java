/*
 * Abstract base for fragments hosted by MenuActivity: it keeps a typed reference to the host,
 * reuses the host's nunitoTypeFace, and declares back-press and action bar menu hooks for
 * subclasses. onAttach stores the host before onCreate reads it again.
 */
package com.pelbenor.vapetimer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;

import com.pelbenor.vapetimer.MenuActivity;
import com.pelbenor.vapetimer.utils.Util;

public abstract class BaseMenuFragment extends Fragment {
    MenuActivity activity;
    Typeface nunitoTypeFace;

    public abstract void onBackViaFragment();

    public abstract void processActionbarMenuCreateOperation(Menu menu);

    public void actionBarItemClicked(int id) { }
    public void addClicked() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast is not guarded here, so a host that is not a MenuActivity throws
        // ClassCastException during creation.
        activity = (MenuActivity) super.getActivity();
        nunitoTypeFace = activity.nunitoTypeFace;
        super.onCreate(savedInstanceState);
    }

    public final Context getApplicationContext() {
        if (activity != null) {
            return activity.getApplicationContext();
        } else {
            return null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            super.onAttach(activity);
            this.activity = (MenuActivity) activity;
        } catch (Throwable e) {
            Util.logException(e);
        }
    }
}
