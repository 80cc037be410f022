package com.lansaren.dimensionplus.offline
