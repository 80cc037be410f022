package com.calroto.android.feedback

/**
 * Builder-style settings for the feedback screen. Each setter returns the same instance for
 * chaining, and FeedBackActivity reads the limits and button text from these properties.
 */
class FeedBackConfig {

    var maxTextLength: Int = 100
        private set

    var maxImages: Int = 4
        private set

    /**
     *
     * 提交按钮文本，默认为“提交反馈”
     */
    var buttonText = "提交反馈"
        private set

    fun setButtonText(text : String) : FeedBackConfig{
       this.buttonText = text
        return this
    }

    fun setMaxImages(maxImages: Int) : FeedBackConfig {
        this.maxImages = maxImages
        return this
    }

    fun setMaxTextLength(maxTextLength: Int) : FeedBackConfig {
        this.maxTextLength = maxTextLength
        return this
    }

}
