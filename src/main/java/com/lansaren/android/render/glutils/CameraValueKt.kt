package com.lansaren.android.render.glutils

// reference height that drag distances are divided by
const val HEIGHT = 1080f
