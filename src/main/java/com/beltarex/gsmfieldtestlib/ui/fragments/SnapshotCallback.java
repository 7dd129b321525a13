/*
 * Adapts a bitmap listener to the map's snapshot callback; each snapshot bitmap is handed straight
 * to that listener. The private constructor leaves create as the way to build one.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;

final class SnapshotCallback implements GoogleMap.SnapshotReadyCallback {

  private final CCMMainActivity.BitmapListener listener;

  private SnapshotCallback(CCMMainActivity.BitmapListener listener) {
    this.listener = listener;
  }

  static GoogleMap.SnapshotReadyCallback create(CCMMainActivity.BitmapListener listener) {
    return new SnapshotCallback(listener);
  }

  @Override
  public void onSnapshotReady(Bitmap bitmap) {
    listener.onBitmapReady(bitmap);
  }
}
