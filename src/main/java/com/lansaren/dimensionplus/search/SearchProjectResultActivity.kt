/*
 * Shows project search results: the search key, tab and sort flag come from the launching intent,
 * the key is put in the text field and handed to the ProjectListFragment in the layout, and the
 * view model gets a factory that creates ProjectSearchServer. The keyboard's search action updates
 * the fragment's keyword and runs a search, while a new intent only swaps the key and the text.
 */
package com.lansaren.dimensionplus.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.fragments.ProjectListFragment
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.ellario.android.viewmodel.ProjectManageVModel
import kotlinx.android.synthetic.main.layout_activity_search_project_result.*

class SearchProjectResultActivity : BaseRsActivity() {

    private val projectViewModel: ProjectManageVModel by viewModels()

    // The defaults 1 and true match the defaults used when reading the intent extras.
    private var searchTab = 1
    private var sortDesc = true
    var searchKey: String = ""

    private fun initSearchListener() {
        tv_key.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (supportFragmentManager.findFragmentById(R.id.search_project_result) as ProjectListFragment).currentKeyword = tv_key.text.toString()
                searchKey = tv_key.text.toString()
                (supportFragmentManager.findFragmentById(R.id.search_project_result) as ProjectListFragment).searchProjects(searchKey)
                // Returning true consumes the search action, and any other action returns false so
                // the default handling still runs.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchKey = intent.getStringExtra("searchKey") ?: ""
        searchTab = intent.getIntExtra("tabSearch", 1)
        sortDesc = intent.getBooleanExtra("sortDesc", true)

        // Appends rather than replaces, so existing field text "a" with key "bc" gives "abc".
        tv_key.setText(tv_key.text.append(searchKey))
        initSearchListener()

        projectViewModel.setService(object : ServerFactory() {
            override fun createServer(): IServer = ProjectSearchServer()
        })
        (supportFragmentManager.findFragmentById(R.id.search_project_result) as ProjectListFragment).currentKeyword = searchKey
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent yields an empty key and tab 1.
        searchKey = intent?.getStringExtra("searchKey") ?: ""
        searchTab = intent?.getIntExtra("tabSearch", 1) ?: 1
        (supportFragmentManager.findFragmentById(R.id.search_project_result) as ProjectListFragment).currentKeyword = searchKey
        // Unlike onCreate, sortDesc keeps its earlier value here; the field's text is replaced
        // with the new key.
        tv_key.setText(searchKey)
    }

    override fun getLayoutId(): Int = R.layout.layout_activity_search_project_result
    override fun getStatusBarTargetId(): Int? = R.id.rl_search_bar

    // Runs the field's click handling first, then closes this screen.
    fun undoSug(view: View) {
        tv_key.callOnClick()
        finish()
    }
}
