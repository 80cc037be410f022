package com.lansaren.dimensionplus.net.cache
