/*
 * Lets the user pick a feedback type, enter feedback text and contact details, and submit them.
 * initViews sets up a two-column list of type cards and fills it from a getFeedbackType request.
 * initClick wires the card taps, the back button, the text watchers and the submit button. The
 * cards' active flags are the selection state. toggleTypeSelection keeps at most one card active,
 * and the submit handler reads the active card's tag back.
 */
package com.lansaren.dimensionplus.mine.service

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.FeedbackTypeCard
import com.lansaren.dimensionplus.model.FeedbackTypeCardModel
import com.lansaren.dimensionplus.net.DataRepository
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.activity_feed_back_oversea.*

class FeedBackOverseaActivity : BaseRsActivity() {
    override fun getLayoutId(): Int = R.layout.activity_feed_back_oversea

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run before initClick, because initClick casts the adapter set here to
        // RsAdapter and that cast would fail if none were set.
        initViews()
        initClick()
    }

    private fun initViews() {
        // Two columns stacked vertically, so cards of different heights pack without gaps.
        rv_question_type.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_question_type.adapter = RsAdapter(rv_question_type) { parent, viewType ->
            createTypeCardHolder(parent, viewType)
        }
        // 获取反馈类型
        DataRepository.request(DataRepository.api().getFeedbackType(1)) {
            postWrapped {
                // The list is replaced only when there is no error and data is present; otherwise
                // the grid keeps whatever it showed before.
                val data = it.data
                if (it.error == null && data != null) {
                    val list: ArrayList<IRsAdapterModel> = arrayListOf()
                    data.list.forEach { type ->
                        list.add(FeedbackTypeCardModel(type.tag, type.content, false))
                    }
                    (rv_question_type.adapter as RsAdapter).data = list
                }
            }
        }
    }

    private fun initClick() {
        val adapter = rv_question_type.adapter as RsAdapter
        // Each tap goes through toggleTypeSelection, which keeps at most one card active.
        adapter.setItemClickedListener { index, holder ->
            toggleTypeSelection(adapter, index, holder)
        }
        iv_back.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onBackPressed()
            }
        })
        et_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Submit is enabled only when both fields are non-empty. This watcher checks the
                // contact field, and the contact watcher checks this one, so the result is right
                // whichever field changed last.
                if (editable != null && editable.isNotEmpty() && et_contact.text.isNotEmpty()) {
                    tv_submit_feedback.isEnabled = true
                    tv_submit_feedback.alpha = 1f
                } else {
                    tv_submit_feedback.isEnabled = false
                    // The dimmed alpha marks the disabled state.
                    tv_submit_feedback.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        et_contact.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isNotEmpty() && et_feedback.text.isNotEmpty()) {
                    tv_submit_feedback.isEnabled = true
                    tv_submit_feedback.alpha = 1f
                } else {
                    tv_submit_feedback.isEnabled = false
                    tv_submit_feedback.alpha = 0.3f
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        tv_submit_feedback.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val adapter = rv_question_type.adapter as RsAdapter
                // Takes the tag of the active card, or an empty string when none is active; for
                // example, no tap at all sends "".
                val selectFeedbackTag = adapter.data.firstOrNull {
                    (it as FeedbackTypeCardModel).active
                }?.let {
                    (it as FeedbackTypeCardModel).tag
                } ?: ""
                // When there is no connection, a toast is shown and nothing is sent.
                if (!NetWorkUtil.isNetworkConnected(this@FeedBackOverseaActivity)) {
                    ToastUtil.showDialogToast(getString(R.string.rs_text_feedback_no_network))
                    return
                }
                DataRepository.request(
                    DataRepository.api().submitFeedback(
                        1,
                        selectFeedbackTag,
                        "",
                        et_contact.text.toString(),
                        et_feedback.text.toString()
                    )
                ) {
                    postWrapped {
                        // On success the screen closes; on failure it stays open with the input
                        // intact so the user can retry.
                        if (it.error == null) {
                            ToastUtil.showDialogToast(getString(R.string.rs_text_feedback_submit_success))
                            finish()
                        } else {
                            ToastUtil.showDialogToast(getString(R.string.rs_text_feedback_submit_fail))
                        }
                    }
                }
            }
        })
    }

    private fun toggleTypeSelection(adapter: RsAdapter, index: Int, vh: RsHolder<*>) {
        // For example, with cards A, B, C and B active, tapping C sets B false and C true. Tapping
        // C again sets C false, leaving no card active.
        adapter.data.forEachIndexed { i, model ->
            if (i != index) {
                (model as FeedbackTypeCardModel).active = false
            } else {
                (model as FeedbackTypeCardModel).active = !model.active
            }
        }
        // The whole list is refreshed because one tap can change two cards: the old selection and
        // the new one.
        adapter.notifyDataSetChanged()
    }

    private fun createTypeCardHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        // viewType is ignored; every row is a FeedbackTypeCard.
        return FeedbackTypeCard(parent)
    }
}
