/*
 * Walks the app's screens with the helpers of AppTestBase. Each menu button opens its titled
 * screen with the action bar shown, and both up and back return to the menu with the bar hidden.
 * The encyclopedia opens each method page from recycled rows, the tutorial dots follow the pager,
 * and the ad consent choice is stored and shown again. The recipe list shows its add item. A
 * screen is identified by the fragment in the container and by the action bar title.
 */
package com.pelbenor.vapetimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pelbenor.vapetimer.fragments.MenuFragment;
import com.pelbenor.vapetimer.fragments.RecipeListFragment;
import com.pelbenor.vapetimer.fragments.SettingsFragment;
import com.pelbenor.vapetimer.fragments.SteepArtDetailFragment;
import com.pelbenor.vapetimer.fragments.SteepingArtFragment;
import com.pelbenor.vapetimer.fragments.TimerListFragment;
import com.pelbenor.vapetimer.fragments.TimerTemplateListFragment;
import com.pelbenor.vapetimer.fragments.UsageTutorialFragment;
import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.FragmentsEnum;

import org.junit.Test;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * String.valueOf turns a null title into the text "null" rather than throwing, so a missing
     * title fails as a mismatch.
     */
    private String title() {
        return String.valueOf(main.getActionBar().getTitle());
    }

    /**
     * The last check catches a back press that closes the app instead of returning to the menu.
     */
    private void assertOnMenu() {
        assertTrue(screen() instanceof MenuFragment);
        assertFalse("action bar shown on the menu", main.getActionBar().isShowing());
        assertFalse("the app closed on going back to the menu", main.isFinishing());
    }

    @Test
    public void menuButtonsOpenTitledScreensAndUpOrBackReturn() {
        startApp();
        assertOnMenu();
        // The three arrays are matched by index, pairing each button with its title resource and
        // its fragment class.
        int[] buttons = {R.id.recipesButton, R.id.alarmsButton, R.id.timerTemplatesButton, R.id.ansiklopedia, R.id.settingsButton};
        int[] titles = {R.string.tutorial_button_text, R.string.timer_list_title, R.string.timer_template_list_title,
                R.string.encyclopedia_button_text, R.string.settings};
        Class<?>[] screens = {UsageTutorialFragment.class, TimerListFragment.class, TimerTemplateListFragment.class,
                SteepingArtFragment.class, SettingsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each screen is opened twice: left first with the action bar's home item, then with
            // the back key.
            for (boolean up : new boolean[]{true, false}) {
                click(buttons[i]);
                assertSame(screens[i], screen().getClass());
                assertEquals(main.getString(titles[i]), title());
                assertTrue("action bar hidden on " + title(), main.getActionBar().isShowing());
                if (up) {
                    shadowOf(main).clickMenuItem(android.R.id.home);
                } else {
                    main.onBackPressed();
                }
                settle();
                assertOnMenu();
            }
        }
        // Back on the menu exits only on the second press: the first shows a toast and leaves the
        // activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.pressBackAgainToExit), ShadowToast.getTextOfLatestToast());
        assertFalse("one back on the menu closed the app", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void encyclopediaOpensEachMethodPageAndBackReturnsToList() {
        startApp();
        click(R.id.ansiklopedia);
        // These are string resource names. Each one gives a row label, and with the _description
        // suffix it gives the page text, both looked up through getIdentifier.
        String[] names = {"steep_art_breathing", "steep_art_steeping", "steep_art_water_bath", "steep_art_ultrasonic", "steep_art_other"};
        int[] icons = {R.drawable.breathing_icon, R.drawable.steeping_icon, R.drawable.waterbath_icon,
                R.drawable.ultrasonic_icon, R.drawable.other_icon};
        Typeface light = CustomFontsLoader.getTypeface(main, CustomFontsLoader.CustomTypeFaces.NUNITO_LIGHT);
        for (int i = 0; i < names.length; i++) {
            ListView list = (ListView) main.findViewById(R.id.artsListView);
            assertEquals(5, list.getAdapter().getCount());
            // Each row is a recycled row of another method, as when the list scrolls.
            View row = list.getAdapter().getView(i, list.getAdapter().getView(4 - i, null, list), list);
            String name = main.getString(main.getResources().getIdentifier(names[i], "string", main.getPackageName()));
            assertEquals(name, ((TextView) row.findViewById(R.id.artStepView)).getText().toString());
            // Compares the drawable's source resource, since the drawables themselves have no
            // useful equality.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.artStepImageView)).getDrawable()).getCreatedFromResId());
            row.performClick();
            settle();

            assertTrue(screen() instanceof SteepArtDetailFragment);
            TextView description = (TextView) main.findViewById(R.id.description);
            int text = main.getResources().getIdentifier(names[i] + "_description", "string", main.getPackageName());
            assertEquals(main.getString(text), description.getText().toString());
            // assertSame needs the loader to hand out the same Typeface object to this test as it
            // gave the page.
            assertSame(light, description.getTypeface());
            assertEquals(name, title());
            // Even rows leave by the home item and odd rows by back, so both ways are covered
            // across the five pages.
            if (i % 2 == 0) {
                shadowOf(main).clickMenuItem(android.R.id.home);
            } else {
                main.onBackPressed();
            }
            settle();
            assertTrue(screen() instanceof SteepingArtFragment);
            assertEquals(main.getString(R.string.encyclopedia_button_text), title());
        }
    }

    @Test
    public void tutorialDotsFollowThePage() {
        startApp();
        click(R.id.recipesButton);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.layoutDots);
        int pages = pager.getAdapter().getCount();
        // With a single page, the loop would never check that the dot color moves.
        assertTrue(pages > 1);
        int blue = main.getResources().getColor(R.color.blue);
        int gray = main.getResources().getColor(R.color.grayForSwitch);
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page);
            settle();
            assertEquals(pages, dots.getChildCount());
            // Only the dot of the current page is blue; all others are gray.
            for (int i = 0; i < pages; i++) {
                assertEquals("dot " + i + " on page " + page, i == page ? blue : gray,
                        ((TextView) dots.getChildAt(i)).getCurrentTextColor());
            }
        }
    }

    private String consentLine() {
        return ((TextView) main.findViewById(R.id.personalizedAdsConsentSelectionText)).getText().toString();
    }

    /**
     * The tap first shows the loading toast, then the consent dialog. The button given, positive
     * or negative, makes the choice.
     */
    private void chooseConsent(int button) {
        click(R.id.personalInformationConsentContainer);
        assertEquals(main.getString(R.string.wait_while_loading), ShadowToast.getTextOfLatestToast());
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no consent form", form);
        assertTrue(form.isShowing());
        form.getButton(button).performClick();
        settle();
    }

    @Test
    public void settingsConsentChoiceIsStoredAndShown() {
        startApp();
        click(R.id.settingsButton);
        String yes = main.getString(R.string.showPersonizedAdsYes);
        String no = main.getString(R.string.showPersonizedAdsNo);
        // Before any choice is made, the line shows the "no" text.
        assertEquals(no, consentLine());

        chooseConsent(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertEquals(yes, consentLine());
        // Leaving and reopening settings checks that the choice is read back from storage, not
        // only written into the line.
        main.onBackPressed();
        settle();
        click(R.id.settingsButton);
        assertEquals(yes, consentLine());

        chooseConsent(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
        assertEquals(no, consentLine());
        main.onBackPressed();
        settle();
        click(R.id.settingsButton);
        assertEquals(no, consentLine());
    }

    @Test
    public void recipeListShowsAddItemAndBackReturnsToMenu() throws Exception {
        startApp();
        // No menu button leads to the recipe list, so it is opened directly, as the app does.
        main.initializeNewFragment(FragmentsEnum.RECIPE_LIST);
        settle();
        assertTrue(screen() instanceof RecipeListFragment);
        assertNotNull(screen().getView());
        assertTrue(main.getActionBar().isShowing());
        assertEquals(main.getString(R.string.app_name), title());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.add).isVisible());
        main.onBackPressed();
        settle();
        assertOnMenu();
        // The add item must be hidden again once the menu is back.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.add).isVisible());
    }
}
