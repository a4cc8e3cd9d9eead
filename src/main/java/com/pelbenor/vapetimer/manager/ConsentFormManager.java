/*
 * Shows an alert dialog with a personalized and a non-personalized button. Either button saves
 * that ConsentStatus through the consent SDK's ConsentInformation and then passes it to the
 * listener.
 */
package com.pelbenor.vapetimer.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pelbenor.vapetimer.R;

/**
 * Asks whether ads may be personalized, stores the answer through ConsentInformation and hands it
 * to the listener.
 */
public class ConsentFormManager {

    /**
     * Used both as the dialog's context and for ConsentInformation.getInstance.
     */
    private Activity activity;

    public ConsentFormManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener is called only after a button is pressed; a dialog dismissed any other way
     * calls it never.
     */
    public void displayConsentForm(final MyConsumerListener<ConsentStatus> listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.consentFormQuestion)
                .setPositiveButton(R.string.consentPersonalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(ConsentStatus.PERSONALIZED, listener);
                    }
                })
                .setNegativeButton(R.string.consentNonPersonalized, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(ConsentStatus.NON_PERSONALIZED, listener);
                    }
                })
                .show();
    }

    /**
     * Stores the status first and notifies second, so the listener runs with the answer already
     * saved.
     */
    private void choose(ConsentStatus consentStatus, MyConsumerListener<ConsentStatus> listener) {
        ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
        listener.accept(consentStatus);
    }
}
