// Stand-in for the support library's Pair (obfuscated name and fields).
package android.support.v4.e;

public class i<F, S> {

    public final F a;
    public final S b;

    public i(F first, S second) {
        a = first;
        b = second;
    }
}
