/*
 * Static helpers for business codes: mapping a numeric city code to a short abbreviation, and
 * checking the shape of a house code string. The class is never instantiated.
 */
package com.cydetec.common.utils.base;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class BusinessUtil {
    /**
     * Throws on construction, so even reflective instantiation fails.
     */
    private BusinessUtil() {
        AppMethodBeat.i(80653);
        IllegalStateException illegalStateException = new IllegalStateException("Do not need instantiate!");
        AppMethodBeat.o(80653);
        throw illegalStateException;
    }

    /**
     * Codes are matched exactly, with no prefix or range logic. Any code not listed, such as 0,
     * returns an empty string, never null, so callers can use the result without a null check.
     */
    public static String getCityAbbr(int cityCode) {
        switch (cityCode) {
            case 110000: //北京
                return "bj";
            case 310000: //上海
                return "sh";
            case 440100:  //广州
                return "gz";
            case 320500: //苏州
                return "su";
            case 210100:  //沈阳
                return "sy";
            case 500000: //重庆
                return "cq";
            case 420100:   //武汉
                return "wh";
            case 320100:  //南京
                return "nj";
            case 230100: //哈尔滨
                return "hrb";
            case 120000:  //天津
                return "tj";
            case 210200:  //大连
                return "dl";
            case 370200:  //青岛
                return "qd";
            case 510100:  //成都
                return "cd";
            case 440300:    //深圳
                return "sz";
            case 330100: //杭州
                return "hz";
            case 610100:   //西安
                return "xa";
            case 440400:    //珠海
                return "zh";
            case 370600:  //烟台
                return "yt";
            case 130100:  //石家庄
                return "sjz";
            case 442000: //中山
                return "zs";
            case 370101:  //济南
                return "jn";
            case 430100:    //长沙
                return "cs";
            case 441300:    //惠州
                return "hui";
            case 441900:    //东莞
                return "dg";
            case 440600:    //佛山
                return "fs";
            case 350200:  //厦门
                return "xm";
            default:
                return "";
        }
    }

    /**
     * 验证房源编号
     */
    public static boolean isValidHouseCode(String houseCode) {
        AppMethodBeat.i(80701);
        // A null code counts as invalid instead of causing an exception.
        if (houseCode != null) {
            // matches requires the whole string to fit, so only four or five ASCII letters
            // followed by eight digits pass. For example, "ABCD12345678" is valid, while
            // "ABC12345678" (three letters) and "ABCD1234567" (seven digits) are not.
            boolean valid = houseCode.matches("[a-zA-Z]{4}[0-9]{8}")
                    || houseCode.matches("[a-zA-Z]{5}[0-9]{8}");
            AppMethodBeat.o(80701);
            return valid;
        }
        AppMethodBeat.o(80701);
        return false;
    }
}
