/*
 * Retrofit interface that sends a GET to platform/authority/webview/list with authority_code as a
 * query and an Authorization header, returning an HttpCall of AuthorityFuncResult.
 */
package com.cydetec.common.browser.service;

import com.cydetec.common.browser.model.AuthorityFuncResult;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface AuthorityApi {

    @GET("platform/authority/webview/list")
    com.cydetec.httpservice.adapter.callAdapter.HttpCall<AuthorityFuncResult> getFuncList(@Query("authority_code") String authority_code,
                                                                 @Header("Authorization") String authorization);
}
