/*
 * Parses one framed reply. The status byte right after the header decides whether the body, which
 * lies between the status byte and the trailer, goes to the subclass's binary parser or its JSON
 * parser. parse must run before status or payload are read. The subclass parsers fill requestId
 * and messageName, which ResponseDispatcher later uses to find the waiting callback.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;

public abstract class CameraResponse implements CameraProtocol.Reply {

    /**
     * Header length plus the status byte gives six bytes, the shortest array parseStatus accepts.
     */
    public static int minLength = CameraProtocol.header.length + 1;
    public byte[] rawBytes; // 响应字节数组，包含完整的协议帧数据，包括：Header，Status，Body以及Trailer
    public byte[] payload; // 响应字节

    public String requestId;
    public String messageName;
    public int status;

    /**
     * The status byte is a signed Java byte widened to int, so values above 0x7F come out
     * negative.
     */
    public static int parseStatus(byte[] responseBytes) throws CameraProtocolException {
        if (responseBytes.length < minLength) {
            throw new CameraProtocolException("Invalid response byte array.");
        }
        int headerIndex = ByteUtils.indexOf(CameraProtocol.header, responseBytes);
        // 状态位紧跟在 header 后面
        return responseBytes[headerIndex + CameraProtocol.header.length];
    }

    public CameraResponse(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public int getStatus() {
        return status;
    }

    public void setRequestId(String id) {
        this.requestId = id;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageName() {
        return messageName;
    }

    public void parse() throws CameraProtocolException {
        this.status = parseStatus(this.rawBytes); // 解析状态位

        // 解析Body, rawBytes = header + status + body + trailer
        int pos = ByteUtils.indexOf(CameraProtocol.header, rawBytes);
        int bodyStartIndex = pos + CameraProtocol.header.length + 1;

        int trailerIndex = ByteUtils.indexOf(CameraProtocol.trailer, rawBytes);
        // A frame without a trailer still parses, with the body running to the end of the array.
        if (trailerIndex == -1) {
            trailerIndex = rawBytes.length;
        }
        // In the 12-byte frame of header, status and trailer, the body start and the trailer index
        // are both 6, which gives length 0.
        int bodyLength = trailerIndex - bodyStartIndex;

        byte[] body = ByteUtils.copyOfRange(rawBytes, bodyStartIndex, bodyLength);
        this.payload = body;

        // Any other status leaves payload set but calls neither subclass parser.
        if (status == 6) { // 二进制类型
            parseBinaryBody(body);
        } else if (status == 5) { // json字符串类型
            parseJsonBody(body);
        }
    }

    public abstract void parseBinaryBody(byte[] body);

    public abstract void parseJsonBody(byte[] body);
}
