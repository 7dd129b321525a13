package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.StoreConfig;
import com.beltarex.gsmfieldtestlib.util.AdUnits;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestpro.R;

/**
 * Asks the user to rate the app. Rate opens the store and No turns the suggestion off for good;
 * Later and cancel store the current time, so the dialog waits another interval.
 */
public class RateAppDialogFragment extends BaseDialogFragment {

    /** Launches needed before the first suggestion. */
    private static final int MIN_LAUNCH_COUNT = 5;
    /** Time since the last suggestion before the next one, 3 days. */
    private static final long MIN_INTERVAL_MS = 3L * 24 * 60 * 60 * 1000;

    /**
     * True when the suggestion is allowed, the app was launched often enough, the interval since
     * the stored suggestion time (0 = never suggested) has passed and the store has a link.
     */
    public static boolean shouldShow() {
        AppPreferences preferences = CCMApplication.getPreferences();
        return preferences.isRatingSuggestionAllowed()
                && preferences.getLaunchCounter() >= MIN_LAUNCH_COUNT
                && System.currentTimeMillis() - preferences.getRatingSuggestionTime() >= MIN_INTERVAL_MS
                && buildStoreUrl() != null;
    }

    public static RateAppDialogFragment newInstance() {
        RateAppDialogFragment fragment = new RateAppDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(true);
        return fragment;
    }

    private static String buildStoreUrl() {
        return AdUnits.buildStoreUrl(StoreConfig.store,
                CCMApplication.getInstance().getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_rate_app, container, false);

        setupOkButton(view);
        setupLaterButton(view);
        setupNoButton(view);
        return view;
    }

    private void setupOkButton(View view) {
        view.findViewById(R.id.dialog_ok).setOnClickListener(button -> {
            CCMApplication.getPreferences().setRatingSuggestionAllowed(false);

            try {
                getActivity().startActivity(AppUpdateDialogFragment.createViewIntent(buildStoreUrl()));
            } catch (ActivityNotFoundException e) {
                // No store app is installed to open the URL.
                Crashlytics.logException(e);
            }

            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "RateAppDialogResult", "OK");
        });
    }

    private void setupLaterButton(View view) {
        view.findViewById(R.id.dialog_later).setOnClickListener(button -> {
            CCMApplication.getPreferences().setRatingSuggestionTime(System.currentTimeMillis());

            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "RateAppDialogResult", "Later");
        });
    }

    private void setupNoButton(View view) {
        view.findViewById(R.id.dialog_no).setOnClickListener(button -> {
            CCMApplication.getPreferences().setRatingSuggestionAllowed(false);

            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "RateAppDialogResult", "No");
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancelled dialog counts as Later
        CCMApplication.getPreferences().setRatingSuggestionTime(System.currentTimeMillis());
    }
}
