package com.core.util
