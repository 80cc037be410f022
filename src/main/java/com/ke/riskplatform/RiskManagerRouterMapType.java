/*
 * Subclasses Gson's TypeToken so the full generic type Map<String, Object> stays readable at
 * runtime despite erasure.
 */
package com.ke.riskplatform;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class RiskManagerRouterMapType extends TypeToken<Map<String, Object>> {
}
