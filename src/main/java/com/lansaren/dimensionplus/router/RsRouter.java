package com.lansaren.dimensionplus.router;

import androidx.annotation.NonNull;

public class RsRouter {

    public static IRouter create(@NonNull String url) {
        return new RouterImp(url);
    }
}
