/*
 * Hosts every screen as a fragment swapped into the container view. currentFragment holds the
 * screen on show and receives the action bar's add, home and other item clicks and the back key.
 * At launch it loads the Nunito Light typeface, starts the notification machinery through Util,
 * and opens the timer detail when the intent has "openDetail" or the menu otherwise. Screens move
 * on by calling initializeNewFragment, which also rebuilds the options menu.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelbenor.vapetimer.fragments.BaseFragment;
import com.pelbenor.vapetimer.fragments.MenuFragment;
import com.pelbenor.vapetimer.utils.Constants;
import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.pelbenor.vapetimer.utils.Util;

/**
 * The launcher and the one host of every screen: each FragmentsEnum screen is shown in the
 * content container, and the action bar's items and the back key are handed to it.
 */
public class MainActivity extends Activity {

    public Typeface nunitoTypeFace;

    private BaseFragment currentFragment;
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        nunitoTypeFace = CustomFontsLoader.getTypeface(getApplicationContext(), CustomFontsLoader.CustomTypeFaces.NUNITO_LIGHT);

        Util.startNotificationServiceIfNotRunningAndAlarmManager(getApplicationContext());

        // A notification opens the timer it tells of.
        if (getIntent().getBooleanExtra("openDetail", false)) {
            initializeNewFragment(FragmentsEnum.EDIT_ONLY_TIMER_FRAGMENT);
        } else {
            initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
        }
    }

    public void initializeNewFragment(FragmentsEnum fragmentsEnum) {
        try {
            // Each screen class needs a public no-argument constructor for newInstance; any
            // failure here is rethrown unchecked and stops the app.
            currentFragment = (BaseFragment) fragmentsEnum.getClassType().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // A screen with no title keeps the previous title in the bar.
        if (fragmentsEnum.getTitle() != null) {
            getActionBar().setTitle(fragmentsEnum.getTitle());
        }
        getFragmentManager().beginTransaction().replace(R.id.container, currentFragment).commit();
        // Rebuilds the options menu so onCreateOptionsMenu asks the new screen which items to
        // show.
        invalidateOptionsMenu();
    }

    public void hideActionBarTrick() {
        getActionBar().hide();
    }

    public void showActionBarTrick() {
        getActionBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        currentFragment.processActionbarMenuCreateOperation(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            currentFragment.addClicked();
        } else if (item.getItemId() == android.R.id.home) {
            currentFragment.onBackViaFragment();
        } else {
            currentFragment.actionBarItemClicked(item.getItemId());
        }
        return true;
    }

    /**
     * On the menu a second press within EXITAPPDOUBLEPRESSPERIODINMS closes the app.
     */
    @Override
    public void onBackPressed() {
        // Read before onBackViaFragment, which may replace currentFragment, so the test concerns
        // the screen the press came from.
        boolean onMenu = currentFragment instanceof MenuFragment;
        currentFragment.onBackViaFragment();
        if (onMenu) {
            long now = System.currentTimeMillis();
            // The first press only stores its time and shows a toast; a second press less than the
            // period later finishes the activity, and a slower one restarts the wait.
            if (now - lastBackPressTime < Constants.EXITAPPDOUBLEPRESSPERIODINMS) {
                finish();
            } else {
                lastBackPressTime = now;
                Toast.makeText(this, R.string.pressBackAgainToExit, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
