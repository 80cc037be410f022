package com.lansaren.android.device.galois4.entity
