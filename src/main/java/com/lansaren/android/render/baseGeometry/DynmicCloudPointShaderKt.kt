package com.lansaren.android.render.baseGeometry
