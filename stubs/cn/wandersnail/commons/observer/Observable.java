/*
 * Stand-in for cn.wandersnail.commons.observer.Observable of wandersnail's commons-android, which no registry
 * serves: keeps registered Observers and calls, by reflection, each one's method that matches a MethodInfo
 * (name and parameter types), on the thread its @RunOn names (else the dispatcher's default).
 */
package cn.wandersnail.commons.observer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import cn.wandersnail.commons.poster.MethodInfo;
import cn.wandersnail.commons.poster.PosterDispatcher;
import cn.wandersnail.commons.poster.RunOn;

public class Observable {
    private final List<Observer> observers = new ArrayList<>();
    private final PosterDispatcher posterDispatcher;
    private final boolean isObserveAnnotationRequired;

    public Observable(PosterDispatcher posterDispatcher, boolean isObserveAnnotationRequired) {
        this.posterDispatcher = posterDispatcher;
        this.isObserveAnnotationRequired = isObserveAnnotationRequired;
    }

    public PosterDispatcher getPosterDispatcher() {
        return posterDispatcher;
    }

    public void registerObserver(Observer observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void unregisterObserver(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void unregisterAll() {
        synchronized (observers) {
            observers.clear();
        }
    }

    public boolean isRegistered(Observer observer) {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }

    public void notifyObservers(MethodInfo info) {
        List<Observer> list;
        synchronized (observers) {
            list = new ArrayList<>(observers);
        }
        MethodInfo.Parameter[] params = info.getParameters();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            args[i] = params[i].getValue();
        }
        for (Observer observer : list) {
            Method method = findMethod(observer.getClass(), info.getName(), params);
            if (method == null) {
                continue;
            }
            RunOn runOn = method.getAnnotation(RunOn.class);
            posterDispatcher.post(runOn == null ? null : runOn.value(), () -> {
                try {
                    method.setAccessible(true);
                    method.invoke(observer, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private Method findMethod(Class<?> cls, String name, MethodInfo.Parameter[] params) {
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            if (isObserveAnnotationRequired && m.getAnnotation(Observe.class) == null) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (types.length != params.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length; i++) {
                Class<?> given = params[i].getType();
                if (given != null && !wrap(types[i]).isAssignableFrom(wrap(given))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return m;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == char.class) return Character.class;
        return c;
    }
}
