package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

import java.util.function.BooleanSupplier;

/** Lets the main looper run while the app waits on the back-end stand-in, or stops the stand-in. */
public final class Ui {

    private Ui() {
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers still on their way reach the screen before a test closes it (300 ms). */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The stand-in gives up its ports when asked on /stub-stop; then every request fails. */
    public static void stopBackend() throws Exception {
        String address = System.getProperty("stub.address", "127.0.0.1");
        ((HttpURLConnection) new URL("http", address, 80, "/stub-stop").openConnection()).getResponseCode();
        waitFor(() -> {
            try {
                HttpURLConnection probe = (HttpURLConnection) new URL("http", address, 80, "/").openConnection();
                probe.setConnectTimeout(500);
                probe.setReadTimeout(500);
                probe.getResponseCode();
                return false;
            } catch (Exception refused) {
                return true;
            }
        });
    }
}
