/*
 * Factory that wraps any URL string in a RouterImp for navigation.
 */
package com.lansaren.dimensionplus.router;

import androidx.annotation.NonNull;

public class RsRouter {

    public static IRouter build(@NonNull String url) {
        return new RouterImp(url);
    }
}
