/*
 * Models an error reported for Galois devices and turns its numeric code into text for the user.
 * Gson fills the code and reason text from the JSON keys "Code" and "String". The instance methods
 * getTipMsg and getErrorMsg pass errorCode to the companion's getErrorMsg, which picks a string
 * resource (or, for two codes, a literal) and appends the code in parentheses; when no branch
 * matches they fall back to the bare code digits. The companion also offers isCameraErrorCode,
 * whose code set equals the set that getErrorMsg maps to galois_error_send_back, and
 * isGaloisErrorCode, a plain threshold test. Messages are resolved through
 * RsBase.applicationContext on each call, and the only state is the two mutable fields.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.galois.R
import com.lansaren.android.model.RsException

@Keep
class GaloisError : RsException(-10000, "") {

    //返回码
    @SerializedName("Code")
    var errorCode = -10000

    //错误描述
    @SerializedName("String")
    var errorReason: String = ""

    //用于展示处理后的提示语句
    fun getTipMsg(): String {
        // Simply delegates, so tip and error text are identical; for the default errorCode -10000
        // no branch matches, and the result is the string "-10000".
        return getErrorMsg()
    }

    //用于展示处理后的提示语句
    fun getErrorMsg(): String {
        // errorCode drives the lookup, and an unknown errorCode falls back to errorCode itself
        // as plain digits. A known code already
        // carries its own suffix, e.g. "<text>(40031002)".
        return Companion.getErrorMsg(errorCode) ?: "$errorCode"
    }


    /**
     * Among the members shown, this is the only reader of errorReason; the user-facing messages
     * are built from errorCode alone. Example: code 40031002 with reason "x" prints
     * GaloisError(errorCode=40031002, errorReason='x').
     */
    override fun toString(): String {
        return "GaloisError(errorCode=$errorCode, errorReason='$errorReason')"
    }


    /**
     * Stateless helpers that take a possibly null code, so callers can test or translate a code
     * without first building a GaloisError.
     */
    companion object {

        //返回错误码对应的提示语，末尾附上错误码；未知错误码返回null
        fun getErrorMsg(integer: Int?): String? {
            // Kotlin's when tries branches from top to bottom and takes the first match, so
            // listing order would matter only if a code appeared twice; a null argument matches no
            // constant and lands in else. Each getString call resolves the text at call time
            // against the application context's current configuration, and nothing is cached.
            val msg = when (integer) {
                // Most codes that begin with 40 map to a resource whose name repeats the same
                // eight digits; adding such a code needs both a branch here and a string resource
                // under that name, or the R reference will not compile.
                40031002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031002)
                40031005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031005)
                40031006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031006)
                40031007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031007)
                40031016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031016)
                40031056 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031056)
                40031022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40031022)
                40032026 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40032026)
                40032027 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40032027)
                40032028 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40032028)
                40039999 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40039999)
                40041002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40041002)
                40041005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40041005)
                40041016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40041016)
                40041022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40041022)
                40051005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40051005)
                40051022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40051022)
                40051045 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40051045)
                40052001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40052001)
                40052002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40052002)
                40052003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40052003)
                40052004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40052004)
                40053001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40053001)
                40053002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40053002)
                40053003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40053003)
                40061005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40061005)
                40061022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40061022)
                40061045 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40061045)
                40069999 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40069999)
                40063001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063001)
                40063002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063002)
                40063003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063003)
                40063004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063004)
                40063005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063005)
                40063006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40063006)

                // Blank lines between runs only group codes visually and have no effect on
                // matching.
                40111000 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111000)
                40111001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111001)
                40111010 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111010)
                40111040 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111040)
                40111050 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111050)
                40111051 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111051)
                40111061 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111061)
                40111070 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111070)
                40111071 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111071)
                40111072 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111072)
                40111073 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111073)
                40111074 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40111074)
                40121016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121016)
                40121022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121022)
                40121025 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121025)
                40121027 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121027)
                40121028 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121028)

                40121029 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121029)
                40121030 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40121030)

                40122050 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40122050)
                40122051 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40122051)
                40123023 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40123023)
                40123024 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40123024)
                40123025 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40123025)
                40124000 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124000)
                40124001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124001)
                40124002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124002)
                40124003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124003)
                40124004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124004)
                40124005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124005)
                40124006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124006)
                40124007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124007)
                40124008 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124008)
                40124009 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124009)
                40124010 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124010)
                40124011 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124011)
                40124012 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124012)
                40124013 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124013)
                40124014 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124014)
                40124015 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124015)
                40124016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124016)
                40124017 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124017)
                40124018 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124018)
                40124019 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124019)
                40124020 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124020)
                40124021 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124021)
                40124022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124022)
                40124023 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40124023)
                // 40125005 and 40125006 are absent from this run, so they fall through to else and
                // the instance method shows them as bare digits.
                40125000 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125000)
                40125001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125001)
                40125002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125002)
                40125003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125003)
                40125004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125004)
                40125007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125007)
                40125008 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125008)
                40125009 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125009)
                40125010 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125010)
                40125011 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125011)
                40125012 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125012)
                40125013 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125013)
                40125014 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125014)
                40125015 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125015)
                40125016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40125016)
                40126000 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40126000)
                40126001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40126001)
                40131001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131001)
                40131002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131002)
                40131003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131003)
                40131004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131004)
                40131005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131005)
                40131006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40131006)
                40132000 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132000)
                40132001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132001)
                40132002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132002)
                40132003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132003)
                40132004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132004)
                40132005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132005)
                40132006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132006)
                40132007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132007)
                40132008 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132008)
                40132009 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132009)
                40132010 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132010)
                40132011 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132011)
                40132012 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132012)
                40132013 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132013)
                40132014 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132014)
                40132015 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132015)
                40132016 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132016)
                40132017 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132017)
                40132018 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132018)
                40132019 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132019)
                40132020 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40132020)
                40133001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133001)
                40133002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133002)
                40133003 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133003)
                40133004 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133004)
                40133005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133005)
                40133006 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133006)
                40133007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133007)
                40133008 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133008)
                40133009 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133009)
                40133010 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133010)
                40133011 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133011)
                40133012 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133012)

                // This run is not in ascending order (40171922 precedes 40171916 and 40171125);
                // since when matches by equality, the order does not change results.
                40170022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40170022)
                40171922 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171922)
                40171956 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171956)
                40171916 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171916)
                40171917 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171917)
                40171918 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171918)
                40171125 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171125)
                40171126 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171126)
                40171127 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171127)
                40171129 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40171129)
                40172104 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40172104)
                40172111 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40172111)
                40172112 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40133004)

                // A branch may list several codes separated by commas; here 42125005 shares the
                // text of 40123026, unlike its 42125xxx neighbours below, which use one of the two
                // generic resources. The suffix uses the received value, so 42125005 yields that
                // text followed by "(42125005)".
                40123026,42125005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40123026)
                40172113 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40172113)
                40172114 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40172114)
                40173001 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40173001)

                40241002 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241002)
                40241005 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241005)
                40241007 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241007)
                40241022 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241022)
                40241028 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241028)
                40241038 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241038)
                40241109 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241109)
                40241110 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241110)
                40241111 -> RsBase.applicationContext.getString(R.string.rs_galois_error_40241111)
                // One of two branches that return a literal instead of a resource, so this wording
                // is the same whatever the app language; the code is still appended, giving
                // "请检查相机TF卡插入状态(40251032)".
                40251032 -> "请检查相机TF卡插入状态"

                // From here the 42xxxxxx codes map onto just two resources, galois_error_send_back
                // and galois_error_reload; the appended code is what tells them apart on screen,
                // e.g. 42021001 and 42021003 produce the same text with different suffixes.
                42021002 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)
                42021001, 42021003 -> RsBase.applicationContext.getString(R.string.galois_error_reload)

                // Every code given galois_error_send_back in this when also appears in
                // isCameraErrorCode, and the reverse; the 18 codes match one for one, so a code
                // added to one place must be added to the other for the two to agree.
                42124000, 42124001, 42124011 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)

                // This branch spans a blank line but is one condition list; the trailing comma
                // after 42124999 continues it onto 42124002, so all 18 codes on these two lines
                // get galois_error_reload.
                42124012, 42124013, 42124014, 42124015, 42124016, 42124017, 42124018, 42124019, 42124999,

                42124002, 42124003, 42124004, 42124005, 42124006, 42124007, 42124008, 42124009, 42124010 -> RsBase.applicationContext.getString(
                    R.string.galois_error_reload
                )

                42125016, 42125017, 42125018, 42125019, 42125006 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)
                // 42125004, 42125005 and 42125006 are absent from this list because each is
                // matched by its own branch, above or below.
                42125000, 42125001, 42125002, 42125003, 42125007, 42125008, 42125009, 42125010, 42125011, 42125012, 42125013, 42125014, 42125015 -> RsBase.applicationContext.getString(
                    R.string.galois_error_reload
                )

                42125004 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)

                42126000, 42126001 -> RsBase.applicationContext.getString(R.string.galois_error_reload)

                42127000 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42128000, 42128001, 42128002, 42128003, 42128004, 42128005, 42128006 -> RsBase.applicationContext.getString(
                    R.string.galois_error_reload
                )

                // 42128999 is the only 42128 code sent to galois_error_send_back, while 42128000
                // to 42128006 above get galois_error_reload.
                42128999 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)

                42241001 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42241003, 42241004, 42249999 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42241002 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)


                42251001 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42251002 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)

                42259999 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)
                // 42261001 to 42261006 each have a separate branch, yet all return the same reload
                // text; the behaviour equals a single comma list.
                42261001 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42261002 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42261003 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42261004 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42261005 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42261006 -> RsBase.applicationContext.getString(R.string.galois_error_reload)
                42271001, 42271004, 42271005 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)
                42279999 -> RsBase.applicationContext.getString(R.string.galois_error_send_back)
                // Second literal branch; like every match it still gets the code appended by the
                // return below. Because 69991001 is at or above 40000000, isGaloisErrorCode also
                // accepts it.
                69991001 -> "未读取到TF卡，请尝试重新安装TF卡"

                else -> null
            }
            // Only the else branch produces null, so null here means the code is unknown,
            // including a null argument; without this check the template below would produce text
            // such as "null(12345)" instead of signalling an unknown code.
            if (msg == null) {
                return null
            }
            // Appends the received code in parentheses, e.g. 42124000 gives the send_back text
            // followed by "(42124000)"; the instance getErrorMsg relies on this suffix and adds
            // nothing further.
            return "$msg($integer)"
        }

        /**
         * Returns true exactly for the 18 codes that getErrorMsg maps to galois_error_send_back;
         * null and any other value, including reload codes such as 42021001, give false.
         */
        fun isCameraErrorCode(integer: Int?): Boolean {
            return when (integer) {
                42021002,
                42124000,
                42124001,
                42124011,
                42125004,
                42125006,
                42125016,
                42125017,
                42125018,
                42125019,
                42128999,
                42241002,
                42251002,
                42259999,
                42271001,
                42271004,
                42271005,
                42279999 -> true

                else -> false

            }
        }

        /**
         * Treats any code of 40000000 or more as a Galois code; null is read as 0 and so gives
         * false. E.g. 40031002 and 69991001 give true, while the default -10000 and 39999999 give
         * false. A true result does not mean getErrorMsg has text for the code: 40125005 passes
         * here but maps to null.
         */
        fun isGaloisErrorCode(integer: Int?): Boolean {
            return (integer ?: 0) >= 40000000
        }
    }

}
