/*
 * Binds DBManagerFragment's fields to the views in its layout and wires the long click on the
 * strength count value to onStrengthMarkersCountLongClick(). The constructor looks each id up
 * under the root, and Utils throws if any view is missing or has the wrong type. It keeps the
 * long-clicked view so that unbind(), after clearing the fields, can remove the listener. That
 * listener holds the fragment, so leaving it attached would keep the fragment reachable from the
 * old view.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.gsmfieldtestpro.R;

public class DBManagerFragment_ViewBinding implements Unbinder {
  private DBManagerFragment target;

  /**
   * Held only so that unbind() can detach the long-click listener.
   */
  private View strengthMarkersValueView;

  public DBManagerFragment_ViewBinding(final DBManagerFragment target, View source) {
    this.target = target;

    target.strengthMarkersCountLabel = Utils.findRequiredViewAsType(source, R.id.db_manager_strength_markers_count_label, "field 'strengthMarkersCountLabel'", TextView.class);
    View view;
    // This view serves both as a typed field and as the long-click source, so it is found once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.db_manager_strength_markers_count_value, "field 'strengthMarkersCountValue' and method 'onStrengthMarkersCountLongClick'");
    target.strengthMarkersCountValue = Utils.castView(view, R.id.db_manager_strength_markers_count_value, "field 'strengthMarkersCountValue'", TextView.class);
    strengthMarkersValueView = view;
    // The fragment method's return value is passed back, and it decides whether the long press is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onStrengthMarkersCountLongClick();
      }
    });
    target.resetStrengthMarkersButton = Utils.findRequiredViewAsType(source, R.id.db_manager_reset_strength_markers_button, "field 'resetStrengthMarkersButton'", Button.class);
    target.importStrengthMarkersButton = Utils.findRequiredViewAsType(source, R.id.db_manager_import_strength_markers_button, "field 'importStrengthMarkersButton'", Button.class);
    target.exportStrengthMarkersButton = Utils.findRequiredViewAsType(source, R.id.db_manager_export_strength_markers_button, "field 'exportStrengthMarkersButton'", Button.class);
    target.btsMarkersCountLabel = Utils.findRequiredViewAsType(source, R.id.db_manager_bts_markers_count_label, "field 'btsMarkersCountLabel'", TextView.class);
    target.btsMarkersCountValue = Utils.findRequiredViewAsType(source, R.id.db_manager_bts_markers_count_value, "field 'btsMarkersCountValue'", TextView.class);
    target.resetBtsMarkersButton = Utils.findRequiredViewAsType(source, R.id.db_manager_reset_bts_markers_button, "field 'resetBtsMarkersButton'", Button.class);
    target.importBtsMarkersButton = Utils.findRequiredViewAsType(source, R.id.db_manager_import_bts_markers_button, "field 'importBtsMarkersButton'", Button.class);
  }

  @Override
  public void unbind() {
    DBManagerFragment target = this.target;
    // A second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.strengthMarkersCountLabel = null;
    target.strengthMarkersCountValue = null;
    target.resetStrengthMarkersButton = null;
    target.importStrengthMarkersButton = null;
    target.exportStrengthMarkersButton = null;
    target.btsMarkersCountLabel = null;
    target.btsMarkersCountValue = null;
    target.resetBtsMarkersButton = null;
    target.importBtsMarkersButton = null;

    // Removing the listener drops the anonymous class's reference to the fragment.
    strengthMarkersValueView.setOnLongClickListener(null);
    strengthMarkersValueView = null;
  }
}
