/*
 * Runs the feedback screen: a text box with a length counter, a grid of picked images ending in an
 * add cell, and a submit button. The adapter's model list is the shared state. ChoseModel items
 * come first, and one ChooseModel add cell stays last until the grid holds maxImages pictures.
 * Images come from the intent extra at start and later through onMediaReceived, after onAddClick
 * hands this activity to the callback. Each change to the text or images re-runs
 * setConfirmEnabled.
 */
package com.calroto.android.feedback

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calroto.android.commonutils.CommonUtils
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.IRsHolderFactory
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class FeedBackActivity : AppCompatActivity() ,MediaReceiver{

    /**
     * This is read when the activity is constructed, so RsFeedBack.init must already have set
     * config; otherwise the lateinit access throws.
     */
    private val maxImages = RsFeedBack.config.maxImages
    private val spanCount = 4
    private val spacing = dp(10)
    private val maxTextLength = RsFeedBack.config.maxTextLength

    /**
     * Inserts the new path just before the trailing add cell. With maxImages 4, adding D to [A, B,
     * C, add] gives five items, so the add cell is dropped and the grid shows four images. Later
     * calls then return early.
     */
    override fun onMediaReceived(path: String) {
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        val adapter = recyclerview?.adapter
        if(adapter is RsAdapter ){
            // Without the add cell the grid is already full.
            if (adapter.models.none { it is ChooseModel }) {
                return
            }
            (adapter.models as MutableList<IRsAdapterModel>).add(  adapter.models.size - 1 , ChoseModel(path))
            if(adapter.models.size > maxImages){
                adapter.models.removeAt(adapter.models.size -1)
            }
            adapter.notifyDataSetChanged()

            setConfirmEnabled(adapter.models.size > 1,findViewById<EditText>(R.id.etInput).text.length > 0)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.fb_base_color))
        val commonUtils = CommonUtils
        commonUtils.setTransparentStatusBar(this)
        commonUtils.setStatusBarLightMode(this, true)
        commonUtils.setStatusBarColor(this, R.color.fb_base_color)

        // 隐藏导航栏
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
        setContentView(R.layout.fb_activity_feed_back)

        // An optional list of starting paths. Only an ArrayList is used, and each element becomes
        // a path through toString.
        val intent = intent.getSerializableExtra("bitmaps")
        val tvCount = findViewById<TextView>(R.id.tvCount)
        tvCount.text = "0/${maxTextLength}"
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        val btConfirm = findViewById<Button>(R.id.btConfirm)
        btConfirm.text = RsFeedBack.config.buttonText
        val tvTip = findViewById<TextView>(R.id.tvTip)
        tvTip.visibility = View.INVISIBLE



        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManager(this, spanCount)
        // View type 1 builds ChoseCard for a picked image; any other type builds the add cell.
        val adapter = RsAdapter(findViewById(R.id.recyclerview) , IRsHolderFactory { parent, viewType ->
            if (1 == viewType) {
                ChoseCard(parent) as RsHolder<IRsAdapterModel>
            } else ChooseCard(parent) as RsHolder<IRsAdapterModel>
        })

        var etInput = findViewById<EditText>(R.id.etInput)
        // The filter's over-length report shows the tip; afterTextChanged hides it again once the
        // length drops below the limit.
        etInput.filters = arrayOf(MaxTextLengthFilter(maxTextLength,object : MaxTextLengthFilter.OnOverListener{
            override fun onOverLength() {
                val tvTip = findViewById<TextView>(R.id.tvTip)
                tvTip.visibility = View.VISIBLE
            }

        }))
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val length = s.length
                    val tvCount = findViewById<TextView>(R.id.tvCount)
                    tvCount.text = "${s.length}/${maxTextLength}"
                    if(length < maxTextLength){
                        val tvTip = findViewById<TextView>(R.id.tvTip)
                        tvTip.visibility = View.INVISIBLE
                    }
                    // size > 1 stands for having an image, since the add cell fills one slot.
                    setConfirmEnabled(adapter.models.size > 1, findViewById<EditText>(R.id.etInput).text.length > 0)
                }
            }

        })

        btConfirm.isEnabled = false
        btConfirm.alpha = 0.3f

        btConfirm.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                // With no callback, the page just finishes. If onSubmit returns true, the page
                // stays open; false or a missing callback closes it.
                RsFeedBack.callback ?: finish()
                val results = RsFeedBack.callback?.onSubmit(
                    findViewById<EditText>(R.id.etInput).text.toString(),
                    adapter.models.filterIsInstance<ChoseModel>().map { it.path }.toMutableList())
                if (results != true) {
                    finish()
                }
            }
        })


        adapter.setItemViewClickedListener(object : RsAdapter.OnItemViewClickedListener {
            override fun onItemViewClick(
                view: View,
                model: IRsAdapterModel,
                position: Int,
                holder: RsHolder<*>
            ) {
                when (view.id) {
                    R.id.ivDelete -> {
                        // Removing an image frees a slot, so the add cell comes back at the end if
                        // it was dropped when the grid was full. With maxImages 4, removing B from
                        // [A, B, C, D] gives [A, C, D, add].
                        adapter.models.removeAt(position)
                        if (adapter.models.size < maxImages) {
                            var hasChooseModel = adapter.models.firstOrNull { it is ChooseModel }
                            if (hasChooseModel == null) {
                                (adapter.models as MutableList<IRsAdapterModel>).add(adapter.models.size, ChooseModel())
                            }
                        }
                        adapter.notifyDataSetChanged()

                        setConfirmEnabled(adapter.models.size > 1, findViewById<EditText>(R.id.etInput).text.length > 0)
                    }
                    R.id.chooseLayout -> {
                        // The callback receives this activity as a MediaReceiver and can report
                        // chosen files back through onMediaReceived.
                        RsFeedBack.callback?.onAddClick(this@FeedBackActivity)
                    }
                }
            }
        })

        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Sizes each cell as a square that fills the row. With a 1080 px parent, 30 px
                // spacing and four columns, (1080 - 90) / 4 = 247 px per cell. Each side gets 15
                // px, so neighbours sit 30 px apart.
                val availableWidth = parent.width - (spacing * (spanCount - 1))
                val itemWidth = availableWidth / spanCount
                val layoutParams = view.layoutParams
                layoutParams.width = itemWidth
                layoutParams.height = itemWidth
                val position = parent.indexOfChild(view)
                outRect.left = spacing / 2
                outRect.right = spacing / 2
                // Uses the view's index among the currently attached children; cells past the
                // first row get a top gap.
                if (position + 1 > spanCount) {
                    outRect.top = spacing
                }
            }
        })
        val list = ArrayList<IRsAdapterModel>()
        list.add(ChooseModel())
        // Each path is inserted at the front, so the starting images end up in reverse order ahead
        // of the add cell.
        if (intent is ArrayList<*>) {
            intent.forEach {
                var model = ChoseModel(it.toString())
                list.add(0, model)
            }
        }
        adapter.models = list;

        // The text box starts empty, so only starting images can enable submit.
        setConfirmEnabled(list.size > 1, false)

    }

    /**
     * Submit is enabled when there is an image or any text; when disabled, it is dimmed to 30%
     * opacity.
     */
    private fun setConfirmEnabled(hasImages: Boolean, hasText: Boolean) {
        if (hasImages || hasText) {
            findViewById<Button>(R.id.btConfirm).isEnabled = true
            findViewById<Button>(R.id.btConfirm).alpha = 1f
        } else {
            findViewById<Button>(R.id.btConfirm).isEnabled = false
            findViewById<Button>(R.id.btConfirm).alpha = 0.3f
        }
    }

    companion object

}
