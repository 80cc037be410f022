package com.ke.httpserver.gateway;

/**
 * Access key of the APM gateway (log salvage, sampling, log upload) and its environment.
 */
public interface LJGatewayConfigApi {

    String getAccessKeyId();

    String getAccessKeySecret();

    boolean isDebug();
}
