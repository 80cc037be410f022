/*
 * Computes MD5 and SHA-256 hex digests of files and strings, converts text to and from Base64, and
 * checks whether sampled parts of a file are all zero bytes. File hashing feeds the file in chunks
 * into a MessageDigest and passes the finished digest to bytesToHex, which writes each byte as two
 * lowercase hex digits. On API 26 and above, SHA-256 hashing and zero sampling read through a
 * FileChannel into one 64 KiB direct buffer. Below that, they use a FileInputStream. The hashing
 * and sampling methods catch failures and return a sentinel value instead of throwing, and the
 * last four methods only delegate.
 */
package com.lansaren.android.utils;

import android.os.Build;
import android.util.Base64;

import com.lansaren.android.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

public class MD5Util {
    public static String decodeBase64(String text) {
        // Flag 2 is Base64.NO_WRAP, and the decoded bytes are turned into a String with the
        // platform default charset.
        return new String(Base64.decode(text, 2));
    }

    public static String encodeBase64(String text) {
        // Encodes the default-charset bytes of text, and NO_WRAP (flag 2) keeps the output on one
        // line with no trailing newline.
        return new String(Base64.encode(text.getBytes(), 2));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int len;
        // Null or empty input yields null, not an empty string.
        if (data != null && (len = data.length) > 0) {
            for (int i = 0; i < len; ++i) {
                // Masking with 255 turns the signed byte into 0..255, e.g. byte -1 becomes 255 and
                // prints as "ff".
                int byteStr = data[i] & 255;
                String hexString = Integer.toHexString(byteStr);
                // Values below 16 give one hex digit, so a leading 0 is added: byte 10 gives "a"
                // and is written as "0a".
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    public static String getFileMd5(File file) {
        return getFileMd5ByPath(file.getAbsolutePath());
    }

    public static String getFileMd5ByPath(String path) {
        File file = new File(path);
        // A missing file returns the four-character text "null", while a read or digest failure
        // below returns a real null.
        if (!file.exists()) {
            return "null";
        } else {
            FileInputStream stream = null;

            String result;
            try {
                byte[] chunk = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(file);

                while (true) {
                    // Only the count actually read is fed to the digest, so a short final chunk
                    // does not hash stale bytes left from the previous read.
                    int read = stream.read(chunk, 0, 1024);
                    if (read == -1) {
                        result = bytesToHex(digest.digest());
                        break;
                    }

                    digest.update(chunk, 0, read);
                }
            } catch (Exception e) {
                Debug.logException(e);
                return null;
            } finally {
                // Runs on both the success and failure paths, so the stream is closed even when
                // reading or digesting throws.
                CloseUtils.closeQuietly(stream);
            }

            return result;
        }
    }

    public static String getFileSha256(String path) {
        File file = new File(path);
        // A missing file returns an empty string here, unlike the "null" text of the MD5 method.
        if (!file.exists()) {
            return "";
        } else {
            FileInputStream stream = null;

            String result;
            try {
                ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
                if (Build.VERSION.SDK_INT >= 26) {
                    // try-with-resources closes the channel before returning, so on this path the
                    // outer finally only sees a null stream.
                    try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                        MessageDigest channelDigest = MessageDigest.getInstance("SHA-256");

                        while(channel.read(buffer) != -1) {
                            // flip limits the buffer to the bytes just read so update consumes
                            // exactly those, and clear rewinds it for the next read; dropping
                            // either step would rehash or skip data.
                            buffer.flip();
                            channelDigest.update(buffer);
                            buffer.clear();
                        }

                        result = bytesToHex(channelDigest.digest());
                        return result;
                    }
                }

                // Below API 26 the digest is computed through a FileInputStream instead of a
                // channel.
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                stream = new FileInputStream(file);

                while(true) {
                    int read = stream.read(buffer.array(), 0, 65536);
                    if (read == -1) {
                        result = bytesToHex(digest.digest());
                        break;
                    }

                    digest.update(buffer.array(), 0, read);
                }
            } catch (Exception e) {
                Debug.logException(e);
                // Exceptions from either path are logged and reported as null.
                return null;
            } finally {
                CloseUtils.closeQuietly(stream);
            }

            return result;
        }
    }

    public static String getStringMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes, so the result does not depend on the platform charset.
            digest.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] hash = digest.digest();
            StringBuffer hex = new StringBuffer();

            int value;
            for(int i = 0; i < hash.length; ++i) {
                // Adding 256 maps a negative byte to 0..255, e.g. -16 becomes 240 and prints as
                // "f0".
                if ((value = hash[i]) < 0) {
                    value += 256;
                }

                // Pads single-digit values, e.g. 5 becomes "05", so the 16 MD5 bytes always give
                // 32 hex characters.
                if (value < 16) {
                    hex.append("0");
                }

                hex.append(Integer.toHexString(value));
            }

            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string after the stack trace is printed.
            return "";
        }
    }

    public static Boolean isAllZero(ByteBuffer buffer) {
        // Checks eight bytes per step with getLong, then the remaining 0 to 7 bytes one by one;
        // with 13 bytes remaining that is one long and five single bytes.
        while (buffer.remaining() >= 8) {
            if (buffer.getLong() != 0L) {
                return false;
            }
        }

        while (buffer.hasRemaining()) {
            if (buffer.get() != 0) {
                return false;
            }
        }
        // Every byte between position and limit was zero, and an empty buffer also lands here. The
        // position has advanced, so callers clear the buffer before reusing it.
        return true;
    }

    /**
     * Samples the start, middle and end of the file and reports whether all sampled bytes are zero.
     */
    public static Boolean isFileZeroSampled(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file counts as not zero.
            return false;
        } else {
            FileInputStream stream = null;
            // One 64 KiB direct buffer is reused for all three samples.
            ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
            long length = file.length();

            Boolean result;
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.READ)) {
                        boolean zero;
                        // A positional read at offset 0 returns -1 only when the offset is at or
                        // past the end, so an empty file skips all three samples and returns true.
                        if (channel.read(buffer, 0L) != -1) {
                            buffer.flip();
                            zero = isAllZero(buffer);
                            if (!zero) {
                                result = false;
                                return result;
                            }

                            buffer.clear();
                        }

                        // The middle sample starts at half the length, e.g. offset 50000 for a
                        // 100000-byte file.
                        if (channel.read(buffer, length / 2L) != -1) {
                            buffer.flip();
                            zero = isAllZero(buffer);
                            if (!zero) {
                                result = false;
                                return result;
                            }

                            buffer.clear();
                        }

                        // The last sample starts one buffer length before the end, clamped at 0: a
                        // 100000-byte file reads from 34464, while a file under 64 KiB reads from
                        // 0 again.
                        if (channel.read(buffer, Math.max(length - (long)buffer.capacity(), 0L)) != -1) {
                            buffer.flip();
                            zero = isAllZero(buffer);
                            if (!zero) {
                                result = false;
                                return result;
                            }

                            buffer.clear();
                        }

                        return true;
                    }
                }

                // Below API 26 the same three positional reads go through the stream's channel.
                stream = new FileInputStream(file);
                boolean streamZero;
                if (stream.getChannel().read(buffer, 0L) != -1) {
                    buffer.flip();
                    streamZero = isAllZero(buffer);
                    if (!streamZero) {
                        result = false;
                        return result;
                    }

                    buffer.clear();
                }

                if (stream.getChannel().read(buffer, length / 2L) != -1) {
                    buffer.flip();
                    streamZero = isAllZero(buffer);
                    if (!streamZero) {
                        result = false;
                        return result;
                    }

                    buffer.clear();
                }

                if (stream.getChannel().read(buffer, Math.max(length - (long)buffer.capacity(), 0L)) != -1) {
                    buffer.flip();
                    streamZero = isAllZero(buffer);
                    if (!streamZero) {
                        result = false;
                        return result;
                    }

                    buffer.clear();
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception makes the file count as not zero.
                result = false;
            } finally {
                CloseUtils.closeQuietly(stream);
            }

            return result;
        }
    }

    public static String decode(String text) {
        // From here on the methods only delegate to the ones above.
        return decodeBase64(text);
    }

    public static String base64_encode(String text) {
        return encodeBase64(text);
    }

    public static String getStringMD5(String text) {
        return getStringMd5(text);
    }

    public static Boolean isFileDataAllNull(String path) {
        return isFileZeroSampled(path);
    }
}
