/*
 * Drives the app in Robolectric as a scripted run and prints what a user would see. run builds a
 * TestHost, points the SERVER_URL setting at its server, launches MainActivity from a launcher or
 * VIEW intent, then performs each comma-separated action from run.actions. After the launch and
 * after each action, settle pumps the main looper, builds activities started in this package,
 * answers screen-capture requests, destroys finishing activities and calls print, stopping once
 * the printed screen has stayed the same for 1.5 seconds. The fields are shared state across these
 * methods: the activity stack, the last printed screen, and counts of toasts and agent replies
 * already printed.
 */
package net.jallanor.anysupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import unnamed.AnySupportProperties;

/**
 * The run command (README): Robolectric plays the Android host. It launches MainActivity, builds
 * AnySupportMainService and hands its binder to the bind call, starts what the app's activities
 * start, grants the system's screen-capture permission, and prints each screen as the app moves.
 * The user's (and the agent's) steps come from -Drun.actions. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    Application app;
    AnySupportMainService service;
    /**
     * Controllers in launch order; top scans from the end for the newest activity that is not
     * finishing.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Starts empty, so the first print always outputs a screen.
     */
    String lastScreen = "";
    /**
     * How many toasts were already printed, compared against ShadowToast.shownToastCount.
     */
    int toasts = 0;
    /**
     * Index of the next entry of the engine's replies list to print.
     */
    int replies = 0;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Any value of run.log sends Robolectric's log output to standard output.
        if (System.getProperty("run.log") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        String url = System.getProperty("run.url", "");
        // From the launcher the app uses its default KMS port; a URL-scheme launch names one.
        TestHost host = new TestHost(StandInServer.defaultDocument(), url.isEmpty() ? AnySupportProperties.getInstance().defaultPort : 0);
        StandInServer server = host.server;
        // run.codes defaults to TestHost.CODE; each comma-separated entry is trimmed and parsed,
        // so a non-number throws NumberFormatException.
        for (String code : System.getProperty("run.codes", String.valueOf(TestHost.CODE)).split(","))
            server.addCode(Integer.parseInt(code.trim()));
        // With run.server=off the server is stopped before the launch, so the run goes on without
        // it.
        if ("off".equals(System.getProperty("run.server")))
            server.stop();
        host.installAddon();
        service = host.service;

        Intent launch;
        // the SERVER_URL setting points the app at the stand-in server; a link's addresses must be on its host
        AnySupportProperties.getInstance().saveServerUrl(app, server.getUrl());
        if (url.isEmpty()) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            Uri uri = Uri.parse(url);
            if (uri.getQueryParameter("urlAddr") == null)
                url += (url.contains("?") ? "&" : "?") + "urlAddr=" + server.getUrl();
            // Parses url again because the urlAddr step may have changed it.
            if (Uri.parse(url).getQueryParameter("kmsPort") == null)
                url += "&kmsPort=" + server.getKmsPort();
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        System.out.println("== launch " + (url.isEmpty() ? "from the launcher" : url));
        // setClass makes the intent explicit, so MainActivity is launched whatever the URL's
        // scheme.
        launch(launch.setClass(app, MainActivity.class));
        settle();
        // An empty run.actions splits to one empty string, which the check below skips.
        for (String action : System.getProperty("run.actions", "").split(",")) {
            if (action.trim().isEmpty())
                continue;
            System.out.println("== " + action.trim());
            perform(action.trim());
            settle();
        }
        System.out.println("== waits for the user");
        // The server is stopped here, at the end of the run.
        server.stop();
    }

    void launch(Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents without a component or aimed at another package are not run; only their data,
        // such as a link, is printed.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                if (intent.getData() != null)
                System.out.println("   (opens " + intent.getData() + ")");
            return;
        }
        // DialogActivity is built as such, and any other class of this package is built as
        // MainActivity.
        Class<? extends Activity> type = component.getClassName().equals(DialogActivity.class.getName())
                ? DialogActivity.class : MainActivity.class;
        // setup takes the new activity through create, start and resume.
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--)
            if (!activities.get(i).get().isFinishing())
                return activities.get(i).get();
        return null;
    }

    /** Runs the main looper and what the app starts until the screen stays the same for a while. */
    void settle() throws InterruptedException {
        // stable holds when the screen last changed; the loop ends 1.5 seconds after that or 30
        // seconds after it began, whichever comes first.
        long stable = System.currentTimeMillis();
        long end = stable + 30000;
        while (System.currentTimeMillis() - stable < 1500 && System.currentTimeMillis() < end) {
            // the device's clock moves on with ours, so animations and delayed work run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next;
            // Drains every activity start queued since the last pass.
            while ((next = shadowOf(app).getNextStartedActivity()) != null)
                launch(next);
            // The system's screen-capture consent, answered for the activity in front that asked.
            Activity top = top();
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            // Only a request aimed outside this package is taken as the system consent and
            // answered with RESULT_OK; same-package requests are left alone, and one request is
            // answered per pass.
            if (forResult != null && forResult.intent.getComponent() != null
                    && !forResult.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("   [system] allow this app to capture the screen? -> Start now");
                shadowOf(top).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, unnamed.FakeProjection.grant());
            }
            // Iterates over a copy because finished controllers are removed from the list inside
            // the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    // Drives the finished activity through pause, stop and destroy, so its
                    // lifecycle code runs before it is dropped.
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                }
            }
            // Runs what the results, launches and destroys above have posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (top() != null) { // the host draws a frame, which moves animations such as the drawer's
                View decor = top().getWindow().getDecorView();
                // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero
                // width or height, which a window not yet laid out has.
                decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            // print returns true only on a change, which restarts the 1.5-second quiet period.
            if (print())
                stable = System.currentTimeMillis();
            // A real pause gives the app's own threads time to work between passes.
            Thread.sleep(50);
        }
    }

    /**
     * Builds the screen text from the top activity and every dialog still showing, prints new
     * agent replies and toasts on each call, and prints the screen only when it differs from the
     * last one.
     */
    boolean print() {
        StringBuilder screen = new StringBuilder();
        Activity top = top();
        if (top != null)
            render(top.getWindow().getDecorView(), screen);
        // The LinkedHashSet drops repeated dialogs while keeping the order they were shown in.
        for (Dialog dialog : new java.util.LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                screen.append("\n   dialog:");
                render(dialog.getWindow().getDecorView(), screen);
            }
        }
        while (replies < service.controller.nativeSupport.replies.size())
            System.out.println("   to the agent: " + service.controller.nativeSupport.replies.get(replies++));
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The activity's class name is part of the text, so the same views in a different activity
        // still count as a change.
        String text = (top == null ? "(no activity)" : top.getClass().getSimpleName()) + ":" + screen;
        if (text.equals(lastScreen))
            return false;
        lastScreen = text;
        System.out.println("-- " + text);
        return true;
    }

    void render(View view, StringBuilder out) {
        // Views that are INVISIBLE or GONE are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // In a DrawerLayout only the first child, the content, is always drawn; other children are
        // drawn only while their drawer is open.
        if (view.getParent() instanceof DrawerLayout && view != ((DrawerLayout) view.getParent()).getChildAt(0)
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view))
            return;
        // CompoundButton is tested before Button and EditText before TextView because each is a
        // subclass of the other, so the order picks the most specific form; for example, a checked
        // switch prints as " [x] " followed by its text.
        if (view instanceof CompoundButton)
            out.append(" [").append(((CompoundButton) view).isChecked() ? "x] " : " ] ").append(((TextView) view).getText());
        else if (view instanceof Button)
            out.append(" [").append(((Button) view).getText()).append("]");
        else if (view instanceof EditText)
            out.append(" <").append(((EditText) view).getText()).append(">");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                render(((ViewGroup) view).getChildAt(i), out);
    }

    void perform(String action) throws InterruptedException {
        // arg is everything after the first colon, so "tap:Save" gives "Save" and "back" gives an
        // empty string.
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        Activity top = top();
        // Agent actions still run with no activity, since they go to the service's engine.
        if (top == null && !action.startsWith("agent:")) {
            System.out.println("   (the app is closed)");
            return;
        }
        if (action.startsWith("tap:")) {
            View target = null;
            // A match in a showing dialog wins over the activity; if several dialogs match, the
            // last one in the list is kept.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), arg) != null)
                    target = find(dialog.getWindow().getDecorView(), arg);
            if (target == null && top != null)
                target = find(top.getWindow().getDecorView(), arg);
            if (target == null)
                System.out.println("   (nothing to tap named " + arg + ")");
            else
                tap(target);
        } else if (action.startsWith("type:")) {
            // Fills the first EditText found depth-first; if there is none, nothing happens.
            EditText field = firstField(top.getWindow().getDecorView());
            if (field != null)
                field.setText(arg);
        } else if (action.startsWith("code:")) {
            for (char digit : arg.toCharArray()) {
                // Each digit maps to its key code, for example '7' becomes KEYCODE_0 plus 7, which
                // is KEYCODE_7, and is sent as a down and up pair.
                int key = KeyEvent.KEYCODE_0 + (digit - '0');
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
        } else if (action.equals("back")) {
            top.onBackPressed();
        } else if (action.startsWith("agent:")) {
            // The agent's side: a callback of the engine's NativeEventHandler, called on the
            // engine's own thread, e.g. "agent:onConnected 0" or "agent:requestSendFile 7 report.txt 3".
            Object engine = service.controller.nativeSupport.getEventHandler();
            // A method is chosen by name and parameter count together, so overloads with different
            // counts are told apart.
            for (Method method : engine.getClass().getMethods()) {
                // The split limit of count plus one lets the last parameter keep the rest of the
                // text, spaces included.
                String[] words = arg.split(" ", method.getParameterCount() + 1);
                if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                    Object[] values = new Object[words.length - 1];
                    for (int i = 0; i < values.length; i++) {
                        Class<?> type = method.getParameterTypes()[i];
                        // short, int and boolean parameters are parsed from their word; any other
                        // type gets the word as a String.
                        values[i] = type == short.class ? Short.valueOf(words[i + 1]) : type == int.class
                                ? Integer.valueOf(words[i + 1]) : type == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
                    }
                    // The callback runs on a thread of its own, as the engine's would; exceptions
                    // from invoke are printed, not rethrown.
                    Thread thread = new Thread(() -> {
                        try {
                            method.invoke(engine, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    thread.start();
                    // settle runs while the callback is in progress, so main-thread work it waits
                    // on can proceed before the join.
                    settle();
                    thread.join();
                    return;
                }
            }
            // Reached only when no public method of the handler matched both name and parameter
            // count.
            System.out.println("   (the engine has no callback " + arg + ")");
        }
    }

    /** The view showing the text, or its nearest clickable parent. */
    View find(View view, String text) {
        // Returns the first visible TextView, depth-first, whose text equals the given text
        // ignoring case, or null.
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    void tap(View view) {
        // Walks from the view up through its parents: a child of an AbsListView is clicked as a
        // list item at its position, otherwise the first clickable view is clicked; if neither is
        // found nothing happens.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    /**
     * Depth-first search for the first EditText, without checking visibility.
     */
    EditText firstField(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
