package com.lansaren.android.render

/**
 * Declares a class with no constructor parameters, properties or members.
 */
class RenderConfig(

)
