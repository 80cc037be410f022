/*
 * Declares the contract shared by all collectors: methods take a session string, a list of
 * processed names with the shared name-to-collector map, the map alone, or a Context, parameter
 * map and CountDownLatch.
 */
package com.ke.riskplatform.collector;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public interface ICollector {

    void a(String sessionSal);

    void b(List<String> processedNames, Map<String, ICollector> map);

    void c(Map<String, ICollector> map);

    void d(Context context, Map<String, Object> dataParams, CountDownLatch latch);
}
