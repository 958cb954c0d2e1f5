package com.norrira.mybabysbeat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import com.norrira.mybabysbeat.ui.DisclaimerActivity;
import com.parse.Parse;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android does under Robolectric: the Application from the manifest, then the
 * launcher activity, against the local Parse Server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("CORTEX_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Runs the app for the first time and accepts the disclaimer it opens, as a new user does; the
     * settings screen that this opens is left to the tests that need it.
     */
    public static void acceptDisclaimer() {
        RootActivity first = launch(null).get();
        Robolectric.buildActivity(DisclaimerActivity.class, nextStarted(first)).setup().get().findViewById(R.id.accept_btn).performClick();
        idle();
        nextStarted(first);
    }

    /** A due date so many days from today, stored as the app stores it. */
    public static String dueDateInDays(int days) {
        Calendar dueDate = Calendar.getInstance();
        dueDate.add(Calendar.DATE, days);
        return DateFormat.getDateInstance(DateFormat.SHORT).format(dueDate.getTime());
    }

    public static ActivityController<RootActivity> launch(Intent extras) {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as background work reports back. A condition
     * that throws has not held yet: a class the server is still creating can answer with an error.
     */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what + (last == null ? "" : ": " + last));
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plugs or unplugs a wired headset as Android reports it: the audio state and the sticky broadcast. */
    public static void plugHeadset(int state, int microphone) {
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(state == 1);
        context().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", microphone));
        idle();
    }

    /** How many receivers of headset plugs are registered. */
    public static long headsetReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction(Intent.ACTION_HEADSET_PLUG)).count();
    }

    /** Sends a request to the local Parse Server's REST API with the master key; returns its answer. */
    public static String parseServer(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "mybabysbeat");
        connection.setRequestProperty("X-Parse-Master-Key", "mybabysbeat-master");
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes("UTF-8"));
        }
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Waits until the local Parse Server's objects at path that match the where JSON hold the
     * expected text; returns the server's answer.
     */
    public static String awaitParseObjects(String path, String where, String expected) throws Exception {
        String query = path + "?where=" + URLEncoder.encode(where, "UTF-8");
        final String[] answer = new String[1];
        idleUntil(expected + " in " + path, () -> {
            answer[0] = parseServer("GET", query, null);
            return answer[0].contains(expected);
        });
        return answer[0];
    }

    @After
    public void resetParse() throws Exception {
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
