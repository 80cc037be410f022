package com.ke.riskplatform.network;

/** The risk platform's Retrofit service, built by HttpService. */
public interface APIService {
}
