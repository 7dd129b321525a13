/*
 * Binds the four legend views of LegendFragment by id when constructed and sets them to null on
 * unbind. Each lookup throws if its view is missing or has the wrong type, and a second unbind
 * throws IllegalStateException.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beltarex.gsmfieldtestlib.ui.views.PointerView;
import com.beltarex.gsmfieldtestpro.R;

public class LegendFragment_ViewBinding implements Unbinder {
  private LegendFragment target;

  public LegendFragment_ViewBinding(LegendFragment target, View source) {
    this.target = target;

    target.maxValue = Utils.findRequiredViewAsType(source, R.id.max_value, "field 'maxValue'", TextView.class);
    target.minValue = Utils.findRequiredViewAsType(source, R.id.min_value, "field 'minValue'", TextView.class);
    target.legendBar = Utils.findRequiredViewAsType(source, R.id.legend_bar, "field 'legendBar'", ImageView.class);
    target.pointerView = Utils.findRequiredViewAsType(source, R.id.pointer, "field 'pointerView'", PointerView.class);
  }

  @Override
  public void unbind() {
    LegendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later call fails the check above.
    this.target = null;

    target.maxValue = null;
    target.minValue = null;
    target.legendBar = null;
    target.pointerView = null;
  }
}
