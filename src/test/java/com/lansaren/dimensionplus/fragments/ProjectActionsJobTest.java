package com.lansaren.dimensionplus.fragments;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.WebViewActivity;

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

    @Test
    public void theHomeShowsThePopUpAndTheBannerCardOpensItsPage() throws Exception {
        String page = "http://127.0.0.1:1/spring-offer";
        app = StartedApp.start(backend -> {
            backend.addBanner("list", "Spring offer", "http://127.0.0.1:1/spring.png", page);
            backend.addBanner("popup", "New camera", "http://127.0.0.1:1/camera.png", "http://127.0.0.1:1/camera");
        }, "Roof");
        dialogWith(R.id.iv_content);
        View[] banner = new View[1];
        assertTrue("the banner card shows", waitUntil(() -> (banner[0] = app.list.findViewById(R.id.banner)) != null
                && !StartedApp.views(banner[0], RecyclerView.class).isEmpty()
                && StartedApp.views(banner[0], RecyclerView.class).get(0).getChildCount() > 0));
        StartedApp.tap(StartedApp.views(banner[0], RecyclerView.class).get(0).getChildAt(0));
        Activity web = app.open(WebViewActivity.class);
        assertTrue(String.valueOf(web.getIntent().getExtras()).contains(page));
    }
}
