/*
 * Settles on one device identifier and keeps it in a static field. sync first reads the identifier
 * from private SharedPreferences. If none is stored, it finds services answering the
 * org.OpenUDID.GETUDID action and binds to them one at a time, counting each identifier they
 * report. Once no services remain, startService takes the most reported identifier or generates
 * one, stores it and sets the initialized flag. Binding completes asynchronously, so getOpenUDID
 * should be trusted only once isInitialized returns true.
 */
package com.cydetec.ljdataunion.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceHook;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The OpenUDID Manager syncs between application a generate an unique ID to be
 * used this ID as a replacement for UDID.
 */
public class OpenUDIDManager implements ServiceConnection {
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";
    /**
     * This static field is shared by all instances. It stays null until it is loaded from
     * preferences, chosen from reported identifiers or generated.
     */
    private static String OpenUDID = null;
    private static final boolean LOG = true;
    private final Context mContext;
    /**
     * Shared Preference used to cache the device ID
     */
    private final SharedPreferences mPreferences;
    /**
     * Collection of Received OpenUDIDs
     */
    private Map<String, Integer> mReceivedOpenUDIDs;
    /**
     * Random generator
     */
    private final Random mRandom;
    /**
     * Services still to be queried for an OpenUDID
     */
    private List<ResolveInfo> mMatchingIntents;
    /**
     * boolean that tells if this class has been initialized
     */
    private static boolean mInitialized = false;

    /**
     * Constructor
     *
     * @param context
     */
    private OpenUDIDManager(final Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mContext = context;
        mRandom = new Random();
        mReceivedOpenUDIDs = new HashMap<String, Integer>();
    }

    private void generateOpenUDID() {
        OpenUDID = MobileDataPrivacyComplianceHook.getSecureString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android ID is rejected when it is null, equals one fixed value or is shorter than 15
        // characters. In that case a random non-negative 64-bit number is written in hex without
        // leading zeros, so 255 would become ff, and the result can be shorter than 16 digits.
        if ((OpenUDID == null) || OpenUDID.equals("9774d56d682e549c") || (OpenUDID.length() < 15)) {
            final SecureRandom random = new SecureRandom();
            OpenUDID = new BigInteger(64, random).toString(16);
        }
    }

    private void getMostFrequentOpenUDID() {
        if (mReceivedOpenUDIDs.isEmpty() == false) {
            // The comparator sorts keys by descending count, so the most frequent identifier comes
            // first; counts {a=3, b=1} yield a. It reads counts from mReceivedOpenUDIDs, so that
            // map must be complete before putAll runs.
            final TreeMap<Object, Object> sortedMap = new TreeMap<Object, Object>(new ValueComparator());
            sortedMap.putAll(mReceivedOpenUDIDs);
            OpenUDID = (String) sortedMap.firstKey();
        }
    }

    public static String getOpenUDID() {
        return OpenUDID;
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    private void startService() {
        // Bind to the service if found some
        boolean bound = false;
        // Services are tried in list order. Each one is removed after its bind attempt, so the
        // recursion ends once the list is empty.
        if (mMatchingIntents.size() > 0) {
            final ServiceInfo servInfo = mMatchingIntents.get(0).serviceInfo;
            // Bind to Service
            final Intent i = new Intent();
            i.setComponent(new ComponentName(servInfo.applicationInfo.packageName, servInfo.name));
            try {
                // After a successful bind, the chain continues in onServiceConnected, which calls
                // startService again for the next service. A bind that fails or throws moves
                // straight on to the next one.
                bound = mContext.bindService(i, this, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                final String message = "OpenUDIDManager>> startService e:" + e;
                bound = false;
            }
            // Remove Intent from list
            mMatchingIntents.remove(0);
            if (!bound) {
                // Error trying to bind to service, try next.
                startService();
            }
        } else {
            // Nothing more to do here, take most frequent one
            getMostFrequentOpenUDID();

            // A local identifier is generated only when no service reported one.
            if (OpenUDID == null) {
                generateOpenUDID();
            }


            // The identifier is stored before mInitialized is set, so the preference already holds
            // it by the time callers see the flag.
            storeOpenUDID();
            mInitialized = true;

        }
    }

    private void storeOpenUDID() {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(PREF_KEY, OpenUDID);
        editor.apply();
    }

    /**
     * Start the OpenUDID Manager
     */
    public static void sync(final Context context) {
        final OpenUDIDManager manager = new OpenUDIDManager(context);
        // A stored identifier skips discovery entirely, becomes the current identifier and
        // completes initialization synchronously.
        OpenUDID = manager.mPreferences.getString(PREF_KEY, null);
        if (OpenUDID == null) {

            manager.mMatchingIntents = context.getPackageManager().queryIntentServices(new Intent(
                    "org.OpenUDID.GETUDID"), 0);
            // If the query yields null, nothing runs and mInitialized stays false.
            if (manager.mMatchingIntents != null) {
                manager.startService();
            }
        } else {
            mInitialized = true;
        }
    }

    /**
     * Callback, Called when the connection to the remote service is established
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {

        // A reported string starts at count 1 and gains one for each further service that reports
        // it. A RemoteException is ignored, the connection is still dropped, and startService then
        // moves on to the next remaining service.
        try {
            final Parcel data = Parcel.obtain();
            data.writeInt(mRandom.nextInt());
            final Parcel reply = Parcel.obtain();
            service.transact(1, data, reply, 0);
            data.setDataPosition(0);
            if (data.readInt() == reply.readInt()) {
                final String newOpenUDID = reply.readString();
                if (newOpenUDID != null) {
                    if (mReceivedOpenUDIDs.containsKey(newOpenUDID)) {
                        mReceivedOpenUDIDs.put(newOpenUDID, mReceivedOpenUDIDs.get(newOpenUDID) + 1);
                    } else {
                        mReceivedOpenUDIDs.put(newOpenUDID, Integer.valueOf(1));
                    }
                }
            }
            data.recycle();
        } catch (final RemoteException e) {
        }
        // Safely drop the connection
        mContext.unbindService(this);
        // Try to connect to another service if left
        startService();
    }

    /**
     * Callback, not used here...
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    /**
     * Orders identifiers by their count in mReceivedOpenUDIDs, higher counts first. It is an inner
     * class because it reads that map from the enclosing manager.
     */
    public class ValueComparator implements Comparator<Object> {
        private ValueComparator() {
        }

        @Override
        public int compare(final Object a, final Object b) {
            if (mReceivedOpenUDIDs.get(a) < mReceivedOpenUDIDs.get(b)) {
                return 1;
            }
            if (mReceivedOpenUDIDs.get(a) == mReceivedOpenUDIDs.get(b)) {
                return 0;
            }
            return -1;
        }
    }
}
