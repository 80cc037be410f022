/*
 * Decodes a binary reply body as four fixed 128-byte text fields: message name, request id, device
 * name and firmware version. Raw data then runs from offset 1024 to the end; the JSON form is
 * ignored.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;

public class DeviceInfoResponse extends CameraResponse {

    public String deviceName;
    public String firmwareVersion;
    public byte[] deviceData;

    public DeviceInfoResponse(byte[] rawBytes) {
        super(rawBytes);
    }

    @Override
    public void parseBinaryBody(byte[] body) {
        int bodyLength = body.length;
        // A body under 512 bytes leaves every field unset, including the request id, so the reply
        // cannot be matched to a command by id.
        if (bodyLength < 512) {
            return;
        }

        int startIndex = 0;
        byte[] messageNameBytes = ByteUtils.copyOfRange(body, startIndex, 128);
        String messageName = ByteUtils.toUtf8String(messageNameBytes);
        this.setMessageName(messageName);

        startIndex += 128;
        byte[] requestIdBytes = ByteUtils.copyOfRange(body, startIndex, 128);
        String requestId = ByteUtils.toUtf8String(requestIdBytes);
        this.setRequestId(requestId);

        startIndex += 128;
        byte[] deviceNameBytes = ByteUtils.copyOfRange(body, startIndex, 128);
        String deviceName = ByteUtils.toUtf8String(deviceNameBytes);
        this.deviceName = deviceName;

        startIndex += 128;
        byte[] firmwareVersionBytes = ByteUtils.copyOfRange(body, startIndex, 128);
        String firmwareVersion = ByteUtils.toUtf8String(firmwareVersionBytes);
        this.firmwareVersion = firmwareVersion;

        // Bytes 512 to 1023 are skipped. A body of 512 to 1023 bytes gets an empty data array, and
        // a 1500-byte body gets 476 data bytes.
        startIndex = 1024;
        if (bodyLength < startIndex) {
            this.deviceData = new byte[0];
            return;
        }
        byte[] deviceData = ByteUtils.copyOfRange(body, startIndex, bodyLength - startIndex);
        this.deviceData = deviceData;
    }

    @Override
    public void parseJsonBody(byte[] body) {

    }
}
