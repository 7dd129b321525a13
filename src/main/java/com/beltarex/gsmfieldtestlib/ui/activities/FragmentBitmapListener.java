package com.beltarex.gsmfieldtestlib.ui.activities;

import android.graphics.Bitmap;

import com.beltarex.gsmfieldtestlib.ui.fragments.WorkerFragment;

/**
 * Passes each ready bitmap to the worker fragment, which starts its bitmap task with it.
 */
final class FragmentBitmapListener implements CCMMainActivity.BitmapListener {

	static CCMMainActivity.BitmapListener create(WorkerFragment fragment) {
		return new FragmentBitmapListener(fragment);
	}

	private final WorkerFragment fragment;

	private FragmentBitmapListener(WorkerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		fragment.startBitmapTask(bitmap);
	}

}
