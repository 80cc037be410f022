/*
 * Runs ProjectManager against projects saved on disk by LocalProjectServer under a temporary root,
 * and against a ProjectSearchServer stub whose list, page or suggestion answer is fixed by each
 * test. Results arrive through callbacks that await() waits for by idling the main looper.
 * UserCenter's proxy reports identity me, the same identity phone() saves on every project.
 */
package com.lansaren.android.manage.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.manage.project.servers.LocalProjectServer;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.RsException;
import com.lansaren.android.model.SugProjectModel;
import com.lansaren.android.model.UserInfo;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.android.project.UserCenter;
import com.lansaren.dimensionplus.net.ProjectSearchServer;
import java.io.File;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home list and search merge the server's projects with the phone's, filtered by the typed key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProjectManagerListTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final ProjectManager manager = new ProjectManager();

    @Before
    public void setUp() {
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
        // Saved projects land under the temporary folder, so they disappear with it after each
        // test.
        ProjectFileManager.defaultRoot = folder.getRoot();
        UserCenter.INSTANCE.setProxy(() -> new UserInfo("u", "t", "me", null));
    }

    /**
     * createTimeMs is a millisecond count held as a string. The project's folder is created under
     * the root before LocalProjectServer saves the model.
     */
    private static void phone(String id, String name, String serverId, String createTimeMs) {
        ProjectModel model = new ProjectModel();
        model.setProjectId(id);
        model.setProjectName(name);
        model.setServerProjectId(serverId);
        model.setCreateTime(createTimeMs);
        model.setIdentity("me");
        new File(ProjectFileManager.defaultRoot, id).mkdirs();
        new LocalProjectServer().saveProject(model);
    }

    /**
     * Every createServer call returns a new stub that answers listProjects and searchProjects with
     * the given results; other calls fall through to ProjectSearchServer's own.
     */
    private void server(ProjectsDataResult list, ProjectsSugResult sug) {
        manager.setServerFactory(new ServerFactory() {
            @Override public IServer createServer() { return new ProjectSearchServer() {
                @Override public ProjectsDataResult listProjects(SortOption sortOption, String searchKey) { return list; }
                @Override public ProjectsSugResult searchProjects(String key) { return sug; } }; }
        });
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Idles the main looper up to 500 times, sleeping 10 ms between rounds (about 5 s in all),
        // and returns null if nothing arrives in time.
        for (int i = 0; i < 500 && result.get() == null; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void refreshPairsByServerIdKeepsOnlyUnsyncedPhoneProjectsAndSortsNewestFirst() throws Exception {
        phone("a", "Roof A", "s1", "50000");
        phone("b", "Roof B", "", "300000");
        phone("c", "Roof C", "s9", "400000");
        phone("d", "Lobby", "", "500000");
        ProjectModel onServer = new ProjectModel();
        onServer.setServerProjectId("s1");
        onServer.setCreateTime("100");
        server(new ProjectsDataResult("k", 1, Collections.singletonList(onServer), null, true), null);

        AtomicReference<List<ProjectMixResult>> shown = new AtomicReference<>();
        manager.refresh("Roof", (list, key, hasNet) -> { shown.set(list); return Unit.INSTANCE; });

        List<String> rows = new ArrayList<>();
        for (ProjectMixResult mix : await(shown)) rows.add(mix.getLocalId() + "/" + mix.getServerId() + "/" + mix.getCreateTime());
        // Worked result: a pairs with server project s1 and shows the server's time, 100. c names
        // s9, which the server list lacks, so it is dropped. Lobby fails the key Roof. b is
        // unsynced and kept, its 300000 ms shown as 300 s. Rows are newest first, so 300 comes
        // before 100.
        assertEquals(Arrays.asList("b//300", "a/s1/100"), rows);
    }

    @Test
    public void aNextPageGivesAPairedPhoneProjectTheServersTimeScale() throws Exception {
        phone("a", "Roof A", "s1", "50000");
        ProjectModel onServer = new ProjectModel();
        onServer.setServerProjectId("s1");
        onServer.setCreateTime("100");
        ProjectsDataResult page = new ProjectsDataResult("k2", 1, Collections.singletonList(onServer), null, true);
        manager.setServerFactory(new ServerFactory() {
            @Override public IServer createServer() { return new ProjectSearchServer() {
                @Override public ProjectsDataResult loadProjectsPage(SortOption sortOption, String pageKey, int size, String searchKey) { return page; } }; }
        });

        AtomicReference<List<ProjectMixResult>> shown = new AtomicReference<>();
        // The page key k1 and size 20 are passed to loadMore; the stub ignores them and returns
        // the single page either way.
        manager.loadMore("Roof", "k1", 20, (list, key, hasNet) -> { shown.set(list); return Unit.INSTANCE; });

        List<String> rows = new ArrayList<>();
        for (ProjectMixResult mix : await(shown)) rows.add(mix.getLocalId() + "/" + mix.getServerId() + "/" + mix.getCreateTime());
        // As in refresh, the phone's milliseconds become seconds before they meet the server's time.
        assertEquals(Collections.singletonList("a/s1/100"), rows);
    }

    @Test
    public void aFailedServerSearchStillSuggestsThePhonesMatches() throws Exception {
        phone("a", "Roof A", "", "1000");
        phone("d", "Lobby", "", "2000");
        server(null, new ProjectsSugResult(null, new RsException(-10000, "down", null)));

        AtomicReference<ProjectsSugResult> got = new AtomicReference<>();
        manager.searchSuggestions("Roof", got::set);

        List<String> names = new ArrayList<>();
        for (SugProjectModel sug : await(got).getData()) names.add(sug.getName() + "/" + sug.getProjectId());
        // The server's suggestion failed with code -10000, yet the phone's match for Roof is still
        // suggested; Lobby is not. The returned result drops the server's exception.
        assertEquals(Collections.singletonList("Roof A/a"), names);
        assertNull(got.get().getException());
    }

    @Test
    public void aNextPageDoesNotRepeatAPhoneProjectRenamedSinceTheLastPage() {
        phone("a", "Roof A", "", "1000");
        ProjectsDataResult empty = new ProjectsDataResult("k", 0, new ArrayList<>(), null, true);
        manager.setServerFactory(new ServerFactory() {
            @Override public IServer createServer() { return new ProjectSearchServer() {
                @Override public ProjectsDataResult loadProjectsPage(SortOption sortOption, String pageKey, int size, String searchKey) { return empty; } }; }
        });
        List<ProjectsDataResult> pages = new ArrayList<>();
        DataCallback callback = new DataCallback() {
            @Override public void onProjectsLoaded(ProjectsDataResult result) { pages.add(result); }
            @Override public void onCardsLoaded(Map<String, ServerCardResult> cards) { }
        };

        // LoadMoreTask is built and invoked directly, without going through ProjectManager, with
        // page keys k1 and then k2 against an empty server page.
        new LoadMoreTask(manager, "k1", 20, "Roof", callback).invoke();
        // Saving again under id a replaces the stored name, and Roof A2 still matches Roof, so the
        // name filter alone would list it on the second page too.
        phone("a", "Roof A2", "", "1000");
        new LoadMoreTask(manager, "k2", 20, "Roof", callback).invoke();
        shadowOf(Looper.getMainLooper()).idle();

        // The renamed project is the same project, already listed on the first page.
        assertEquals(1, pages.get(0).getData().size());
        assertEquals(0, pages.get(1).getData().size());
    }
}
