/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api.event.entry;

import java.util.List;

public class RequestPermissionEventEntry {
    private List<String> permissionList;
    private int scenesType;

    public List<String> getPermissionList() { return permissionList; }

    public void setPermissionList(List<String> permissionList) { this.permissionList = permissionList; }

    public int getScenesType() { return scenesType; }

    public void setScenesType(int scenesType) { this.scenesType = scenesType; }
}
