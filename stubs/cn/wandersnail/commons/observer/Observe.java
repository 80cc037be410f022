/*
 * Stand-in for cn.wandersnail.commons.observer.Observe of wandersnail's commons-android, which no registry serves:
 * marks an Observer method as one that Observable.notifyObservers may call.
 */
package cn.wandersnail.commons.observer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Observe {
}
