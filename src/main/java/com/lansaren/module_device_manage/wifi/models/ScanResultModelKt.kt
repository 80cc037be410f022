package com.lansaren.module_device_manage.wifi.models
