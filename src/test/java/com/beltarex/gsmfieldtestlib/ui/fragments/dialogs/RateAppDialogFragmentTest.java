/*
 * Checks when the rate dialog appears on the main screen and what each answer, and a cancel,
 * stores in AppPreferences. launch tears down any running activity, starts a fresh one and, after
 * one second, returns the dialog found by its tag. click presses a button and checks that the
 * dialog has gone. daysPass ages the stored suggestion time by one interval, and assertNow checks
 * that a time was stamped within the last minute.
 */
package com.beltarex.gsmfieldtestlib.ui.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.beltarex.gsmfieldtestlib.AppPreferences;
import com.beltarex.gsmfieldtestlib.CCMApplication;
import com.beltarex.gsmfieldtestlib.TestHost;
import com.beltarex.gsmfieldtestlib.ui.activities.CCMMainActivity;
import com.beltarex.gsmfieldtestpro.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rate dialog on the main screen, its answers, and the rule that decides when it shows. */
@RunWith(RobolectricTestRunner.class)
public class RateAppDialogFragmentTest {
    /**
     * The wait between suggestions; shouldShowRules shows that one minute short of it still blocks
     * the dialog.
     */
    private static final Duration INTERVAL = Duration.ofDays(3);
    private AppPreferences preferences;
    /**
     * Kept between calls so the next launch can pause, stop and destroy the running screen first.
     */
    private ActivityController<CCMMainActivity> main;

    @Before
    public void setUp() {
        TestHost.grantPermissions();
        preferences = CCMApplication.getPreferences();
    }

    /** The user leaves the main screen, if open, and starts it again; returns the rate dialog shown, or null. */
    private RateAppDialogFragment launch() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(CCMMainActivity.class).setup();
        // The dialog is added after the activity starts, so a second of run time passes before the
        // lookup.
        TestHost.runFor(Duration.ofSeconds(1));
        return (RateAppDialogFragment) main.get().getFragmentManager().findFragmentByTag("RateAppDialogFragment");
    }

    private void click(RateAppDialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        TestHost.runFor(Duration.ofSeconds(1));
        assertFalse(dialog.isAdded());
    }

    /** The app reads the JVM's clock, so days passing are shown by moving the stored suggestion time back. */
    private void daysPass() {
        preferences.setRatingSuggestionTime(preferences.getRatingSuggestionTime() - INTERVAL.toMillis());
    }

    private static void assertNow(long time) {
        long age = System.currentTimeMillis() - time;
        assertTrue(age >= 0 && age < 60_000);
    }

    @Test
    public void rateDialogOnMainScreen() {
        // After four counted launches shouldShow alone is false, yet starting the screen shows the
        // dialog, so the start itself adds the fifth.
        for (int i = 0; i < 4; i++) {
            preferences.incrementLaunchCounter();
        }
        click(launch(), R.id.dialog_later);
        assertNow(preferences.getRatingSuggestionTime());
        // Later stamps the time with now, so an immediate restart finds no dialog.
        assertNull(launch());

        daysPass();
        RateAppDialogFragment dialog = launch();
        // Cancelling acts like Later: the dialog goes and the time is stamped again.
        ShadowDialog.getLatestDialog().cancel();
        TestHost.runFor(Duration.ofSeconds(1));
        assertFalse(dialog.isAdded());
        assertNow(preferences.getRatingSuggestionTime());

        daysPass();
        click(launch(), R.id.dialog_ok);
        assertEquals("market://details?id=com.beltarex.gsmfieldtestpro",
                shadowOf(main.get()).getNextStartedActivity().getDataString());
        assertFalse(preferences.isRatingSuggestionAllowed());
        daysPass();
        // After OK the dialog stays off even once a full interval has passed.
        assertNull(launch());
    }

    @Test
    public void shouldShowRules() {
        for (int i = 0; i < 4; i++) {
            preferences.incrementLaunchCounter();
        }
        assertFalse(RateAppDialogFragment.shouldShow());
        preferences.incrementLaunchCounter();
        assertTrue(RateAppDialogFragment.shouldShow());

        long now = System.currentTimeMillis();
        // One minute short of three days blocks the dialog; exactly three days allows it.
        preferences.setRatingSuggestionTime(now - INTERVAL.toMillis() + 60_000);
        assertFalse(RateAppDialogFragment.shouldShow());
        preferences.setRatingSuggestionTime(now - INTERVAL.toMillis());
        assertTrue(RateAppDialogFragment.shouldShow());

        // No turns the suggestion off for good and leaves the time alone.
        click(launch(), R.id.dialog_no);
        assertFalse(preferences.isRatingSuggestionAllowed());
        assertEquals(now - INTERVAL.toMillis(), preferences.getRatingSuggestionTime());
        assertFalse(RateAppDialogFragment.shouldShow());
    }
}
