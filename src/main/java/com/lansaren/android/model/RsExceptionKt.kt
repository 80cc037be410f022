/*
 * Maps numeric error codes to localized messages from the application's string resources, falling
 * back to the caller's default for unlisted codes, and logs each translation. Several unrelated
 * code groups share one resource string, so a string's name does not always match the code that
 * selects it.
 */
package com.lansaren.android.model

import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog

/**
 * Reads strings through RsBase.instance.application, so that instance must be set up before any
 * call; for example code 40241110 yields the 41621051 string, while an unknown code such as 1
 * returns default unchanged.
 */
fun translatePoincareExceptionMsg(code: Int, default: String): String {
    // getString runs at lookup time, so the text follows the app's current locale; upload-failure
    // codes 40241111, 40241110 and the 40241109 group reuse the string also used for
    // parameter-format errors.
    val targetMsg = when (code) {
        //SDK使用时，缺乏轨迹
        41621005 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621005)

        // 参数格式错误
        41621103 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621103)

        // 轨迹分析失败
        41621104, 41621105 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621105)

        // 参数格式错误
        41629999, 41621051 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621051)

        // 扫描文件上传失败
        40241111 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621051)

        // 扫描图片不能为空
        40241110 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621051)

        // 因失败上传
        40241109, 40241028, 40241005, 40241002 -> RsBase.instance.application.getString(
            R.string.rs_text_poincare_error_msg_41621051
        )

        // 无法连接到 mag4 算法
        41621106, 41621107 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621106)

        // 重置失败，重置仅允许扫描中，扫描暂停中，扫描失败
        41621016, 41621017, 41621018 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621016)

        // 创建扫描任务失败
        41622003, 41622004, 41622002, 41622001, 41622010, 41622011, 41622013, 41622007, 41622016, 41622008,
        41622009, 41622006,
        41622005,
        -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41622001)

        // 请求算法设备失败
        41622101, 41622104, 41622105, 41622106, 41622107 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41622101)

        // 重置时间过早
        41621014 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621014)

        // 重置时轨迹节点为 0
        41621015 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621015)

        // 算法合成追踪失败
        41621307 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621307)

        // 发送重置指令失败
        41621012 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621012)

        // 创建扫描镜头档位不符合要求
        41622017 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41622017)

        // 没有权限
        41621006, 41621007 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621006)

        // No description is given for 41621009; it maps to its own resource string.
        41621009 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41621009)

        // PoincareAuth 接口 Code 的 Code 为 404
        41041001, 41041002, 41041004, 41041005, 41041006 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41041001)

        //collectRecord/upload 的接口异常
        41629004 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41629004)

        //上传日志
        41629005 -> RsBase.instance.application.getString(R.string.rs_text_poincare_error_msg_41629005)


        else -> default
    }
    // Logs code, chosen message and default on every call, including fallback cases.
    RsLog.logDefault("translatePoincareExceptionMsg code = $code msg = $targetMsg default = $default")
    return targetMsg
}
