package com.lansaren.dimensionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceManager;
import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.dimensionplus.activity.DeviceGuideActivity;
import com.lansaren.dimensionplus.fragments.ProjectListAdapter;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.net.DataRepository;
import com.lansaren.dimensionplus.user.SPAccountUtils;
import com.lansaren.dimensionplus.user.UserCenter;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import sdkserver.SdkStandIn;
import server.BackendStandIn;

/**
 * The app as a returning user starts it: the stand-ins hold the user's projects, the user is saved as the login saves
 * it (and the consent was given), then the manifest's launcher activity routes to MainActivity with the home list.
 */
public final class StartedApp {
    public static final String PHONE = "13800000001";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendStandIn backend;
    public final SdkStandIn sdk;
    public Activity main;
    public RecyclerView list;

    private StartedApp(BackendStandIn backend, SdkStandIn sdk) {
        this.backend = backend;
        this.sdk = sdk;
    }

    /** Starts the app for the user {@link #PHONE} holding the named projects (the last named is the newest). */
    public static StartedApp start(String... projects) throws Exception {
        return start(backend -> { }, projects);
    }

    /** As {@link #start(String...)}, giving the backend's state to {@code before} first (notifications, grants ...). */
    public static StartedApp start(Consumer<BackendStandIn> before, String... projects) throws Exception {
        StartedApp started = new StartedApp(BackendStandIn.start().install(), SdkStandIn.start().install());
        before.accept(started.backend);
        for (String name : projects) {
            started.backend.addProject(PHONE, name);
        }
        started.host();
        // An earlier login: the code the backend sent, the user it answered, saved as LoginActivity saves it.
        DataRepository.INSTANCE.handleResponse((HttpCall) DataRepository.INSTANCE.getApi().getVerify(PHONE, "sms"), "getVerify");
        UserModel user = DataRepository.INSTANCE.handleResponse(
                DataRepository.INSTANCE.getApi().login(PHONE, started.backend.sentSmsCode(PHONE), ""), "login").getData();
        // The consent given at that first start, as SplashActivity records it.
        SPUtils.put("firstOpen1", false);
        MobileDataPrivacyComplianceManager.setPrivacyComplianceDialogAgree(true);
        SPAccountUtils.saveUser(user);
        // UserCenter.Login signs the agreement with the server as the login completes (with the saved user's token).
        UserCenter.destroy();
        DataRepository.INSTANCE.handleResponse(DataRepository.INSTANCE.getApi().updateAgreement(user.user_id), "updateAgreement");
        started.relaunch(projects.length);
        return started;
    }

    /** Starts the app as on its first launch, with no user: {@link #main} is the launcher, showing the privacy consent. */
    public static StartedApp firstLaunch() throws Exception {
        StartedApp started = new StartedApp(BackendStandIn.start().install(), SdkStandIn.start().install());
        started.host();
        // A new process holds no user (an earlier test's, signed in, would send its token to this backend, which logs it out).
        UserCenter.destroy();
        FlutterEngineCache.getInstance().remove("mainEngine");
        Intent launch = started.app.getPackageManager().getLaunchIntentForPackage(started.app.getPackageName());
        started.main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** What a phone's host does as the app starts: publishes the app's thread and creates the manifest's providers. */
    private void host() throws Exception {
        // An earlier test's screens, never destroyed, stay registered on the app's event bus: a new process has none.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // A phone has been up for a while (its uptime counts from its boot, which Robolectric's clock starts at).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // A phone's shared storage holds its screenshots folder (the app watches it for screenshots).
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/screenshots").mkdirs();
        // Its network reaches the internet (the system marks such a network validated).
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** A restart of the app for the same user and backend: the launcher routes to MainActivity and its home list. */
    public void relaunch() throws Exception {
        relaunch(0);
    }

    private void relaunch(int projects) throws Exception {
        UserCenter.destroy();
        // A new process holds no main page engine yet: the home starts it again on its route.
        FlutterEngineCache.getInstance().remove("mainEngine");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's window stays under the system splash, kept on screen until the next screen opens: never drawn.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .create().start().postCreate(null).resume();
        Intent mainIntent = nextStarted();
        if (DeviceGuideActivity.class.getName().equals(mainIntent.getComponent().getClassName())) {
            // The user has no identity chosen yet (the backend stand-in names none): the device guide comes first.
            Activity guide = Robolectric.buildActivity(DeviceGuideActivity.class, mainIntent).setup().get();
            assertTrue(waitUntil(() -> guide.findViewById(R.id.ivClose).getVisibility() == View.VISIBLE));
            tap(guide.findViewById(R.id.ivClose));
            mainIntent = nextStarted();
        }
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue("the home list shows the projects", waitUntil(() -> {
            for (RecyclerView view : views(main.getWindow().getDecorView(), RecyclerView.class)) {
                if (view.getAdapter() instanceof ProjectListAdapter && view.getAdapter().getItemCount() >= projects) {
                    list = view;
                    return true;
                }
            }
            return false;
        }));
    }

    /** The home list's card of the named project, scrolled into view as a user does. */
    public View card(String name) throws InterruptedException {
        View[] found = new View[1];
        int[] next = new int[1];
        boolean shown = waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollToPosition(next[0]++ % Math.max(1, list.getAdapter().getItemCount()));
            return false;
        });
        assertTrue("the card of " + name + " is shown: " + list.getAdapter().getItemCount() + " items, type "
                + list.getAdapter().getItemViewType(0) + ", " + list.getChildCount() + " shown, " + list.getWidth() + "x"
                + list.getHeight() + ", shown " + list.isShown() + " " + texts(main.getWindow().getDecorView()), shown);
        return found[0];
    }

    /** The row showing {@code text} in one of the lists under root (a drawer's, a dialog's), scrolled into view. */
    public static View item(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        int[] next = new int[1];
        assertTrue("a row \"" + text + "\" is shown", waitUntil(() -> {
            for (RecyclerView rows : views(root, RecyclerView.class)) {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if (texts(rows.getChildAt(i)).contains(text)) {
                        found[0] = rows.getChildAt(i);
                        return true;
                    }
                }
                if (rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0) {
                    rows.scrollToPosition(next[0] % rows.getAdapter().getItemCount());
                }
            }
            next[0]++;
            return false;
        }));
        return found[0];
    }

    public void stop() {
        sdk.stop();
        backend.stop();
    }

    /** The activity the app starts next (waiting for replies on worker threads), built and shown. */
    public <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent next = nextStarted();
        assertNotNull("a screen is opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the shown view whose text is {@code text}, or the first clickable one around it. */
    public static void click(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("\"" + text + "\" is shown", waitUntil(() -> {
            for (TextView view : views(root, TextView.class)) {
                if (view.getText().toString().trim().equals(text)) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        }));
        View target = found[0];
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof RecyclerView)) {
            target = (View) target.getParent();
        }
        tap(target);
    }

    /**
     * Taps a view as a user does: a finger down and up at its centre on its window, which must reach the view itself,
     * not within a second of the last tap (the app's click listeners drop those).
     */
    public static void tap(View view) throws InterruptedException {
        pass(11);
        taps(view, 1);
    }

    /** Quick taps in a row, where a listener counts them: the touches of {@link #tap}, one after another without its wait. */
    public static void taps(View view, int times) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name(view) + " is shown with a size: " + view.getWidth() + "x" + view.getHeight(),
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        for (int i = 0; i < times; i++) {
            long time = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            // The view that took the finger: the innermost of the window's touch targets, or, where the activity hands the
            // finger to a fragment's view itself (the shoot pages do), of the targets from the outermost parent that holds one.
            View taker = window;
            for (View up = view; up.getParent() instanceof View; ) {
                up = (View) up.getParent();
                taker = ReflectionHelpers.getField(up, "mFirstTouchTarget") != null ? up : taker;
            }
            Object target;
            while (taker instanceof ViewGroup && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null) {
                taker = ReflectionHelpers.getField(target, "child");
            }
            boolean reached = taker == view;
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, reached ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0));
            assertTrue("a touch at the centre of " + name(view) + " (" + x + ", " + y + " in a window of " + window.getWidth() + "x"
                    + window.getHeight() + ") reaches it, not " + name(taker), reached);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }

    /** Draws the window of root into target/screens/{name}.png (the test class runs in GraphicsMode NATIVE) and names it. */
    public static void shot(View root, String name) throws IOException {
        View window = root.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + name + " -> " + file.getAbsolutePath());
    }

    /** The texts shown under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** The dialog shown last, once it shows. */
    public static View dialog() throws InterruptedException {
        assertTrue("a dialog shows", waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The shown dialog holding a view with the id {@code id} (the newest such), once it shows. */
    public static View dialogWith(int id) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("a dialog with " + id + " shows", waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && shown.get(i).getWindow().getDecorView().findViewById(id) != null) {
                    found[0] = shown.get(i).getWindow().getDecorView();
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : String.join("", texts(ShadowToast.getLatestToast().getView()));
    }

    /** Lets the main looper run until the condition holds, for up to 20 s. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(condition, 20);
    }

    public static boolean waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            pass(1);
        }
        return false;
    }

    /** Lets 100 ms pass {@code steps} times: the main looper's clock goes on by as much as the time waited, whatever the load. */
    private static void pass(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The shown views of a type under root, in drawing order. */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> into = new ArrayList<>();
        collect(root, type, into);
        return into;
    }

    private static <T> void collect(View root, Class<T> type, List<T> into) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }
}
