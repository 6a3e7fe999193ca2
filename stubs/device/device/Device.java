/*
 * Device stand-in: it plays the phone for the app under Robolectric (there is no real phone here).
 * It starts the back-end stand-in, boots the app from its manifest's launcher activity, then reads
 * commands, one a line, from standard input. After each it lets the app's work settle, follows the
 * activities and services the app starts and finishes, and prints what a person would see.
 * Started by stubs/start.sh. Not a test: its name keeps `mvn test` from running it.
 * A joining phone (-Ddevice.join=true) uses the back-end stand-in another phone started. The app's
 * saved preferences are kept in the phone's folder (-Ddevice.data) from one run to the next.
 *
 * Commands (ID is a view's id name, _ for a field without one, N a row or page number):
 *   tap ID | type ID TEXT | item ID N | long ID N | button positive|negative|neutral | pick N
 *   | back | touch | page N | shot FILE.png | wait MS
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
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Device.PictureDecoder.class)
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
    private final File data = new File(System.getProperty("device.data", "target/phone"));
    private final Set<String> prefs = ConcurrentHashMap.newKeySet(); // names of the app's preference files
    private final Map<WebView, String> pages = new WeakHashMap<>(); // the page each web view has finished
    private int logs; // ShadowLog entries already looked at
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        if (!Boolean.getBoolean("device.join")) stubserver.BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        restorePrefs();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // the phone decodes any stream it is handed: a long one, ready after 100 ms
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            out.println("(the player opens " + ReflectionHelpers.getField(source, "dataSource") + ")");
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 100);
        });
        Thread.setDefaultUncaughtExceptionHandler((th, e) -> crashed(e, " (in thread " + th.getName() + ")"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            keepPrefs();
            if (!done) out.println("== (the app ended the process)");
        }));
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
            keepPrefs();
        }
        if (stack.isEmpty()) out.println("== (the app is closed)");
        done = true;
    }

    /** Tells of an exception, at the app's own frame where there is one; the device's own refusals with ??. */
    private void crashed(Throwable e, String where) {
        if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().equals(Device.class.getName())) {
            out.println("?? " + e.getMessage());
            return;
        }
        StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
        for (StackTraceElement f : e.getStackTrace()) if (f.getClassName().startsWith("com.solravio")) { at = f; break; }
        out.println("!! " + e + (at == null ? "" : " at " + at) + where);
    }

    /** Runs one command and lets the app settle; false when there is no screen to print. */
    private boolean command(String[] c) throws Exception {
        switch (c[0]) {
            case "tap" -> find(c[1], View.class).performClick();
            case "type" -> find(c[1], EditText.class).setText(c.length > 2 ? c[2] : "");
            case "item", "long" -> {
                AdapterView<?> av = find(c[1], AdapterView.class);
                int n = Integer.parseInt(c[2]);
                View row = reach(av, n);
                long id = av.getAdapter().getItemId(n);
                if (c[0].equals("item") && row.hasOnClickListeners()) row.performClick(); // a row with its own button: the footer
                else if (c[0].equals("item")) av.performItemClick(row, n, id);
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
                lv.performItemClick(reach(lv, n), n, lv.getItemIdAtPosition(n));
            }
            case "back" -> back();
            case "touch" -> {
                View root = top().getWindow().getDecorView();
                long t = SystemClock.uptimeMillis();
                top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
                top().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
            }
            case "page" -> {
                ViewPager p = pager(top().getWindow().getDecorView());
                if (p == null) throw new IllegalStateException("no pager on this screen");
                p.setCurrentItem(Integer.parseInt(c[1]), false);
            }
            case "shot" -> { shot(c[1]); return false; }
            case "wait" -> { settle(Long.parseLong(c[1])); return true; }
            case "result" -> answerOutside(Activity.RESULT_OK, c[1]);
            default -> { out.println("?? commands: tap type item long button pick back touch page shot wait result"); return false; }
        }
        settle(500);
        return true;
    }

    /**
     * Lets the app's work settle: the main looper runs with its clock moving on, background
     * threads and the stand-in's answers get real time, frames are drawn (so scrolls and
     * animations run), and started or finished activities are followed. Ends once the screen has
     * not changed for a few rounds (at least minMs of the app's clock, at most 1.5 s unless minMs is
     * more, as a screen with a running clock never stops changing).
     */
    private void settle(long minMs) throws Exception {
        String last = null;
        int same = 0;
        for (long t = 0; t < Math.max(minMs, 1500) && (t < minMs || same < 8) && !stack.isEmpty(); t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (!stack.isEmpty()) draw(top().getWindow().getDecorView());
            follow();
            String now = stack.isEmpty() ? "" : screen() + System.identityHashCode(ShadowToast.getLatestToast());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    /** Draws a frame of the window, as the phone's screen does. */
    private void draw(View root) {
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(now(new Canvas(frame), root));
    }

    /** The canvas, with the window's drawing time set to now, as the screen's frames set it (animations run by it). */
    private static Canvas now(Canvas canvas, View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        return canvas;
    }

    /**
     * Does what the phone does with the activities and services the app started or finished, tells
     * what the player and pusher stand-ins were handed, and finishes the web pages loaded.
     */
    private void follow() throws Exception {
        if (stack.isEmpty()) return;
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logs < log.size(); logs++)
            if (log.get(logs).tag.equals("VLC") || log.get(logs).tag.equals("PusherNative"))
                out.println("(" + log.get(logs).tag + " " + log.get(logs).msg + ")");
        for (View root : roots()) finishPages(root);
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

    /** As the renderer does: a page a web view loaded finishes loading (its client is told). */
    private void finishPages(View v) {
        if (v instanceof WebView w) {
            String url = shadowOf(w).getLastLoadedUrl();
            if (url != null && !url.equals(pages.put(w, url))) {
                out.println("(the web page " + url + " loads)");
                if (shadowOf(w).getWebViewClient() != null) shadowOf(w).getWebViewClient().onPageFinished(w, url);
            }
        } else if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) finishPages(g.getChildAt(i));
    }

    /**
     * Hands the outside app's result to its caller: a picture is written where it was asked to go
     * (camera, crop), else it is put in the gallery and handed over by its content Uri (a pick).
     */
    private void answerOutside(int code, String file) throws Exception {
        if (outside == null) throw new IllegalStateException("no outside app is waiting");
        Intent data = null;
        if (file != null) {
            File f = new File(file).getAbsoluteFile();
            Uri to = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (to == null) to = Gallery.add(f);
            else {
                File into = "media".equals(to.getAuthority()) ? Gallery.file(to) : new File(to.getPath());
                if (!into.equals(f)) Files.copy(f.toPath(), into.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            data = new Intent().setData(to);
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

    /**
     * The visible view of that kind with that id name, looked for in an open popup or dialog first;
     * when none shows, the lists are scrolled to their end (their footers), as a user looks further down.
     */
    private <T> T find(String id, Class<T> kind) {
        for (int pass = 0; pass < 2; pass++) {
            for (View root : roots()) {
                View v = find(root, id, kind);
                if (v != null) return kind.cast(v);
            }
            for (View root : roots()) scrollDown(root);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new IllegalArgumentException("no view '" + id + "' on screen");
    }

    private View find(View v, String id, Class<?> kind) {
        if (!v.isShown() || offScreen(v)) return null;
        if (id.equals(name(v)) && kind.isInstance(v)) return v;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id, kind);
                if (f != null) return f;
            }
        return null;
    }

    private void scrollDown(View v) {
        if (!v.isShown() || offScreen(v)) return;
        if (v instanceof AbsListView l && l.getCount() > 0) l.setSelection(l.getCount() - 1);
        else if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) scrollDown(g.getChildAt(i));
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

    /** Row n as a user reaches it: the list is scrolled until the row is laid out. */
    private View reach(AdapterView<?> av, int n) {
        if (av.getAdapter() == null || n < 0 || n >= av.getAdapter().getCount())
            throw new IllegalArgumentException("no row " + n + " in '" + name(av) + "'");
        int c = n - av.getFirstVisiblePosition();
        if ((c < 0 || c >= av.getChildCount()) && av instanceof AbsListView l) {
            l.setSelection(n);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return row(av, n);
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

    /** The phone's kept preferences go back to the app, before it first reads them. */
    private void restorePrefs() throws Exception {
        File[] kept = data.listFiles((d, n) -> n.endsWith(".properties"));
        for (File f : kept == null ? new File[0] : kept) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
            String name = f.getName().replace(".properties", "");
            SharedPreferences.Editor e = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (String k : p.stringPropertyNames()) e.putString(k, p.getProperty(k));
            e.commit();
            prefs.add(name);
        }
    }

    /** Keeps the app's preferences (all of them strings) in the phone's folder, also when the app ends the process. */
    private void keepPrefs() {
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String n : files == null ? new String[0] : files) if (n.endsWith(".xml")) prefs.add(n.replace(".xml", ""));
        data.mkdirs();
        for (String name : prefs) {
            Properties p = new Properties();
            app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().forEach((k, v) -> p.setProperty(k, String.valueOf(v)));
            try (OutputStream o = new FileOutputStream(new File(data, name + ".properties"))) {
                p.store(o, "kept by the device stand-in");
            } catch (java.io.IOException e) {
                System.err.println("could not keep " + name + ": " + e);
            }
        }
    }

    /**
     * The phone's gallery, MediaStore's "media" provider: a picture handed to a pick is copied
     * into it and answered as content://media/external/images/media/N; its DATA column is the
     * file, and the file is what the Uri opens (reading and, for a crop, writing).
     */
    public static class Gallery extends ContentProvider {
        private static final List<File> pictures = new ArrayList<>();

        static Uri add(File picture) throws java.io.IOException {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File copy = new File(dir, (pictures.size() + 1) + "-" + picture.getName());
            Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            pictures.add(copy);
            return Uri.parse("content://media/external/images/media/" + pictures.size());
        }

        static File file(Uri uri) throws FileNotFoundException {
            try {
                return pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            } catch (RuntimeException e) {
                throw new FileNotFoundException("no picture " + uri);
            }
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            try {
                c.addRow(new Object[] {uri.getLastPathSegment(), file(uri).getPath()});
            } catch (FileNotFoundException e) {
                // no such picture: no row
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The phone's MediaStore.Images.Media.getBitmap: the picture behind the Uri, decoded (Robolectric's own makes a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureDecoder {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws java.io.IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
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
        Canvas canvas = now(new Canvas(bm), root);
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
