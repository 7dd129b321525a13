package com.beltarex.gsmfieldtestlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obletia.service.ObletiaService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Android does for the app on a phone and Robolectric leaves to the caller:
 * the user's permission grants, creating the services the app starts or binds, time passing.
 */
public final class TestHost {
    private TestHost() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user grants every permission the app asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The system creates the telemetry service when the app binds it. */
    public static void hostTelemetryService() {
        Intent bind = new Intent(app(), ObletiaService.class);
        Service service = Robolectric.buildService(ObletiaService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ObletiaService.class), service.onBind(bind));
    }

    /**
     * The system creates and starts each service the app asked to start since the last call. Robolectric lists
     * the app's bind intent among them too; the bound ObletiaService is made by hostTelemetryService.
     */
    public static List<ServiceController<? extends Service>> startRequestedServices() throws ClassNotFoundException {
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ObletiaService.class.getName())) {
                continue;
            }
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            started.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
        return started;
    }

    /** Lets the main looper run for the given time. */
    public static void runFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
