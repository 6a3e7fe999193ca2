/*
 * Device stand-in: it plays the phone for the app under Robolectric (there is no real phone here).
 * It starts the back-end stand-in, boots the app from its manifest's launcher activity, then reads
 * commands, one a line, from standard input. After each it lets the app's work settle, follows the
 * activities and services the app starts and finishes, and prints what a person would see.
 * Started by stubs/start.sh. Not a test: its name keeps `mvn test` from running it.
 *
 * Commands (ID is a view's id name, N a row or page number):
 *   tap ID | type ID TEXT | item ID N | long ID N | button positive|negative|neutral | pick N
 *   | back | page N | shot FILE.png | wait MS
 *   | result FILE   (the picture an outside app - gallery, camera, crop - hands back)
 */
package device;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Device {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Device.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** One activity of the back stack; rc is the request code its starter gave (-1: none). */
    static class Screen {
        final ActivityController<? extends Activity> c;
        final int rc;
        boolean stopped;

        Screen(ActivityController<? extends Activity> c, int rc) { this.c = c; this.rc = rc; }

        Activity a() { return c.get(); }
    }

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private Toast lastToast;
    private IntentForResult outside; // an activity of another app, waiting to hand back a result
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        stubserver.BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // the phone decodes any stream it is handed: a long one, ready after 100 ms
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 100));
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> crashed(e, " (in thread " + th.getName() + ")"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { if (!done) out.println("== (the app ended the process)"); }));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.add(new Screen(Robolectric.buildActivity(activityClass(launch.getComponent()), launch).setup(), -1));
        try {
            settle(1000);
            show();
        } catch (Throwable e) {
            crashed(e, "");
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                if (command(line.split("\\s+", 3))) show();
            } catch (Throwable e) {
                crashed(e, "");
            }
        }
        if (stack.isEmpty()) out.println("== (the app is closed)");
        done = true;
    }

    /** Tells of an exception, at the app's own frame where there is one. */
    private void crashed(Throwable e, String where) {
        StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
        for (StackTraceElement f : e.getStackTrace()) if (f.getClassName().startsWith("com.solravio")) { at = f; break; }
        out.println("!! " + e + (at == null ? "" : " at " + at) + where);
    }

    /** Runs one command and lets the app settle; false when there is no screen to print. */
    private boolean command(String[] c) throws Exception {
        switch (c[0]) {
            case "tap" -> find(c[1]).performClick();
            case "type" -> ((EditText) find(c[1])).setText(c.length > 2 ? c[2] : "");
            case "item", "long" -> {
                AdapterView<?> av = (AdapterView<?>) find(c[1]);
                int n = Integer.parseInt(c[2]);
                View row = row(av, n);
                long id = av.getAdapter().getItemId(n);
                if (c[0].equals("item")) av.performItemClick(row, n, id);
                else if (av.getOnItemLongClickListener() != null) av.getOnItemLongClickListener().onItemLongClick(av, row, n, id);
                else row.performLongClick();
            }
            case "button" -> ((AlertDialog) dialog()).getButton(switch (c[1]) {
                case "positive" -> DialogInterface.BUTTON_POSITIVE;
                case "negative" -> DialogInterface.BUTTON_NEGATIVE;
                default -> DialogInterface.BUTTON_NEUTRAL;
            }).performClick();
            case "pick" -> {
                ListView lv = ((AlertDialog) dialog()).getListView();
                int n = Integer.parseInt(c[1]);
                lv.performItemClick(row(lv, n), n, lv.getItemIdAtPosition(n));
            }
            case "back" -> back();
            case "page" -> {
                ViewPager p = pager(top().getWindow().getDecorView());
                if (p == null) throw new IllegalStateException("no pager on this screen");
                p.setCurrentItem(Integer.parseInt(c[1]), false);
            }
            case "shot" -> { shot(c[1]); return false; }
            case "wait" -> { settle(Long.parseLong(c[1])); return true; }
            case "result" -> answerOutside(Activity.RESULT_OK, c[1]);
            default -> { out.println("?? commands: tap type item long button pick back page shot wait result"); return false; }
        }
        settle(500);
        return true;
    }

    /**
     * Lets the app's work settle: the main looper runs with its clock moving on, background
     * threads and the stand-in's answers get real time, and started or finished activities are
     * followed. Ends once the screen has not changed for a few rounds (at least minMs, at most 10 s).
     */
    private void settle(long minMs) throws Exception {
        String last = null;
        int same = 0;
        for (long t = 0; t < 10_000 && (t < minMs || same < 8) && !stack.isEmpty(); t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            follow();
            String now = stack.isEmpty() ? "" : screen() + System.identityHashCode(ShadowToast.getLatestToast());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    /** Does what the phone does with the activities and services the app started or finished. */
    private void follow() throws Exception {
        if (stack.isEmpty()) return;
        for (IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            ComponentName cn = s.intent.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                out.println("(outside the app: " + s.intent + (s.requestCode >= 0 ? "; answer with: result FILE, or back)" : ")"));
                if (s.requestCode >= 0) outside = s;
                continue;
            }
            Screen prev = stack.get(stack.size() - 1);
            if (!prev.stopped) prev.c.pause();
            stack.add(new Screen(Robolectric.buildActivity(activityClass(cn), s.intent).setup(), s.requestCode));
            if (!prev.stopped) prev.c.stop();
            prev.stopped = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.a().isFinishing()) continue;
            stack.remove(i);
            if (i == stack.size() && !s.stopped) {
                s.c.pause();
                if (!stack.isEmpty()) {
                    Screen p = stack.get(i - 1);
                    if (p.stopped) p.c.restart();
                    if (s.rc >= 0) shadowOf(p.a()).internalCallDispatchActivityResult(
                            null, s.rc, shadowOf(s.a()).getResultCode(), shadowOf(s.a()).getResultIntent());
                    p.c.resume();
                    p.stopped = false;
                }
            }
            if (!s.stopped) s.c.stop();
            s.c.destroy();
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (services.containsKey(name)) continue;
            ServiceController<? extends Service> sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i);
            services.put(name, sc.create().startCommand(0, 1));
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> sc = services.remove(i.getComponent().getClassName());
            if (sc != null) sc.destroy();
        }
    }

    private static Class<? extends Activity> activityClass(ComponentName cn) throws ClassNotFoundException {
        return Class.forName(cn.getClassName()).asSubclass(Activity.class);
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app is closed");
        return stack.get(stack.size() - 1).a();
    }

    /** Back as the phone's key: leaves an outside app, else closes a popup or dialog, else goes to the activity. */
    private void back() throws Exception {
        PopupWindow p = popup();
        Dialog d = dialog();
        if (outside != null) answerOutside(Activity.RESULT_CANCELED, null);
        else if (p != null) p.dismiss();
        else if (d != null) d.onBackPressed();
        else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Hands the outside app's result to its caller; a picture is also written where it was asked to go. */
    private void answerOutside(int code, String file) throws Exception {
        if (outside == null) throw new IllegalStateException("no outside app is waiting");
        Intent data = null;
        if (file != null) {
            File f = new File(file).getAbsoluteFile();
            Uri to = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (to != null && "file".equals(to.getScheme()) && !f.getPath().equals(to.getPath()))
                Files.copy(f.toPath(), Path.of(to.getPath()), StandardCopyOption.REPLACE_EXISTING);
            data = new Intent().setData(to != null ? to : Uri.fromFile(f));
        }
        int rc = outside.requestCode;
        outside = null;
        shadowOf(top()).internalCallDispatchActivityResult(null, rc, code, data);
    }

    /** The open dialog of the current activity, if any. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && ofTop(d.getContext()) ? d : null;
    }

    /** The open popup of the current activity, if any. */
    private PopupWindow popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && ofTop(p.getContentView().getContext()) ? p : null;
    }

    /** Whether a window's context is the current activity (the windows of activities behind it are not seen). */
    private boolean ofTop(Context c) {
        while (c instanceof ContextWrapper w && !(c instanceof Activity)) c = w.getBaseContext();
        return !(c instanceof Activity) || c == top();
    }

    /** What is on screen, the top first: popup, dialog, activity. */
    private List<View> roots() {
        List<View> r = new ArrayList<>();
        if (popup() != null) r.add(popup().getContentView());
        if (dialog() != null) r.add(dialog().getWindow().getDecorView());
        r.add(top().getWindow().getDecorView());
        return r;
    }

    /** The visible view with that id name, looked for in an open popup or dialog first. */
    private View find(String id) {
        for (View root : roots()) {
            View v = find(root, id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view '" + id + "' on screen");
    }

    private View find(View v, String id) {
        if (!v.isShown() || offScreen(v)) return null;
        if (id.equals(name(v))) return v;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** The outermost pager of the screen (the main one of MainActivity). */
    private static ViewPager pager(View v) {
        if (v instanceof ViewPager p) return p;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = pager(g.getChildAt(i));
                if (p != null) return p;
            }
        return null;
    }

    /** A row's view: the laid-out child when it is on screen, else the adapter's view for it. */
    private static View row(AdapterView<?> av, int n) {
        int c = n - av.getFirstVisiblePosition();
        return c >= 0 && c < av.getChildCount() ? av.getChildAt(c) : av.getAdapter().getView(n, null, av);
    }

    /** Off the window sideways, as the other pages of a pager are. */
    private static boolean offScreen(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        int w = v.getRootView().getWidth();
        return w > 0 && (xy[0] >= w || xy[0] + v.getWidth() <= 0);
    }

    private static String name(View v) {
        if (v.getId() <= 0) return "_";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }

    private void show() {
        if (stack.isEmpty()) return;
        out.print(screen());
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = t;
    }

    /** The screen as text: activity, then its texts with id names, list rows, then a dialog or popup on top. */
    private String screen() {
        StringBuilder b = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        dump(top().getWindow().getDecorView(), b);
        if (dialog() != null) dump(dialog().getWindow().getDecorView(), b.append("  -- dialog\n"));
        if (popup() != null) dump(popup().getContentView(), b.append("  -- popup\n"));
        return b.toString();
    }

    private void dump(View v, StringBuilder b) {
        if (!v.isShown() || offScreen(v)) return;
        if (v instanceof AdapterView<?> av) {
            int n = av.getAdapter() == null ? 0 : av.getAdapter().getCount();
            b.append("  [").append(name(v)).append("] ").append(n).append(" rows\n");
            int first = av.getChildCount() > 0 ? av.getFirstVisiblePosition() : 0;
            int last = Math.min(first + Math.min(av.getChildCount() > 0 ? av.getChildCount() : n, 10), n);
            for (int pos = first; pos < last; pos++) {
                StringBuilder r = new StringBuilder();
                texts(row(av, pos), r);
                b.append("    ").append(pos).append(":").append(r).append('\n');
            }
            if (last < n) b.append("    ...\n");
            return;
        }
        if (v instanceof EditText t)
            b.append("  ").append(name(v)).append("=[").append(t.getText()).append("]")
                    .append(t.length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : "").append('\n');
        else if (v instanceof TextView t && t.getText().toString().trim().length() > 0)
            b.append("  ").append(name(v)).append('=').append(t.getText().toString().trim().replace('\n', ' ')).append('\n');
        else if (!(v instanceof TextView) && v.hasOnClickListeners() && v.getId() > 0)
            b.append("  [").append(name(v)).append("]\n");
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), b);
    }

    /** The texts of one list row, " | " between them. */
    private static void texts(View v, StringBuilder r) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView t && t.getText().toString().trim().length() > 0)
            r.append(r.length() == 0 ? " " : " | ").append(t.getText().toString().trim().replace('\n', ' '));
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), r);
    }

    /** Draws the screen, and a dialog or popup on top of it, into a PNG. */
    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        root.draw(canvas);
        List<View> roots = roots();
        for (int i = roots.size() - 2; i >= 0; i--) {
            View over = roots.get(i).getRootView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) over.getLayoutParams();
            Rect at = new Rect();
            Gravity.apply(lp.gravity, over.getWidth(), over.getHeight(), new Rect(0, 0, bm.getWidth(), bm.getHeight()), lp.x, lp.y, at);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            canvas.save();
            canvas.translate(at.left, at.top);
            over.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream f = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("saved " + new File(file).getAbsolutePath() + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
    }
}
