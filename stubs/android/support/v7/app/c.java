// Stand-in for the support library's AppCompatActivity (obfuscated name), using the platform action bar.
package android.support.v7.app;

import android.support.v4.app.j;
import android.support.v7.widget.Toolbar;

public class c extends j {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
