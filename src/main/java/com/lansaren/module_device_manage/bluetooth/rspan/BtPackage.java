/*
 * Builds and parses packets: an outgoing packet takes a type and the next uuid, is given a payload
 * and is serialized by toBytes. The byte-array constructor checks the header, the length and the
 * CRC before it fills the fields. Both directions use the same table-driven CRC-16.
 */
package com.lansaren.module_device_manage.bluetooth.rspan;

import androidx.annotation.Nullable;

/**
 * 云台蓝牙数据包
 * 格式: 0x6A 0x5D | type | uuid | flag | payload 长度 (两字节，低字节在前，固件包为 256 字节) | payload | CRC16 (低字节在前，覆盖 type 到 payload)
 * 收到的数据头或校验不对时 head 为 0，PackageUtil.isValid 据此丢弃。
 */
public class BtPackage {
    public static final int HEAD = 0x6a5d;
    private static final int HEADER_LENGTH = 7;
    private static final int CRC_LENGTH = 2;

    // CRC-16 (多项式 0x1021) 查表
    public static final int[] CRC_TABLE = new int[256];

    static {
        // Each entry is the CRC of byte i after eight shift steps, so crc16 handles a whole byte
        // with one lookup.
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            CRC_TABLE[i] = crc & 0xffff;
        }
    }

    private static char uuidCounter = 0;

    // 每个发出的包取一个新的 uuid，回包带回同一个 uuid
    private static synchronized char nextUuid() {
        // Only the low byte is kept, so the first uuid is 1 and the one after 255 is 0.
        uuidCounter = (char) ((uuidCounter + 1) & 0xff);
        return uuidCounter;
    }

    public int head;
    public char type;
    public char uuid;
    public char flag;
    public byte[] payload = new byte[0];

    public BtPackage(char type) {
        this.head = HEAD;
        this.type = type;
        this.uuid = nextUuid();
    }

    /**
     * 解析收到的数据
     */
    public BtPackage(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH + CRC_LENGTH
                || data[0] != 0x6a || data[1] != 0x5d) {
            return;
        }
        // Little-endian: bytes 0x2C, 0x01 give 0x012C = 300.
        int length = (data[5] & 0xff) | ((data[6] & 0xff) << 8);
        // Bytes after the CRC are ignored.
        if (data.length < HEADER_LENGTH + length + CRC_LENGTH) {
            return;
        }
        // Offset 2 with 5 + length bytes covers type, uuid, flag, both length bytes and the
        // payload.
        int crc = crc16(data, 2, HEADER_LENGTH - 2 + length);
        int crcLow = data[HEADER_LENGTH + length] & 0xff;
        int crcHigh = data[HEADER_LENGTH + length + 1] & 0xff;
        if (crc != ((crcHigh << 8) | crcLow)) {
            return;
        }
        this.type = (char) (data[2] & 0xff);
        this.uuid = (char) (data[3] & 0xff);
        this.flag = (char) (data[4] & 0xff);
        this.payload = new byte[length];
        System.arraycopy(data, HEADER_LENGTH, this.payload, 0, length);
        // head is set last, so every earlier return leaves it 0 with an empty payload.
        this.head = HEAD;
    }

    public void setPayload(@Nullable byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    /**
     * 无效包（head 为 0）或 payload 超过两个字节能表示的长度时返回 null
     */
    @Nullable
    public byte[] toBytes() {
        if (head == 0 || payload.length > 0xffff) {
            return null;
        }
        byte[] bytes = new byte[HEADER_LENGTH + payload.length + CRC_LENGTH];
        bytes[0] = 0x6a;
        bytes[1] = 0x5d;
        // Only the low byte of each char field is sent.
        bytes[2] = (byte) type;
        bytes[3] = (byte) uuid;
        bytes[4] = (byte) flag;
        bytes[5] = (byte) payload.length;
        bytes[6] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, bytes, HEADER_LENGTH, payload.length);
        int crc = crc16(bytes, 2, HEADER_LENGTH - 2 + payload.length);
        bytes[HEADER_LENGTH + payload.length] = (byte) (crc & 0xff);
        bytes[HEADER_LENGTH + payload.length + 1] = (byte) ((crc >> 8) & 0xff);
        return bytes;
    }

    private static int crc16(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // The & 255 keeps only the low eight bits of the sign-extended byte, so a byte above
            // 0x7f still gives an index from 0 to 255.
            crc = ((crc << 8) ^ CRC_TABLE[((crc >> 8) ^ data[i]) & 255]) & 0xffff;
        }
        return crc;
    }
}
