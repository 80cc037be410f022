/*
 * Builds the look of the Geetest OneLogin phone-binding screen used for WeChat login.
 * createThemeConfig fills a OneLoginThemeConfig builder with settings for the status bar,
 * background, navigation, number, slogan and bind button. Before building, it calls addBindViews,
 * which makes a title, a subtitle and a "bind other phone" row as plain Android views. Each of
 * these views is registered with the shared OneLoginHelper under its own key, not placed in the
 * returned config. Taps on the extra row reach the caller only through the onBindOtherPhoneClick
 * lambda.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.geetest.onelogin.OneLoginHelper
import com.geetest.onelogin.config.AuthRegisterViewConfig
import com.geetest.onelogin.config.OneLoginThemeConfig
import com.geetest.onelogin.config.UserInterfaceStyle
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.dimensionplus.R

/**
 * 极验秒验界面工具类
 */
internal object GTConfig {
    val instance: GTConfig get() = this

    /**
     * 处理绑定其他手机点击事件
     * @param onBindOtherPhoneClick 回调点击方法
     * @param context 上下文
     */
    @JvmStatic
    private fun handleCustomBindOtherPhone(onBindOtherPhoneClick: () -> Unit, context: Context) {
        // The context argument is never read here; only the log line and the callback run.
        RsLog.I("GTConfig Custom interface: bind other phone")
        onBindOtherPhoneClick.invoke()
    }

    /**
     * 处理绑定其他手机点击事件
     * @param onBindOtherPhoneClick 回调点击方法
     * @param v 点击的View
     */
    @JvmStatic
    private fun handleBindOtherPhoneClick(onBindOtherPhoneClick: () -> Unit, v: View?) {
        // The clicked view is received but not read, so every tap goes straight to the callback.
        RsLog.I("GTConfig Click bind other phone")
        onBindOtherPhoneClick.invoke()
    }

    /**
     * 创建绑定其他手机号按钮（带右箭头图标）
     */
    private fun createBindOtherPhoneButton(context: Context, onBindOtherPhoneClick: () -> Unit) {
        // The row lays out the text and then the arrow side by side. It sits 262 dp below the
        // parent's top and is centered horizontally, below the title at 12 dp and the subtitle at
        // 52 dp.
        val rootView = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER

            // 顶部对齐并水平居中
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                topMargin = DisplayUtil.dp2px(context, 262f)
            }

            // 按钮内边距
            setPadding(
                DisplayUtil.dp2px(context, 8.0f), DisplayUtil.dp2px(context, 8.0f),
                DisplayUtil.dp2px(context, 8.0f), DisplayUtil.dp2px(context, 8.0f)
            )
            // Because the row is clickable, taps on the text or the arrow, which set no listener
            // of their own, are handled by the row's listener.
            isClickable = true
            isFocusable = true
        }

        // 文字
        val textView = TextView(context).apply {
            text = "绑定其他手机号"
            textSize = 16f
            setTextColor(Color.parseColor("#3366FF"))
            // Without font padding, the text sits exactly at its margins with no extra space above
            // or below the glyphs; the title and subtitle do the same.
            includeFontPadding = false
        }
        rootView.addView(textView)

        // 右箭头图标
        val arrowIcon = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                DisplayUtil.dp2px(context, 16f), DisplayUtil.dp2px(context, 16f)
            ).apply {
                // 图标与文字之间的间距
                leftMargin = DisplayUtil.dp2px(context, 2f)
            }
            setImageResource(R.drawable.ic_right_arrow_blue)
        }
        rootView.addView(arrowIcon)
        // Both this listener and the custom interface below end in the same onBindOtherPhoneClick
        // lambda.
        rootView.setOnClickListener { view -> handleBindOtherPhoneClick(onBindOtherPhoneClick, view) }
        val button = AuthRegisterViewConfig.Builder()
            .setView(rootView)  // 设置要显示的View
            .setCustomInterface { view -> handleCustomBindOtherPhone(onBindOtherPhoneClick, view) }
            .setRootViewId(0)
            .build()
        // The view is registered on the shared helper under a fixed key, next to the title and
        // subtitle keys; the theme builder never holds this view.
        OneLoginHelper.with().addOneLoginRegisterViewConfig(
            "wechat_bind_other_phone",
            button
        )
    }

    /**
     * Registers the title, subtitle and button in that order, each under its own key.
     */
    private fun addBindViews(context: Context, onBindOtherPhoneClick: () -> Unit) {
        addTitleView(context)
        addSubtitleView(context)
        createBindOtherPhoneButton(context, onBindOtherPhoneClick)
    }

    private fun addSubtitleView(context: Context) {
        val subtitleTextView = TextView(context).apply {
            text = "绑定后可通过微信一键登录"
            textSize = 14f
            // Color strings here are ARGB, so the first two hex digits set the alpha over black.
            setTextColor(Color.parseColor("#A6000000"))
            includeFontPadding = false
        }

        // 左上对齐
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = DisplayUtil.dp2px(context, 24f)
            topMargin = DisplayUtil.dp2px(context, 52f)

        }
        subtitleTextView.layoutParams = layoutParams

        val subtitleForm = AuthRegisterViewConfig.Builder()
            .setView(subtitleTextView)
            .setRootViewId(0)
            .build()

        OneLoginHelper.with().addOneLoginRegisterViewConfig(
            "wechat_bind_subtitle",
            subtitleForm
        )
    }

    private fun addTitleView(context: Context) {

        val titleTextView = TextView(context).apply {
            text = "请绑定手机号"
            textSize = 24f
            setTextColor(Color.parseColor("#D9000000"))
            typeface = Typeface.DEFAULT
            includeFontPadding = false
        }

        // 左上对齐
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            leftMargin = DisplayUtil.dp2px(context, 24f)
            topMargin = DisplayUtil.dp2px(context, 12f)
        }
        titleTextView.layoutParams = layoutParams

        val titleForm = AuthRegisterViewConfig.Builder()
            .setView(titleTextView)
            .setRootViewId(0)
            .build()

        // 应用到秒验界面
        OneLoginHelper.with().addOneLoginRegisterViewConfig(
            "wechat_bind_title", titleForm
        )
    }

    /**
     * 创建主题配置（绑定手机号页面）
     */
    fun createThemeConfig(context: Context, onBindOtherPhoneClick: () -> Unit): OneLoginThemeConfig {
        val builder = OneLoginThemeConfig.Builder()
        val activity = context
        // The screen width is converted to dp and used for the bind button's width, screenWidth -
        // 48. For example, a 375 dp wide screen gives 327.
        val screenWidth: Float = DisplayUtil.px2dp(activity, DisplayUtil.getScreenWidth(activity).toFloat())
        // 状态栏
        builder.setStatusBar(Color.WHITE, UserInterfaceStyle.DARK, true)

        // 背景设置：用 drawable
        builder.setAuthBGImgPath("bg_login_top")

        // 导航栏
        val navHeight = 44
        builder.setAuthNavLayout(0, navHeight, true, false)
        builder.setAuthNavReturnImgView("ic_back_left", 20, 20, false, 20)

        // Logo：隐藏
        val logoHeight = 0
        val logoWidth = 0
        builder.setLogoImgView("", logoWidth, logoHeight, true, 0, 0, 0)
        // 手机号样式
        builder.setNumberView(
            Color.parseColor("#D9000000"),
            20,
            112,
            0,
            0
        )

        // Slogan 样式
        builder.setSloganView(
            Color.parseColor("#73000000"),
            11,
            140,
            0,
            0
        )

        // 显示 Slogan
        builder.setSlogan(true)

        // 切换按钮隐藏
        builder.setSwitchView("", 0, 1, true, 0, 0, 0)
        // The same drawable name is passed twice for the button background below.
        builder.setLogBtnTextView("绑定本机号", Color.WHITE, 16)
            .setAuthBtnMultipleClick(true)

        // 登录按钮 - 使用自定义的按钮背景
        builder.setLogBtnLayout(
            "wechat_bind_btn_bg", "wechat_bind_btn_bg", (screenWidth - 16 * 3).toInt(), 48, 198, 0, 0
        )
        // The custom views are registered on the OneLoginHelper singleton as a side effect before
        // the config is built. Each call to createThemeConfig therefore registers them again with
        // the callback it is given.
        addBindViews(context, onBindOtherPhoneClick)
        return builder.build()
    }
}
