package com.lanbebex.bazhuazu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import backend.BackendProcess;
import okhttp3.Dispatcher;

/**
 * Drives the app under Robolectric as a user would: starts the stand-in backend and screens, lets the
 * app's clock and its network replies run, follows the screens it starts, and reads what they show.
 */
public final class Driver {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private Driver() {
    }

    /** Starts the stand-in backend once for this JVM. */
    public static void backend() {
        BackendProcess.ensureStarted();
    }

    /** Runs the app (its clock moves on 50 ms a turn, replies are handled) until cond holds; fails after 1000 turns. */
    public static void until(String what, BooleanSupplier cond) {
        for (int turn = 0; turn < 1000; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            step();
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the app until no request is in flight and every reply, and each request it sends on, is handled. */
    public static void settle() {
        Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        until("the replies", () -> {
            if (requests.runningCallsCount() + requests.queuedCallsCount() > 0) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return requests.runningCallsCount() + requests.queuedCallsCount() == 0;
        });
    }

    /** Lets the app run for ms of its own clock, handling the replies that arrive meanwhile. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a screen as the system would (create, start, resume). */
    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to screen from the one above it: screen pauses and resumes. */
    public static void back(Activity screen) {
        CONTROLLERS.get(screen).pause().resume();
    }

    /** The user goes to the home screen and comes back to screen: it stops and restarts. */
    public static void away(Activity screen) {
        CONTROLLERS.get(screen).pause().stop().restart().start().resume();
    }

    /** The user leaves screen for good: it pauses, stops and is destroyed. */
    public static void leave(Activity screen) {
        CONTROLLERS.get(screen).pause().stop().destroy();
    }

    /** child has closed: its result goes to screen (as to onActivityResult), which comes back to the front. */
    public static void returnTo(Activity screen, Activity child) {
        shadowOf(screen).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        back(screen);
    }

    /** Waits until the app starts a screen, checks it is a `cls`, and starts it with the intent it was given. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent();
        if (intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return start(cls, intent);
    }

    /** Waits until the app starts something (a screen or an outside intent) and returns that intent. */
    public static Intent nextIntent() {
        final Intent[] started = new Intent[1];
        until("a screen to start", () -> (started[0] = started()) != null);
        return started[0];
    }

    /** The next intent the app has started, passing over the system's permission requests; null if none. */
    public static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The texts a user sees on the screen, in order, joined with " | ". */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** The texts of a view and the views in it that a user sees, in order, joined with " | ". */
    public static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible view under root whose text is text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a view under root shows text, then taps it. */
    public static void tap(final View root, final String text) {
        until("\"" + text + "\" to tap", () -> find(root, text) != null);
        find(root, text).performClick();
    }

    public static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Taps text in the dialog shown last. */
    public static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** The last toast's text, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs phone in through the login screen with the code the stand-in sends by SMS; returns the screen. */
    public static LoginActivity login(String phone) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        String before = BackendProcess.lastSmsCode(phone);
        login.findViewById(R.id.text_getmessage).performClick();
        final String sent = login.getString(R.string.sent_verification_code);
        until("the SMS code", () -> sent.equals(toast()));
        String code = BackendProcess.lastSmsCode(phone);
        if (code == null || code.equals(before)) {
            fail("no new SMS code for " + phone);
        }
        ((EditText) login.findViewById(R.id.password)).setText(code);
        login.findViewById(R.id.login).performClick();
        until("login", login::isFinishing);
        return login;
    }
}
