/*
 * Carries screen and shooting options as a Parcelable, so a whole set can be passed between
 * Android components and rebuilt. writeToParcel writes two ints and twelve booleans as one byte
 * each, 1 or 0. The parcel constructor reads them back in exactly the same order. The no-argument
 * constructor keeps the declared defaults.
 */
package com.lansaren.android.model

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

open class PageConfig : Parcelable {
    //横竖屏
    var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_USER

    var showUploadProjectButton = true

    //我已完成拍摄按钮
    var showFinishButton = false

    var showPanoramaLabelButton = false

    var walking = 15

    var sectionEnable = true

    //是否有项目外壳
    var hasProjectOuter = false

    var isLocalize = false

    //是否需要tar包
    var isNeedTar = true

    //是否显示拍摄控制
    var isShowShootControl = true

    //负的楼层信息是否显示
    var isShowNegativeFloor = true

    var isAli = false

    var canCaptureByDifferentGalois = true

    var toNamePage = false

    /**
     * Lists every field except showFinishButton and toNamePage.
     */
    override fun toString(): String {
        return "PageConfig(" +
                "orientation=$orientation, " +
                "showUploadProjectButton=$showUploadProjectButton, " +
                "showPanoramaLabelButton=$showPanoramaLabelButton, " +
                "walking=$walking, " +
                "sectionEnable=$sectionEnable, hasProjectOuter=$hasProjectOuter, " +
                "isLocalize=$isLocalize, " +
                "isNeedTar=$isNeedTar, isShowShootControl=$isShowShootControl，" +
                "isShowNegativeFloor=$isShowNegativeFloor," +
                "isAli=$isAli," +
                "canCaptureByDifferentGalois=$canCaptureByDifferentGalois" +
                ")"
    }

    /**
     * Used directly for a fresh config, and by the parcel constructor so defaults exist before
     * values are overwritten.
     */
    constructor()

    /**
     * Reads must match writeToParcel's order one for one. A field added or moved in only one of
     * them shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        orientation = parcel.readInt()
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        showUploadProjectButton = parcel.readByte() != 0.toByte()
        showFinishButton = parcel.readByte() != 0.toByte()
        showPanoramaLabelButton = parcel.readByte() != 0.toByte()
        // walking is the second int, read right after the three leading boolean bytes.
        walking = parcel.readInt()
        sectionEnable = parcel.readByte() != 0.toByte()
        hasProjectOuter = parcel.readByte() != 0.toByte()
        isLocalize = parcel.readByte() != 0.toByte()
        isNeedTar = parcel.readByte() != 0.toByte()
        isShowShootControl = parcel.readByte() != 0.toByte()
        isShowNegativeFloor = parcel.readByte() != 0.toByte()
        isAli = parcel.readByte() != 0.toByte()
        canCaptureByDifferentGalois = parcel.readByte() != 0.toByte()
        toNamePage = parcel.readByte() != 0.toByte()
    }

    /**
     * The order here is the wire layout the parcel constructor relies on. flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orientation)
        parcel.writeByte(if (showUploadProjectButton) 1 else 0)
        parcel.writeByte(if (showFinishButton) 1 else 0)
        parcel.writeByte(if (showPanoramaLabelButton) 1 else 0)
        parcel.writeInt(walking)
        parcel.writeByte(if (sectionEnable) 1 else 0)
        parcel.writeByte(if (hasProjectOuter) 1 else 0)
        parcel.writeByte(if (isLocalize) 1 else 0)
        parcel.writeByte(if (isNeedTar) 1 else 0)
        parcel.writeByte(if (isShowShootControl) 1 else 0)
        parcel.writeByte(if (isShowNegativeFloor) 1 else 0)
        parcel.writeByte(if (isAli) 1 else 0)
        parcel.writeByte(if (canCaptureByDifferentGalois) 1 else 0)
        parcel.writeByte(if (toNamePage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild PageConfig from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<PageConfig> {
        override fun createFromParcel(parcel: Parcel): PageConfig {
            return PageConfig(parcel)
        }

        /**
         * Returns an array of nulls that the caller fills.
         */
        override fun newArray(size: Int): Array<PageConfig?> {
            return arrayOfNulls(size)
        }
    }
}
