package com.obletia.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Messenger;
import android.os.Process;

/**
 * Hosts the telemetry engine: a bound client talks to one SmartPositionService through a
 * Messenger on the main looper.
 */
public final class ObletiaService extends Service {
	private Messenger messenger;

	/**
	 * The engine reads the position and the phone state, so it needs both permissions.
	 */
	public static boolean isAvailable(final Context context) {
		return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				&& granted(context, Manifest.permission.READ_PHONE_STATE);
	}

	private static boolean granted(final Context context, final String permission) {
		return context.checkPermission(permission, Process.myPid(),
				Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messenger = new Messenger(new SmartPositionService(this));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return messenger.getBinder();
	}
}
