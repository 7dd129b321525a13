/*
 * Base class for the app's dialogs: dismissDelayed closes the dialog 200 ms after a click, through
 * the clicked view's message queue.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;

public class BaseDialogFragment extends AppCompatDialogFragment {

    @SuppressWarnings("all")
    void dismissDelayed(View view) {
        // Dismiss after a short delay.
        view.postDelayed(this::dismiss, 200);
    }
}
