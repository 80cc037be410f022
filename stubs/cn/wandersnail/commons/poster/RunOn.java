/*
 * Stand-in for cn.wandersnail.commons.poster.RunOn of wandersnail's commons-android, which no registry serves:
 * the thread an observer method is called on.
 */
package cn.wandersnail.commons.poster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RunOn {
    ThreadMode value() default ThreadMode.UNSPECIFIED;
}
