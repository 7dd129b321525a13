/*
 * Shows one message and an OK button that closes the dialog after BaseDialogFragment's short
 * delay. newInstance stores the message in the arguments bundle, so it survives fragment
 * recreation, and onCreateView reads it back.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmfieldtestpro.R;

public class AlertDialogFragment extends BaseDialogFragment {

    public static AlertDialogFragment newInstance(String message) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();
        // The message is kept in the arguments bundle under key_message, which setupMessage reads
        // back through getArguments().
        args.putString("key_message", message);
        fragment.setArguments(args);
        // No title bar, and back press or an outside touch can cancel the dialog.
        fragment.setStyle(STYLE_NO_TITLE, 0);
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.dialog_alert, container, false);

        setupMessage(view);
        setupOkButton(view);
        return view;
    }

    private void setupMessage(View view) {
        String message = getArguments().getString("key_message");
        ((TextView)view.findViewById(R.id.dialog_message)).setText(message);
    }

    private void setupOkButton(View view) {
        // The method reference receives the clicked view, whose queue carries the delayed dismiss.
        view.findViewById(R.id.dialog_ok).setOnClickListener(this::dismissDelayed);
    }
}
