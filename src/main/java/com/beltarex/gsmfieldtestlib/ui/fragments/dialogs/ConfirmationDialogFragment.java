/*
 * A yes/no dialog whose type, message and analytics label travel in the arguments bundle. Either
 * button schedules a dismiss, reports the type and choice to the hosting activity if it implements
 * Listener, and logs an analytics click. Back press or an outside touch skips these handlers, so
 * no result is delivered in that case.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestpro.R;

public class ConfirmationDialogFragment extends BaseDialogFragment {

    public enum ConfirmationType {
        RESET_STRENGTH_MARKERS,
        RESET_BTS_MARKERS,
    }

    public interface Listener {
        void onConfirmationResult(ConfirmationType type, boolean confirmed);
    }

    public static ConfirmationDialogFragment newInstance(ConfirmationType type, String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        // Each listed type sets its own analytics label, which both buttons later read as the
        // event action.
        switch (type) {
            case RESET_STRENGTH_MARKERS:
                args.putString("key_analytics_action_string", "DialogResetStrengthMarkers");
                break;
            case RESET_BTS_MARKERS:
                args.putString("key_analytics_action_string", "DialogResetBtsMarkers");
                break;
            default:
                // Nothing else preset for now
        }
        // The enum is stored with putSerializable and cast back when the buttons read it.
        args.putSerializable("key_type", type);
        args.putString("key_message", message);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_confirmation, container, false);

        setupMessage(view);
        setupOkButton(view);
        setupCancelButton(view);
        return view;
    }

    private void setupMessage(View view) {
        String message = getArguments().getString("key_message");
        ((TextView)view.findViewById(R.id.dialog_message)).setText(message);
    }

    private void setupOkButton(View view) {
        view.findViewById(R.id.dialog_ok).setOnClickListener(button -> {
            // The dismiss is only scheduled, so the activity and arguments below are read while
            // the dialog is still attached.
            dismissDelayed(button);

            Activity activity = getActivity();
            // A host that doesn't implement Listener gets no callback, but the analytics event is
            // still sent.
            if (activity != null && activity instanceof Listener) {
                ConfirmationType type =
                        (ConfirmationType)getArguments().get("key_type");
                ((Listener)activity).onConfirmationResult(type, true);
            }
            Analytics.sendEvent("Clicks",
                    getArguments().getString("key_analytics_action_string"), "OK");
        });
    }

    private void setupCancelButton(View view) {
        view.findViewById(R.id.dialog_cancel).setOnClickListener(button -> {
            dismissDelayed(button);

            Activity activity = getActivity();
            if (activity != null && activity instanceof Listener) {
                final ConfirmationType type =
                        (ConfirmationType)getArguments().get("key_type");
                ((Listener)activity).onConfirmationResult(type, false);
            }
            // The cancel button logs "No", the same label AppUpdateDialogFragment uses.
            Analytics.sendEvent("Clicks",
                    getArguments().getString("key_analytics_action_string"), "No");
        });
    }
}
