/*
 * Declares the app's Glide module, which Glide's annotation processor discovers at build time.
 */
package com.lansaren.dimensionplus.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlModule : AppGlideModule()
