package com.lansaren.android.pointcloudeditor;

/**
 * 点云编辑接口
 */
public interface PCEditor {
}
