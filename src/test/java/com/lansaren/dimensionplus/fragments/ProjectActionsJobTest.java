package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Item actions from a project's "more" drawer: rename one, then delete another. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ProjectActionsJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void renamesThenDeletesAProject() throws Exception {
        app = StartedApp.start("Lobby", "Roof");

        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        StartedApp.tap(item(dialog(), "重命名").findViewById(R.id.root_view));
        View rename = dialogWith(R.id.et_name);
        ((EditText) rename.findViewById(R.id.et_name)).setText("Attic");
        StartedApp.tap(rename.findViewById(R.id.btn_ok));
        assertTrue("the backend holds the new name",
                waitUntil(() -> app.backend.projectNames(PHONE).equals(Arrays.asList("Attic", "Lobby"))));
        app.card("Attic");

        StartedApp.tap(app.card("Lobby").findViewById(R.id.iv_more_info));
        StartedApp.tap(item(dialog(), "删除").findViewById(R.id.root_view));
        click(dialogWith(R.id.btn_right), app.app.getString(R.string.rs_text_delete_make_sure));
        assertTrue("the backend no longer holds the project",
                waitUntil(() -> app.backend.projectNames(PHONE).equals(Collections.singletonList("Attic"))));
        assertTrue("the home list drops it", waitUntil(() -> !texts(app.list).contains("Lobby")));
    }
}
