/* Stand-in for the MSA OAID SDK's permission callback (com.bun.miitmdid, vendor aar, not served). */
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {

    void onGranted(String[] grPermission);

    void onDenied(List<String> dePermissions);

    void onAskAgain(List<String> asPermissions);
}
