// Stand-in for the support library's FragmentActivity (obfuscated name), built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class j extends Activity {

    private FragmentManager fragmentManager;

    /** getSupportFragmentManager */
    public FragmentManager f() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
