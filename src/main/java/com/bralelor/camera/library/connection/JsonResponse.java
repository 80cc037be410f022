/*
 * Handles a reply whose body is a JSON object; parsing copies its requestId and messageName into
 * the base fields used for callback matching. createHandshake builds the empty reply that
 * cancelAll hands to every pending callback.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends CameraResponse {

    public JSONObject json;

    public JsonResponse(byte[] rawBytes) {
        super(rawBytes);
    }

    public static JsonResponse createHandshake() {
        // Header, a zero status byte and the trailer make a 12-byte frame. parse then yields
        // status 0 and an empty payload, runs neither body parser, and leaves no request id or
        // message name.
        byte[] data = new byte[1];
        data[0] = 0;
        byte[] rawBytes = ByteUtils.concatBytes(ByteUtils.concatBytes(CameraProtocol.header, data), CameraProtocol.trailer);
        JsonResponse response = new JsonResponse(rawBytes);
        try {
            response.parse();
        } catch (CameraProtocolException exception) {
        }
        return response;
    }

    @Override
    public void parseBinaryBody(byte[] body) {

    }

    @Override
    public void parseJsonBody(byte[] body) {
        String bodyText = ByteUtils.toUtf8String(body);

        try {
            json = new JSONObject(bodyText);
        } catch (JSONException exception) {
            // Text that cannot be parsed yields an empty object and leaves the request id and
            // message name unset.
            this.json = new JSONObject();
            return;
        }

        // Missing keys become empty strings, which dispatch treats as having no request id.
        String requestId = json.optString("requestId", "");
        String messageName = json.optString("messageName", "");
        long status = json.optLong("status", 0);

        this.setRequestId(requestId);
        this.setMessageName(messageName);

    }
}
