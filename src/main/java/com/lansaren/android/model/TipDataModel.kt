/*
 * Describes a popup dialog: its text and title, whether it can be closed, optional confirm and
 * cancel buttons, and an optional action. Each button and the action carry an android_scheme
 * string. JSON fills the fields through the SerializedName keys, and Parcelable lets the whole
 * tree, nested types included, pass through a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and each nested type has its own CREATOR for reading
 * itself back.
 */
package com.lansaren.android.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 描述：弹框数据类
 */
@Keep
class TipDataModel() : Parcelable {
    var type = ""
    var style = ""
    var text = ""
    var title = ""

    @SerializedName("close_able")
    var closeAble = false

    @SerializedName("blank_close_able")
    var blankCloseAble = false

    @SerializedName("confirm_button")
    var confirmButton: ButtonBean? = null

    @SerializedName("cancel_button")
    var cancelButton: ButtonBean? = null

    @SerializedName("action")
    var action: Action? = null
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(style)
        parcel.writeString(text)
        parcel.writeString(title)
        // Each boolean takes one byte, 1 or 0; the constructor reads any nonzero byte back as
        // true.
        parcel.writeByte(if (closeAble) 1 else 0)
        parcel.writeByte(if (blankCloseAble) 1 else 0)
        // A missing button or action is written as null, so readParcelable returns null for it on
        // the other side.
        parcel.writeParcelable(confirmButton, flags)
        parcel.writeParcelable(cancelButton, flags)
        parcel.writeParcelable(action, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if either side is
     * reordered, every later field is read from the wrong place. A null string comes back as "",
     * so the fields stay non-null.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readString() ?: ""
        style = parcel.readString() ?: ""
        text = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        closeAble = parcel.readByte() != 0.toByte()
        blankCloseAble = parcel.readByte() != 0.toByte()
        // The nested class's class loader lets Parcel locate ButtonBean when it rebuilds the
        // object.
        confirmButton = parcel.readParcelable(ButtonBean::class.java.classLoader)
        cancelButton = parcel.readParcelable(ButtonBean::class.java.classLoader)
        action = parcel.readParcelable(Action::class.java.classLoader)
    }

    @Keep
    class Action() : Parcelable {
        @SerializedName("android_scheme")
        var androidScheme: String = ""
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(androidScheme)
        }

        override fun describeContents(): Int {
            return 0
        }

        constructor(parcel: Parcel) : this() {
            androidScheme = parcel.readString() ?: ""
        }

        /**
         * Named CREATOR so that Android's Parcel machinery finds it as the static CREATOR field of
         * Action.
         */
        companion object CREATOR : Parcelable.Creator<Action?> {
            override fun createFromParcel(parcel: Parcel): Action {
                return Action(parcel)
            }

            /**
             * Returns an array of the requested size whose slots are all null, for Parcel to fill.
             */
            override fun newArray(size: Int): Array<Action?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Keep
    class ButtonBean() : Parcelable {
        var name: String = ""

        @SerializedName("android_scheme")
        var androidScheme: String = ""
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(androidScheme)
        }

        override fun describeContents(): Int {
            return 0
        }

        constructor(parcel: Parcel) : this() {
            name = parcel.readString() ?: ""
            androidScheme = parcel.readString() ?: ""
        }

        companion object CREATOR : Parcelable.Creator<ButtonBean?> {
            override fun createFromParcel(parcel: Parcel): ButtonBean {
                return ButtonBean(parcel)
            }

            override fun newArray(size: Int): Array<ButtonBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcel calls createFromParcel, which delegates to the Parcel constructor above.
     */
    companion object CREATOR : Parcelable.Creator<TipDataModel> {
        override fun createFromParcel(parcel: Parcel): TipDataModel {
            return TipDataModel(parcel)
        }

        override fun newArray(size: Int): Array<TipDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
