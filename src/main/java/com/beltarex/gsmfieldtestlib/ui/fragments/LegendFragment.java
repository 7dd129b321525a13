/*
 * Shows a color legend bar with min and max labels and a pointer placed at the current signal
 * strength as a fraction, where -1 means no reading. onResume applies the marker color scheme and
 * the legend visibility preference, then subscribes to service-state and phone updates, which
 * onPause removes. A phone update picks one phone, sets the min label by radio type and moves the
 * pointer. ButterKnife binds the views in onCreateView, and onDestroyView releases them.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.model.CellData;
import com.beltarex.gsmfieldtestlib.model.CellId;
import com.beltarex.gsmfieldtestlib.model.CellSignal;
import com.beltarex.gsmfieldtestlib.telephony.CellStateListener;
import com.beltarex.gsmfieldtestlib.telephony.SignalStateDispatcher;
import com.beltarex.gsmfieldtestlib.util.CellInfoUtils;
import com.beltarex.gsmfieldtestlib.util.FontLoader;
import com.beltarex.gsmfieldtestlib.service.CCMService;
import com.beltarex.gsmfieldtestlib.ui.views.PointerView;
import com.beltarex.gsmfieldtestpro.R;

/**
 * Legend View
 */
public class LegendFragment extends Fragment implements CCMApplication.StateListener, SignalStateDispatcher.PhonesListener {
  
  /* Views */
  @BindView(R.id.max_value)
  TextView maxValue;
  @BindView(R.id.min_value)
  TextView minValue;
  @BindView(R.id.legend_bar)
  ImageView legendBar;
  @BindView(R.id.pointer)
  PointerView pointerView;

  /**
   * Held from onCreateView until onDestroyView; after unbind, all four view fields are null.
   */
  private Unbinder unbinder;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_legend, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Load font for all labels
    Typeface typeface = FontLoader.getTypeface();
    minValue.setTypeface(typeface);
    maxValue.setTypeface(typeface);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The legend image and visibility are applied again on every resume, so preference changes
    // made elsewhere show when the user returns.
    View view = getView();
    if (view != null) {
      AppPreferences.ColorScheme scheme = CCMApplication.getPreferences().getMarkersColorScheme();
      boolean blueToGreen = scheme == AppPreferences.ColorScheme.FROM_BLUE_TO_GREEN;
      int bg = blueToGreen ? R.drawable.bg_legend_alternative : R.drawable.bg_legend_common;
      view.setVisibility(CCMApplication.getPreferences().isMapLegendVisible() ?
        View.VISIBLE : View.GONE);
      legendBar.setImageResource(bg);
    }
    
    // Each registration here has a matching removal in onPause(), done in reverse order there.
    CCMApplication.getInstance().addStateListener(this);
    
    CCMApplication.getSignalDispatcher().addListener(this);
  }
  
  @Override
  public void onPause() {
    CCMApplication.getSignalDispatcher().removeListener(this);
    CCMApplication.getInstance().removeStateListener(this);
    
    super.onPause();
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }
  
  @Override
  public void onServiceStateChanged(CCMService.ServiceState state) {
    CCMService.ServiceState serviceState = CCMApplication.getInstance().getServiceState();
    // The state argument is not used; the current state is read from the application instead.
    // Anything but ServiceOn resets the pointer to -1, the same no-signal value updatePointer
    // uses.
    if (serviceState != CCMService.ServiceState.ServiceOn) {
      pointerView.setPosition(-1);
    }
  }
  
  @Override
  public void onPhonesChanged(CellStateListener slot0Phone, CellStateListener slot1Phone, CellStateListener defaultPhone) {
    // pickPhone chooses among the three phones; a null result sets the pointer to -1 and keeps the
    // last min label.
    CellStateListener phone = SignalStateDispatcher.pickPhone(slot0Phone, slot1Phone, defaultPhone);
    if (phone != null) {
      updateMinValue(phone.getCurrentCell());
      updatePointer(phone.getCurrentCell());
    } else {
      updatePointer(null);
    }
  }

  /**
   * Leaves the label unchanged when the cell or its identity is null.
   */
  private void updateMinValue(CellSignal cell) {
    if (cell != null) {
      CellId identity = cell.getCell();
      if (identity != null) {
        // Radio type 4 has its own minimum label
        if (identity.radioType != 4) {
          minValue.setText(R.string.legend_min_value_common);
        } else {
          minValue.setText(R.string.legend_min_value_lte);
        }
      }
    }
  }

  private void updatePointer(CellSignal cell) {
    // The value stays -1 for a null cell, a null identity or signal, or any radio type outside 1
    // to 4.
    float value = -1;
    if (cell != null) {
      CellId identity = cell.getCell();
      CellData signal = cell.getSignal();
      if (identity != null && signal != null) {
        // Types 1 and 2 read asu as ASU, type 3 reads asu as dBm, and type 4 reads rsrp
        // instead.
        switch (identity.radioType) {
          case 1:
          case 2:
            value = CellInfoUtils.asuToFraction(signal.asu);
            break;
          case 3:
            value = CellInfoUtils.dbmToFraction(signal.asu);
            break;
          case 4:
            value = CellInfoUtils.lteRsrpToFraction(signal.rsrp);
            break;
        }
      }
    }

    // The pointer receives either a fraction from one of the converters or the -1 no-signal value.
    pointerView.setPosition(value);
  }
}
