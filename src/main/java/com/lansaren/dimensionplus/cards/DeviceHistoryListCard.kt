/*
 * Fills a device history row from a DeviceListCardModel: name, connection markers, permission tip,
 * battery colour and a clear-storage action, then extra details that depend on the device type.
 * The battery colour and icon are reset to green on every bind before the thresholds are checked,
 * so a reused row does not keep a previous device's warning colour. POINCARE rows also get an
 * error text, battery and storage values and a Wi-Fi panel, and GALOIS rows colour storage by the
 * share of space left. The clear-storage text and the Wi-Fi panel both call dispatchItemClick with
 * the same model and the view that was tapped.
 */
package com.lansaren.dimensionplus.cards

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareDeviceWifiToWlanState
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.widget.DeviceListCardModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class DeviceHistoryListCard(
    viewGroup: ViewGroup,
) : RsHolder<DeviceListCardModel>(viewGroup, R.layout.layout_card_device_history) {
    @SuppressLint("SetTextI18n")
    override fun bindModel(adapter: RsAdapter?, model: DeviceListCardModel?, position: Int) {
        model ?: return
        itemView.apply {
            findViewById<TextView>(R.id.tvName).apply {
                text = model.scanResultModel.displayName
                paint.isFakeBoldText = true
            }
            findViewById<ProgressBar>(R.id.pbConnect).run {
                visibility = View.GONE
            }
            // The status icon shows only when connected, but the permission check below can hide
            // it again.
            findViewById<ImageView>(R.id.ivStatus).run {
                visibility = if (model.connected) View.VISIBLE else View.GONE
            }

            // The divider is the inverse of the status icon: it shows only when not connected.
            findViewById<View>(R.id.vLine).run {
                visibility = if (model.connected) View.GONE else View.VISIBLE
            }
            // This assignment comes after the one above and wins, so the spinner shows only while
            // connecting and never for OSCCAMERA devices.
            findViewById<ProgressBar>(R.id.pbConnect).run {
                visibility = if (model.connecting && model.deviceType != DeviceType.OSCCAMERA) View.VISIBLE else View.GONE
            }
            // A missing permission shows the tip and hides the status icon, overriding the
            // connected check made above.
            if (model.hasPermission) {
                findViewById<TextView>(R.id.tvTip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tvBattery).run {
                setTextColor(
                    RsBase.instance.getApplication().getColor(R.color.sys_color_feed_success_green_6_highest_light)
                )
            }
            findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.ic_device_battery_green)
            // Thresholds: 20 or less turns red, 21 to 50 turns yellow, and anything above 50 or a
            // null battery stays green. For example, 35 gives yellow and 20 gives red.
            model.battery?.let {
                if (it <= 20) {
                    findViewById<TextView>(R.id.tvBattery).run {
                        setTextColor(Color.parseColor("#FF5959"))
                    }
                    findViewById<ImageView>(R.id.iv_battery).run {
                        setImageResource(R.drawable.ic_device_battery_red)
                    }
                } else if (it <= 50) {
                    findViewById<TextView>(R.id.tvBattery).run {
                        setTextColor(Color.parseColor("#F58300"))
                    }
                    findViewById<ImageView>(R.id.iv_battery).run {
                        setImageResource(R.drawable.ic_device_battery_yellow)
                    }
                }
            }
            // Only the visibility depends on storageClearAvailable; the click listener below is
            // set in both cases.
            findViewById<TextView>(R.id.tvClearStorage).run {
                visibility = if (model.storageClearAvailable) View.VISIBLE else View.GONE
            }
            findViewById<TextView>(R.id.tvClearStorage).setOnClickListener {
                this@DeviceHistoryListCard.dispatchItemClick(model, it)
            }

            if (model.deviceType == DeviceType.POINCARE) {
                findViewById<TextView>(R.id.tvError).run {
                    // The error text picks the first disabled service in the order GPS, Bluetooth,
                    // Wi-Fi, and falls back to a generic check-device message when all are
                    // enabled. The text is set even when showError keeps it hidden.
                    visibility = if (model.showError) View.VISIBLE else View.GONE
                    text = if (!model.isGpsEnable) {
                        context.getString(R.string.rs_text_check_gps_open)
                    } else if (!model.isBluetoothEnable) {
                        context.getString(R.string.rs_text_check_bluetooth_open)
                    } else if (!model.isWifiEnable) {
                        context.getString(R.string.rs_text_check_wifi_open)
                    } else {
                        context.getString(R.string.rs_text_check_device_open)
                    }
                }
                findViewById<ViewGroup>(R.id.clBattery).run {
                    // The battery block shows only for a non-null value of zero or more; a
                    // negative value hides the block, though the text below would still read, for
                    // example, "-1%".
                    visibility = if (model.battery != null && model.battery!! >= 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                findViewById<TextView>(R.id.tvBattery).run { text = if (model.battery == null) "" else "${model.battery}%" }
                findViewById<ViewGroup>(R.id.clStorage).run {
                    // Storage is hidden when null or negative, so a value of zero is still shown
                    // here.
                    visibility = if (model.storage == null || model.storage!! < 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                // The storage value goes through FileSizeUtils.formatSizeInMB with "G" appended; a
                // null value gives empty text.
                findViewById<TextView>(R.id.tvStorage).run { text = model.storage?.run { "${FileSizeUtils.formatSizeInMB(this)}G" } ?: "" }

                findViewById<ConstraintLayout>(R.id.cl_connect).apply {
                    // The network panel shows only when the device is connected and Wi-Fi info is
                    // present.
                    visibility =
                        if (model.connected && model.deviceWifiInfo != null) {
                            View.VISIBLE
                        } else View.GONE
                    // Missing Wi-Fi info makes both flags false, which selects the warning state
                    // below.
                    val hasWifi = model.deviceWifiInfo?.run { !deviceConnectedWifiName.isNullOrBlank() } ?: false
                    val isConnectToWlan = model.deviceWifiInfo?.run { deviceWifiToWlanState == PoincareDeviceWifiToWlanState.connectToWLAN } ?: false
                    // Only a non-blank connected Wi-Fi name together with the connectToWLAN state
                    // gives the green "already connected" look with a change button; any other
                    // case shows the orange warning with a connect button.
                    if (hasWifi && isConnectToWlan) {
                        setBackgroundResource(R.color.sys_color_feed_success_green_1_highest_dark)
                        itemView.findViewById<ImageView>(R.id.iv_connect_status).run {
                            setImageResource(R.drawable.rs_icon_wifi)
                        }
                        itemView.findViewById<TextView>(R.id.tv_connect_status).run {
                            text = context.getString(R.string.rs_text_device_network_already_connect)
                        }
                        itemView.findViewById<TextView>(R.id.tv_connect_btn).run {
                            text = context.getString(R.string.rs_text_to_change)
                        }
                    } else {
                        setBackgroundResource(R.color.sys_color_feed_warning_orange_1_highest_light)
                        itemView.findViewById<ImageView>(R.id.iv_connect_status).run {
                            setImageResource(R.drawable.rs_icon_warning)
                        }
                        itemView.findViewById<TextView>(R.id.tv_connect_status).run {
                            text = context.getString(R.string.rs_text_device_network_not_connect)
                        }
                        itemView.findViewById<TextView>(R.id.tv_connect_btn).run {
                            text = context.getString(R.string.rs_text_to_connect)
                        }
                    }
                    // The listener receives the panel view, which tells this tap apart from the
                    // clear-storage tap that carries the same model.
                    setOnClickListener {
                        dispatchItemClick(model, it)
                    }
                }
            } else if (model.deviceType == DeviceType.GALOIS) {
                findViewById<ViewGroup>(R.id.clBattery).run {
                    visibility = if (model.battery != null && model.battery!! >= 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                findViewById<TextView>(R.id.tvBattery).run { text = if (model.battery == null) "" else "${model.battery}%" }
                findViewById<ViewGroup>(R.id.clStorage).run {
                    // Unlike POINCARE, a null storage counts as 0 here, and zero hides the block.
                    visibility = if ((model.storage ?: 0L) > 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
                findViewById<TextView>(R.id.tvStorage).run { text = model.storage?.run { "${FileSizeUtils.formatSizeInMB(this)}G" } ?: "" }
                // The share of space left is computed only when total is positive and used is zero
                // or more. For example, total 100 with used 15 gives 0.85, which is green; used 30
                // gives 0.7, which is orange. In any other case the storage colour and icon are
                // not touched here.
                if ((model.total ?: 0L) > 0 && model.used != null && model.used!! >= 0) {
                    ((model.total!!.toFloat() - model.used!!) / model.total!!.toFloat())
                        .let { residualRatio ->
                            val isAbundant = residualRatio > 0.8
                            // Above 0.8 left counts as abundant; exactly 0.8 is already orange.
                            findViewById<TextView>(R.id.tvStorage)
                                .setTextColor(
                                    if (isAbundant) {
                                        context.getColor(R.color.sys_color_feed_success_green_6_highest_light)
                                    } else {
                                        context.getColor(R.color.sys_color_feed_warning_orange_6_highest_light)
                                    }
                                )
                            findViewById<ImageView>(R.id.ivStorage)
                                .setImageResource(
                                    if (isAbundant) R.drawable.rs_icon_storage
                                    else R.drawable.rs_icon_storage_orange
                                )
                        }
                }
            }

        }
    }
}
