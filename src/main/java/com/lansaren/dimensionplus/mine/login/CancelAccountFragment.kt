/*
 * Shows the account-cancellation screen. The close button finishes the host activity. The next
 * button opens a confirmation dialog, and its confirm button posts a CancelAccountEvent on the
 * default EventBus, which LoginActivity.onCancelAccount turns into the SMS-code step.
 */
package com.lansaren.dimensionplus.mine.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.event.CancelAccountEvent
import com.lansaren.dimensionplus.user.UserCenter

import org.greenrobot.eventbus.EventBus

/**
 * * 注销账号
 */
class CancelAccountFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_fragment_cancel_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.btClose)
            .setOnClickListener { onCloseClicked(it) }
        requireView().findViewById<TextView>(R.id.btNext)
            .setOnClickListener { onNextClicked(it) }
    }

    private fun onNextClicked(view: View) {
        // The message falls back to an empty phone when UserCenter holds no user model, so the
        // dialog still opens with just the label.
        ConfirmDialog(context)
            .build()
            .setTitle("确认注销")
            .setMessage(
                String.format(
                    "确认注销示例账号: %s",
                    UserCenter.getInstance().userModel?.phone ?: ""
                )
            )
            .setLeftButton(requireContext().resources.getString(R.string.rs_cancel), null)
            .setRightButton(
                requireContext().resources.getString(R.string.confirm)
            ) { postCancelAccountEvent(it) }
            .show()
    }

    private fun postCancelAccountEvent(view: View) {
        // LoginActivity receives this on the main thread and pushes SmsCodeInputFragment with the
        // user's phone and cancel-account mode.
        EventBus.getDefault().post(CancelAccountEvent())
    }

    private fun onCloseClicked(view: View) {
        // activity is null once the fragment is detached, and then the click does nothing.
        activity?.finish()
    }
}
