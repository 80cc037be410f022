package com.cydetec.common.dig.refer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Page-view options of an activity for the dig refer tracking.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Refer {

    /**
     * @return true to post no page-view events for this activity
     */
    boolean ignore() default false;

    /**
     * @return true when the page's ui code must not change while the activity lives
     */
    boolean insureUICodeChangeless() default false;
}
