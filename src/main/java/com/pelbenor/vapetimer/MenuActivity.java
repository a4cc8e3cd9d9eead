package com.pelbenor.vapetimer;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * The host type BaseMenuFragment is written against; MainActivity hosts the menu.
 */
public class MenuActivity extends Activity {
    public Typeface nunitoTypeFace;
}
