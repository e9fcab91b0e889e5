package com.dorsavio.smartbatterydriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorsavio.smartbatterydriver.settings.JSONParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Test rule: the backend stand-in in-process on a free port, with the app's server_url pointed at it;
 * plus the waits and the activity-following that the job tests share.
 */
public class Backend extends ExternalResource {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0, new PrintStream(log, true));
        JSONParser.setServerUrl("http://127.0.0.1:" + server.getPort() + "/");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The code of the last SMS the server sent to that number, or null. */
    public String lastSms(String number) {
        Matcher m = Pattern.compile("SMS to " + number + ": (\\d+)").matcher(log.toString(StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds, while
     * background tasks talk to the server.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
