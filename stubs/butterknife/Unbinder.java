// Stand-in for ButterKnife's Unbinder.
package butterknife;

public interface Unbinder {

    /** Returned by ButterKnife.bind when the target has no generated binding. */
    Unbinder EMPTY = () -> { };

    void unbind();
}
