/*
 * Gates runtime permission requests made from an Activity, a platform Fragment, an AndroidX
 * Fragment, or directly on an Activity, and every variant follows the same three-way flow. When
 * Utils.isPermissionComplianceEnabled() is false, the request is forwarded with no recording.
 * Otherwise MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree() decides the
 * outcome. If it is true, the request is forwarded and recorded as a normal API call. If it is
 * false, nothing is requested and the call is recorded as a BEFORE_PRIVACY_AGREE risk. Every
 * Throwable is caught and dropped, so callers never see an exception from these methods.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tencent.matrix.trace.core.AppMethodBeat;

@Keep
public class MobilePermissionPrivacyComplianceHook {

    /**
     * Forwards through ActivityCompat, which handles API levels itself, so unlike the other three
     * variants there is no SDK_INT guard. A null activity throws inside the try and is swallowed,
     * so nothing is requested or recorded.
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode){
        AppMethodBeat.i(104107);
        try {
          //hook开关关闭 则直接执行权限申请逻辑
            if (!Utils.isPermissionComplianceEnabled()) {
               // A finishing or destroyed activity cannot show the permission dialog or receive
               // its result, so the request is skipped.
               if(!activity.isFinishing() && !activity.isDestroyed()){
                   ActivityCompat.requestPermissions(activity, permissions, requestCode);
               }
               // The early return repeats the closing AppMethodBeat.o call with the same id, so
               // every exit path matches the opening call.
               AppMethodBeat.o(104107);
               return;
            }
            boolean privacyComplianceDialogAgree = MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree();
            if(privacyComplianceDialogAgree){
                if(!activity.isFinishing() && !activity.isDestroyed()){
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
                // The call is recorded even when the activity check above skipped the request, so
                // the record reflects the attempt, not whether a dialog appeared.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionApiCall(
                    "androidx.core.app.ActivityCompat", "requestPermissions",
                    "(Landroid/app/Activity;[Ljava/lang/String;I)V", permissions);
            }else{
                // Before agreement nothing is requested here, so this call produces no permission
                // result; the record passes the wrapped API's class name, method name and JVM
                // descriptor plus the permissions.
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionRiskApiCall(
                    PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                    "androidx.core.app.ActivityCompat", "requestPermissions",
                    "(Landroid/app/Activity;[Ljava/lang/String;I)V", permissions);
            }
        }catch (Throwable e){

        }
        AppMethodBeat.o(104107);
    }

    /**
     * The fragment is null-checked and must still be attached (getActivity() non-null); a detached
     * or null fragment skips the request but is still recorded on the compliance path.
     */
    public static void requestPermissions(Fragment fragment, @NonNull String[] permissions, int requestCode){
        AppMethodBeat.i(104153);
        try {
            //hook开关关闭 则直接执行权限申请逻辑
            if (!Utils.isPermissionComplianceEnabled()) {
                if(fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing()
                    && !fragment.getActivity().isDestroyed()){
                    // android.app.Fragment.requestPermissions exists only from API 23 (M), so on
                    // older devices the request is dropped without notice.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fragment.requestPermissions(permissions, requestCode);
                    }
                }
                AppMethodBeat.o(104153);
                return;
            }
            boolean privacyComplianceDialogAgree = MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree();
            if(privacyComplianceDialogAgree){
                if(fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing() &&
                    !fragment.getActivity().isDestroyed()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fragment.requestPermissions(permissions, requestCode);
                    }
                }
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionApiCall(
                    "android.app.Fragment", "requestPermissions",
                    "([Ljava/lang/String;I)V", permissions);
            }else{
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionRiskApiCall(
                    PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                    "android.app.Fragment", "requestPermissions", "([Ljava/lang/String;I)V", permissions);
            }
        }catch (Throwable e){

        }
        AppMethodBeat.o(104153);
    }

    /**
     * The AndroidX Fragment method is available on every API level, so this variant needs no
     * SDK_INT guard.
     */
    public static void requestPermissions(androidx.fragment.app.Fragment fragment, @NonNull String[] permissions, int requestCode){
        AppMethodBeat.i(104128);
        try {
            //hook开关关闭 则直接执行权限申请逻辑
            if (!Utils.isPermissionComplianceEnabled()) {
                if(fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing() &&
                    !fragment.getActivity().isDestroyed()){
                    fragment.requestPermissions(permissions, requestCode);
                }
                AppMethodBeat.o(104128);
                return;
            }
            boolean privacyComplianceDialogAgree = MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree();
            if(privacyComplianceDialogAgree){
                if(fragment!=null && fragment.getActivity()!=null && !fragment.getActivity().isFinishing() &&
                    !fragment.getActivity().isDestroyed()){
                    fragment.requestPermissions(permissions, requestCode);
                }
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionApiCall(
                    "androidx.fragment.app.Fragment", "requestPermissions",
                    "([Ljava/lang/String;I)V", permissions);
            }else{
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionRiskApiCall(
                    PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                    "androidx.fragment.app.Fragment", "requestPermissions", "([Ljava/lang/String;I)V", permissions);
            }
        }catch (Throwable e){

        }
        AppMethodBeat.o(104128);
    }

    /**
     * Calls Activity.requestPermissions directly rather than through ActivityCompat, hence the API
     * 23 guard and the "android.app.Activity" record name. The activity is not null-checked, so a
     * null ends in the swallowed catch.
     */
    public static void requestPermissionsWithActivity(Activity activity, @NonNull String[] permissions, int requestCode){
        AppMethodBeat.i(104176);
        try {
            //hook开关关闭 则直接执行权限申请逻辑
            if (!Utils.isPermissionComplianceEnabled()) {
                if(!activity.isFinishing() && !activity.isDestroyed()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                }
                AppMethodBeat.o(104176);
                return;
            }
            boolean privacyComplianceDialogAgree = MobileDataPrivacyComplianceManager.isPrivacyComplianceDialogAgree();
            if(privacyComplianceDialogAgree){
                if(!activity.isFinishing() && !activity.isDestroyed()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                }
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionApiCall(
                    "android.app.Activity", "requestPermissions", "([Ljava/lang/String;I)V", permissions);
            }else {
                PrivacyMonitorUploadManager.getInstance().recordPrivacyPermissionRiskApiCall(
                    PrivacyMonitorUploadManager.RiskType.BEFORE_PRIVACY_AGREE,
                    "android.app.Activity", "requestPermissions", "([Ljava/lang/String;I)V", permissions);
            }
        }catch (Throwable e){

        }
        AppMethodBeat.o(104176);
    }

}
