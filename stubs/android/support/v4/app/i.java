// Stand-in for the support library's Fragment under its obfuscated name.
package android.support.v4.app;

public class i extends Fragment {
}
