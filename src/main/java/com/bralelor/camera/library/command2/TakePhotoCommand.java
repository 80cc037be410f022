/*
 * Builds the takePhoto request: always a delay, optional GPS fields, and optional photo text sent
 * as Base64. The constructor prepares photoInfo and then builds the body. extraParams leaves out
 * any group whose strings are empty, so the camera receives only what was given.
 */
package com.bralelor.camera.library.command2;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Locale;

public class TakePhotoCommand extends JsonCommand {

    public int delayTime = 0;
    public String latitude = "";
    public String longitude = "";
    public int altitude = 0;
    public String photoInfo = "";
    public TakePhotoCommand(int delayTime, String latitude, String longitude, int altitude, String photoInfo) {
        this.delayTime = delayTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        // The text is converted to UTF-8 and kept to its first 1536 bytes, then Base64-encoded on
        // one line so it fits inside a JSON string; a 2000-byte text becomes 1536 bytes, which
        // encode to 2048 characters.
        if (!TextUtils.isEmpty(photoInfo)) {
            byte[] payload = ByteUtils.stringToBytes(photoInfo);
            int readSize = 512 * 3; // at most 1536 bytes are Base64-encoded
            payload = payload.length > readSize ? ByteUtils.copyOfRange(payload, 0, readSize) : payload;
            this.photoInfo = Base64.encodeToString(payload, Base64.NO_WRAP);
        } else {
            // A null or empty photoInfo is stored unchanged, so extraParams leaves the photoInfo
            // field out.
            this.photoInfo = photoInfo;
        }

        buildBody();
    }

    @Override
    public String extraParams() {
        String params = String.format(Locale.US,
                ", \"delayTime\": %d",
                delayTime);
        // GPS is sent only when both latitude and longitude are non-empty, and altitude goes only
        // with them; latitude "31.2" with an empty longitude sends no GPS fields at all.
        if (latitude != null && !TextUtils.isEmpty(latitude) && longitude != null && !TextUtils.isEmpty(longitude)) {
            params = String.format(Locale.US,
                    "%s, \"au32GPSLatitude\": \"%s\", \"au32GPSLongitude\": \"%s\", \"au32GPSAltitude\": %d",
                    params, latitude, longitude, altitude);
        }

        if (photoInfo != null && !TextUtils.isEmpty(photoInfo)) {
            params = String.format(Locale.US,
                    "%s, \"photoInfo\": \"%s\"", params, photoInfo);
        }

        return params;
    }

    @Override
    public String getId() {
        return "takePhoto";
    }
}
