/*
 * Connects BottomBarFragment's @BindView fields to the views in its inflated layout and later
 * clears them. The constructor resolves each id under the given root, and ButterKnife's Utils
 * throws if a required view is missing or has the wrong type. The instance is the Unbinder that
 * the fragment keeps from ButterKnife.bind, and unbind() nulls every bound field.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.gsmfieldtestpro.R;

public class BottomBarFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind(); null marks the bindings as cleared.
   */
  private BottomBarFragment target;

  public BottomBarFragment_ViewBinding(BottomBarFragment target, View source) {
    this.target = target;

    target.mMessage = Utils.findRequiredViewAsType(source, R.id.bottom_bar_message, "field 'mMessage'", TextView.class);
    target.mNetworkType = Utils.findRequiredViewAsType(source, R.id.bottom_bar_network_type, "field 'mNetworkType'", TextView.class);
    target.mCid = Utils.findRequiredViewAsType(source, R.id.bottom_bar_cid, "field 'mCid'", TextView.class);
    // The containers are bound as plain View because the fragment only changes their visibility.
    target.mAreaCodeContainer = Utils.findRequiredView(source, R.id.bottom_bar_ac_container, "field 'mAreaCodeContainer'");
    target.mAreaCodeLabel = Utils.findRequiredViewAsType(source, R.id.bottom_bar_ac_label, "field 'mAreaCodeLabel'", TextView.class);
    target.mAreaCode = Utils.findRequiredViewAsType(source, R.id.bottom_bar_ac, "field 'mAreaCode'", TextView.class);
    target.mRssiContainer = Utils.findRequiredView(source, R.id.bottom_bar_rssi_container, "field 'mRssiContainer'");
    target.mRssi = Utils.findRequiredViewAsType(source, R.id.bottom_bar_rssi, "field 'mRssi'", TextView.class);
    target.mRsrpContainer = Utils.findRequiredView(source, R.id.bottom_bar_rsrp_container, "field 'mRsrpContainer'");
    target.mRsrp = Utils.findRequiredViewAsType(source, R.id.bottom_bar_rsrp, "field 'mRsrp'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.bottom_bar_text, "field 'mText'", TextView.class);
    target.mCellDataContainer = Utils.findRequiredView(source, R.id.bottom_bar_cell_data_container, "field 'mCellDataContainer'");
  }

  @Override
  public void unbind() {
    BottomBarFragment target = this.target;
    // A second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views of the destroyed hierarchy.
    target.mMessage = null;
    target.mNetworkType = null;
    target.mCid = null;
    target.mAreaCodeContainer = null;
    target.mAreaCodeLabel = null;
    target.mAreaCode = null;
    target.mRssiContainer = null;
    target.mRssi = null;
    target.mRsrpContainer = null;
    target.mRsrp = null;
    target.mText = null;
    target.mCellDataContainer = null;
  }
}
