/*
 * Plain pair of strings, marked @Keep so shrinking keeps its field names.
 */
package com.lansaren.dimensionplus.mine.service;

import androidx.annotation.Keep;

@Keep
public class FeedbackDataModel {
   public String key;
   public String value;
}
