package com.calroto.android.feedback

interface FeedBackCallback {

    /**
     提交反馈
     content: 文字内容
     imagePaths: 图片本地路径
     返回 true 时不关闭页面
     */
    fun onSubmit(content: String ,imagePaths: MutableList<String>) : Boolean

    /**
     点击添加图片
     */
    fun onAddClick(feedBackActivity: MediaReceiver)

}
