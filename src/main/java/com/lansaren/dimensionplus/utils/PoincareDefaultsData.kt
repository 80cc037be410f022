package com.lansaren.dimensionplus.utils
