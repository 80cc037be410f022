package com.cydetec.pagetracks.dependency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Page-track options of an activity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TracksRefer {

    /**
     * @return true to keep the activity out of the page track
     */
    boolean ignore() default false;
}
