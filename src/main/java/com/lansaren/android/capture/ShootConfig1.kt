package com.lansaren.android.capture

import androidx.annotation.Keep
import com.lansaren.android.model.PageConfig

@Keep
class ShootConfig1 : PageConfig() {

}
