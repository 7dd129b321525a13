// Stand-in for the support library's FragmentTransaction (obfuscated members) over the platform one.
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** add without a container */
    public FragmentTransaction a(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    /** commit */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
