package com.lannoria.rendara;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.bean.UserBean;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.standin.ApiServer;
import com.lannoria.rendara.utils.ActManager;
import com.rendara.greendao.UserTable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the API stand-in on this machine. One stand-in serves the whole run (the
 * app reads its address once); each test starts it again from the data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DATA = "stubs/server/data.json";
    protected static ApiServer api;
    private static OkHttpClient appClient;

    @Before
    public void startStandIn() throws IOException {
        if (api == null) {
            api = new ApiServer(0, DATA).start();
            System.setProperty("rendara.server", api.base());
            System.setProperty("rendara.device.host", "127.0.0.1");
        }
        api.load(DATA);
        if (appClient == null) appClient = appClient(null);
        uncut();
        UserManager.getInstance(MyApplication.getInstance()).setInstanceNull();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen as the host does; it is closed again after the test. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() throws Exception {
        settle();
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // closed by the app already
            }
        }
        ActManager.getAppManager().finishAllActivity();
        settle();
    }

    /** Sets the app's HTTP client, when one is given, and returns the one it had. */
    private static OkHttpClient appClient(OkHttpClient client) {
        try {
            java.lang.reflect.Field field = OkHttpClientManager.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient old = (OkHttpClient) field.get(OkHttpClientManager.getInstance());
            if (client != null) field.set(OkHttpClientManager.getInstance(), client);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stands between the app and the stand-in for the app's requests whose path holds the given
     * part and whose body holds the text: each waits until {@code release} is let go when held,
     * then fails (reply null), goes on to the stand-in (reply "") or gets the reply.
     */
    protected static final class Cut {
        public final CountDownLatch release = new CountDownLatch(1);
        public final AtomicInteger seen = new AtomicInteger();
    }

    /** Takes every cut away. */
    protected static void uncut() {
        appClient(appClient);
    }

    protected static Cut cut(String path, String text, String reply, boolean held) {
        Cut cut = new Cut();
        if (!held) cut.release.countDown();
        appClient(appClient(null).newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            okio.Buffer body = new okio.Buffer();
            if (request.body() != null) request.body().writeTo(body);
            if (!request.url().encodedPath().contains(path) || !body.readUtf8().contains(text)) return chain.proceed(request);
            cut.seen.incrementAndGet();
            try {
                cut.release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (reply == null) throw new IOException("cut");
            if (reply.isEmpty()) return chain.proceed(request);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), reply)).build();
        }).build());
        return cut;
    }

    /** Lets the requests still on their way come back, so no reply lands in the next test. */
    protected static void settle() throws Exception {
        okhttp3.Dispatcher dispatcher = appClient(null).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    protected static Intent waitForStart(Activity activity, Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(screen.getName())) found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the clickable text on the screen (an AlertView's choice, say). */
    protected static void tapText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no " + text);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pulls the view down from its top, as a finger does to refresh. */
    protected static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    protected static String string(int id) {
        return MyApplication.getInstance().getString(id);
    }

    /** Asks the stand-in directly, as the stored user. */
    protected static JsonObject call(String path, String json) throws IOException {
        UserTable user = UserManager.getInstance(MyApplication.getInstance()).getUserDto();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(api.base() + "/app" + path)
                .header("userCode", user.getUserCode()).header("userToken", user.getUserToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The code of the sample user's relative bound to the device. */
    protected static String careCode(String macId) throws IOException {
        for (JsonElement care : call("/userkin/list", "{}").getAsJsonArray("messsageBody")) {
            JsonObject careUser = care.getAsJsonObject().getAsJsonObject("careUser");
            if (macId.equals(careUser.get("macId").getAsString())) return careUser.get("careUserCode").getAsString();
        }
        throw new AssertionError("no relative with " + macId);
    }

    /** Logs the sample user in at the stand-in and stores it as the app does after logging in. */
    protected static UserTable loggedIn() throws IOException {
        return loggedIn("13800138000", "sleep123");
    }

    protected static UserTable loggedIn(String phone, String password) throws IOException {
        String body = "{\"countryCode\":\"86\",\"loginName\":\"" + phone + "\",\"password\":\"" + password + "\"}";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(api.base() + "/app/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()) {
            UserBean bean = new Gson().fromJson(response.body().string(), UserBean.class);
            assertEquals("0", bean.getReturnCode());
            MyApplication.getInstance().getDaoSession().getUserTableDao().insert(bean.getMesssageBody());
            UserManager.getInstance(MyApplication.getInstance()).setInstanceNull();
            return bean.getMesssageBody();
        }
    }
}
