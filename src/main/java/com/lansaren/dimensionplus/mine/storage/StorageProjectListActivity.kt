package com.lansaren.dimensionplus.mine.storage

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.StorageProjectModel
import com.calroto.android.rsadapter.RsAdapter
import org.json.JSONObject

/**
 * Lists the projects StorageManageActivity hands over (SERVER_PROJECTS: server id → bytes,
 * NATIVE_PROJECTS: local id → bytes) and frees the space of the ones the user ticks. CLEAN removes
 * the scans the server has already processed; DELETE removes the projects from this phone.
 */
class StorageProjectListActivity : BaseRsActivity(), StorageProjectListCard.Delegate {

    private lateinit var adapter: RsAdapter
    private val items = mutableListOf<StorageProjectModel>()
    private var clearType = StorageManageActivity.ClearType.CLEAN.value

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_project_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clearType = intent.getIntExtra("CLEAR_TYPE", StorageManageActivity.ClearType.CLEAN.value)
        addProjects(intent.getStringExtra("SERVER_PROJECTS"), true)
        addProjects(intent.getStringExtra("NATIVE_PROJECTS"), false)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_project_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RsAdapter(recyclerView) { parent, _ -> StorageProjectListCard(parent, this) }
        recyclerView.adapter = adapter
        adapter.setItemClickedListener { position, _ ->
            items.getOrNull(position)?.let { it.isStarred = !it.isStarred }
            adapter.notifyItemChanged(position)
        }
        adapter.setModels(items)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_action).setOnClickListener { clearSelected() }
    }

    /** Each key of the JSON is a project id (server id when [server]) and its value the bytes it takes. */
    private fun addProjects(json: String?, server: Boolean) {
        if (json.isNullOrEmpty()) return
        val sizes = JSONObject(json)
        sizes.keys().forEach { id ->
            val localId = if (server) ProjectDataManager.getMappedProjectId(id) else id
            val project = ProjectDataManager.getProjectModel(localId) ?: return@forEach
            val size = sizes.optLong(id)
            items.add(StorageProjectModel(project, size, size, false))
        }
    }

    private fun clearSelected() {
        val selected = items.filter { it.isStarred }
        if (selected.isEmpty()) return
        runLoggedSafely {
            val cleared = mutableListOf<StorageProjectModel>()
            selected.forEach { item ->
                val project = item.projectModel
                if (clearType == StorageManageActivity.ClearType.DELETE.value) {
                    ProjectDataManager.deleteProject(project.projectId, project.serverProjectId)
                } else {
                    val processed = StorageCleanupHelper.getServerProcessedDerivedIds(project.serverProjectId)
                        .getOrNull()?.toSet() ?: return@forEach
                    val manager = ProjectDataManager(project)
                    project.scanModels.map { it.scanId }
                        .filter { StorageCleanupHelper.shouldCleanScan(project.serverProjectId, it, processed) }
                        .forEach { manager.deleteScan(it) }
                }
                RsLog.logDefault("StorageProjectListActivity cleared ${project.projectId} type $clearType")
                cleared.add(item)
            }
            postWrapped {
                items.removeAll(cleared)
                adapter.setModels(items)
                if (cleared.size == selected.size) ToastUtil.showShortMessage(getString(R.string.rs_text_clean_success))
            }
        }
    }

    override fun onDetailClick(project: StorageProjectModel) {
        project.isStarred = !project.isStarred
        adapter.notifyItemChanged(items.indexOf(project))
    }
}
