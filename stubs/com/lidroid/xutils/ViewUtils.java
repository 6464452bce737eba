// Stand-in for xUtils 2 ViewUtils: binds the handler's own @ViewInject fields and @OnClick methods to views.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity, null);
    }

    public static void inject(Object handler, View view) {
        inject(handler, null, view);
    }

    private static void inject(final Object handler, Activity activity, View root) {
        Class<?> type = handler.getClass();
        try {
            for (Field field : type.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                View v = find(activity, root, vi.value());
                if (v != null) {
                    field.setAccessible(true);
                    field.set(handler, v);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is thrown here, whereas xUtils logs injection errors and goes on.
            throw new IllegalStateException(e);
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick oc = method.getAnnotation(OnClick.class);
            if (oc == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invoke(handler, method, v);
                }
            };
            for (int id : oc.value()) {
                View v = find(activity, root, id);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
            }
        }
    }

    private static View find(Activity activity, View root, int id) {
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    /** Calls method with the clicked view, or with no argument when it takes none. */
    private static void invoke(Object handler, Method method, View v) {
        try {
            // A method with no parameters is accepted here; xUtils passes the listener's arguments
            // unchanged, so its handlers take the clicked View.
            if (method.getParameterTypes().length == 0) {
                method.invoke(handler);
            } else {
                method.invoke(handler, v);
            }
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
