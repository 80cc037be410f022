/*
 * Puts the four event fields into a string map under fixed keys. getFields returns that same
 * mutable map rather than a copy, so callers can add further fields to it.
 */
package com.lansaren.dimensionplus.model;

import java.util.HashMap;
import java.util.Map;

public class BaseDigBean {
    public Map<String, String> fields = new HashMap<>();

    public BaseDigBean(String eventId, String event, String uiCode, String action) {
        fields.put("eventId", eventId);
        fields.put("action", action);
        fields.put("event", event);
        fields.put("uiCode", uiCode);
    }

    public Map<String, String> getFields() {
        return fields;
    }
}
