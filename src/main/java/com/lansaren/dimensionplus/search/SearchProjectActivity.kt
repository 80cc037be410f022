/*
 * Shows project-name suggestions while the user types and opens a result screen for a chosen
 * suggestion. onCreate reads the starting key and tab from the launching intent, gives the view
 * model a factory that builds a ProjectSearchServer, and requests suggestions at once. Text edits
 * and the keyboard search action pass through one shared DebounceUtil and call requestSearch only
 * when the text differs from query. The view model's suggestion LiveData feeds onResultChanged,
 * which replaces the adapter's rows. Tapping a suggestion stores its name in query, launches
 * SearchProjectResultActivity with the key, tab and sort flag, and clears the list.
 */
package com.lansaren.dimensionplus.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ProjectsSugResult
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.model.SugProjectModel
import com.lansaren.android.utils.DebounceUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.ProjectNameListCard
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.lansaren.dimensionplus.utils.KeyboardUtils
import com.ellario.android.viewmodel.ProjectManageVModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.layout_activity_search_project.*

class SearchProjectActivity : BaseRsActivity() {
    val tag = "SearchActivity"
    // Created in onCreate before the result observer is registered, which is what
    // onResultChanged's non-null assertion relies on.
    var adapter: RsAdapter? = null
        private set
    private val viewModel by viewModels<ProjectManageVModel>()
    // Text of the last suggestion request, or the name of the last tapped suggestion; new text
    // equal to it is not sent again.
    var query: String = ""
    private var searchKey: String = ""
    // Falls back to 1 when the intent has no "tabSearch" extra and is passed unchanged to the
    // result screen.
    private var searchTab: Int = 1
    override fun getStatusBarTargetId(): Int? {
        return R.id.iHolder
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_search_project
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One instance is shared by the text watcher and the editor-action listener below.
        val debounceUtil = DebounceUtil(300)
        // Registered before the first requestSearch call on the view model.
        viewModel.setService(object : ServerFactory() {
            override fun createServer(): IServer {
                return ProjectSearchServer()
            }
        })
        // A missing extra becomes an empty string. setText on the field runs before the
        // TextWatcher is attached, so it starts no extra request. The explicit requestSearch below
        // sends the first one, even for an empty key.
        searchKey = intent.getStringExtra("searchKey").orEmpty()
        searchTab = intent.getIntExtra("tabSearch", 1)
        query = searchKey
        etSearch.setText(searchKey)
        //首次进入搜索页刷新sug
        requestSearch(searchKey)
        if (searchKey.isEmpty()) {
            iv_clear.visibility = View.INVISIBLE

        } else {

            iv_clear.visibility = View.VISIBLE
        }
        etSearch.isFocusable = true
        etSearch.isFocusableInTouchMode = true
        etSearch.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                RsLog.logDefault("%s onTextChanged %s", tag, s)

                // The comparison runs inside the debounced block. If query is "ab" and the text
                // becomes "abc", query turns into "abc" and a request is sent. Text equal to query
                // sends nothing.
                debounceUtil.execute {
                    s?.apply {
                        if (!TextUtils.equals(query, this.toString())) {
                            query = this.toString()
                            requestSearch(query)
                        }
                    }
                }
                // The clear icon and IME action update on every keystroke, not only after the
                // debounce.
                iv_clear.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                // Empty text shows Done, and non-empty text shows Search.
                val newAction = if (s.isNullOrEmpty()) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_SEARCH
                if (etSearch.imeOptions != newAction) {
                    etSearch.imeOptions = newAction
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // restartInput is needed so the keyboard picks up the changed imeOptions.
                    imm.restartInput(etSearch)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            return@OnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var key = etSearch.text.toString()
                RsLog.logDefault("%s IME_ACTION_SEARCH %s", tag, key)
                debounceUtil.execute {
                    if (!TextUtils.equals(query, key)) {
                        query = key
                        requestSearch(query)
                    }
                }
                // Sets the clear icon and IME action with the same empty/non-empty rule as the
                // watcher.
                if (key.isEmpty()) {
                    iv_clear.visibility = View.INVISIBLE
                    etSearch.imeOptions = EditorInfo.IME_ACTION_DONE
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.restartInput(etSearch)
                } else {
                    iv_clear.visibility = View.VISIBLE
                    etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.restartInput(etSearch)
                }
                true
            } else {
                false
            }
        })


        rvSearchHint.layoutManager = LinearLayoutManager(this)
        adapter = RsAdapter(rvSearchHint) { parent, viewType ->
            createHolder(parent, viewType)
        }
        adapter?.let { rsAdapter ->
            rsAdapter.setItemClickedListener { position, holder ->
                onItemClick(rsAdapter, position, holder)
            }
        }
        rvSearchHint.adapter = adapter
        (rvSearchHint.adapter as RsAdapter).setEmptyView(R.layout.layout_project_empty_2) {
            onEmptyView()
        }
        // Draws a 1dp line below each visible row, but only when more than one row is on screen. A
        // single row gets no divider.
        rvSearchHint.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint: Paint =
                Paint().apply { this.color = ContextCompat.getColor(this@SearchProjectActivity, R.color.color_line1) }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                if (parent.childCount > 1) {
                    for (index in 0 until parent.childCount) {
                        val child: View = parent.getChildAt(index)
                        c.drawRect(
                            child.left.toFloat(),
                            child.bottom.toFloat(),
                            child.right.toFloat(),
                            child.bottom + dpToPxInt(1).toFloat(),
                            paint
                        )
                    }
                }
            }
        })
        bindListeners()
        viewModel.getSugResult().observe(this, {
            onResultChanged(it)
        })

    }

    // A null result or null data leaves the current list in place. vBlank is shown only while the
    // search field is empty.
    private fun onResultChanged(it: ProjectsSugResult?) {
        it?.apply {
            this.data?.apply {
                adapter!!.setModels(this)
                if (etSearch.text.isEmpty()) {
                    vBlank.visibility = View.VISIBLE
                } else {
                    vBlank.visibility = View.INVISIBLE
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindListeners() {
        tvCancel.setOnClickListener { onCancelClick(it) }
        iv_clear.setOnClickListener { onClearClick(it) }
        // The listener returns false, so the list still scrolls and receives clicks after the
        // keyboard is hidden.
        rvSearchHint.setOnTouchListener { view, motionEvent ->
            onListTouch(
                view,
                motionEvent
            )
        }
    }

    private fun onListTouch(view: View, motionEvent: MotionEvent): Boolean {
        KeyboardUtils.hideKeyboard(this@SearchProjectActivity)
        llSearch.clearFocus()
        return false
    }

    private fun onClearClick(it: View) {
        // Clearing goes through the TextWatcher. It hides the icon, switches the action to Done,
        // and requests suggestions for "" if query differs.
        etSearch.setText("")
    }

    private fun onCancelClick(it: View) {
        // Closes this screen and opens MainActivity instead of returning to the previous one.
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun onEmptyView() {
    }

    private fun createHolder(parent: ViewGroup?, viewType: Int): RsHolder<*> {
        // Every row uses ProjectNameListCard whatever the viewType. The parent is asserted
        // non-null.
        return ProjectNameListCard(parent!!)
    }

    private fun onItemClick(adapter: RsAdapter, position: Int, holder: RsHolder<*>) {

        // Taps on rows whose model is not a SugProjectModel are ignored.
        if (adapter.models[position] is SugProjectModel) {
            var item = adapter.models[position] as SugProjectModel
            // Setting query to the name means retyping that exact name later sends no request.
            query = item.name
            openResult(item.name)
            // Runs after the result screen is launched, so the suggestion list is empty when the
            // user comes back.
            refreshHints()
        }

    }

    fun refreshHints() {
        adapter?.clearModels()
    }

    fun openResult(target: String) {
        // Blank names never open the result screen.
        if (target.isBlank()) return
        // The sort flag comes from this screen's launching intent and defaults to true.
        var sortDesc=intent.getBooleanExtra("sortDesc",true)
        startActivity(Intent(this, SearchProjectResultActivity::class.java).apply {
            putExtra("searchKey", target)
            putExtra("tabSearch", searchTab)
            putExtra("sortDesc",sortDesc)
        })
    }

    private fun requestSearch(it: String) {
        viewModel.fetchSuggestions(it)
    }
}
