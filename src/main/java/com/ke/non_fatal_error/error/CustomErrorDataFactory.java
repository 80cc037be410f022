/*
 * Splits a list of error items into chunks of at most 16 and serializes each chunk, wrapped in a
 * CustomDataWrapper, to JSON with a shared Gson that keeps null fields.
 */
package com.ke.non_fatal_error.error;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.non_fatal_error.error.bean.CustomDataWrapper;
import com.ke.non_fatal_error.error.bean.CustomErrorItemData;
import com.ke.non_fatal_error.error.bean.CustomErrorParams;

import java.util.List;

public class CustomErrorDataFactory {
  public final static int MAX_DATA_SIZE_ONCE = 16;
  public static Gson sGson = new GsonBuilder().serializeNulls().create();

  public static String[] createData(List<CustomErrorItemData> source, CustomErrorParams params) {
    int mod = source.size() / MAX_DATA_SIZE_ONCE;
    int remainder = source.size() % MAX_DATA_SIZE_ONCE;
    // Ceiling division: 33 items give 2 full chunks plus 1 partial, so total is 3; 32 items give
    // exactly 2; an empty list gives 0 and an empty array.
    int total = mod + (remainder == 0 ? 0 : 1);
    String[] data = new String[total];
    for (int i = 0; i < total; i++) {
      try {
        int from = MAX_DATA_SIZE_ONCE * i;
        int to = MAX_DATA_SIZE_ONCE * (i + 1);
        // the last chunk takes whatever is left
        to = i + 1 < total ? to : source.size();
        List<CustomErrorItemData> items = source.subList(from, to);
        data[i] = createOneData(items, params);
      } catch (Throwable e) {
        // Any failure stops the loop, so this slot and every later one stay null in the returned
        // array.
        break;
      }
    }
    return data;
  }

  public static String createOneData(List<CustomErrorItemData> items, CustomErrorParams params) {
    CustomDataWrapper dataWrapper = new CustomDataWrapper(items);
    return sGson.toJson(dataWrapper);
  }

}
