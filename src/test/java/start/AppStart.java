/*
 * Drives the app from WelcomeActivity to ReadActivity in a single polling test: each pass advances
 * the main looper, starts the services the app queued, answers a newly shown dialog with consent,
 * dumps the current activity again if its texts changed, and builds the next activity the app
 * started. The three fields are state shared between that loop and show(): which screens were
 * already dumped, the last activity text dump, and the screenshot counter. The back end has to be
 * running before the Application is created, which is why it starts in a @BeforeClass method.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbeTix.app.WelcomeActivity;
import com.selbeTix.app.read.ReadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendStub;

/**
 * The app's start under Robolectric, as the README's start command runs it: the back-end stand-in
 * comes up, WelcomeActivity is launched, and every activity and service the app starts is started
 * as Android would. Each screen's visible texts are printed and a screenshot is written to
 * target/screens/. The only user input is the consent tap on the first-launch privacy dialog.
 * It stops when the read screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Every activity and dialog passed to show(); only the dialog check reads it, so a dialog that
     * stays open gets its dump and consent taps once.
     */
    private final List<Object> shown = new ArrayList<>();
    private int shots;
    /**
     * Set only for activities, so a dialog never changes it; it starts empty, which any activity
     * with a visible text differs from.
     */
    private String lastTexts = "";

    /** Before the Application starts, so its HTTPS clients find the stand-in's trust store. */
    @BeforeClass
    public static void backEnd() {
        BackendStub.start();
    }

    @Test
    public void start() throws Exception {
        // Run with -Dstart.log=true to see the app's android.util.Log output on stdout.
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass without a system prompt that nobody
        // could answer here.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached before the first dump.
        Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(current);
        // Sixty seconds of wall-clock time; each pass moves the looper clock 100 ms and sleeps 50
        // ms so work on other threads, such as calls to the back end, can finish and post back.
        long end = System.currentTimeMillis() + 60_000;
        while (!(current instanceof ReadActivity) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent service;
            // getNextStartedService removes each intent it returns, so this drains the queue;
            // services started while a service is starting are also picked up.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
                show(dialog);
                consent(dialog);
            }
            // A change in visible text, such as data arriving, gets its own dump and screenshot of
            // the same activity.
            if (!texts(current.getWindow().getDecorView()).equals(lastTexts)) {
                show(current);
            }
            // Only one started activity is taken per pass; any others stay queued for the next
            // passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Relies on the intent naming its component explicitly; an implicit intent has no
                // component here.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                show(current);
            }
        }
        if (!(current instanceof ReadActivity)) {
            throw new AssertionError("the read screen did not show");
        }
        // Twenty more passes, 2 s of looper time and about 1 s of real sleep, let the read screen
        // finish loading before the final comparison.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        if (!texts(current.getWindow().getDecorView()).equals(lastTexts)) {
            show(current);
        }
        System.out.println("== the read screen shows; screenshots in target/screens/");
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
        System.out.println("== service " + type.getSimpleName() + " started");
        // Each service is created and given one start command with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The user's part on the first launch: tick the privacy box, then agree. */
    private void consent(Dialog dialog) {
        // The agree button is only pressed after the privacy box was found and ticked.
        View tick = dialog.findViewById(com.selbeTix.app.R.id.view_image_2);
        if (tick != null && tick.isShown()) {
            System.out.println("== the user ticks the privacy box and agrees");
            tick.performClick();
            View agree = dialog.findViewById(com.selbeTix.app.R.id.select_true);
            if (agree != null && agree.isShown()) {
                agree.performClick();
            }
        }
    }

    private void show(Object screen) throws Exception {
        shown.add(screen);
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : ((Dialog) screen).getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("== screen " + name);
        if (screen instanceof Activity) {
            lastTexts = texts(root);
        }
        System.out.print(texts(root));
        // A window not yet laid out has zero size; it is printed without a screenshot and does not
        // use up a number.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // For example, the third capture of WelcomeActivity becomes 03-WelcomeActivity.png;
            // the two-digit prefix keeps files in order up to 99.
            File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + file.getPath());
        }
    }

    /** The visible texts below a view, a line each. */
    private String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown also checks every ancestor, so a hidden subtree contributes nothing and is not
        // walked.
        if (!view.isShown()) {
            return "";
        }
        // Texts come in depth-first child order, which is what the lastTexts comparison uses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
