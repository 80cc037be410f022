package com.lansaren.android.structure.viewmodel

/**
 * 用于执行意图。
 * 1.UI层不保存页面数据（bean类不适合跟随UI生命周期），而是通过sendIntent发送数据信号来驱动ViewData数据变化
 * 2.在vm中驱动变化
 */
open class BaseIntent : UpdateEntity(){

}
