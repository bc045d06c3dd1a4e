/*
 * Stand-in for AndroidEventBus (org.simple:androideventbus), which no registry serves.
 * Written for this project on the Android SDK, with only the members the app calls.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event bus keyed by tag. register finds the object's @Subscriber methods (in its class and
 * its app superclasses); post hands the event, on the main thread, to every registered method
 * whose tag matches and whose parameter type accepts the event.
 */
public final class EventBus {

    private static final EventBus sDefault = new EventBus();

    private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return sDefault;
    }

    /**
     * Registers the object's @Subscriber methods; registering twice changes nothing.
     */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || mSubscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class)
                        && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        mSubscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        if (subscriber != null) {
            mSubscribers.remove(subscriber);
        }
    }

    /**
     * Delivers the event to the matching subscribers on the main thread, after the current
     * message. A subscriber unregistered by then is skipped.
     */
    public void post(final Object event, final String tag) {
        if (event == null || tag == null) {
            return;
        }
        final List<Object> targets = new ArrayList<>();
        final List<Method> methods = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> entry : mSubscribers.entrySet()) {
                for (Method method : entry.getValue()) {
                    if (tag.equals(method.getAnnotation(Subscriber.class).tag())
                            && method.getParameterTypes()[0].isInstance(event)) {
                        targets.add(entry.getKey());
                        methods.add(method);
                    }
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < targets.size(); i++) {
                    synchronized (EventBus.this) {
                        if (!mSubscribers.containsKey(targets.get(i))) {
                            continue;
                        }
                    }
                    invoke(methods.get(i), targets.get(i), event);
                }
            }
        });
    }

    private static void invoke(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                    : new RuntimeException(cause);
        }
    }
}
