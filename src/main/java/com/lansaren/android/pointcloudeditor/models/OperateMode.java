/*
 * Enumerates nine operating modes: display plus eight editing variants. The constants carry names
 * only, with no fields or methods.
 */
package com.lansaren.android.pointcloudeditor.models;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
 */
public enum OperateMode {
    /**
     * 展示模式
     */
    DISPLAY,
    /**
     * 编辑器模式
     */
    EDITOR,
    /**
     * 多选编辑器模式
     */
    MULTI_EDITOR,
    /**
     * 强制多选编辑器模式
     */
    MULTI_EDITOR_FORCE,
    /**
     * 组编辑模式
     */
    GROUP_EDITOR,
    /**
     * 垂直编辑器模式
     */
    EDITOR_Vertical,
    /**
     * 选面对齐模式
     */
    SELECT_BE_ALiGN,
    /**
     * 特征编辑模式
     */
    FEATURE_EDITOR,
    /**
     * 部分编辑模式
     */
    PART_EDITOR,
}
