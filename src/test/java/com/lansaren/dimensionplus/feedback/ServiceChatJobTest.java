/*
 * Starts the app with one project, "Roof", and goes from its card's more drawer through the
 * details page to the customer-service row. It then checks that the chat screen hosts a
 * ServiceMessageFragment and that some sent message carries a non-empty file named log.zip. Each
 * test keeps its own StartedApp in the field, which tearDown stops.
 */
package com.lansaren.dimensionplus.feedback;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.VRProjectInfoActivity;
import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessage;
import com.qiyukf.unicorn.ui.fragment.ServiceMessageFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Customer service: a project's details page opens the service chat, which sends the app's logs as a file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ServiceChatJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        // The field stays null when the start fails, so the guard keeps tearDown from hiding that
        // failure behind a null dereference.
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theServiceRowOpensTheChatWithTheLogs() throws Exception {
        app = StartedApp.start("Roof");
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        StartedApp.tap(item(dialog(), "项目详情").findViewById(R.id.root_view));
        StartedApp.tap(app.open(VRProjectInfoActivity.class).findViewById(R.id.cl_custom_service));
        FragmentActivity chat = app.open(ServiceActivity.class);
        assertTrue("the chat is shown", waitUntil(() ->
                chat.getSupportFragmentManager().findFragmentById(R.id.serviceContainer) instanceof ServiceMessageFragment));
        // Moves the main looper's clock on by two seconds, running the tasks that fall due in that
        // time, before the sent messages are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the logs are sent to the chat", waitUntil(() -> {
            for (UnicornMessage message : MessageService.getSentMessages()) {
                // A zero-length file does not count, so an empty log archive fails the check.
                if ("log.zip".equals(message.fileName) && message.file.length() > 0) {
                    return true;
                }
            }
            return false;
        }));
    }
}
