/*
 * Carries the permissions to request and the callback that receives the outcome.
 */
package com.torneza.ljpermission;

/**
 * Request Options
 *
 */
public class RequestOptions{
    public String[] permissions;
    public LjPermissionUtil.PermissionCallBack callback;
}
