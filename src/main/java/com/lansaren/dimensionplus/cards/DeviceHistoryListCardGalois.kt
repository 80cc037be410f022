/*
 * Binds a DeviceListCardModel into a reusable device card: the name, the self and connection
 * indicators, the battery or power state, and the storage. onBindData casts the generic model and
 * hands it to bindModel. bindModel sets the header views and then calls bindStatusAndStorage. That
 * method chooses between the reading section and the power-and-storage section, then calls
 * updatePowerState. updatePowerState shows either the battery widget or the icon, sets the text
 * and its color, and re-anchors the text through constrainBatteryText. Holders are reused, so each
 * branch sets every view it touches, and nothing from an earlier binding shows through.
 */
package com.lansaren.dimensionplus.cards

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.lansaren.android.power.DevicePowerState
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.widget.DeviceListCardModel
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.layout_card_device_history_galois.view.*

class DeviceHistoryListCardGalois(viewGroup: ViewGroup) : RsHolder<IRsAdapterModel>(
    viewGroup,
    R.layout.layout_card_device_history_galois
) {
    override fun bindModel(adapter: RsAdapter, model: IRsAdapterModel, position: Int) {
        // The adapter must give this holder only DeviceListCardModel items, because any other
        // model makes this cast throw.
        bindModel(adapter, model as DeviceListCardModel?, position)
    }

    /**
     * 根据电量等级获取对应的颜色
     * @param level 电量百分比（0-100）
     */
    fun batteryLevelColor(level: Int): Int {
        // Branches are checked from top to bottom, so 20 takes the first color, 21 and 50 take the
        // second, and 51 takes the third. Negative levels also take the first color.
        return when {
            level <= 20 -> Color.parseColor("#ff4a4a")
            level <= 50 -> Color.parseColor("#fa8c16")
            else -> Color.parseColor("#00d68f")
        }
    }

    fun bindModel(adapter: RsAdapter?, model: DeviceListCardModel?, position: Int) {
        // A null model leaves every view as it was last bound.
        model?.also { m ->
            itemView.tvName.text = m.device.getDisplayName()
            itemView.tvName.paint.isFakeBoldText = true
            itemView.pbConnect.isVisible = false
            // 是否 “我”
            itemView.ivStatus.isVisible = m.isSelf
            // For the own device, the status icon replaces the divider line.
            itemView.vLine.isVisible = !m.isSelf

            // 是否正在登录到设备的 WIFI
            itemView.pbConnect.isVisible = m.isConnecting

            // 隐藏底部未连接到设备的 Tip
            if (m.isConnected) {
                itemView.tvTip.isVisible = false
            } else {
                itemView.tvTip.isVisible = true
                // A device that is not connected hides the status icon even when it is the own
                // device, which overrides the isSelf setting above.
                itemView.ivStatus.isVisible = false
            }
            // This runs last and reads the same model as the header views above.
            bindStatusAndStorage(m)
        }
    }

    /**
     * 更新电量显示
     *
     * 根据 [DevicePowerState] 的不同状态，更新对应的UI显示：
     * - Normal: 显示普通电池状态和电量
     * - Charging: 显示充电状态和电量
     * - ExternalPower: 显示外接电源图标
     * - Abnormal: 显示异常状态
     * - ReadError: 显示读取异常图标
     *
     * @param state 电量状态，null时不更新
     */
    @SuppressLint("SetTextI18n")
    fun updatePowerState(state: DevicePowerState?) {
        // A null state leaves the battery views untouched. bindStatusAndStorage hides clBattery in
        // that case, so stale content stays out of sight.
        state ?: return

        val batteryView = itemView.batteryView
        val ivBatteryIcon = itemView.ivBatteryIcon

        when (state) {
            is DevicePowerState.Normal -> {
                // 普通电池状态
                batteryView.isVisible = true
                // Invisible rather than gone, so the hidden view keeps its place in the layout
                // while the other one is shown.
                ivBatteryIcon.isInvisible = true
                // Every branch re-anchors the text, because the previous binding may have attached
                // it to the other view.
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.batteryView)
                
                itemView.tvBattery.text = "${state.battery}%"
                itemView.tvBattery.setTextColor(batteryLevelColor(state.battery))
                
                // 更新电池视图
                batteryView.setBatteryLevel(state.battery)
                batteryView.setPowerState(state)
            }
            
            is DevicePowerState.Charging -> {
                // 充电状态
                batteryView.isVisible = true
                ivBatteryIcon.isInvisible = true
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.batteryView)
                
                // 格式化显示: "充电中 XX%"
                val chargingText = itemView.context.getString(R.string.rs_batter_power_state_charge)
                // The label and the number are joined with no separator, for example the charging
                // string followed by "80%".
                itemView.tvBattery.text = "$chargingText${state.battery}%"
                
                itemView.tvBattery.setTextColor(batteryLevelColor(state.battery))

                // 更新电池视图
                batteryView.setBatteryLevel(state.battery)
                batteryView.setPowerState(state)
            }
            
            is DevicePowerState.ExternalPower -> {
                // 外接电源模式
                batteryView.isInvisible = true
                ivBatteryIcon.isVisible = true
                ivBatteryIcon.setImageResource(R.drawable.ic_external_power)
                // 清除 Tint 和 ColorFilter
                ivBatteryIcon.imageTintList = null
                // The tint and filter are cleared so the drawable shows its own colors and not a
                // tint left by an earlier state.
                ivBatteryIcon.clearColorFilter()
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.ivBatteryIcon)
                
                // 更新文本
                itemView.tvBattery.text = itemView.context.getString(R.string.rs_batter_power_state_external)
                itemView.tvBattery.setTextColor(Color.parseColor("#00d68f"))
            }
            
            is DevicePowerState.Abnormal -> {
                // 异常状态
                batteryView.isVisible = true
                ivBatteryIcon.isInvisible = true
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.batteryView)
                
                // 更新文本为异常
                itemView.tvBattery.text = itemView.context.getString(R.string.rs_batter_power_state_exception)
                itemView.tvBattery.setTextColor(Color.parseColor("#fa8c16"))

                batteryView.setPowerState(state)
            }
            
            is DevicePowerState.ReadError -> {
                // 读取异常
                batteryView.isInvisible = true
                ivBatteryIcon.isVisible = true
                ivBatteryIcon.setImageResource(R.drawable.rs_icon_warning_solid)
                // 清除 Tint 和 ColorFilter
                ivBatteryIcon.imageTintList = null
                ivBatteryIcon.clearColorFilter()
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.ivBatteryIcon)
                
                itemView.tvBattery.text = itemView.context.getString(R.string.rs_batter_power_state_error)
                itemView.tvBattery.setTextColor(Color.parseColor("#ff4a4a"))
            }

            else -> {
                // 其他状态（如 Reading）按 0% 显示
                batteryView.isVisible = true
                // bindStatusAndStorage reaches this branch for Reading. The widget is reset to
                // Normal(0), but its container is hidden there.
                ivBatteryIcon.isInvisible = true
                itemView.clBattery.constrainBatteryText(itemView.tvBattery, itemView.batteryView)
                
                itemView.tvBattery.text = "0%"
                itemView.tvBattery.setTextColor(batteryLevelColor(0))

                // 更新电池视图
                batteryView.setBatteryLevel(0)
                batteryView.setPowerState(DevicePowerState.Normal(0))
            }
        }
    }

    /**
     * 扩展函数：约束电池文本与电池图标的位置关系
     *
     * @receiver [ConstraintLayout] 电池容器布局
     * @param text 电池文本视图
     * @param icon 电池图标或电池状态视图
     */
    fun ConstraintLayout.constrainBatteryText(text: View, icon: View) {
        val cs = ConstraintSet()
        // Cloning copies every current constraint, so applying the set later changes only the
        // text's start anchor.
        cs.clone(this)
        cs.clear(text.id, ConstraintSet.START)
        // The 4 dp margin is converted to pixels and truncated. For example, density 2.75 gives 11
        // px and density 1.5 gives 6 px.
        cs.connect(
            text.id, ConstraintSet.START,
            icon.id, ConstraintSet.END,
            (4 * resources.displayMetrics.density).toInt()
        )
        cs.applyTo(this)
    }

    @SuppressLint("SetTextI18n")
    fun bindStatusAndStorage(model: DeviceListCardModel) {
        // The value is read once, so the section visibility and updatePowerState both act on the
        // same state.
        val powerState = model.powerState
        val readStateLayout = itemView.ll_read_state
        val powerAndStorageLayout = itemView.ll_power_and_storage

        // 如果正在读取，显示读取中，隐藏电池和存储
        // 如果非读取中（包括 null）, 显示电池和存储部分，隐藏读取中
        if (powerState is DevicePowerState.Reading) {
            readStateLayout.isVisible = true
            powerAndStorageLayout.isVisible = false
        } else {
            readStateLayout.isVisible = false
            powerAndStorageLayout.isVisible = true
        }

        // 如果 powerState 为 null 或 Reading，隐藏 clBattery，否则显示
        itemView.clBattery.isVisible = (powerState != null && powerState !is DevicePowerState.Reading)
        
        // 更新电池显示（由 updatePowerState 处理所有状态）
        updatePowerState(powerState)

        // 更新存储空间
        val storageSize = model.storageSize
        itemView.clStorage.run {
            // Storage is shown only for a positive size, so null or 0 hides the whole block.
            if (storageSize != null && storageSize > 0) {
                // The formatted size has "G" appended, for example formatSize(x) followed by "G".
                itemView.tvStorage.text = "${FileSizeUtils.formatSize(storageSize)}G"
                isVisible = true
            } else {
                isVisible = false
            }
        }

        // 清除存储空间按钮
        itemView.tvClearStorage.isVisible = model.canClearStorage
        // The listener is replaced on every bind, so a click always reports the model that is
        // currently bound. The button is visible only when canClearStorage is true.
        itemView.tvClearStorage.setOnClickListener {
            onChildClick(model, it)
        }
    }
}
