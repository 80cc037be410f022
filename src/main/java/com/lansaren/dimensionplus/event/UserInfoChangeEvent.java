package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

/**
 * @description: 用户信息变更。这个不仅仅是登录，比如用户名，头像都变化的通知
 */
@Keep
public class UserInfoChangeEvent {
}
