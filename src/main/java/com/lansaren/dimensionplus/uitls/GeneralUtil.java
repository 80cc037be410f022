/*
 * Groups static helpers for float matrices, quaternion rotations, message digests and plane
 * geometry, and none of them keep state between calls. Matrices move between flat 16-float arrays
 * and text with four space-separated values per line, and matrixToString, parseMatrix and
 * transposeMatrixString convert between the two forms. quaternionToEuler reads an ArPose
 * quaternion. It handles the pole case itself and otherwise passes the work to
 * quaternionToEulerSeq, which feeds quaternion terms to eulerFromAsin. The digest helpers compute
 * HMAC-SHA1, SHA and MD5 and write the bytes as two hex digits each.
 */
package com.lansaren.dimensionplus.uitls;

import android.util.Log;

import com.lansaren.dimensionplus.arcore.ArPose;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * description :通用工具类
 */
public class GeneralUtil {
    /**
     * Log tag, used when md5File logs the hash it computed.
     */
    private final static String TAG = GeneralUtil.class.getSimpleName();

    /**
     * 合并数组
     */
    public static float[] concat(float[] first, float[] second) {
        // The result holds all of first followed by all of second, and a null argument throws
        // NullPointerException when its length is read.
        float[] result = new float[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 矩阵转化成字符串
     */
    public static String matrixToString(float[] matrix) {
        // Values are written in array order, each followed by a space, or by a newline after every
        // fourth, so 16 values give four lines and the text ends with a newline; a null matrix
        // gives an empty string.
        String str = "";
        if (matrix == null) {
            return str;
        }
        for (int i = 0; i < matrix.length; i++) {
            str += matrix[i];
            if ((i + 1) % 4 == 0) {
                str += "\n";
            } else {
                str += " ";
            }
        }
        return str;
    }

    /**
     * 字符串转化成矩阵
     */
    public static float[] parseMatrix(String matrixStr) {
        // Line i of the text fills indexes i*4 to i*4+3, and split drops the trailing empty line,
        // so matrixToString output round-trips; missing values stay 0, more than four lines or
        // values per line throws ArrayIndexOutOfBoundsException, and a bad number throws
        // NumberFormatException.
        float[] resultArray = new float[16];
        float[][] matrixArray = new float[4][4];
        String[] rowStr = matrixStr.split("\n");
        for (int i = 0; i < rowStr.length; i++) {
            String[] numStr = rowStr[i].split(" ");
            for (int j = 0; j < numStr.length; j++) {
                matrixArray[i][j] = Float.parseFloat(numStr[j]);
            }
        }

        for (int i = 0; i < matrixArray.length; i++) {
            float[] row = matrixArray[i];
            for (int j = 0; j < row.length; j++) {
                resultArray[i * 4 + j] = matrixArray[i][j];
            }
        }
        return resultArray;
    }

    /**
     * 矩阵转置
     */
    public static String transposeMatrixString(String matrixStr) {
        // Value j of line i is stored at matrixArray[j][i], so writing the rows back out swaps
        // rows and columns; for example, the second value of the first line ends at index 4, the
        // start of the second output line.
        float[] resultArray = new float[16];
        float[][] matrixArray = new float[4][4];
        String[] rowStr = matrixStr.split("\n");
        for (int i = 0; i < rowStr.length; i++) {
            String[] numStr = rowStr[i].split(" ");
            for (int j = 0; j < numStr.length; j++) {
                matrixArray[j][i] = Float.parseFloat(numStr[j]);
            }
        }

        for (int i = 0; i < matrixArray.length; i++) {
            float[] row = matrixArray[i];
            for (int j = 0; j < row.length; j++) {
                resultArray[i * 4 + j] = matrixArray[i][j];
            }
        }
        return matrixToString(resultArray);
    }

    public static double[] quaternionToEuler(ArPose p, RotSeq seq) {
        double[] result = new double[3];
        // test for singularities near the poles
        double test = p.qw() * p.qy() - p.qx() * p.qz();
        // singularity becomes the sign of test: -1, 0 or 1.
        int singularity = (test == 0) ? 0 : 1;
        singularity = (test < 0) ? -1 : singularity;
        // Past ±0.4990234375 the pole branch sets the middle angle to ±π/2 with the sign of test,
        // sets result[0] to 0 and puts the whole turn into result[2] from qx and qw alone; test
        // uses the same terms whatever seq is.
        if ((test < -0.4990234375) || (test > 0.4990234375)) {
            result[2] = -2 * singularity * Math.atan2(p.qx(), p.qw());
            result[1] = singularity * (Math.PI / 2);
            result[0] = 0;
        } else {
            result = quaternionToEulerSeq(p, seq);
        }
        return result;
    }

    /**
     * Each handled sequence passes eulerFromAsin five quadratic terms in qw, qx, qy and qz, and
     * the sine term differs per sequence; for example, zyx uses -2(qx·qz - qw·qy) and xyz uses
     * 2(qx·qz + qw·qy).
     */
    static double[] quaternionToEulerSeq(ArPose p, RotSeq seq) {
        switch (seq) {
            case zyx:
                return eulerFromAsin(
                        2 * (p.qx() * p.qy() + p.qw() * p.qz()),
                        p.qw() * p.qw() + p.qx() * p.qx() - p.qy() * p.qy() - p.qz() * p.qz(),
                        -2 * (p.qx() * p.qz() - p.qw() * p.qy()),
                        2 * (p.qy() * p.qz() + p.qw() * p.qx()),
                        p.qw() * p.qw() - p.qx() * p.qx() - p.qy() * p.qy() + p.qz() * p.qz());
            case zyz:
                break;
            case zxy:
                break;
            case zxz:
                break;
            case yxz:
                return eulerFromAsin(
                        2 * (p.qx() * p.qz() + p.qw() * p.qy()),
                        p.qw() * p.qw() - p.qx() * p.qx() - p.qy() * p.qy() + p.qz() * p.qz(),
                        -2 * (p.qy() * p.qz() - p.qw() * p.qx()),
                        2 * (p.qx() * p.qy() + p.qw() * p.qz()),
                        p.qw() * p.qw() - p.qx() * p.qx() + p.qy() * p.qy() - p.qz() * p.qz());
            case yzx:
                return eulerFromAsin(
                        -2 * (p.qx() * p.qz() - p.qw() * p.qy()),
                        p.qw() * p.qw() + p.qx() * p.qx() - p.qy() * p.qy() - p.qz() * p.qz(),
                        2 * (p.qx() * p.qy() + p.qw() * p.qz()),
                        -2 * (p.qy() * p.qz() - p.qw() * p.qx()),
                        p.qw() * p.qw() - p.qx() * p.qx() + p.qy() * p.qy() - p.qz() * p.qz());
            case yzy:
                break;
            case xyz:
                return eulerFromAsin(
                        -2 * (p.qz() * p.qy() - p.qw() * p.qx()),
                        p.qw() * p.qw() - p.qx() * p.qx() - p.qy() * p.qy() + p.qz() * p.qz(),
                        2 * (p.qx() * p.qz() + p.qw() * p.qy()),
                        -2 * (p.qx() * p.qy() - p.qw() * p.qz()),
                        p.qw() * p.qw() + p.qx() * p.qx() - p.qy() * p.qy() - p.qz() * p.qz());
            case xyx:
                break;
            case xzy:
                break;
            case xzx:
                break;
        }
        return null;
    }

    /**
     * Results are in radians: result[0] and result[2] come from atan2 and lie in -π..π, and
     * result[1] comes from asin and lies in -π/2..π/2, giving NaN if m13 is outside -1..1.
     */
    static double[] eulerFromAsin(double m12, double m11, double m13, double m23, double m33) {
        final double[] result = new double[3];
        result[0] = Math.atan2(m23, m33);
        result[1] = Math.asin(m13);
        result[2] = Math.atan2(m12, m11);
        return result;
    }

    /**
     * @param baseStringBytes 签名原文
     * @param keyBytes        密钥
     * @return 哈希签名
     */
    public static String hmacSha1Hex(byte[] baseStringBytes, byte[] keyBytes) {
        // If the algorithm lookup or the key initialisation throws, the exception is printed and
        // null is returned; otherwise the 20-byte MAC becomes 40 lowercase hex characters.
        try {
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(baseStringBytes);
            return bytesToLowerHex(rawHmac);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从数据中提取十六进制字符，小写
     *
     * @param bytes 目标数据
     * @return 十六进制字符
     */
    public static String bytesToLowerHex(byte[] bytes) {
        // Each byte is masked to 0..255 so negative bytes do not sign-extend, and one-digit
        // results get a leading 0: byte -1 gives "ff" and byte 10 gives "0a"; a null array gives
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; (bytes != null) && (i < bytes.length); i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toLowerCase();
    }


    /*
     *
     * 加密：
     * 1.得到一个SHA-1消息摘要.
     * 2.通过消息摘要生成字符串
     * */
    public static String sha1Hex(String str) {
        // A failed digest lookup or UTF-8 encoding returns an empty string; the hex step below
        // writes two lowercase digits per byte, the same way bytesToLowerHex does.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        try {
            digest.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return "";
        }
        byte messageDigest[] = digest.digest();
        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        // 字节数组转换为 十六进制 数
        for (int i = 0; i < messageDigest.length; i++) {
            String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
            if (shaHex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(shaHex);
        }
        return hexString.toString();
    }


    //MD5文件校验
    public static String md5File(String strFilePath) {
        // A missing file returns the four-letter text "null", while an exception during hashing
        // returns a real null, so callers have to check for both.
        File file = new File(strFilePath);
        if (!file.exists()) {
            return "null";
        }
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                // The file is read in 1024-byte chunks and only the len bytes that each read
                // filled go into the digest; the finally block closes the stream even when a read
                // throws.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            //计算出的hash值
            byte[] bytes = digest.digest();
            String strHash = bytesToHexString(bytes);
            Log.d(TAG, strHash);
            return strHash;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // A null or empty array returns null here, whereas bytesToLowerHex returns an empty
        // string; otherwise each byte gives two lowercase hex digits.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            //计算每个byte与0xFF进行与运算
            int v = bytes[i] & 0xFF;
            //转化为16进制
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * description :计算夹角
     *
     * @param x1 点位1 x
     * @param y1 点位1 y
     * @param x2 圆心 x
     * @param y2 圆心 y
     * @param x3 点位3 x
     * @param y3 点位3 y
     */
    public static double threePointAngle(float x1, float y1, float x2, float y2, float x3, float y3) {
        // atan2 takes the x difference first, so each bearing is measured from the +y axis around
        // the centre (x2, y2); for example, with the centre at (0,0), point (1,0) gives π/2 and
        // (0,1) gives 0, so the result is 90.
        double a1 = Math.atan2(x1 - x2, y1 - y2);
        double a2 = Math.atan2(x3 - x2, y3 - y2);
        double angle = a1 - a2;
        // Wrapping the difference into -π..π and taking its absolute value gives the smaller angle
        // between the two rays, 0 to 180 degrees; for example, bearings of 170° and -170° differ
        // by 340°, which wraps to -20° and is returned as 20.
        if (angle > Math.PI) {
            angle -= 2.0D * Math.PI;
        }
        if (angle < -Math.PI) {
            angle += 2.0D * Math.PI;
        }
        return Math.abs((angle * 180) / Math.PI);
    }

    /**
     * 二维向量叉乘 z
     *
     * @return 向量 AB 与 AC 叉积的 z 分量
     */
    public static float crossProduct2D(float x1, float y1, float x2, float y2, float x3, float y3) {
        // The result is positive when C lies counter-clockwise of AB in y-up axes, negative when
        // clockwise and 0 when the points are collinear; for example, A(0,0), B(1,0), C(0,1) gives
        // 1.
        return (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
    }

    /**
     * Each name lists three rotation axes in order, and the value passed to quaternionToEuler
     * selects the formula in quaternionToEulerSeq.
     */
    public enum RotSeq {
        zyx, zyz, zxy, zxz, yxz, yxy, yzx, yzy, xyz, xyx, xzy, xzx
    }
}
