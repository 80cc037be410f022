/*
 * Shows a customer-service chat screen from the Unicorn SDK and can send a text, images and a log
 * file into that chat on opening. `open` packs everything into Intent extras. `onCreate` builds
 * the layout, then `readIntentExtras` copies the extras into the three fields and schedules the
 * sends. Finally `initServiceFragment` uses those fields to create the chat fragment. The extra
 * keys written in `open` must match the ones read back in `readIntentExtras`.
 */
package com.lansaren.dimensionplus.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment
import com.lansaren.android.Debug
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.service.FeedbackUtils

import java.io.File

class ServiceActivity : AppCompatActivity() {
    /**
     * Empty until `readIntentExtras` fills it; `initServiceFragment` reads it, so that call must
     * come after `readIntentExtras`.
     */
    private var title: String = ""
    private var fromUrl: String = ""
    private var customInfo: String = ""

    companion object {
        @JvmStatic
        fun open(context: Context,
                 title: String = "联系客服",
                 fromUrl: String ="",
                 customInfo: String = "",
                 msg:String = "",
                 list: ArrayList<String>? = null,
                 logPath: String =""
        ) {
            val intent = Intent(context, ServiceActivity::class.java)
            // Needed so callers can pass a non-Activity Context, such as an Application, without
            // `startActivity` throwing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("title", title)
            intent.putExtra("from_url", fromUrl)
            intent.putExtra("custom_info", customInfo)
            intent.putExtra("msg_text", msg)
            // When `list` is null the extra is simply left out, and `getStringArrayListExtra`
            // later returns null, which the send loop tolerates.
            list?.let{
                intent.putStringArrayListExtra("msg_image",list)
            }
            intent.putExtra("msg_log",logPath)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTranslucent(this)
        StatusBarUtils.setLightMode(this,true)
        StatusBarUtils.setColor(this,resources.getColor(R.color.white))
        // Must come before `readIntentExtras`, which looks up `tvTitle`, and before
        // `initServiceFragment`, which needs `iconContainer`.
        setContentView(R.layout.layout_activity_feedback)
        readIntentExtras()
        bindBackButton()
        initServiceFragment()
    }

    /**
     * 客服界面
     */
    private fun initServiceFragment() {
        val source = ConsultSource(fromUrl, "七鱼客服首页", customInfo)
        source.productDetail = FeedbackUtils.buildProductDetail()
        source.isSendProductonRobot = false
        // The SDK may return null instead of a fragment, so the result is checked before use.
        val servicefragment: ServiceMessageFragment? = Unicorn.newServiceFragment(title, source, findViewById<LinearLayout>(R.id.iconContainer))
        if (servicefragment == null) {
            Toast.makeText(this, "暂时无法联系客服", Toast.LENGTH_LONG).show()
            // Returning after `finish()` keeps the null fragment out of the transaction below.
            finish()
            return
        }
        try {
            // A failure here is only logged, so the activity stays open with an empty
            // `serviceContainer`.
            supportFragmentManager.beginTransaction().add(R.id.serviceContainer, servicefragment).commit()
        } catch (e: Exception) {
            Debug.logException(e)
        }
    }

    /**
     * 从 Intent 获取初始值
     */
    private fun readIntentExtras() {
        // Falls back to the same default title as `open`, in case the activity is started without
        // going through it.
        title = intent.getStringExtra("title") ?: "联系客服"
        fromUrl = intent.getStringExtra("from_url") ?: ""
        customInfo = intent.getStringExtra("custom_info") ?: ""
        // 延迟发送 Intent 中携带的文字、图片和日志
        findViewById<TextView>(R.id.tvTitle).postDelayed({
            val msg = intent.getStringExtra("msg_text")
            val images = intent.getStringArrayListExtra("msg_image")
            val logPath = intent.getStringExtra("msg_log")
            if (!msg.isNullOrEmpty()){
                FeedbackUtils.sendText(msg)
            }
            images?.forEach {
                // Blank paths in the list are skipped, so a list like `["", "a.png"]` sends only
                // one image.
                if (it.isNotEmpty()) {
                    FeedbackUtils.sendImage(File(it))
                }
            }
            if (!logPath.isNullOrEmpty()){
                FeedbackUtils.sendLogFile(logPath)
            }
        },1500)

    }

    /**
     * 绑定返回按钮
     */
    private fun bindBackButton() {
        findViewById<ImageView>(R.id.btback).setOnClickListener {
            onBackPressed()
        }
    }
}
