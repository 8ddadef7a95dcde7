package edu.evbetra.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.utils.LoginHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it starts after its server and image settings (the ones TestActivity stores) were
 * pointed at the stand-in API server on this machine, which {@link #startServer} starts, from its
 * seed data, as a process of its own (the server's TLS can't share a JVM with Robolectric's
 * security provider). The JVM's https proxy setting leads the upload SDK's requests to it too.
 */
public class StubServerApp extends YjyxApplication {

    private static Process server;
    private static int port;
    private static String[] seed;
    /** What the server printed, among it the SMS codes that it made. */
    public static final List<String> serverOutput = new CopyOnWriteArrayList<>();

    /** Starts the server from its seed data, or from the seed file given. */
    public static void startServer(String... seedFile) throws Exception {
        seed = seedFile;
        start(0);
    }

    /** Starts the stopped server again, on its port and from its seed: requests sent while it was stopped failed. */
    public static void restartServer() throws Exception {
        start(port);
    }

    private static void start(int onPort) throws Exception {
        SoLoader.setInTestMode();
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("stub.classpath"), "stubserver.StubServer",
                String.valueOf(onPort), System.getProperty("stub.keystore"), "changeit"));
        command.addAll(Arrays.asList(seed));
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        port = URI.create(out.readLine()).getPort();
        for (String setting : out.readLine().split(" ")) {
            System.setProperty(setting.split("=")[0], setting.split("=")[1]);
        }
        Thread reader = new Thread(() -> out.lines().forEach(serverOutput::add));
        reader.setDaemon(true);
        reader.start();
    }

    public static void stopServer() {
        server.destroy();
        server.onExit().join();
    }

    @Override
    public void onCreate() {
        PrefsUtils.putString(this, PrefsUtils.serverKey, "localhost:" + port);
        PrefsUtils.putString(this, PrefsUtils.qiniuKey, "https://localhost:" + port + "/files/");
        super.onCreate();
    }

    /** Runs the main looper until the condition gives a value, for at most ten seconds. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Logs the seeded student in through the app's LoginHelper, from the given screen, and returns
     * the intent of the main screen that the app opens next.
     */
    public static Intent logIn(Activity from, String username) throws Exception {
        LoginHelper.login(from, username, "123456",
                response -> LoginHelper.goToMainDelayed(from, 0L), error -> { throw new AssertionError(error); });
        return nextStarted(from);
    }

    /** The next activity that the given one started. */
    public static Intent nextStarted(Activity activity) throws Exception {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The texts of all TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
