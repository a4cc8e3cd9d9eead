/*
 * Checks that a cold launch shows MenuFragment with the action bar hidden, and that a
 * configuration change keeps the current fragment and its action bar state, on the menu and on the
 * encyclopedia screen.
 */
package com.pelbenor.vapetimer;

import android.widget.Button;

import com.pelbenor.vapetimer.fragments.MenuFragment;
import com.pelbenor.vapetimer.fragments.SteepingArtFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherStartsMainActivityOnTheMenu() {
        startApp();
        assertTrue(screen() instanceof MenuFragment);
        assertFalse(main.getActionBar().isShowing());
        assertEquals("Timers", ((Button) main.findViewById(R.id.alarmsButton)).getText().toString());
    }

    /** Turns the device: the activity gets the new configuration as Android hands it over. */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        // The controller may hand back a new activity instance after the change, so main is
        // reassigned; later lookups would otherwise go to the old activity.
        main = controller.configurationChange().get();
        settle();
    }

    @Test
    public void rotatingKeepsTheScreenAndItsTitle() {
        startApp();
        // A qualifier starting with "+" is added to the current ones, so only the orientation
        // changes.
        rotate("+land");
        assertTrue(screen() instanceof MenuFragment);
        assertFalse(main.getActionBar().isShowing());
        // Opens the encyclopedia before the second turn, so the check covers a screen that shows
        // the action bar with a title of its own.
        click(R.id.ansiklopedia);
        rotate("+port");
        assertTrue(screen() instanceof SteepingArtFragment);
        assertTrue(main.getActionBar().isShowing());
        assertEquals(main.getString(R.string.encyclopedia_button_text), main.getActionBar().getTitle().toString());
    }
}
