package com.pelbenor.vapetimer;

import android.widget.Button;

import com.pelbenor.vapetimer.fragments.MenuFragment;

import org.junit.Test;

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
}
