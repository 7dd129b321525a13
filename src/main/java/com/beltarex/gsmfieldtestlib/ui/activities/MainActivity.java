/*
 * Hosts the main screen's toolbar, with a custom title view and a toggle that starts and stops
 * CCMService. Turning the toggle on first checks phone state, fine location and storage
 * permissions; if any is missing it flips the toggle back off and asks for the missing ones, and a
 * full grant switches the toggle on again, which re-runs the listener and starts the service. On
 * first creation the toggle is switched on after layout, so the service starts right away when
 * permissions allow.
 */
package com.beltarex.gsmfieldtestlib.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltarex.gsmfieldtestlib.service.CCMService;
import com.beltarex.gsmfieldtestlib.util.Analytics;
import com.beltarex.gsmfieldtestlib.util.IntArrays;
import com.beltarex.gsmfieldtestpro.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public class MainActivity extends BaseActivity {

	private static final int RC_START_FOREGROUND_MAIN = 0;

	private TextView actionBarTitle;
	private ToggleButton serviceToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The throwaway LinearLayout only supplies layout parameters for inflation; the view is
		// then attached to the toolbar itself.
		final View customTitleView = getLayoutInflater().inflate(R.layout.layout_action_bar_custom, new LinearLayout(this), false);
		actionBarTitle = (TextView) customTitleView.findViewById(R.id.action_bar_title);
		toolbar.addView(customTitleView);
		toolbar.setPadding(0, 0, 0, 0);
		toolbar.setContentInsetsAbsolute(0, 0);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTranslucent));
		serviceToggle = (ToggleButton) toolbar.findViewById(R.id.action_bar_service_toggle_button);
		serviceToggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
			Analytics.sendEvent("Clicks", "ServiceToggleButton", isChecked ? "ServiceOn" : "ServiceOff");

			Intent service = new Intent(getApplicationContext(), CCMService.class);

			if (isChecked) {
				if (hasRequiredPermissions()) {
					startService(service);
					startToggleAnimation(buttonView);
				} else {
					// Setting the toggle back to false fires this listener again with isChecked
					// false, which logs ServiceOff and calls stopService.
					setServiceChecked(false);
					requestRequiredPermissions();
				}
			} else {
				stopService(service);
			}
		});

		if (savedInstanceState == null) {
			// Skipped when the activity is recreated from saved state, where the toggle keeps its
			// restored state; post defers the call until the view is attached.
			serviceToggle.post(() -> setServiceChecked(true));
		}
	}

	/**
	 * Requires the toggle's background to be a StateListDrawable whose current state is an
	 * AnimationDrawable; any other drawable makes the casts throw.
	 */
	private void startToggleAnimation(CompoundButton buttonView) {
		StateListDrawable stateListDrawable = (StateListDrawable) buttonView.getBackground();
		AnimationDrawable animationDrawable = (AnimationDrawable) stateListDrawable.getCurrent();
		animationDrawable.start();
	}

	protected void setServiceChecked(boolean checked) {
		serviceToggle.setChecked(checked);
	}

	protected void setActionBarTitle(String title) {
		actionBarTitle.setText(title);
	}

	/**
	 * True only when all three permissions the service needs are granted.
	 */
	boolean hasRequiredPermissions() {
		boolean readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
		boolean accessFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean accessExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		return readPhoneState && accessFineLocation && accessExternalStorage;
	}

	/**
	 * Asks only for the permissions still missing, under request code 0, which
	 * onRequestPermissionsResult matches.
	 */
	void requestRequiredPermissions() {
		ArrayList<String> permissions = new ArrayList<>();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), RC_START_FOREGROUND_MAIN);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == RC_START_FOREGROUND_MAIN) {
			// Checking the toggle re-enters the listener, which checks permissions again before
			// starting the service; a denial leaves the toggle off.
			if (IntArrays.allZero(grantResults)) {
				setServiceChecked(true);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
