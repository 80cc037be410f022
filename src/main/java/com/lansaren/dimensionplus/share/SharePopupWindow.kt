package com.lansaren.dimensionplus.share

/**
 * Keys of the share targets, kept in this fixed order.
 */
val shareTargets = arrayOf("wechat", "timeline", "weibo", "image", "link", "live")
