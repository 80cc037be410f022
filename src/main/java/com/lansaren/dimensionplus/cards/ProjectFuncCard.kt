/*
 * ProjectFuncCard binds one row of a project's function list from a ProjectFuncModel, choosing the
 * icon and trailing controls by the model's numeric type. Type 1 and type 8 rows show a switch
 * image. Type 8 can also show a password strip with a copy button. Every other type shows a back
 * arrow. Each tappable child forwards the model and the tapped view to dispatchItemClick. For type
 * 3 rows the card also watches the project's download LiveData through one long-lived observer
 * that updates a status label. That observer is dropped on every rebind and in onDetached, so both
 * must keep running for registrations not to pile up.
 */
package com.lansaren.dimensionplus.cards

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.ProjectFuncModel
import com.lansaren.android.project.download.ProjectDownloadManager
import com.lansaren.android.project.download.model.ProjectDownloadResult
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.ClipboardUtils
import com.calroto.android.commonutils.SafeClickListener
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ProjectFuncCard(viewGroup: ViewGroup, val serverProjectId: String) :
    RsHolder<ProjectFuncModel>(viewGroup, R.layout.layout_project_func_card) {

    // Icon per function type, looked up by type - 1
    val iconResIds = arrayOf(
        R.drawable.ic_active_space,
        R.drawable.ic_data_center,
        R.drawable.ic_modify_capture,
        R.drawable.ic_project_detail,
        R.drawable.ic_delete_2,
        R.drawable.icon_project_rename,
        R.drawable.ic_cancel_upload,
        R.drawable.ic_share_password,
        R.drawable.ic_delay_deadline,
        R.drawable.ic_generate_vr,
        R.drawable.rs_icon_business_bind,
        R.drawable.ic_delay_deadline,
    )


    /**
     * Kept as a field so that removeObserver gets the same instance that observeForever
     * registered; a new lambda would never match and could not be removed.
     */
    val downloadObserver: Observer<ProjectDownloadResult?> = Observer { result ->
        updateDownloadStatus(result)
    }

    /**
     * Passing the tapped view along lets the receiver tell which child was tapped: the row,
     * question mark, switch, password or copy button.
     */
    private fun handleClick(model: IRsAdapterModel, view: View){
        val itemView = view
        dispatchItemClick(model, itemView)
    }

    /**
     * A null result hides the label. A status other than the three handled below shows the label
     * but keeps whatever text and colour it already had.
     */
    private fun updateDownloadStatus(result: ProjectDownloadResult?) {
        if (result == null) {
            itemView?.findViewById<TextView>(R.id.tv_download_status)?.setViewGone()
        } else {
            itemView?.findViewById<TextView>(R.id.tv_download_status)?.showView()
            when (result.downloadStatus) {
                DownloadStatus.DOWNLOADING -> {
                    itemView?.findViewById<TextView>(R.id.tv_download_status)?.apply {
                        setTextColor(RsBase.instance.getApplication().getColor(R.color.sys_color_font_white_vs_blue_highest_light))
                        // The progress is turned into a percent string before being put into the
                        // format string, so progress 45 becomes "45%".
                        text = String.format(context.getString(R.string.rs_text_download_with_progress), "${result.progress}%")
                    }
                }
                DownloadStatus.DOWNLOADFAIL -> {
                    itemView?.findViewById<TextView>(R.id.tv_download_status)?.apply {
                        setTextColor(RsBase.instance.getApplication().getColor(R.color.sys_color_feed_error_red_6_highest_light))
                        text = context.getString(R.string.rs_text_download_fail)
                    }
                }
                DownloadStatus.DOWNLOADSUCCESS -> {
                    itemView?.findViewById<TextView>(R.id.tv_download_status)?.apply {
                        setTextColor(RsBase.instance.getApplication().getColor(R.color.sys_color_feed_success_green_6_highest_light))
                        text = context.getString(R.string.rs_text_download_success)
                    }
                }
                else -> {}
            }
        }
    }

    fun getSwitchIconRes(isOn: Boolean): Int {
        return if (isOn) {
            R.drawable.base_ic_switch_on
        } else {
            R.drawable.base_ic_switch_off
        }
    }

    /**
     * A blank serverProjectId never registered the observer in bindModel, so there is nothing to
     * remove.
     */
    override fun onDetached() {
        super.onDetached()
        if (serverProjectId.length > 0) {
            ProjectDownloadManager.getDownloadData(serverProjectId).removeObserver(downloadObserver)
        }
    }

    /**
     * Holders are reused across rows, so each branch below sets the visibility of every optional
     * view. Otherwise state from a previous row would leak into this one.
     */
    override fun bindModel(adapter: RsAdapter?, data: ProjectFuncModel, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_name).text = data.title

        val subtitle = data.subtitle
        itemView.findViewById<TextView>(R.id.tv_subtitle).visibility =
            if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_subtitle).text = subtitle

        // INVISIBLE rather than GONE for the back arrow keeps its width, so the switch stays in
        // the same place on every row.
        if (data.type == 1) {
            itemView.findViewById<ImageView>(R.id.img_question).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.switch_active_space).run {
                visibility = View.VISIBLE
                setImageResource(getSwitchIconRes(data.switch))
            }
            itemView.findViewById<ImageView>(R.id.img_back).visibility = View.INVISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.layout_password_edit).visibility = View.GONE
        } else if (data.type == 8) {
            // need_password equal to 1 gives true and any other value gives false. A missing
            // linkInfo gives null, and the checks below treat null as off through == true.
            val isOpenPassword = data?.linkInfo?.need_password?.let { it == 1 }
            itemView.findViewById<ImageView>(R.id.img_question).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.switch_active_space).run {
                visibility = View.VISIBLE
                setImageResource(getSwitchIconRes(isOpenPassword == true))
            }
            itemView.findViewById<ImageView>(R.id.img_back).visibility = View.INVISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.layout_password_edit).visibility =
                if (isOpenPassword == true) View.VISIBLE else View.GONE
            // The password is set even when the strip is hidden, and it becomes null when linkInfo
            // is missing. The copy button reads this text back.
            itemView.findViewById<TextView>(R.id.tv_password).text = data.linkInfo?.password
        } else {
            itemView.findViewById<ImageView>(R.id.img_question).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.switch_active_space).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.img_back).visibility = View.VISIBLE
            itemView.findViewById<ConstraintLayout>(R.id.layout_password_edit).visibility = View.GONE
        }

        // Only the first row loses its divider. INVISIBLE keeps the row height the same as rows
        // with a visible line.
        if (position == 0) {
            itemView.findViewById<View>(R.id.split_line).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(R.id.split_line).visibility = View.VISIBLE
        }
        // Type 3 maps to index 2. Type 0 or a type above the 12 entries gives null from getOrNull,
        // so no icon is set and a reused holder keeps its old image.
        iconResIds.getOrNull(data.type - 1)
            ?.also { itemView.findViewById<ImageView>(R.id.img_icon).setImageResource(it) }

        // Listeners are replaced on every bind so that each one captures the model now shown, not
        // one from an earlier row.
        itemView.findViewById<ConstraintLayout>(R.id.root_view)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    handleClick(data, v)
                }
            })
        itemView.findViewById<ImageView>(R.id.img_question)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    handleClick(data, v)
                }
            })
        itemView.findViewById<ImageView>(R.id.switch_active_space)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    handleClick(data, v)
                }
            })
        itemView.findViewById<TextView>(R.id.tv_password)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    handleClick(data, v)
                }
            })
        // The copy button dispatches the click first, then copies whatever text tv_password
        // currently shows and confirms with a toast.
        itemView.findViewById<FrameLayout>(R.id.layout_copy)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    handleClick(data, v)
                    ClipboardUtils.copyText(
                        itemView.context,
                        itemView.findViewById<TextView>(R.id.tv_password).text
                    )
                    ToastUtil.showShortMessage(itemView.context.getString(R.string.rs_text_password_copied))
                }
            })

        // Re-register so the observer is attached at most once, and only for type 3
        if ((serverProjectId.length) > 0) {
            // Removing first means a rebound holder never registers twice. It also stops a row
            // that has turned from type 3 into another type from still receiving updates. Removing
            // an observer that is not registered does nothing in LiveData.
            ProjectDownloadManager.getDownloadData(serverProjectId).removeObserver(downloadObserver)
            if (data.type == 3) {
                // observeForever is not tied to a lifecycle, and LiveData sends any value it
                // already holds straight away, so the label is filled on bind.
                ProjectDownloadManager.getDownloadData(serverProjectId).observeForever(downloadObserver)
            }
        }
    }
}
