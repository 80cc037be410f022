package com.calroto.android.sdk.net;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * compositeSubscription 在add的时候移除已经unsubscribe的subscription
 **/
@Keep
public class TrimOnAddCompositeSubscription implements Subscription {

    /**
     * Null until the first add. clear() and unsubscribe() set it back to null.
     */
    private Set<Subscription> subscriptions;
    /**
     * Volatile so the fast-path checks outside the lock see the latest value.
     */
    private volatile boolean unsubscribed;

    public TrimOnAddCompositeSubscription() {
    }

    /**
     * Removes unsubscribed subscriptions. Currently only called in the synchronized block in
     * {@link #add( Subscription )}.
     */
    private void removeUnsubscribed() {
        // Called while add() already holds this lock; re-entering synchronized is allowed.
        if (unsubscribed) {
            return;
        }
        synchronized (this) {
            Set<Subscription> subscriptions_new = new HashSet<Subscription>(4);
            if (unsubscribed || subscriptions == null) {
                return;
            }
            // Rebuilds the set without finished members on every add. This stops it growing with
            // dead subscriptions, at O(n) cost per add.
            for (Subscription sub : subscriptions) {
                if (sub != null && !sub.isUnsubscribed()) {
                    subscriptions_new.add(sub);
                }
            }
            subscriptions = subscriptions_new;
        }
    }

    public TrimOnAddCompositeSubscription(final Subscription... subscriptions) {
        this.subscriptions = new HashSet<Subscription>(Arrays.asList(subscriptions));
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    public void add(final Subscription subscription) {
        // A null subscription throws here.
        if (subscription.isUnsubscribed()) {
            // don't first lock so we can fast-path if already unsubscribed
            return;
        }

        if (!unsubscribed) {
            synchronized (this) {
                // Rechecked under the lock because unsubscribe() may have run since the unlocked
                // check. A late add is then unsubscribed below instead of stored.
                if (!unsubscribed) {

                    removeUnsubscribed();

                    if (subscriptions == null) {
                        subscriptions = new HashSet<Subscription>(4);
                    }
                    subscriptions.add(subscription);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        subscription.unsubscribe();
    }

    /**
     * Adds several subscriptions that will be unsubscribed together.
     *
     * @param subscriptions Subscription to add
     */
    public void addAll(final Subscription... subscriptions) {
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (this.subscriptions == null) {
                        this.subscriptions = new HashSet<Subscription>(subscriptions.length);
                    }
                    for (Subscription sub : subscriptions) {
                        // Unlike add(), addAll skips pruning and never stores null. A null element
                        // throws.
                        if (!sub.isUnsubscribed()) {
                            this.subscriptions.add(sub);
                        }
                    }
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        for (Subscription s : subscriptions) {
            s.unsubscribe();
        }
    }

    public void remove(final Subscription subscription) {
        if (unsubscribed) {
            return;
        }
        boolean unsubscribe = false;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            // Only a subscription that was actually in the set gets unsubscribed.
            unsubscribe = subscriptions.remove(subscription);
        }
        if (unsubscribe) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions = null;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            // Set before the lock is released so any concurrent add sees it and unsubscribes its
            // argument instead of storing it.
            unsubscribed = true;
            subscriptions = this.subscriptions;
            this.subscriptions = null;
        }
        // we will only get here once
        unsubscribeFromAll(subscriptions);
    }

    public boolean hasSubscriptions() {
        if (!unsubscribed) {
            synchronized (this) {
                return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
            }
        }
        return false;
    }

    /**
     * Unsubscribes from all contained subscriptions and removes them, but the subscription
     * group can still accept new subscriptions. This differs from {@link #unsubscribe()} in that it
     * doesn't tear this {@link TrimOnAddCompositeSubscription} apart, so it stays reusable.
     */
    public void clear() {
        // Unlike unsubscribe(), clear() leaves unsubscribed false, so later adds are accepted.
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions = null;
        synchronized (this) {
            if (unsubscribed || this.subscriptions == null) {
                return;
            } else {
                subscriptions = this.subscriptions;
                this.subscriptions = null;
            }
        }

        unsubscribeFromAll(subscriptions);
    }

    /**
     * Every child is attempted even if some throw. The collected errors are rethrown together
     * afterwards.
     */
    private static void unsubscribeFromAll(Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }
}
