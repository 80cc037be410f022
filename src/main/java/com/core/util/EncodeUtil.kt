package com.core.util

/**
 * encodeBase64、encodeUrl、encodeHtml 对字符串进行编码的工具类
 */
object EncodeUtil {
}
