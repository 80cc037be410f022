/*
 * Reads a creation timestamp out of a media file name and returns it as epoch milliseconds, or 0
 * when the name cannot be parsed.
 */
package com.melsatra.sdk.model.work.utils;

import com.melsatra.sdk.log.Logger;

import java.util.Calendar;

public class WorkInnerUtils {

    private static final Logger sLogger = Logger.getLogger(WorkInnerUtils.class);

    public static long parseFileNameForCreationTime(String startFileName) {
        // Expects a file name of five "_"-separated parts, like "PREFIX_yyyyMMdd_HHmmss_millis_index.ext"
        try {
            // Only the text after the last "/" and before the first "." is used; the length checks
            // cover a name like "/" that splits to an empty array.
            String[] split1 = startFileName.split("/");
            if (split1.length != 0) {
                String localFileNameWithoutPathAndExtension = split1[split1.length - 1];
                String[] split2 = localFileNameWithoutPathAndExtension.split("\\.");
                if (split2.length != 0) {
                    String fileNameWithoutExtension = split2[0];
                    String[] split3 = fileNameWithoutExtension.split("_");
                    // Names that do not split into exactly five parts skip parsing and return 0
                    // without logging.
                    if (split3.length == 5) {
                        // The instance uses the default time zone, so the parsed fields are read
                        // as local time.
                        Calendar calendar = Calendar.getInstance();
                        String startDateString = split3[1];
                        String startTimeString = split3[2];

                        int year = Integer.valueOf(startDateString.substring(0, 4));
                        // Calendar months count from zero, so a file month of "03" becomes 2.
                        int month = Integer.valueOf(startDateString.substring(4, 6)) - 1;
                        int day = Integer.valueOf(startDateString.substring(6, 8));
                        int hour = Integer.valueOf(startTimeString.substring(0, 2));
                        int minute = Integer.valueOf(startTimeString.substring(2, 4));
                        int second = Integer.valueOf(startTimeString.substring(4, 6));
                        int millisecond = Integer.valueOf(split3[3]);
                        calendar.set(year, month, day, hour, minute, second);
                        // The six-field set keeps the current time's milliseconds, so they must be
                        // overwritten here.
                        calendar.set(Calendar.MILLISECOND, millisecond);
                        long result = calendar.getTimeInMillis();
                        return result + 0l;
                    }
                }
            }
        } catch (Exception e) {
            // A null name, a date or time part that is too short, or non-digit text all end here.
            sLogger.w("parse file name for creation time error, file name is: " + startFileName);
        }
        return 0l;
    }

}
