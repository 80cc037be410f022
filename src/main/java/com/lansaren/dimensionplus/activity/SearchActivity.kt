/*
 * Searches projects in two stages. Each change to the query text requests matching projects and
 * shows them as hints in an overlay list. Pressing the keyboard's search action, or tapping a
 * hint, passes the name to an embedded ProjectsListFragment, which filters, resets paging and
 * loads. Two fields coordinate this work: lastQuery stops repeat requests for text that has not
 * changed, and hintQuery marks the hint request being awaited, so that late responses are dropped.
 * The fragment is created and added in onCreate before any listener that calls it is set up.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.log.AppLogger
import com.lansaren.dimensionplus.card.ProjectHintCard
import com.lansaren.dimensionplus.adapter.CardAdapter
import com.lansaren.dimensionplus.adapter.CardFactory
import com.lansaren.dimensionplus.adapter.CardHolder
import com.lansaren.dimensionplus.adapter.CardItem
import com.lansaren.dimensionplus.fragment.ProjectsListFragment
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.ProjectListModel
import com.lansaren.dimensionplus.model.ProjectModel
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitManager
import com.lansaren.dimensionplus.uitls.KeyboardUtil
import com.lansaren.dimensionplus.uitls.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener
import retrofit2.Response

/**
 * Searches projects by name: typing shows name hints, submitting filters the project list.
 */
class SearchActivity : RsBaseActivity() {
    /**
     * Tag prefix used by both the AppLogger and Log calls.
     */
    val mTag = "SearchActivity"

    /**
     * Passed as the first argument of every hint request.
     */
    private val searchType = 2
    /**
     * Assigned in onCreate before the listeners that use it can fire.
     */
    private lateinit var mProjectListFragment: ProjectsListFragment
    private var hintAdapter: CardAdapter? = null
    /**
     * The text whose hints are awaited; null once the hints are cleared.
     */
    private var hintQuery: String? = null
    /**
     * Holds the last text given to requestSearch. It is also set when a hint is chosen, so the
     * setText that follows does not start a new hint request.
     */
    var lastQuery: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.makeStatusBarTransparent(this)
        StatusBarUtil.setLightStatusBar(this, true)
        setContentView(R.layout.activity_search)
        mProjectListFragment = ProjectsListFragment()
        mProjectListFragment.setSearching(true)
        supportFragmentManager.beginTransaction()
            .add(R.id.flContent, mProjectListFragment)
            .commitAllowingStateLoss()

        // The status bar is made transparent above, so the root view is pushed down by the status
        // bar height. This only happens when its layout params support margins.
        val csRoot = findViewById<View>(R.id.csRoot)
        val layoutParams = csRoot.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
        }

        // Closes the page when the input is empty, otherwise clears the input
        findViewById<TextView>(R.id.tvSearch).setOnClickListener(DotOnclickListener.getDotOnclickListener{
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.etSearch).getText())){
                finish()
            } else {
                // Clearing the text fires onTextChanged with empty text, which reaches
                // requestSearch and clears the hints.
                findViewById<EditText>(R.id.etSearch).setText("")
            }
        })
        findViewById<EditText>(R.id.etSearch).setFocusable(true)
        findViewById<EditText>(R.id.etSearch).setFocusableInTouchMode(true)
        findViewById<EditText>(R.id.etSearch).requestFocus()
        // Keeps the soft keyboard open when the page opens, together with the focus request above.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                AppLogger.debug("%s onTextChanged %s", mTag, charSequence)
                charSequence?.run {
                    // Stops repeat requests for unchanged text: going from "ab" to "a" requests
                    // hints for "a", while setting the same text again requests nothing.
                    if (TextUtils.equals(lastQuery, this.toString())) {
                        return
                    }
                    lastQuery = charSequence.toString()
                    requestSearch(charSequence.toString())
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Filters the project list by the full current text. The hints are then
                        // cleared, and this nulls hintQuery, so any hint response still pending is
                        // ignored.
                        mProjectListFragment.filterByName(findViewById<EditText>(R.id.etSearch).text.toString())
                            .resetPaging().loadNextPage()
                    KeyboardUtil.hideKeyboard(this@SearchActivity)
                    clearHints()
                    return true
                }
                return false
            }

        })

        findViewById<RecyclerView>(R.id.rvSearchHint).setLayoutManager(LinearLayoutManager(this))
        hintAdapter = CardAdapter(findViewById<RecyclerView>(R.id.rvSearchHint), SearchHintViewFactory)
        hintAdapter?.let {
            it.setOnItemClickListener(object : CardAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, itemData: CardHolder<CardItem>?) {
                    // The item is read from the adapter's own data. An item that is not a
                    // ProjectModel only clears the hints.
                    val item = it.getData().get(position)
                    if (item  is ProjectModel){
                        mProjectListFragment.filterByName(item.getName())
                            .resetPaging().loadNextPage()
                        // lastQuery is set before setText, so the onTextChanged this triggers sees
                        // the same text and does not request hints again.
                        lastQuery = item.getName()
                        findViewById<EditText>(R.id.etSearch).setText(item.getName())
                        // Puts the cursor after the inserted name.
                        findViewById<EditText>(R.id.etSearch).setSelection(item.getName().length)
                        KeyboardUtil.hideKeyboard(this@SearchActivity)
                    }
                    clearHints()
                }
            })
        }

        findViewById<RecyclerView>(R.id.rvSearchHint).setAdapter(hintAdapter)
    }

    private fun requestSearch(content: String?) {
        // Null or empty text hides the hints instead of sending a request.
        if (TextUtils.isEmpty(content)) {
            clearHints()
            return
        }
        // Recorded before the request is sent, so the callback can tell whether it is still the
        // latest query.
        hintQuery = content
        val apiService = RetrofitManager.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService::class.java)
        val apiRequest = apiService.searchProjec(searchType, 1, 20, "create_time", "desc", content, "","")
        apiRequest.a(object : ApiCallback<BaseResultModel<ProjectListModel>>() {
            override fun a(result: BaseResultModel<ProjectListModel>?, response: Response<BaseResultModel<ProjectListModel>>?, th: Throwable?) {
                // Stale responses are dropped. For example, after typing "a" then "ab", a late
                // response for "a" meets hintQuery "ab" and returns. A response that arrives after
                // clearHints meets null and also returns.
                if (hintQuery != content) {
                    return
                }
                if (result != null && result.code == 0 && result.data != null) {
                    // A null result list clears the hints. An empty list still makes the hint view
                    // visible, with no rows.
                    if (result.data.getResult() != null) {
                        result.data.getResult()?.let { showHintList(projectList = it) }
                    } else {
                        clearHints()
                    }
                } else {
                    clearHints()
                    // The message is taken from status, then from the throwable, then falls back
                    // to empty, and it is only logged.
                    val errorMsg = result?.status ?: th?.message ?: ""
                    Log.d(mTag, "errorMsg:$errorMsg")
                }
            }
        })
    }

    /**
     * The view type i is ignored, so every hint row is a ProjectHintCard built from the same
     * layout.
     */
    private object SearchHintViewFactory : CardFactory {
        override fun createViewHolder(viewGroup: ViewGroup, i: Int): CardHolder<CardItem> {
            return SearchHintViewFactory.createCardHolder(viewGroup, i)
        }

        fun createCardHolder(viewGroup: ViewGroup, i: Int): ProjectHintCard {
            return ProjectHintCard(viewGroup, R.layout.layout_card_project_search_hint)
        }
    }

    private fun clearHints() {
        // Nulling hintQuery makes any pending hint response fail the check in requestSearch.
        hintQuery = null
        hintAdapter?.clear()
        findViewById<RecyclerView>(R.id.rvSearchHint).setVisibility(View.GONE)
    }

    private fun showHintList(projectList: List<ProjectModel>?) {
        // The view is made visible before the items are set; items are shown only for the query
        // still in hintQuery.
        this@SearchActivity.findViewById<RecyclerView>(R.id.rvSearchHint).setVisibility(View.VISIBLE)
        hintAdapter?.setItems(projectList)
    }
}
