/*
 * Serializes item data for upload in chunks of at most MAX_DATA_SIZE_ONCE items, producing one
 * JSON string per chunk. It uses a shared Gson that writes null fields instead of leaving them
 * out.
 */
package com.cydetec.pagetracks.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.pagetracks.operator.TracksItemData;
import com.cydetec.pagetracks.operator.TracksParams;

import java.util.List;

public class TracksDataFactory {

    public static Gson sGson = new GsonBuilder()
            .serializeNulls()
            .create();
    public static final int MAX_DATA_SIZE_ONCE = 200;

    public static String[] createData(List<TracksItemData> dataList, TracksParams publicParams) {
        // This is ceiling division. For 450 items, 450/200 gives 2, plus 1 for the remainder of
        // 50, so there are three chunks of 200, 200 and 50. An empty list gives zero chunks and an
        // empty array.
        int len = dataList.size() / MAX_DATA_SIZE_ONCE + (dataList.size() % MAX_DATA_SIZE_ONCE != 0 ? 1 : 0);
        String[] innerData = new String[len];
        for (int i = 0; i < len; i++) {
            try {
                if (i + 1 < len) {
                    innerData[i] = createOneData(dataList.subList(i * MAX_DATA_SIZE_ONCE, (i + 1) * MAX_DATA_SIZE_ONCE), publicParams);
                } else {
                    innerData[i] = createOneData(dataList.subList(i * MAX_DATA_SIZE_ONCE, dataList.size()), publicParams);
                }
            } catch (Throwable ignored) {
                return innerData;
            }
        }
        return innerData;
    }

    public static String createOneData(List<TracksItemData> subData, TracksParams publicData) {
        TracksPostData postData = new TracksPostData<>();
        return sGson.toJson(postData);
    }
}
