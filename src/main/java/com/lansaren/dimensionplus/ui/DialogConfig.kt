/*
 * Serializable, chainable settings for CommonBottomDialog, seeded from a TipDataModel. The cancel
 * button maps to the left side and the confirm button to the right. A missing button leaves its
 * text and schema empty, which CommonBottomDialog treats as hidden. Each setter returns the same
 * instance so calls can be chained.
 */
package com.lansaren.dimensionplus.ui

import com.lansaren.android.model.TipDataModel

import java.io.Serializable

class DialogConfig(tipData: TipDataModel): Serializable {
    private var titleText = ""
    private var contentText = ""
    private var leftButtonText = ""
    private var leftButtonSchema = ""
    private var rightButtonText = ""
    private var rightButtonSchema = ""
    /*if allow user to close dialog by click outside area*/
    private var canceledOnTouchOutside = true
    /*if showing close icon of dialog*/
    private var showCloseIcon = true

    /**
     * Field initialisers run first and are then overwritten here, so the effective defaults are
     * the tip data's values.
     */
    init {
        titleText = tipData.title
        contentText = tipData.text
        leftButtonText = tipData.cancelButton?.name ?: ""
        rightButtonText = tipData.confirmButton?.name ?: ""
        leftButtonSchema = tipData.cancelButton?.androidScheme ?: ""
        rightButtonSchema = tipData.confirmButton?.androidScheme ?: ""
        // blankCloseAble drives outside-tap cancel and closeAble drives the close icon.
        canceledOnTouchOutside = tipData.blankCloseAble
        showCloseIcon = tipData.closeAble
    }

    /**
     * Setters overwrite values taken from the tip data; for example, setTitleText with an empty
     * string hides the title in CommonBottomDialog.
     */
    fun setTitleText(text: String): DialogConfig {
        titleText = text
        return this
    }

    fun getTitleText(): String = titleText

    fun setContentText(text: String): DialogConfig {
        contentText = text
        return this
    }

    fun getContentText(): String {
        return contentText
    }

    fun setLeftButtonText(text: String): DialogConfig {
        leftButtonText = text
        return this
    }

    fun getLeftButtonText(): String {
        return leftButtonText
    }

    fun setLeftButtonSchema(schema: String): DialogConfig {
        leftButtonSchema = schema
        return this
    }

    fun getLeftButtonSchema(): String {
        return leftButtonSchema
    }

    fun setRightButtonText(text: String): DialogConfig {
        rightButtonText = text
        return this
    }

    fun getRightButtonText(): String {
        return rightButtonText
    }

    fun setRightButtonSchema(schema: String): DialogConfig {
        rightButtonSchema = schema
        return this
    }

    fun getRightButtonSchema(): String {
        return rightButtonSchema
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): DialogConfig {
        this.canceledOnTouchOutside = canceledOnTouchOutside
        return this
    }

    fun getCanceledOnTouchOutside(): Boolean {
        return canceledOnTouchOutside
    }

    fun setShowCloseIcon(showCloseIcon: Boolean): DialogConfig {
        this.showCloseIcon = showCloseIcon
        return this
    }

    fun getShowCloseIcon(): Boolean {
        return showCloseIcon
    }
}
