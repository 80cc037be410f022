package com.lansaren.android.structure.router
