/*
 * Lists the steeping methods, each with a name and an icon, and opens a detail screen for the one
 * tapped. Three parallel lists built in onActivityCreated hold, for each position, the name, the
 * icon drawable and the detail layout id; the adapter draws rows from the first two. A tap stores
 * that position's layout id and name as extras on the activity's intent, then asks the activity
 * for the detail fragment, which reads them back.
 */
package com.pelbenor.vapetimer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SteepingArtFragment extends BaseFragment {

    private static final int ADD_SINGLE_REQUEST_CODE = 1000;

    /**
     * arts, iconIds and contentIds are matched by index and must keep the same length and order;
     * adding a method means adding to all three at the same place.
     */
    private List<String> arts;
    private List<Integer> iconIds;
    private List<Integer> contentIds;
    private SteepingAdaptor adapter;

    ListView steepingArtListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_steeping_art, container, false);

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lists are rebuilt on each onActivityCreated, so they are filled before
        // registerComponents hands arts to the adapter.
        arts = new ArrayList<>();
        iconIds = new ArrayList<>();
        contentIds = new ArrayList<>();

        // Example: position 2 gives the water bath name, waterbath_icon and the water bath detail
        // layout.
        arts.add(getString(R.string.steep_art_breathing));
        arts.add(getString(R.string.steep_art_steeping));
        arts.add(getString(R.string.steep_art_water_bath));
        arts.add(getString(R.string.steep_art_ultrasonic));
        arts.add(getString(R.string.steep_art_other));

        iconIds.add(R.drawable.breathing_icon);
        iconIds.add(R.drawable.steeping_icon);
        iconIds.add(R.drawable.waterbath_icon);
        iconIds.add(R.drawable.ultrasonic_icon);
        iconIds.add(R.drawable.other_icon);

        contentIds.add(R.layout.sub_fragment_steeping_art_detail_breathing);
        contentIds.add(R.layout.sub_fragment_steeping_art_detail_steeping);
        contentIds.add(R.layout.sub_fragment_steeping_art_detail_water_bath);
        contentIds.add(R.layout.sub_fragment_steeping_art_detail_ultrasonic);
        contentIds.add(R.layout.sub_fragment_steeping_art_detail_other);

        registerComponents();
    }

    private void registerComponents() {
        steepingArtListView = (ListView) activity.findViewById(R.id.artsListView);
        // The adapter is given arts as its data, and its getCount reads the same list.
        adapter = new SteepingAdaptor(activity, R.layout.steeping_art_inflator, arts);
        steepingArtListView.setAdapter(adapter);
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        menu.findItem(R.id.add).setVisible(false);
    }

    private void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    private class SteepingAdaptor extends ArrayAdapter<String> {

        public SteepingAdaptor(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Returns 0 while arts is null, so the list shows no rows.
            if (arts != null) {
                return arts.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {

                // A row is inflated only when no recycled view is passed in. Its text, icon and
                // click listener are bound on every call, so a recycled row shows and opens the
                // method at this position.
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();

                    final View view = activity.getLayoutInflater().inflate(R.layout.steeping_art_inflator, parent, false);

                    holder.artNameTexView = (TextView) view.findViewById(R.id.artStepView);
                    holder.artNameTexView.setTypeface(nunitoTypeFace);

                    holder.iconView = (ImageView) view.findViewById(R.id.artStepImageView);

                    view.setTag(holder);
                    convertView = view;
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initPopup(position);
                    }
                });
                holder.artNameTexView.setText(arts.get(position));
                holder.iconView.setImageResource(iconIds.get(position));
                return convertView;
            } catch (Throwable throwable) {
                Util.logException(throwable);
                Util.createSomethingWrongMessageWithRunnable(getApplicationContext(), activity);
                return null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPopup(int position) {
        // The extras go on the activity's shared intent and overwrite the previous pick, so the
        // detail fragment reads the most recent tap.
        activity.getIntent().putExtra("contentId", contentIds.get(position));
        activity.getIntent().putExtra("title", arts.get(position));
        // The switch happens after both extras are set, because the detail fragment reads them
        // while creating its view.
        activity.initializeNewFragment(FragmentsEnum.STEEP_ART_DETAIL);
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView artNameTexView;
        ImageView iconView;
    }

    @Override
    public void onBackViaFragment() {
        // Back returns to the main menu, not to a previously opened detail.
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }
}
