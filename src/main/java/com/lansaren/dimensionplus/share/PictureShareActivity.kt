package com.lansaren.dimensionplus.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Share picture of a project, opened from the share panel's "image" entry: the project's share
 * (or title) picture with the project and account names on one card, which is sent to WeChat as an
 * image. Extras: PROJECT_ID, OFFLINE_ID, ACCOUNT_NAME, PROJECT_NAME, AVATAR_URL, SHARE_URL,
 * BACKGROUND_URL.
 */
class PictureShareActivity : BaseRsActivity() {

    override fun getLayoutId(): Int = R.layout.layout_activity_picture_share

    override fun initView() {
        findViewById<TextView>(R.id.tv_project_name).text = intent.getStringExtra("PROJECT_NAME") ?: ""
        findViewById<TextView>(R.id.tv_account_name).text = intent.getStringExtra("ACCOUNT_NAME") ?: ""
        findViewById<TextView>(R.id.tv_share_url).text = intent.getStringExtra("SHARE_URL") ?: ""
        intent.getStringExtra("BACKGROUND_URL")?.takeIf { it.isNotEmpty() }?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_background))
        }
        intent.getStringExtra("AVATAR_URL")?.takeIf { it.isNotEmpty() }?.let {
            Glide.with(this).load(it).into(findViewById<ImageView>(R.id.iv_avatar))
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_share_wechat).setOnClickListener { shareCard(SendMessageToWX.Req.WXSceneSession) }
        findViewById<View>(R.id.btn_share_timeline).setOnClickListener { shareCard(SendMessageToWX.Req.WXSceneTimeline) }
    }

    /**
     * Draws the card as it is on screen and sends it; the thumbnail keeps the card's aspect ratio.
     */
    private fun shareCard(scene: Int) {
        val card = findViewById<View>(R.id.cl_share_card)
        if (card.width <= 0 || card.height <= 0) return
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        val thumbWidth = 150
        val thumbHeight = (thumbWidth * card.height / card.width).coerceAtLeast(1)
        WxShareUtils.shareImage(this, bitmap, scene, thumbWidth, thumbHeight)
    }
}
