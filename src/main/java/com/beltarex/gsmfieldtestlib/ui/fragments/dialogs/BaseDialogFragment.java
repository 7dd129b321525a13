package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import android.support.v7.app.l;
import android.view.View;

public class BaseDialogFragment extends l {

    @SuppressWarnings("all")
    void dismissDelayed(View view) {
        // Dismiss after a short delay.
        view.postDelayed(this::b, 200);
    }
}
