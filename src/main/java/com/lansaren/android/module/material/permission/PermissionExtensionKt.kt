package com.lansaren.android.module.material.permission
