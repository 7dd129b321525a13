/*
 * Shared parent of DBManagerActivity and MainActivity; initAdBanner is an empty hook that
 * subclasses may override.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

	protected void initAdBanner(ViewGroup bannerContainer) {
	}

}
