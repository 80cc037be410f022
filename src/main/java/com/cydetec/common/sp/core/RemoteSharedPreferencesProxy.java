/*
 * Serves BinderSharedPreferences reads, edits and change listeners by forwarding calls to an
 * ISharedPreferences binder obtained once in the constructor from the generator's provider. Most
 * calls first check the generator's bound flag. When it is unbound, or when a RemoteException is
 * logged, they fall back to the caller's default, false or null. Change events come back through a
 * single binder stub, which is registered with the remote side while at least one local listener
 * exists. The stub posts each event through a main-looper Handler, so listeners run on the main
 * thread. Every interface method is synchronized on the proxy instance.
 */
package com.cydetec.common.sp.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.cydetec.common.sp.Utils;
import com.cydetec.common.sp.aidl.IOnSharedPreferenceChangeListener;
import com.cydetec.common.sp.aidl.ISharedPreferences;
import com.cydetec.common.sp.aidl.ISharedPreferencesProvider;
import com.cydetec.common.sp.aidl.ParcelableObject;
import com.cydetec.common.sp.core.internal.BinderEditor;
import com.cydetec.common.sp.core.internal.BinderSharedPreferences;
import com.cydetec.common.utils.base.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 远程代理类
 */
public class RemoteSharedPreferencesProxy implements BinderSharedPreferences {
    private static final String TAG = RemoteSharedPreferencesProxy.class.getSimpleName();

    /**
     * 远程代理
     */
    private ISharedPreferences mPreferences;

    /**
     * Supplies the remote provider used once in the constructor, and the bound flag checked before
     * most remote calls.
     */
    private RemoteSharedPreferencesGenerator mGenerator;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever binder
     * thread received the change.
     */
    private Handler mHandler;

    /**
     * Registered listeners, only touched under the instance lock; its emptiness decides when the
     * shared stub is registered or unregistered remotely.
     */
    private Set<OnSharedPreferenceChangeListener> mChangeListeners = new HashSet<>();

    /**
     * Snapshot of mChangeListeners, replaced whole on each change and read without the lock by the
     * binder callback; volatile makes each new array visible to that thread.
     */
    private volatile OnSharedPreferenceChangeListener[] mChangeListenersAsArray = new OnSharedPreferenceChangeListener[0];

    /**
     * One stub shared by all local listeners, so the remote side sees a single registration per
     * proxy however many listeners are added.
     */
    private IOnSharedPreferenceChangeListener mChangeListener = new IOnSharedPreferenceChangeListener.Stub() {
        @Override
        public void onSharedPreferenceChanged(ISharedPreferences sharedPreferences, String key) throws RemoteException {
            // Iterates the snapshot array rather than the set, so no lock is needed while register
            // or unregister run concurrently.
            for (OnSharedPreferenceChangeListener listener : mChangeListenersAsArray) {
                if (listener != null) {
                    ChangeListenerAction action = new ChangeListenerAction(listener, key);

                    // Using the listener as message.obj lets unregisterChangeListener drop events
                    // already queued for it with removeCallbacksAndMessages(listener).
                    Message message = Message.obtain(mHandler, action);
                    message.obj = listener;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Resolves the remote ISharedPreferences for name and mode once; mPreferences is not
     * reassigned afterwards, so every later call goes to this same binder.
     */
    public RemoteSharedPreferencesProxy(RemoteSharedPreferencesGenerator generator, String name, int mode) {
        mHandler = new Handler(Looper.getMainLooper());
        mGenerator = generator;
        // Only RemoteException is caught. A missing provider throws IllegalStateException out of
        // the constructor. A failed remote call is logged and rethrown as IllegalStateException.
        try {
            ISharedPreferencesProvider sharedPreferencesProvider = mGenerator.sPreferencesProvider;
            if (null != sharedPreferencesProvider) {
                mPreferences = sharedPreferencesProvider.getSharedPreferences(name, mode);
            } else {
                throw new IllegalStateException("Inner exception, remote service disconnect");
            }
        } catch (RemoteException exp) {
            Utils.logHigherLevelException(TAG, exp, "Failed get SharedPreferences or Editor");
            throw new IllegalStateException("Inner exception, failed get remote SharedPreferences", exp);
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        // Unbound means false without a remote call; a failed call is logged and also yields
        // false.
        if (!mGenerator.mIsBound.get()) {
            return false;
        }
        try {
            return mPreferences.contains(key);
        } catch (RemoteException exp) {
            Utils.logHigherLevelException(TAG, exp, "Failed check whether the preferences contains the key=%s ", key);
        }
        return false;
    }

    @Override
    public synchronized BinderEditor edit() {
        try {
            if (mGenerator.mIsBound.get()) {
                // Wraps the remote editor; null comes back when unbound or when the remote call
                // fails, so callers must check before chaining.
                return new RemoteEditorProxy(mPreferences.edit());
            }
        } catch (RemoteException exp) {
            Utils.logHigherLevelException(TAG, exp, "Failed edit");
        }
        return null;
    }


    @Override
    public synchronized Map<String, ?> getAll() {
        Map<String, Object> sharedPreferenceMap = null;
        try {
            Map<String, ParcelableObject> inputMap = mPreferences.getAll();
            sharedPreferenceMap = new HashMap<>(inputMap.size());
            for (Map.Entry<String, ParcelableObject> entry : inputMap.entrySet()) {
                // Each ParcelableObject is unwrapped to its plain value so callers see ordinary
                // types; this method skips the bound check.
                sharedPreferenceMap.put(entry.getKey(), entry.getValue().getValue());
            }
        } catch (RemoteException exp) {
            Utils.logHigherLevelException(TAG, exp, "Failed get all");
        }
        // After a RemoteException the map is still null, so an empty map is returned instead of
        // null.
        return sharedPreferenceMap == null ? new HashMap<String, Object>() : sharedPreferenceMap;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // Same pattern in every typed getter: unbound or a failed remote call returns defValue
        // unchanged.
        if (!mGenerator.mIsBound.get()) {
            return defValue;
        }
        try {
            return mPreferences.getBoolean(key, defValue);
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        if (!mGenerator.mIsBound.get()) {
            return defValue;
        }
        try {
            return mPreferences.getFloat(key, defValue);
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        if (!mGenerator.mIsBound.get()) {
            return defValue;
        }
        try {
            return mPreferences.getInt(key, defValue);
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        if (!mGenerator.mIsBound.get()) {
            return defValue;
        }
        try {
            return mPreferences.getLong(key, defValue);
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized String getString(String key, @Nullable String defValue) {
        if (!mGenerator.mIsBound.get()) {
            return defValue;
        }
        try {
            return mPreferences.getString(key, defValue);
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        try {
            // Sets travel as lists over the binder, so defValues is copied to an ArrayList (null
            // stays null) and the result is rebuilt as a HashSet, collapsing duplicates. A null
            // list or a RemoteException returns defValues itself, not a copy.
            List<String> list = mPreferences.getStringList(key, defValues == null ? null : new ArrayList<>(defValues));
            if (null != list) {
                Set<String> set = new HashSet<>(list);
                return set;
            }
        } catch (RemoteException e) {
            Utils.logHigherLevelException(TAG, e, "Failed get key=%s, the default value=%s will be return", key, defValues);
        }
        return defValues;
    }

    @Override
    public synchronized void registerChangeListener(OnSharedPreferenceChangeListener listener) {
        if (!mGenerator.mIsBound.get()) {
            return;
        }
        // The remote stub is registered only when the first listener arrives; later listeners just
        // join the local set.
        if (mChangeListeners.isEmpty()) {
            try {
                mPreferences.registerOnSharedPreferenceChangeListener(mChangeListener);
            } catch (RemoteException e) {
                Utils.logHigherLevelException(TAG, e, "Failed on registerChangeListener");
            }
        }
        // Adding a listener already present leaves the set unchanged and only logs a warning.
        boolean changed = mChangeListeners.add(listener);
        if (changed) {
            // Rebuilds the snapshot for the callback loop; with A and B registered, adding C
            // publishes a new three-element array.
            mChangeListenersAsArray = new OnSharedPreferenceChangeListener[mChangeListeners.size()];
            mChangeListenersAsArray = mChangeListeners.toArray(mChangeListenersAsArray);
        } else {
            LogUtil.w(TAG, "registerChangeListener() : " + listener + " is already registered - skip adding.");
        }
    }

    @Override
    public synchronized void unregisterChangeListener(OnSharedPreferenceChangeListener listener) {
        if (!mGenerator.mIsBound.get()) {
            return;
        }
        boolean removed = mChangeListeners.remove(listener);
        if (removed) {
            mChangeListenersAsArray = new OnSharedPreferenceChangeListener[mChangeListeners.size()];
            mChangeListenersAsArray = mChangeListeners.toArray(mChangeListenersAsArray);
            // Drops callbacks already posted for this listener so it gets no events after
            // unregistering.
            mHandler.removeCallbacksAndMessages(listener);
        } else {
            LogUtil.w(TAG, "unregisterChangeListener() : unable to find registered listener ( " + listener + ")");
        }
        if (mChangeListeners.isEmpty()) {
            try {
                mPreferences.unregisterOnSharedPreferenceChangeListener(mChangeListener);
            } catch (RemoteException e) {
                Utils.logHigherLevelException(TAG, e, "Failed on unregisterChangeListener");
            }
        }
    }

    /**
     * Runnable posted to the main looper for one listener and one key; it reports this proxy, not
     * the remote interface, as the changed preferences.
     */
    public class ChangeListenerAction implements Runnable {
        private OnSharedPreferenceChangeListener mChangeListener;
        private String mKey;

        private ChangeListenerAction(OnSharedPreferenceChangeListener listener, String key) {
            mChangeListener = listener;
            mKey = key;
        }

        @Override
        public void run() {
            if (mChangeListener != null) {
                mChangeListener.onSharedPreferenceChanged(RemoteSharedPreferencesProxy.this, mKey);
            }
        }
    }
}
