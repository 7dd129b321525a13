// Stand-in for ButterKnife's Unbinder.
package butterknife;

public interface Unbinder {

    void unbind();
}
