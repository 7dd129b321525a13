/*
 * Robolectric test that starts the app as a launcher would, after granting permissions and hosting
 * the telemetry service. It runs the looper, starts whatever services the app requested, and runs
 * it again. It then prints the screen's title, toggle, service state, map fragment, visible texts,
 * compat dialogs, some settings and the menu titles. It asserts nothing: the output is meant to be
 * read.
 */
package com.beltarex.gsmfieldtestlib;

import static com.beltarex.gsmfieldtestlib.TestHost.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltarex.gsmfieldtestpro.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, doing the host's part only, and prints the main screen.
 * Run with {@code mvn -B -q test -Dtest=AppLaunch}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // Both steps must come before the activity is built, so its startup sees the granted
        // permissions and the hosted service.
        TestHost.grantPermissions();
        TestHost.hostTelemetryService();

        // The launcher starts the manifest's MAIN/LAUNCHER activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher activity found is used. The test throws if the manifest declares
        // none.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main.setClassName(app(), launcher.getName())).setup().get();
        // Services requested during the first three seconds are started only here, and then get
        // three seconds of their own to run.
        TestHost.runFor(Duration.ofSeconds(3));
        TestHost.startRequestedServices();
        TestHost.runFor(Duration.ofSeconds(3));

        System.out.println("== " + launcher.getSimpleName());
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.action_bar_title)).getText());
        System.out.println("service toggle: " + (((ToggleButton) activity.findViewById(R.id.action_bar_service_toggle_button)).isChecked() ? "on" : "off"));
        System.out.println("service state: " + CCMApplication.getInstance().getServiceState());
        System.out.println("map: " + activity.getFragmentManager().findFragmentById(R.id.map_container).getClass().getSimpleName());
        printTexts("bottom bar", activity.findViewById(R.id.bottom_bar_fragment));
        printTexts("legend", activity.findViewById(R.id.legend_fragment));
        for (android.app.Fragment shown : activity.getFragmentManager().getFragments()) {
            // Only compat dialog fragments are listed, by their tag.
            if (shown instanceof android.support.v7.app.AppCompatDialogFragment) {
                System.out.println("dialog: " + shown.getTag());
            }
        }
        AppPreferences settings = CCMApplication.getPreferences();
        System.out.println("settings: mtEnabled " + settings.isMtEnabled() + ", latest version " + settings.getLatestAppVersion()
                + (settings.getLastSyncWithServerTime() > 0 ? ", synced" : ", not synced"));
        // A PopupMenu gives an empty Menu that the activity fills as it would fill its options
        // menu. Hidden items are still printed, marked as hidden.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
    }

    private static void printTexts(String label, View view) {
        // An invisible view hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text print nothing. For example, a visible layout holding the texts
        // "A" and "" prints only "bottom bar: A".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(label + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(label, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
