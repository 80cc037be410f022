package com.core.util

/**
 * Shell相关
 */
object ShellUtil {
    /**
     * 返回的命令结果
     */
    class CommandResult

}
