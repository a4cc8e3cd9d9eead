/*
 * Shows whether the user has agreed to personalized ads and lets them change that choice. On open,
 * the text reflects the status stored by the consent SDK. Tapping the row shows a loading toast
 * and asks ConsentFormManager to show its form, whose callback passes the chosen status back to
 * update the text. The manager is built before the components are wired, because the click
 * listener uses it.
 */
package com.pelbenor.vapetimer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbenor.vapetimer.R;
import com.pelbenor.vapetimer.manager.ConsentFormManager;
import com.pelbenor.vapetimer.manager.MyConsumerListener;
import com.pelbenor.vapetimer.utils.FragmentsEnum;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class SettingsFragment extends BaseFragment {

    TextView consentDetailText;
    RelativeLayout personalInformationConsentContainer;

    ConsentFormManager consentFormManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setDisplayShowHomeEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        consentFormManager = new ConsentFormManager(activity);
        registerComponents();
    }

    private void registerComponents() {
        personalInformationConsentContainer = (RelativeLayout) activity.findViewById(R.id.personalInformationConsentContainer);
        consentDetailText = (TextView) activity.findViewById(R.id.personalizedAdsConsentSelectionText);

        personalInformationConsentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, R.string.wait_while_loading, Toast.LENGTH_LONG).show();

                consentFormManager.displayConsentForm(new MyConsumerListener<ConsentStatus>() {
                    @Override
                    public void accept(ConsentStatus consentStatus) {
                        updateUIStatus(consentStatus);
                    }
                });
            }
        });

        // Passing null makes updateUIStatus read the stored status, so the text is correct before
        // any form is shown.
        updateUIStatus(null);
    }

    private void updateUIStatus(ConsentStatus status) {
        // A null status falls back to the status ConsentInformation has stored for this activity's
        // context.
        if(status == null){
            status = ConsentInformation.getInstance(activity).getConsentStatus();
        }

        // Only PERSONALIZED shows the yes text; NON_PERSONALIZED and UNKNOWN both show the no
        // text.
        if (status == ConsentStatus.PERSONALIZED) {
            consentDetailText.setText(R.string.showPersonizedAdsYes);
        }
        else{
            consentDetailText.setText(R.string.showPersonizedAdsNo);
        }
    }

    @Override
    public void processActionbarMenuCreateOperation(Menu menu) {
        menu.findItem(R.id.add).setVisible(false);
    }

    @Override
    public void onBackViaFragment() {
        activity.initializeNewFragment(FragmentsEnum.MENU_FRAGMENT);
    }
}
