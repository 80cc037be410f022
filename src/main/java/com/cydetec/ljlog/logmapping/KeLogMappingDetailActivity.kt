/*
 * Shows every field of one log entry on its own screen. start puts the KeLogBean into an Intent as
 * a Serializable extra. onCreate sets the layout, reads the entry back and, only when it is
 * present, fills the text views through initView. The last of those views gets the ValueBean as
 * pretty-printed JSON.
 */
package com.cydetec.ljlog.logmapping

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cydetec.common.utils.json.JsonTools
import com.cydetec.ljlog.R

class KeLogMappingDetailActivity : FragmentActivity(){

    companion object{
        /**
         * The extra key that both start and onCreate use.
         */
        const val KELOGBEAN = "KELOGBEAN"

        fun start(context: Context, keLogBean: KeLogBean){
            val intent = Intent(context,KeLogMappingDetailActivity::class.java)
            intent.putExtra(KELOGBEAN,keLogBean)
            context.startActivity(intent)
        }
    }

    private var keLogBean:KeLogBean? = null

    private fun initView() {
        val txtKelogLevelInfo = findViewById<TextView>(R.id.txtKelogLevelInfo)
        val txtKelogTimeInfo = findViewById<TextView>(R.id.txtKelogTimeInfo)
        val txtKelogTypeInfo = findViewById<TextView>(R.id.txtKelogTypeInfo)
        val txtKelogSubtypeInfo = findViewById<TextView>(R.id.txtKelogSubtypeInfo)
        val txtKelogThreadInfo = findViewById<TextView>(R.id.txtKelogThreadInfo)
        val txtKelogDescInfo = findViewById<TextView>(R.id.txtKelogDescInfo)
        val txtKelogClassNameInfo = findViewById<TextView>(R.id.txtKelogClassNameInfo)
        val txtKelogMethodInfo = findViewById<TextView>(R.id.txtKelogMethodInfo)
        val txtKelogDetailInfo = findViewById<TextView>(R.id.txtKelogDetailInfo)

        // Level text falls back to empty, and the later fields pass null straight through, which
        // TextView also shows as empty.
        txtKelogLevelInfo.text = keLogBean?.keLogLeveStr?:""
        // Unlike the other fields, a null time leaves the layout's own text in place; a
        // non-numeric time throws and stops the rest of initView.
        keLogBean?.valueBean?.time?.let { KeLogDataTransUtils.getLogTimeFormatStr(it) }?.let { txtKelogTimeInfo.text=it}
        txtKelogTypeInfo.text = keLogBean?.keLogTypeStr
        txtKelogSubtypeInfo.text = keLogBean?.subType
        txtKelogThreadInfo.text = keLogBean?.valueBean?.threadName
        txtKelogDescInfo.text = keLogBean?.keLogDesc
        txtKelogClassNameInfo.text = keLogBean?.valueBean?.className
        txtKelogMethodInfo.text = keLogBean?.valueBean?.method
        txtKelogDetailInfo.text = JsonTools.toPrettyJsonString(keLogBean?.valueBean)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kelog_mapping_detail_activity);
        val keLogBean = intent.getSerializableExtra(KELOGBEAN)
        // Without the extra, the layout is shown unfilled.
        if(keLogBean != null){
            // The cast throws ClassCastException if some other Serializable is stored under this
            // key.
            this.keLogBean = keLogBean as KeLogBean
            initView()
        }
    }

}
