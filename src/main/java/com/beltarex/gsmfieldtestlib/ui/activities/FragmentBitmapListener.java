/*
 * Adapts CCMMainActivity.BitmapListener by handing each ready bitmap to the TaskProgressFragment
 * given at creation, which starts a bitmap task with it.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.graphics.Bitmap;

import com.beltarex.gsmfieldtestlib.ui.fragments.TaskProgressFragment;

final class FragmentBitmapListener implements CCMMainActivity.BitmapListener {

	static CCMMainActivity.BitmapListener create(TaskProgressFragment fragment) {
		return new FragmentBitmapListener(fragment);
	}

	private final TaskProgressFragment fragment;

	private FragmentBitmapListener(TaskProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		fragment.startBitmapTask(bitmap);
	}

}
