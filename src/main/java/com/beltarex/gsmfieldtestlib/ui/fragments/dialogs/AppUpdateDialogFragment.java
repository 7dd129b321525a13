/*
 * Offers an app update. OK copies the latest app version into the suggested-version preference and
 * opens the store listing. No and cancelling make the same preference write without opening
 * anything. Both buttons log their choice as an analytics click and dismiss after a delay.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.AdUnits;
import com.beltarex.gsmfieldtestlib.StoreConfig;
import com.beltarex.gsmfieldtestpro.R;

public class AppUpdateDialogFragment extends BaseDialogFragment {

    public static AppUpdateDialogFragment newInstance() {
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(true);
        return fragment;
    }

    /**
     * Builds an ACTION_VIEW intent for the URL, with FLAG_ACTIVITY_NEW_TASK set.
     */
    static Intent createViewIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_app_update, container, false);

        setupOkButton(view);
        setupNoButton(view);
        return view;
    }

    private void setupOkButton(View view) {
        view.findViewById(R.id.dialog_ok).setOnClickListener(button -> {
            // The preference is written before the store opens, so it is saved even if
            // startActivity fails.
            CCMApplication.getPreferences().setSuggestedAppVersion(
                    CCMApplication.getPreferences().getLatestAppVersion());

            openStore();

            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "AppUpdateDialogResult", "OK");
        });
    }

    private void setupNoButton(View view) {
        view.findViewById(R.id.dialog_no).setOnClickListener(button -> {
            CCMApplication.getPreferences().setSuggestedAppVersion(
                    CCMApplication.getPreferences().getLatestAppVersion());

            dismissDelayed(button);
            Analytics.sendEvent("Clicks", "AppUpdateDialogResult", "No");
        });
    }

    void openStore() {
        // The URL is built from the configured store and this app's package name.
        String url = AdUnits.buildStoreUrl(StoreConfig.store,
                CCMApplication.getInstance().getPackageName());
        Intent intent = createViewIntent(url);

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app is installed to open the URL.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Skip this version when the dialog is cancelled
        CCMApplication.getPreferences().setSuggestedAppVersion(
                CCMApplication.getPreferences().getLatestAppVersion());
    }
}
