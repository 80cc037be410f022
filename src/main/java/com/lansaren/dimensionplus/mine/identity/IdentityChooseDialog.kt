/*
 * Builds a bottom-anchored dialog with a vertical list of identities, and snaps whichever row
 * rests under a target area into the selection. Callers chain create(), then setData() and the
 * button setters, then show(). setData() attaches the adapter and runs initRecyclerView(), which
 * pads both ends of the list, preselects the current user's identity and installs a scroll
 * listener. When a user scroll comes to rest, selectRunnable runs selectCenterItem(), and the
 * shared autoScrolling flag stops that snap from scheduling yet another one.
 */
package com.lansaren.dimensionplus.mine.identity

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.dpToPxInt
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.DeviceModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.user.UserCenter
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter

class IdentityChooseDialog(private val context: Context?) {
    var dialog: Dialog? = null
    var rootView: View? = null
        private set
    /**
     * Set while selectCenterItem() adjusts the list, so the idle event from that adjustment posts
     * no further selection; it is cleared once the list is no longer settling.
     */
    private var autoScrolling = false
    /**
     * Holds the identity matched to the user or last snapped under the target area; it stays null
     * when neither has happened.
     */
    var selectedIdentity: IdentityModel? = null
    private var adapter: RsAdapter? = null

    /**
     * Must run before setData() and show(), because the list lives in rootView and the dialog is
     * only built when a context is present.
     */
    fun create(): IdentityChooseDialog {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_choose_identify, null)
        context?.let {
            dialog = Dialog(
                it,
                R.style.AlertDialogStyle
            )
        }
        rootView?.let { dialog?.setContentView(it) }
        val contentView = rootView?.findViewById<CardView>(R.id.lLayout_bg)
        contentView?.layoutParams =
            FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun initRecyclerView() {
        val itemHeight = dpToPxInt(50)
        rootView?.findViewById<RecyclerView?>(R.id.recyclerView)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val lastPosition = (parent.layoutManager as LinearLayoutManager).getPosition(view)
                // Only the first and last positions get extra space, equal to half the list height
                // minus half a 50dp row, so both ends can reach the middle. For example, a 600px
                // list with 150px rows gives 300 - 75 = 225px.
                if (lastPosition == 0) {
                    outRect.top = parent.height / 2 - itemHeight / 2
                } else if (lastPosition == (parent.adapter as RsAdapter).models.size - 1) {
                    outRect.bottom = parent.height / 2 - itemHeight / 2
                } else {
                    outRect.top = 0
                    outRect.bottom = 0
                }
            }
        })

        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.let { mRecyclerView ->
            val models = (mRecyclerView.adapter as RsAdapter).models
            // Stays -1 when no model's source equals the user's identity, and selectedIdentity is
            // then left untouched.
            var selectedPosition = -1
            for ((index, model) in models.withIndex()) {
                if (TextUtils.equals((model as IdentityModel).source, UserCenter.getInstance().userModel?.identity)) {
                    selectedPosition = index
                    break
                }
            }

            (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectedPosition, 150)
            if (selectedPosition != -1) selectedIdentity = models[selectedPosition] as IdentityModel
        }

        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(mRecyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(mRecyclerView, newState)


                // Only a scroll that comes to rest by itself schedules the snap, which runs 200ms
                // later through selectRunnable.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !autoScrolling) mRecyclerView.postDelayed(selectRunnable, 200)


                if (mRecyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING) autoScrolling = false
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Ends a fling early once a scroll step moves 3px or less, which cuts off its slow
                // tail.
                if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING && !autoScrolling && dy in -3..3) recyclerView.stopScroll()
            }
        })
    }

    fun scrollToPosition(position: Int) {
        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Gives milliseconds per pixel: at 480 dpi, 150 / 480 = 0.3125ms, so each pixel
                // takes less time on denser screens.
                return 150f / displayMetrics.densityDpi
            }

            override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
            ): Int {
                // Puts the target's top 150px below the list's start whatever the snap preference,
                // the same offset that scrollToPositionWithOffset uses in this class.
                return boxStart - viewStart + 150
            }
        }
        smoothScroller.targetPosition = position
        (rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller)
    }

    val selectRunnable = Runnable { selectCenterItem() }

    fun selectCenterItem() {
        autoScrolling = true

        val target = rootView?.findViewById<CardView?>(R.id.cv_target_area)
        // A missing target area gives the range 0..-1, which no row centre can fall into.
        val targetTop = target?.top ?: 0
        val targetBottom = target?.bottom ?: 0

        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.let { mRecyclerView ->
            val adapter = mRecyclerView.adapter as RsAdapter
            //确定中心线上的是哪一个item
            for (i in 0 until adapter.models.size) {
                // Rows that are not laid out give 0 for top, bottom and height.
                val itemTop = mRecyclerView.layoutManager?.findViewByPosition(i)?.top ?: 0
                val itemBottom = mRecyclerView.layoutManager?.findViewByPosition(i)?.bottom ?: 0

                val itemHeight = mRecyclerView.layoutManager?.findViewByPosition(i)?.height ?: 0
                // End rows are shortened by half their height on their outer side. A first row at
                // top 100 and bottom 150 becomes 125..150, with its centre at 137.
                val itemTopNew = if (i == 0) itemTop + itemHeight / 2 else itemTop
                val itemBottomNew = if (i == adapter.models.size - 1) itemBottom - itemHeight / 2 else itemBottom

                val itemCenter = (itemTopNew + itemBottomNew) / 2

                // The range leaves out targetBottom. The loop does not break, so if several
                // centres match, the last one wins.
                if (itemCenter in targetTop..(targetBottom - 1)) {
                    (mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 150)
                    selectedIdentity = adapter.models[i] as IdentityModel
                    adapter.models.forEachIndexed { index, iRsAdapterModel ->
                        if (iRsAdapterModel is DeviceModel) iRsAdapterModel.selected = i == index
                    }
                }
            }
        }
    }

    fun setData(models: List<IRsAdapterModel>): IdentityChooseDialog {
        // Requires create() first, since the list view is read with !!; setOnItemClickedListener()
        // only takes effect after this adapter exists.
        adapter = RsAdapter(rootView?.findViewById(R.id.recyclerView)!!) { viewGroup, _ ->
            IdentityChooseCard(
                viewGroup
            )
        }
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(
            rootView?.context
        )
        // Models are assigned before initRecyclerView() because its preselection scan and its end
        // padding read them from the adapter.
        adapter?.models = models
        initRecyclerView()
        return this
    }

    /**
     * The listener may be null. Either way the click dismisses the dialog, after the listener has
     * run.
     */
    fun setLeftButton(listener: View.OnClickListener?): IdentityChooseDialog {
        rootView?.findViewById<TextView>(R.id.btn_left)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    listener?.onClick(v as TextView)
                    dialog?.dismiss()
                }
            })
        return this
    }

    fun setOnItemClickedListener(listener: RsAdapter.OnItemClickedListener) {
        adapter?.setItemClickedListener(listener)
    }

    fun setRightButton(listener: View.OnClickListener?): IdentityChooseDialog {
        rootView?.findViewById<TextView>(R.id.btn_right)
            ?.setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    listener?.onClick(v as TextView)
                    dialog?.dismiss()
                }
            })
        return this
    }

    /**
     * Width and bottom gravity are applied after the dialog is shown. The window attributes are
     * read with !!, so create() must have built a dialog.
     */
    fun show() {
        dialog?.show()
        val dialogWidth = WindowManager.LayoutParams.MATCH_PARENT
        val window = dialog?.window
        val layoutParams = window?.attributes!!
        layoutParams.width = dialogWidth
        dialog?.window?.attributes = layoutParams
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }
}
