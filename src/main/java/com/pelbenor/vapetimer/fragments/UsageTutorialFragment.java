/*
 * Shows a swipeable tutorial with one page per entry in imageContentList, each page an image with
 * a text, plus a row of dot indicators below. onActivityCreated fills the list, fixes resultSize
 * from it, and then wires the pager. resultSize drives both the page count and the number of dots,
 * so the list has to be filled first. Each page selection rebuilds the whole dot row, with the
 * selected index in the active color.
 */
package com.pelbenor.vapetimer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

import java.util.ArrayList;
import java.util.List;

public class UsageTutorialFragment extends BaseFragment {

    private TextView[] dots;
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private int resultSize;
    private List<TutorialContent> imageContentList = new ArrayList<TutorialContent>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_usage_tutorial, container, false);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareTutorials();
        // resultSize is captured once here, so entries added to the list later would show as
        // neither pages nor dots.
        resultSize = imageContentList.size();
        registerComponents();
    }

    private void prepareTutorials() {
        imageContentList.add(new TutorialContent(R.drawable.delete, R.string.action_settings));
        imageContentList.add(new TutorialContent(R.drawable.delete, R.string.action_settings));
        imageContentList.add(new TutorialContent(R.drawable.delete, R.string.action_settings));
        imageContentList.add(new TutorialContent(R.drawable.delete, R.string.action_settings));
    }

    private void registerComponents() {
        viewPager = (ViewPager) activity.findViewById(R.id.pager);
        dotsLayout = (LinearLayout) activity.findViewById(R.id.layoutDots);
        // Dots are drawn for page 0 up front, because the listener registered below only reacts to
        // page selections.
        addBottomDots(0);
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position is the newly selected page index, which is passed on to pick the active
            // dot.
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Every dot is rebuilt from scratch: the old views are removed and resultSize new bullets are
     * added. For example, with 4 pages and currentPage 2, dot 2 gets the active color and dots 0,
     * 1 and 3 get the inactive color.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[resultSize];

        int colorsActive = R.color.blue;
        int colorsInactive = R.color.grayForSwitch;

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(activity);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            if (currentPage == i) {
                // getColor turns the color resource id into an actual color value, and
                // setTextColor needs that value rather than the id.
                dots[i].setTextColor(getResources().getColor(colorsActive));
            } else {
                dots[i].setTextColor(getResources().getColor(colorsInactive));
            }
            dotsLayout.addView(dots[i]);
        }
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public void onBackViaFragment() {
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        menu.findItem(R.id.add).setVisible(false);
    }

    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.usage_tutorial_inflator, container, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.tutorialImage);
            TextView descriptionView = (TextView) view.findViewById(R.id.descriptionView);

            // The position indexes imageContentList directly, which stays in range because
            // getCount returns that list's size.
            imageView.setImageResource(imageContentList.get(position).image);
            descriptionView.setText(getString(imageContentList.get(position).description));

            // The page view adds itself to the container and is returned as the page key.
            // isViewFromObject matches that key by identity, and destroyItem removes it.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return resultSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Pairs a drawable resource id with a string resource id for one tutorial page.
     */
    private class TutorialContent {
        int image;
        int description;

        TutorialContent(int image, int description) {
            this.image = image;
            this.description = description;
        }
    }
}
