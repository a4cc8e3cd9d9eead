/*
 * Shows a rate-this-app popup with one text and three buttons, all set in the Nunito Light font.
 * "Yes" opens the app's store listing and "No" only closes the popup; both then turn the popup off
 * for good through Util. "Later" only closes it, so it can be shown again.
 */
package com.pelbenor.vapetimer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelbenor.vapetimer.utils.CustomFontsLoader;
import com.pelbenor.vapetimer.utils.Util;

public class RateAppActivity extends Activity {

    TextView popupText;
    Button yesButton;
    Button noButton;
    Button laterButton;
    Typeface nunitoTypeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rateapp_popup);
        // The typeface must be loaded before registerComponents, because that method applies it to
        // every view.
        nunitoTypeFace = CustomFontsLoader.getTypeface(getApplicationContext(), CustomFontsLoader.CustomTypeFaces.NUNITO_LIGHT);
        registerComponents();
    }

    private void registerComponents() {
        popupText = (TextView) findViewById(R.id.popupText);
        yesButton = (Button) findViewById(R.id.yesButton);
        noButton = (Button) findViewById(R.id.noButton);
        laterButton = (Button) findViewById(R.id.laterButton);
        yesButton.setTypeface(nunitoTypeFace);
        noButton.setTypeface(nunitoTypeFace);
        laterButton.setTypeface(nunitoTypeFace);
        popupText.setTypeface(nunitoTypeFace);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: scheme is handled by a store app. If none is installed,
                    // ActivityNotFoundException is thrown and the web listing URL is opened
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelbenor.vapetimer")));
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pelbenor.vapetimer")));
                }
                // finish() does not end this method at once, so the popup is still disabled after
                // the activity is asked to close.
                setActivityOk();
                Util.disableRatePopupCompletely(getApplicationContext());
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this one does not disable the popup.
                setActivityOk();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityOk();
                Util.disableRatePopupCompletely(getApplicationContext());
            }
        });
    }

    /**
     * Only finishes the activity; no result is set for a caller.
     */
    private void setActivityOk() {
        finish();
    }
}
