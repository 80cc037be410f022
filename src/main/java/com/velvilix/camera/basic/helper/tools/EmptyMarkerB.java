package com.velvilix.camera.basic.helper.tools;

/**
 * 空的标记类型，仅用作构造方法参数。
 */
public class EmptyMarkerB {}
