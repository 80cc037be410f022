/*
 * ProjectNotificationListItem fills one notification row with the device type, project name, time,
 * title and subtitle. The device-type label is hidden when it has nothing to show.
 */
package com.lansaren.dimensionplus.cards

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ProjectNotificationModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ProjectNotificationListItem(viewGroup: ViewGroup) :
    RsHolder<ProjectNotificationModel>(viewGroup, R.layout.layout_item_project_notification) {
    override fun bindModel(adapter: RsAdapter?, model: ProjectNotificationModel?, position: Int) {

        // Both visibility states are set because holders are reused. A null or empty device type
        // hides the label entirely.
        itemView.findViewById<TextView>(R.id.tv_device_type).run {
            text = model?.deviceType
            if (model?.deviceType.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }

        // A null model sets every text below to null, which blanks the row instead of leaving old
        // content.
        itemView.findViewById<TextView>(R.id.tv_project_name).text = model?.projectName

        itemView.findViewById<TextView>(R.id.tv_time).text = model?.time
        itemView.findViewById<TextView>(R.id.tv_title).text = model?.title
        itemView.findViewById<TextView>(R.id.tv_subtitle).text = model?.subtitle
    }
}
