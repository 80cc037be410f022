/*
 * Turns the dialog into a full-screen card. The base layout holds a card view that slides in, a
 * content container filled from the subclass layout, and an outer root view that dismisses on tap
 * when outside-cancel is enabled. The window goes full-screen before any content is built. After
 * the card is measured, its width, gravity and corner radius are adjusted. Subclasses supply the
 * content layout and bind it in onContentViewCreated.
 */
package com.lansaren.android.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.ui.utils.Utils

/**
 * 作为弹框的基类
 * 根据不同的拓展参数编制
 */
abstract class RsDialogComponent(context: Context) : RsDialog(context) {
  /**
   * Right-gravity dialogs use a separate style in landscape.
   */
  override fun getDialogStyle(): Int {
    return if (getGravity() == Gravity.BOTTOM) {
      R.style.RsUiBottomDialog2
    } else if (getGravity() == Gravity.RIGHT) {
      if (Utils.isLandscape(context)) {
        R.style.RsUiRightDialogLand
      } else {
        R.style.RsUiRightDialog2
      }
    } else if (getGravity() == Gravity.CENTER) {
      R.style.RsUiCenterDialog2
    } else {
      R.style.BaseDialogComponentStyle
    }
  }

  /**
   * Maps the card's measured width to its final width; the default keeps it unchanged, and the
   * caller truncates the result to an int.
   */
  open fun scaleWidth(width: Int): Float {
    return width * 1.0f
  }
  open fun getCornerRadius(): Int? {
    return null
  }

  open fun getBackgroundColorRes(): Int {
    return R.color.Gray_9
  }

  fun getRootCardView(): ViewGroup {
    return findViewById2(R.id.root_card_view)
  }

  open override fun getLayoutResId(): Int {
    return R.layout.rs_layout_dialog_base_component
  }

  override fun onCreateContent(view: View) {
    val anim = if (getGravity() == Gravity.RIGHT) {
      AnimationUtils.loadAnimation(context, R.anim.rs_anim_slide_in_right)
    } else {
      AnimationUtils.loadAnimation(context, R.anim.rs_anim_dialog_bottom_enter)
    }
    getRootCardView().startAnimation(anim)
    findViewById2<ShadowCardView>(R.id.root_card_view).setCardBackgroundColor(context.getColor(getBackgroundColorRes()))
    // 适配相关: 测量完成后调整卡片位置、宽度与圆角
    findViewById2<ShadowCardView>(R.id.root_card_view).post {
      // This runs after layout, so measuredWidth is known, and the cast expects the card's parent
      // to be a FrameLayout.
      val layoutParams = findViewById2<ShadowCardView>(R.id.root_card_view).layoutParams
      val layoutParams2 = layoutParams as FrameLayout.LayoutParams
      if (getGravity() == Gravity.CENTER) {
        layoutParams2.gravity = getGravity()
      }
      layoutParams2.width = scaleWidth(findViewById2<ShadowCardView>(R.id.root_card_view).measuredWidth).toInt()
      getCornerRadius()?.let { radius ->
        findViewById2<ShadowCardView>(
          R.id.root_card_view
        ).setRadius(radius.dp)
      }
      findViewById2<ShadowCardView>(R.id.root_card_view).layoutParams = layoutParams2
    }

    // The content is inflated against the root to get layout params but is not attached; it is
    // added to content_layout below.
    val contentLayout = LayoutInflater.from(context).inflate(getContentLayoutRes(), view as ViewGroup, false)

    val contentContainer = view.findViewById<ConstraintLayout>(R.id.content_layout)
    // In portrait, the top margin is set to the status bar height so the content starts below the
    // status bar.
    if (view.layoutParams is ViewGroup.MarginLayoutParams && !Utils.isLandscape(context)) {
      (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
        Utils.getStatusBarHeight(context)
    }
    contentContainer.addView(
      contentLayout
    )
    view.findViewById<View>(R.id.view_root).setOnClickListener {
      if (isCanceledOnTouchOutside()) {
        dismiss3()
      }
    }
    // 消费卡片自身的点击，避免传递到外层
    findView(R.id.root_card_view).setOnClickListener {
    }
    onContentViewCreated(contentLayout)
  }

  // 容器布局
  @LayoutRes
  abstract fun getContentLayoutRes(): Int

  /**
   * 子类动态添加内容
   */
  abstract fun onContentViewCreated(view: View)


  override fun onWindowCreated(window: Window?) {
    super.onWindowCreated(window)
    // 统一处理 沉浸式 全面屏, 差异化处理在子类中
    window?.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    );
    // The layout-stable and layout-fullscreen flags let the content draw behind the status bar
    // area.
    window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

  }
}
