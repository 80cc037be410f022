/*
 * Stand-in for cn.wandersnail.commons.observer.Observer of wandersnail's commons-android, which no registry serves:
 * the marker interface of objects an Observable notifies.
 */
package cn.wandersnail.commons.observer;

public interface Observer {
}
