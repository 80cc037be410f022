/*
 * Checks login end to end against a backend object started before each test and stopped after it.
 * The first test uses the network layer directly: it requests an SMS code, reads the code the
 * backend recorded, and is refused with a wrong code. It then logs in with the right code and
 * lists only this user's projects, newest first. The second test runs the whole app: it accepts
 * the consent and opens the company login page. It then feeds the page's WebView client a redirect
 * carrying a ticket issued for the test phone, which must log that user in. UserCenter.destroy in
 * tearDown clears the signed-in user between tests.
 */
package com.lansaren.dimensionplus.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calroto.android.sdk.RsLoginActivity;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.manage.project.ProjectsDataResult;
import com.lansaren.android.manage.project.SortOption;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.dimensionplus.App;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.login.LoginActivity;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.user.UserCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendStandIn;

/**
 * The login job against the backend stand-in: SMS code, login, then the user's home list; the web (company) login from
 * the phone number page, whose ticket the SDK stand-in exchanges for the session of the user it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginJobTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees only its own projects and codes.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The base library is initialised with the test application before the network layer is
        // used.
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
        backend = BackendStandIn.start().install();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clears the signed-in user so the next test starts logged out.
        UserCenter.destroy();
    }

    @Test
    public void logsInWithTheSentCodeOnlyAndListsTheUsersProjects() {
        String phone = "13800000001";
        String first = backend.addProject(phone, "Lobby");
        String second = backend.addProject(phone, "Roof");
        // A project for another phone number, which must not show up in this user's list.
        backend.addProject("13900000002", "Someone else's");
        ApiService api = DataRepository.INSTANCE.getApi();

        // getVerify returns the call untyped, so it is cast to the raw HttpCall that
        // handleResponse accepts.
        DataRepository.RsData<?> sent = DataRepository.INSTANCE.handleResponse((HttpCall) api.getVerify(phone, "sms"), "getVerify");
        assertNull(sent.getError());
        String code = backend.sentSmsCode(phone);
        assertNotNull(code);

        // The wrong code changes only the first digit by one, with 9 wrapping to 0: "4821" gives
        // "5821" and "9821" gives "0821", so it always differs from the sent code.
        String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
        DataRepository.RsData<UserModel> refused = DataRepository.INSTANCE.handleResponse(api.login(phone, wrong, ""), "login");
        assertEquals(BackendStandIn.CODE_WRONG_SMS_CODE, refused.getError().getCode());

        DataRepository.RsData<UserModel> login = DataRepository.INSTANCE.handleResponse(api.login(phone, code, ""), "login");
        assertNull(login.getError());
        UserModel user = login.getData();
        assertFalse(user.token.isEmpty());
        // Signing the user in locally means the project list below is fetched as this user.
        UserCenter.getInstance().Login(user);

        ProjectsDataResult home = new ProjectSearchServer().listProjects(
                new SortOption(SortOption.SortBy.CREATE_TIME, SortOption.SortMethod.DESC, false), "");
        assertNull(home.getException());
        List<String> ids = new ArrayList<>();
        for (ProjectModel project : home.getData()) {
            ids.add(project.getServerProjectId());
        }
        // Sorted by creation time descending, "Roof" (added second) comes before "Lobby", and the
        // other phone's project is absent.
        assertEquals(Arrays.asList(second, first), ids);
    }

    @Test
    @Config(application = App.class)
    public void aTicketOfTheWebLoginLogsItsUserIn() throws Exception {
        StartedApp app = StartedApp.firstLaunch();
        try {
            // The consent accepted, the phone number page offers the company (web) login.
            View consent = StartedApp.dialog();
            StartedApp.tap(consent.findViewById(R.id.cb_check));
            StartedApp.tap(consent.findViewById(R.id.agreeTv));
            Activity login = app.open(LoginActivity.class);
            StartedApp.tap(login.findViewById(R.id.iv_company_login));
            Activity page = app.open(RsLoginActivity.class);
            // The H5 login page: the user signs in there and it redirects to the app with the ticket it was given.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            String ticket = app.sdk.issueLoginTicket(StartedApp.PHONE);
            // Calling the client's shouldOverrideUrlLoading directly plays the page's redirect
            // back to the app with the ticket.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "example:/login?ticket=" + ticket);
            assertTrue("the ticket's user is logged in", StartedApp.waitUntil(() -> UserCenter.getInstance().getUserModel() != null));
            assertEquals(StartedApp.PHONE, UserCenter.getInstance().getUserModel().phone);
            // The latest toast must be the app's login success text.
            assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        } finally {
            // The app is stopped even when an assertion fails.
            app.stop();
        }
    }
}
