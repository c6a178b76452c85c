// Stand-in for ButterKnife 6 (not served by Maven): runs a checked-in Foo$$ViewInjector, else binds @InjectView fields by reflection.
package butterknife;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ButterKnife {
    private ButterKnife() {
    }

    public enum Finder {
        VIEW;

        public View findRequiredView(Object source, int id, String who) {
            View view = ((View) source).findViewById(id);
            if (view == null) {
                throw new IllegalStateException("Required view with id '" + id + "' for " + who + " was not found.");
            }
            return view;
        }
    }

    public static void inject(View target) {
        inject(target, target);
    }

    // Like ButterKnife 6, looks for an injector of the target's class, then of its superclasses.
    public static void inject(Object target, View source) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                Method inject = Class.forName(c.getName() + "$$ViewInjector", true, c.getClassLoader())
                        .getMethod("inject", Finder.class, c, Object.class);
                inject.invoke(null, Finder.VIEW, target, source);
                return;
            } catch (ClassNotFoundException e) {
                // no generated injector for this class
            } catch (Exception e) {
                throw new RuntimeException("Unable to inject views for " + target, e);
            }
        }
        // No annotation processor here: bind the @InjectView fields the way a generated injector would.
        try {
            // ButterKnife 6 itself does nothing when no injector exists; here every @InjectView
            // field up the hierarchy is bound, and a missing view throws.
            for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    InjectView annotation = field.getAnnotation(InjectView.class);
                    if (annotation == null) continue;
                    field.setAccessible(true);
                    field.set(target, Finder.VIEW.findRequiredView(source, annotation.value(), "field '" + field.getName() + "'"));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to inject views for " + target, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }
}
