/*
 * Probes which AR engine the device can run and opens sessions for it, wrapping two engine
 * libraries behind the ArSession type that createSession returns. checkArEngine picks a probe by
 * manufacturer, each probe asks its engine's APK to install and opens a throwaway session to turn
 * the outcome into a status code, and only a status of 1 stores the engine name in
 * PreferenceStore. initSession is the runtime path: it opens a real session and shows a toast when
 * it cannot. Probes prompt the user to install; initSession passes false to requestInstall
 * instead.
 */
package com.lansaren.dimensionplus.arcore;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.huawei.hiar.ARConfigBase;
import com.huawei.hiar.AREnginesApk;
import com.huawei.hiar.AREnginesSelector;
import com.huawei.hiar.ARSession;
import com.huawei.hiar.ARWorldTrackingConfig;
import com.huawei.hiar.exceptions.ARUnavailableClientSdkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableDeviceNotCompatibleException;
import com.huawei.hiar.exceptions.ARUnavailableServiceApkTooOldException;
import com.huawei.hiar.exceptions.ARUnavailableServiceNotInstalledException;
import com.lansaren.dimensionplus.CyclopsAndroidApplication;
import com.lansaren.dimensionplus.logging.AppLogger;
import com.lansaren.dimensionplus.uitls.ArEventHub;
import com.lansaren.dimensionplus.uitls.PackageUtils;
import com.lansaren.dimensionplus.uitls.PreferenceStore;

public class ARManager {
    private static final String TAG = ARManager.class.getSimpleName();

    /**
     * Returns null for a null engine, because the == checks never match it.
     */
    public static ArSession createSession(Context context, ArEngine arEngine) throws UnavailableArcoreNotInstalledException, UnavailableApkTooOldException, UnavailableSdkTooOldException, UnavailableDeviceNotCompatibleException, ARUnavailableServiceNotInstalledException, ARUnavailableServiceApkTooOldException, ARUnavailableClientSdkTooOldException, ARUnavailableDeviceNotCompatibleException {
        if (ArEngine.GOOGLE == arEngine) {
            return new GoogleArSession(context);
        } else if (ArEngine.HUAWEI == arEngine) {
            return new HuaweiArSession(context);
        }
        return null;
    }


    /**
     * Names are stored in preferences and posted as plain strings, so name() is the stored form
     * that getByName reads back.
     */
    public enum ArEngine {
        GOOGLE, HUAWEI;

        public static ArEngine getByName(String name) {
            AppLogger.logFormatted("engine name = %s", name);
            // Matching is exact and case-sensitive, so "google" or a null name falls through to
            // null.
            if (GOOGLE.name().equals(name)) {
                return GOOGLE;
            } else if (HUAWEI.name().equals(name)) {
                return HUAWEI;
            }

            return null;
        }
    }

    /**
     * @return 0 : 设备不支持， 1 支持， 2请下载 apk ，3 请升级， 4 请升级 SDK 版本
     */
    public static int checkGoogleArCore(Activity activity) {
        // The engine's typed exceptions set the status code, while any other exception only prints
        // a stack trace and keeps the code already set.
        Log.d(TAG, "test google Ar");
        int result = 0;
        ArSession session = null;
        try {
            ArCoreApk.InstallStatus installStatus = ArCoreApk.getInstance().requestInstall(activity, true);
            // With no default branch, any other install status leaves result at 0.
            switch (installStatus) {
                case INSTALL_REQUESTED: {
                    result = 2;
                    break;
                }
                case INSTALLED: {
                    result = 1;
                    break;
                }
            }
            // The session is opened only to prove it can be created and is closed right after. Its
            // typed failures overwrite the install-status code.
            session = ARManager.createSession(activity, ArEngine.GOOGLE);
        } catch (UnavailableArcoreNotInstalledException | UnavailableUserDeclinedInstallationException e) {
            result = 2;
        } catch (UnavailableDeviceNotCompatibleException e) {
            result = 0;
        } catch (UnavailableApkTooOldException e) {
            result = 3;
        } catch (UnavailableSdkTooOldException e) {
            result = 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only when no uncaught throwable escaped, because this close is outside a finally
        // block.
        if (session != null) {
            session.close();
        }
        return result;
    }

    /**
     * @return 0 : 设备不支持， 1 支持， 2请下载 apk ，3 请升级， 4 请升级 SDK 版本
     */
    public static int checkHuaweiAr(Activity activity) {
        Log.d(TAG, "test huawei Ar");
        int result = 0;
        ArSession session = null;
        try {
            AREnginesSelector.AREnginesAvaliblity engineAvalibility = AREnginesSelector.checkAllAvailableEngines(activity);
            // Tests the bits of the two enum ordinals instead of comparing for equality, and takes
            // the supported branch when they share any bit.
            if ((engineAvalibility.ordinal() & AREnginesSelector.AREnginesAvaliblity.HWAR_ENGINE_SUPPORTED.ordinal()) != 0) {
                // The engine type is selected before requestInstall and createSession, which then
                // act on that engine.
                AREnginesSelector.setAREngine(AREnginesSelector.AREnginesType.HWAR_ENGINE);
                AREnginesApk.ARInstallStatus installStatus = AREnginesApk.requestInstall(activity, true);
                switch (installStatus) {
                    case INSTALL_REQUESTED: {
                        result = 2;
                        break;
                    }
                    case INSTALLED: {
                        result = 1;
                        break;
                    }
                    default: {
                        result = 0;
                    }
                }
                session = ARManager.createSession(activity, ArEngine.HUAWEI);
                // Configures the probe session as it would be used, so a configure failure is
                // caught like a creation failure.
                if (session instanceof HuaweiArSession) {
                    ARSession arSession = ((HuaweiArSession) session).getArSession();
                    ARConfigBase arConfig = new ARWorldTrackingConfig(arSession);
                    arConfig.setEnableItem(5L);
                    arSession.configure(arConfig);
                }
            } else {
                result = 0;
            }
        } catch (ARUnavailableServiceNotInstalledException e) {
            result = 2;
        } catch (ARUnavailableServiceApkTooOldException e) {
            result = 3;
        } catch (ARUnavailableClientSdkTooOldException e) {
            result = 4;
        } catch (ARUnavailableDeviceNotCompatibleException e) {
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the probe session even after an exception.
            if (session != null) {
                session.close();
            }
        }
        return result;
    }

    public static Pair<Integer, String> checkArEngine(Activity activity) {
        int result = 0;
        String name = null;
        // On a manufacturer of "huawei" (any case) the HUAWEI probe runs first and GOOGLE is tried
        // only if it returns 0. For example, HUAWEI 3 yields (3, "HUAWEI"), while HUAWEI 0 with
        // GOOGLE 1 yields (1, "GOOGLE").
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            int huaweiResult = checkHuaweiAr(activity);
            name = ArEngine.HUAWEI.name();
            if (huaweiResult == 0) {
                int googleResult = checkGoogleArCore(activity);
                name = ArEngine.GOOGLE.name();
                result = googleResult;
            } else {
                result = huaweiResult;
            }
        } else {
            int googleResult = checkGoogleArCore(activity);
            name = ArEngine.GOOGLE.name();
            result = googleResult;
        }
        // Only a usable engine is stored, so codes 2–4 leave any earlier stored name in place.
        if (result == 1) {
            PreferenceStore.put("ar_core_engine_can_use", name);
        }
        AppLogger.logFormatted("checkAr result = %s name = %s", result, name);
        // The same result goes to the event hub as a kotlin.Pair, while callers get an
        // android.util.Pair.
        ArEventHub.INSTANCE.post(new kotlin.Pair<>(result, name));
        return new Pair<>(result, name);
    }

    /**
     * Reads the installed version of the ARCore service package by its package id.
     */
    public static String getArCoreVersion(Context context) {
        return PackageUtils.getPackageVersion(context, "com.google.ar.core");
    }

    public static String getHuaweiArServiceVersion(Context context) {
        return PackageUtils.getPackageVersion(context, "com.huawei.arengine.service");
    }

    /**
     * Returns an open, configured session or null, and shows at most one toast that describes why
     * it failed. A null engine returns null with no toast.
     */
    public static ArSession initSession(Activity activity, ArEngine arEngine) {
        // Starts as the unsupported message, so any exception whose catch sets no new text, such
        // as either device-not-compatible exception, still shows this message.
        String tips = "此设备不支持%s AR Engine";
        Exception exception = null;
        ArSession session = null;
        try {
            if (ArEngine.HUAWEI == arEngine) {
                AREnginesSelector.AREnginesAvaliblity engineAvalibility = AREnginesSelector.checkAllAvailableEngines(activity);
                if ((engineAvalibility.ordinal() & AREnginesSelector.AREnginesAvaliblity.HWAR_ENGINE_SUPPORTED.ordinal()) != 0) {
                    AREnginesSelector.setAREngine(AREnginesSelector.AREnginesType.HWAR_ENGINE);
                    // Passes false so no install prompt is asked for. The returned status is
                    // ignored and only the thrown exceptions are mapped to messages.
                    AREnginesApk.requestInstall(activity, false);
                    session = ARManager.createSession(activity, arEngine);
                    if (session instanceof HuaweiArSession) {
                        ARSession arSession = ((HuaweiArSession) session).getArSession();
                        ARConfigBase arConfig = new ARWorldTrackingConfig(arSession);
                        arConfig.setEnableItem(5L);
                        arSession.configure(arConfig);
                    }
                    // Success clears the message so that no toast appears.
                    tips = null;
                } else {
                    tips = "此设备不支持%s AR Engine";
                }
            } else if (ArEngine.GOOGLE == arEngine) {
                ArCoreApk.getInstance().requestInstall(activity, false);
                session = ARManager.createSession(activity, arEngine);
                tips = null;
            } else {
                tips = null;
            }
        } catch (UnavailableArcoreNotInstalledException | UnavailableUserDeclinedInstallationException e) {
            exception = e;
            tips = "请安装%s AR Engine apk 并重启";
        } catch (UnavailableApkTooOldException e) {
            exception = e;
            tips = "请升级%s AR Engine apk 并重启";
        } catch (UnavailableSdkTooOldException e) {
            exception = e;
            tips = "请升级%s AR Engine SDK 并重启";
        } catch (UnavailableDeviceNotCompatibleException e) {
            exception = e;
        } catch (ARUnavailableServiceNotInstalledException e) {
            exception = e;
            tips = "请安装%s AR Engine apk 并重启";
        } catch (ARUnavailableServiceApkTooOldException e) {
            exception = e;
            tips = "请升级%s AR Engine apk 并重启";
        } catch (ARUnavailableClientSdkTooOldException e) {
            exception = e;
            tips = "请升级%s AR Engine SDK 并重启";
        } catch (ARUnavailableDeviceNotCompatibleException e) {
            exception = e;
        } catch (Exception e) {
            exception = e;
            tips = "创建%s AR Engine场景失败";
        }

        // A session can exist here when configure threw after creation, so it is closed and null
        // is returned rather than a half-configured session.
        if (exception != null) {
            Log.e(TAG, "Exception creating session", exception);
            if (session != null) {
                session.close();
                session = null;
            }
        }
        if (tips != null) {
            // Fills %s with the engine name, for example "HUAWEI", or with an empty string if no
            // engine was given.
            tips = String.format(tips, arEngine == null ? "" : arEngine.name());
            // Uses the application context, so the toast does not depend on the activity passed
            // in.
            Toast.makeText(CyclopsAndroidApplication.context, tips, Toast.LENGTH_SHORT).show();
        }
        return session;
    }

}
