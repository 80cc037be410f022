package com.lansaren.dimensionplus.mine.storage;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.android.utils.FileSizeUtils;
import com.lansaren.android.utils.FileUtils2;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Phone storage: the stored project is listed with its size, and a clean removes a processed project's files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class StorageJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theListShowsTheStoredProjectAndCleaningRemovesAProcessedOne() throws Exception {
        String[] serverId = new String[1];
        app = StartedApp.start(backend -> backend.setProcessed(serverId[0] = backend.addProject(StartedApp.PHONE, "Loft")));
        // The project as the app keeps it on the phone (created here, not by a download): its model saved by
        // ProjectDataManager, its folder under ProjectFileManager's root holding a scan, the server id mapped to it.
        ProjectModel project = new ProjectModel();
        project.setProjectId("local-loft");
        project.setServerProjectId(serverId[0]);
        project.setProjectName("Loft");
        project.setIdentity(UserCenter.INSTANCE.getIdentity());
        try (FileOutputStream scan = new FileOutputStream(new File(ProjectFileManager.INSTANCE.getScanDir("local-loft", "scan-1"), "panoImage.jpg"))) {
            scan.write(new byte[300 * 1024]);
        }
        ProjectDataManager.Companion.saveProject("test", project, false);
        ProjectDataManager.Companion.projectIdMapToLocal(serverId[0], "local-loft");
        File dir = ProjectFileManager.INSTANCE.getExistingProjectDir("local-loft");
        String size = FileSizeUtils.INSTANCE.formatSize(FileUtils2.INSTANCE.getDirectorySize(dir));

        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        click(centre.getWindow().getDecorView(), centre.getString(R.string.rs_text_strorage_manage));
        Activity storage = app.open(StorageManageActivity.class);
        TextView finished = storage.findViewById(R.id.tv_process_finish_project_storage);
        assertTrue("the processed project's size is shown: " + finished.getText(), waitUntil(() -> size.equals(finished.getText().toString())));
        tap(storage.findViewById(R.id.tv_process_finish_project_storage_manage));
        assertTrue(texts(item(app.open(StorageProjectListActivity.class).getWindow().getDecorView(), "Loft")).contains(size));

        tap(storage.findViewById(R.id.tv_process_finish_project_storage_all_clear));
        tap(dialogWith(R.id.tv_clear_all).findViewById(R.id.tv_clear_all));
        assertTrue("the project's files are removed", waitUntil(() -> !dir.exists()));
    }
}
