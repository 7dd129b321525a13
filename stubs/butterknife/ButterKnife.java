// Stand-in for ButterKnife's runtime entry point: binds a target through its generated <Target>_ViewBinding class.
package butterknife;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

public final class ButterKnife {

    private ButterKnife() {
    }

    public static Unbinder bind(Object target, View source) {
        Class<?> cls = target.getClass();
        try {
            // Only the target's own class is tried, with no cache. ButterKnife also tries
            // superclasses and returns Unbinder.EMPTY if none exists.
            Class<?> bindingClass = Class.forName(cls.getName() + "_ViewBinding", true, cls.getClassLoader());
            return (Unbinder) bindingClass.getConstructor(cls, View.class).newInstance(target, source);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unable to create binding instance.", cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to bind " + cls.getName(), e);
        }
    }
}
