/*
 * Holds the shared per-permission denied callbacks and the result callback types used by the
 * permission fragment.
 */
package com.torneza.ljpermission;

import java.util.HashMap;
import java.util.List;

public class LjPermissionUtil {
    /**
     * Keyed by permission name; being static, its entries outlive any single request until they
     * are removed.
     */
    public static HashMap<String, IDeniedCallBack> deniedCallbacks = new HashMap<String, IDeniedCallBack>();

    //called for a permission that was denied
    public interface IDeniedCallBack {
        public void onDenied();
    }

    public interface PermissionCallBack {
        public void onResult(List<String> grantedPermissions,List<String> deniedPermissions);
    }
}
