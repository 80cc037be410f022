/*
 * Shows incoming log entries as a scrolling list inside a window placed through WindowManager.
 * Construction inflates the layout, wires the minimize and close buttons, and registers this view
 * as the KeLog listener. Detaching or closing unregisters it. Each log string from keLogPrint is
 * read as a URI whose query parameters fill a KeLogBean. Only fully parsed beans are appended to
 * keLogList, the same list that addData, cleanData and item clicks use. changeWindowSize rewrites
 * mWmParams and reapplies them through updateViewLayout, so the view must already be attached to
 * mWindowManager.
 */
package com.cydetec.ljlog.logmapping

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydetec.common.utils.json.JsonTools
import com.cydetec.ljlog.R
import com.cydetec.ljlog.protocol.KeLog
import org.json.JSONObject

open class KeLogMappingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), KeLogListener, KeLogItemAdapter.RecyclerViewOnItemClickListener {
    private var mWmParams: WindowManager.LayoutParams? = null
    /**
     * True while the window is minimized: the txtMin handler flips it right after each resize.
     */
    var mIsMine = false
    /**
     * Fetched once at construction and used by changeWindowSize to reapply the layout params.
     */
    var mWindowManager: WindowManager? = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager?
    private var mScreenHeight = 0
    var keLogList: MutableList<KeLogBean> = ArrayList()
    private lateinit var rlLogList: RecyclerView
    private lateinit var adapterLog: KeLogItemAdapter

    /**
     * Replaces the default params created in init, so later resizes edit the caller's params
     * object.
     */
    open fun setParams(wmParams: WindowManager.LayoutParams?, height: Int) {
        mWmParams = wmParams
        mScreenHeight = height
    }

    /**
     * Builds a bean from a URI-shaped string such as one with level, type, subType and value query
     * parameters. level is passed on even when absent, but type is only translated when present.
     */
    override fun keLogPrint(kelogStr: String) {
        val logBean = KeLogBean()
        val keLogUri = Uri.parse(kelogStr)
        val level = keLogUri.getQueryParameter("level")
        logBean.keLogLevelColor = KeLogDataTransUtils.getLevelColor(level)
        logBean.keLogLeveStr = KeLogDataTransUtils.getLevelStr(level)
        val type = keLogUri.getQueryParameter("type")
        logBean.keLogTypeStr = if (type != null) KeLogDataTransUtils.getTypeStr(type) else null
        logBean.subType = keLogUri.getQueryParameter("subType")
        logBean.value = keLogUri.getQueryParameter("value")
        try {
            val valueBean = JsonTools
                .fromJson(logBean.value, KeLogBean.ValueBean::class.java)
            // The string template turns a null params into the text "null", which org.json rejects
            // as not an object, so that entry is dropped by the catch below.
            val paramsJsonObj = JSONObject("${valueBean.params}")
            // Without a logDesc key, keLogDesc is left untouched.
            if (paramsJsonObj.has("logDesc")) {
                logBean.keLogDesc = paramsJsonObj.optString("logDesc")
            }
            logBean.valueBean = valueBean
            // The bean is appended only after every parse step succeeds, so a failure anywhere
            // above leaves list and adapter unchanged.
            keLogList.add(logBean)
            // The whole list is handed over again and fully redrawn for each entry.
            adapterLog.setData(keLogList)
            adapterLog.notifyDataSetChanged()
        } catch (e: Exception) {
            // entries whose value cannot be parsed are dropped
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the KeLog listener as soon as the view leaves the window, so entries stop
        // arriving here. It does this even if another listener was set since.
        KeLog.setKeLogListener(null)
    }

    override fun onItemClick(view: View?, position: Int) {
        // Indexes keLogList directly, relying on the adapter showing that same list in the same
        // order.
        val keLogBean = keLogList[position]
        KeLogMappingDetailActivity.start(context, keLogBean)
    }

    /**
     * Pins the window to the top-left at full width. Minimizing hides the list and shrinks the
     * height to the header. It also adds the not-focusable and not-touch-modal flags, so touches
     * outside the window reach what lies beneath. Expanding restores the list and full height but
     * leaves the flags as they are.
     */
    open fun changeWindowSize(toMin: Boolean) {
        if (mWmParams == null) return
        mWmParams!!.gravity = Gravity.START or Gravity.TOP
        mWmParams!!.width = LayoutParams.MATCH_PARENT
        if (toMin) {
            rlLogList.visibility = GONE
            mWmParams!!.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            mWmParams!!.height = LayoutParams.WRAP_CONTENT
        } else {
            rlLogList.visibility = VISIBLE
            mWmParams!!.height = LayoutParams.MATCH_PARENT
        }
        mWindowManager!!.updateViewLayout(this, mWmParams)
    }

    /**
     * Appends an already built bean, skipping the URI parsing that keLogPrint does.
     */
    fun addData(keLogBean: KeLogBean) {
        keLogList.add(keLogBean)
        adapterLog.setData(keLogList)
        adapterLog.notifyDataSetChanged()
    }

    fun cleanData() {
        keLogList.clear()
        adapterLog.setData(keLogList)
        adapterLog.notifyDataSetChanged()
    }

    /**
     * Inflation must come first so findViewById finds the children. The adapter is set up before
     * registration so keLogPrint never meets an uninitialized adapterLog.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.kelog_mapping_list_activity, this)
        // Gives changeWindowSize non-null params even if setParams is never called.
        mWmParams = WindowManager.LayoutParams()
        val txtMin = findViewById<TextView>(R.id.txtMin)
        txtMin.setOnClickListener {
            // Trace: starting at false, the first click passes toMin = true and then sets mIsMine
            // to true; the next click passes false and expands again.
            changeWindowSize(!mIsMine)
            txtMin.text = if (!mIsMine) "" else ""
            mIsMine = !mIsMine
        }
        val txtClose = findViewById<TextView>(R.id.txtClose)
        // Removes the overlay through the KeLogVisualWindow singleton and stops receiving log
        // entries.
        txtClose.setOnClickListener {
            KeLogVisualWindow.getInstance().removeMapping()
            KeLog.setKeLogListener(null)
        }
        rlLogList = findViewById(R.id.rlLogList)
        rlLogList.layoutManager = LinearLayoutManager(context)
        adapterLog = KeLogItemAdapter()
        rlLogList.adapter = adapterLog
        adapterLog.setOnItemClickListener(this)
        KeLog.setKeLogListener(this)
    }
}
