package com.lansaren.dimensionplus.update
