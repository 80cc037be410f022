package com.calroto.android.wsupload;

public final class R {
}
