package com.beltarex.gsmfieldtestlib.ui.fragments;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;

/**
 * Forwards the snapshot bitmap to the listener given to create. It keeps a strong reference to
 * that listener.
 */
final class SnapshotCallback implements GoogleMap.SnapshotReadyCallback {

  private final CCMMainActivity.BitmapListener activity;

  private SnapshotCallback(CCMMainActivity.BitmapListener activity) {
    this.activity = activity;
  }

  static GoogleMap.SnapshotReadyCallback create(CCMMainActivity.BitmapListener activity) {
    return new SnapshotCallback(activity);
  }

  @Override
  public void onSnapshotReady(Bitmap bitmap) {
    activity.onBitmapReady(bitmap);
  }
}
