package com.lansaren.android.net
