/*
 * Stand-in for cn.wandersnail.commons.poster.ThreadMode of wandersnail's commons-android, which no registry serves.
 */
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** On the thread that posts. */
    POSTING,
    /** On the main thread. */
    MAIN,
    /** On the pool, one after another. */
    BACKGROUND,
    /** On the pool, each on its own. */
    ASYNC,
    /** The dispatcher's default mode. */
    UNSPECIFIED
}
