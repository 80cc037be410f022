/*
 * Loads the user's identity list from AccountVModel and either picks an identity automatically or
 * shows the list so the user can pick one. The chosen identity is copied onto the current user
 * model in UserCenter and passed to the activity-wide DeviceGuideVModel. onViewModelAvailable sets
 * up the adapter, disables the confirm button and starts the request. handleIdentityList then
 * either applies an identity at once or fills the adapter with one entry preselected and enables
 * the button. Row taps move the single isSelected flag, and confirm applies whichever entry holds
 * it.
 */
package com.lansaren.dimensionplus.mine.identity

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.NoticeDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.model.IdentityListModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.activity_identity.*

class IdentityChooseFragment : BaseFragment() {
    // Scoped to the host activity, so other screens of the same activity see the identity passed
    // by setChoseIdentity.
    private val deviceGuideVModel by activityViewModels<DeviceGuideVModel>()

    override fun layoutRes() = R.layout.activity_identity

    override fun onViewModelAvailable(view: View) {
        // Identity saved on the history record of the current user; it stays null when there is no
        // user, no history entry or no stored identity.
        val historyId = UserCenter.getInstance().userModel?.user_id
        val historyUser = UserCenter.getInstance().getHistoryUserByUserId(historyId)
        val identity = historyUser?.identity
        adapter = RsAdapter(recyclerView) { viewGroup, _ ->
            createCard(viewGroup)
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.setItemClickedListener { index, holder ->
            updateSelection(index, holder)
        }
        // Stays dimmed and disabled unless a list that needs manual selection arrives.
        confirmBt.alpha = 0.3f
        confirmBt.isEnabled = false
        val accountVModel = AccountVModel
        accountVModel.requireIdentityList()
        accountVModel.updatedIdentityList.observe(this) {
            handleIdentityList(identity, it)
        }
        confirmBt.setOnClickListener { onConfirmClick(it) }
    }

    private lateinit var adapter: RsAdapter

    private fun updateSelection(
        index: Int,
        holder: RsHolder<*>
    ) {
        // Keeps exactly one IdentityModel flagged, the tapped one; entries of other types are
        // skipped.
        adapter.data.forEachIndexed { i, m ->
            if (m is IdentityModel) {
                m.isSelected = i == index
            }
        }
        // A full refresh repaints the previously selected row as unselected too.
        adapter.notifyDataSetChanged()
    }

    private fun createCard(viewGroup: ViewGroup) = SwitchIdentityCard(viewGroup)

    private fun handleIdentityList(
        identity: String?,
        result: AccountVModel.Result<IdentityListModel>?
    ) {
        // An error wins over any value; a null result falls through and does nothing.
        val error = result?.error
        if (error != null) {
            ToastUtil.showShortToast(error.message)
            return
        }
        val value = result?.value
        if (value != null) {
            // A null list is ignored silently, while an empty one offers a retry whose result
            // returns through the same observer.
            val list = value.list ?: return
            if (list.isEmpty()) {
                ToastUtil.showShortToast("identity list is empty")
                val dialog = NoticeDialog(context).create()
                    .setTitle(resources.getString(R.string.retry_please))
                    .setMessage(resources.getString(R.string.retry_please_content))
                    .setBtn { v: View? -> onRetryClick(v) }
                dialog.show()
            }
            if (list.isNotEmpty()) {
                // The identity used last time takes precedence
                if (identity != null) {
                    for (model in list) {
                        if (model.source == identity) {
                            applyIdentity(model)
                            return
                        }
                    }
                }
                // Automatic choice order: the only entry, else the first with teamType 2, else the
                // first is_default, else the last. For example, [A default, B teamType 2] picks B.
                if (!value.isNeedSelectSource) {
                    if (list.size == 1) {
                        applyIdentity(list.first())
                        return
                    }
                    list.firstOrNull { it.teamType == 2 }?.let {
                        applyIdentity(it)
                        return
                    }
                    val firstOrNull = list.firstOrNull { it.is_default }
                    if (firstOrNull == null) {
                        applyIdentity(list.lastOrNull() ?: return)
                    } else {
                        applyIdentity(firstOrNull)
                    }
                    return
                }
                // Manual path: if no entry is default or teamType 2, nothing is preselected and
                // confirm applies nothing.
                confirmBt.alpha = 1.0f
                confirmBt.isEnabled = true
                list.forEach {
                    it.isSelected = false
                }
                list.firstOrNull { it.is_default || it.teamType == 2 }?.isSelected = true
                adapter.data = list
                val userModel = UserCenter.getInstance().userModel
                // Users allowed to switch are auto-confirmed only for a single preselected entry;
                // all others are confirmed at once with the preselection.
                if (userModel != null && userModel.is_allow_to_switch) {
                    if (list.size == 1) {
                        if (list[0].isSelected) {
                            confirmBt.callOnClick()
                        }
                    }
                    return
                }
                confirmBt.callOnClick()
            }
        }
    }

    private fun applyIdentity(model: IdentityModel) {
        // Without a current user model nothing is updated and DeviceGuideVModel is not notified.
        val userModel = UserCenter.getInstance().userModel
        userModel?.let {
            it.identity = model.source
            it.chargeLevel = model.chargeLevel
            it.identityHanZi = model.text
            it.vr_template = model.vr_template
            it.avatarUrl = model.avatar
            it.display_name = model.nick_name
            it.introduction = model.introduction
            it.teamType = model.teamType
            it.defaultDevicesList = model.defaultDevicesList
            // Persists the copied fields before DeviceGuideVModel is told about the choice.
            UserCenter.getInstance().update(it)
            deviceGuideVModel.setChoseIdentity(model)
        }
    }

    private fun onConfirmClick(v: View) {
        // Applies the first flagged entry; if no entry is flagged, the click does nothing.
        adapter.data?.firstOrNull { (it as IdentityModel).isSelected }?.let {
            if (it is IdentityModel) {
                applyIdentity(it)
            }
        }
    }

    private fun onRetryClick(v: View?) {
        // Repeats the request, and the new result is handled by the observer registered in
        // onViewModelAvailable.
        AccountVModel.requireIdentityList()
    }
}
