package com.solravio.shys;

import static com.solravio.shys.TestSupport.waitFor;
import static com.solravio.shys.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jutong.live.jni.PusherNative;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.PersonModel;
import com.solravio.shys.live.LiveActivity;
import com.solravio.shys.live.PlayerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Live rooms: the app is one participant (its tcp state is static, one connection per process);
 * the others are plain sockets speaking the room server's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	static final String PUSH = "rtmp://app.media.example:1935/live/stream201";
	static final String PLAY = "http://app.media.example:8080/live/stream201.flv";

	private ActivityController<LiveActivity> live;
	private final List<Peer> peers = new CopyOnWriteArrayList<Peer>();

	@Before
	public void setUp() {
		TestSupport.freshServer();
		PusherNative.last = null;
		Configure.techChangeStdId = "0"; // a new process's
		// the stream as the device's decoder would find it: 10 minutes, ready after 300 ms
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PLAY), new ShadowMediaPlayer.MediaInfo(600000, 300));
	}

	@After
	public void tearDown() throws Exception {
		leave();
		for (Peer p : peers) {
			p.socket.close();
		}
	}

	/** user logs in and enters the room from its detail page: the owner at once, others with the key. */
	private LiveActivity enter(String user, String room, String key) throws Exception {
		Configure.pIsLogin = true;
		Configure.pUserId = Configure.pUid = user;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RoomDetail.class).putExtra("roomid", room)
				.putExtra("crtid", "201").putExtra("rurl", "app.media.example:1935:8080")
				.putExtra("roomimg", "http://app.media.example:12343/r" + room + ".jpg");
		RoomDetail detail = Robolectric.buildActivity(RoomDetail.class, i).setup().get();
		detail.findViewById(R.id.play).performClick();
		if (key != null) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(key);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Intent[] next = new Intent[1];
		waitFor("the live room", () -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
		live = Robolectric.buildActivity(LiveActivity.class, next[0]).setup();
		if (key == null) {
			Peer probe = new Peer("");
			peers.add(probe);
			waitFor("the teacher logged in", () -> probe.teacherOn(room));
		}
		return live.get();
	}

	/** The activity closes (as the system does once it finishes). */
	private void leave() {
		if (live != null) {
			live.pause().stop().destroy();
			live = null;
		}
	}

	private static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Another participant: a socket that logs in with the given frame. */
	private Peer peer(String login) throws Exception {
		Peer p = new Peer(login);
		peers.add(p);
		p.expect("1000,");
		return p;
	}

	static final class Peer {
		final Socket socket;
		final List<String> got = new CopyOnWriteArrayList<String>();

		Peer(String login) throws Exception {
			socket = new Socket("chat.example", 12322);
			Thread t = new Thread(() -> {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					for (String l; (l = in.readLine()) != null;) {
						got.add(l);
					}
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
			send(login);
		}

		void send(String frame) {
			try {
				socket.getOutputStream().write(frame.getBytes(StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}

		/** Asks the relay whether the room's teacher is on. */
		boolean teacherOn(String room) {
			send("$7,201,0," + room + "@");
			return expect("6000,").equals("$6000,0");
		}

		/** The next answer with that code (the main looper runs meanwhile). */
		String expect(String code) {
			String[] m = new String[1];
			waitFor("answer " + code, () -> {
				for (String l : got) {
					if (l.startsWith("$" + code)) {
						got.remove(l);
						m[0] = l;
						return true;
					}
				}
				return false;
			});
			return m[0];
		}
	}

	/** The teacher broadcasts from the camera; the relay has the teacher on until the screen closes. */
	@Test
	public void teacherBroadcasts() throws Exception {
		LiveActivity a = enter("201", "301", null);
		waitFor("pushing", () -> PusherNative.last != null && PusherNative.last.isPushing());
		assertEquals(PUSH, PusherNative.last.getUrl());
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cameraView).getVisibility());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

		Peer s = peer("$1,202,0,301,202@");
		assertTrue(s.teacherOn("301"));

		a.findViewById(R.id.button_sw).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

		a.findViewById(R.id.button_close).performClick();
		assertTrue(a.isFinishing());
		leave();
		assertFalse(PusherNative.last.isPushing());
		waitFor("the teacher off", () -> !s.teacherOn("301"));
	}

	/** A student waits for the teacher, then watches: pause and play, the overlay a tap toggles, the times. */
	@Test
	public void studentWatches() throws Exception {
		LiveActivity a = enter("202", "301", "530127");
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		waitFor("the teacher offline", () -> text(a, R.id.tv_buffer).equals("老师不在线，请稍候"));

		peer("$1,201,1,301,201@");
		PlayerView pv = (PlayerView) a.findViewById(R.id.pv_video);
		View overlay = a.findViewById(R.id.ll_overlay);
		waitFor("playing", () -> pv.isPlaying() && overlay.getVisibility() == View.VISIBLE);
		assertEquals(PLAY, pv.getUrl());
		assertEquals(View.GONE, a.findViewById(R.id.rl_loading).getVisibility());
		waitFor("a second played", () -> !text(a, R.id.tv_time).startsWith("0:00"));
		assertEquals("10:00:000", text(a, R.id.tv_length));

		a.findViewById(R.id.ib_play).performClick();
		assertFalse(pv.isPlaying());
		a.findViewById(R.id.ib_play).performClick();
		assertTrue(pv.isPlaying());

		tap(a);
		assertEquals(View.GONE, overlay.getVisibility());
		tap(a);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	/** A student leaves one room and enters another: the relay and the screen follow; the old stream and its overlay timer end. */
	@Test
	public void leaveAndEnterAnother() throws Exception {
		Peer t1 = peer("$1,201,1,301,201@"), t2 = peer("$1,201,1,302,201@");
		LiveActivity a = enter("202", "301", "530127");
		assertEquals("$1001,202,1", t1.expect("1001,"));
		PlayerView pv = (PlayerView) a.findViewById(R.id.pv_video);
		waitFor("playing", pv::isPlaying);
		tap(a);
		tap(a); // the overlay shown again just before closing
		a.findViewById(R.id.btn_close).performClick();
		leave();
		assertFalse(pv.isPlaying());
		assertEquals("$1001,202,0", t1.expect("1001,"));

		LiveActivity b = enter("202", "302", "664802");
		assertEquals("$1001,202,1", t2.expect("1001,"));
		ViewPager vp = (ViewPager) b.findViewById(R.id.vPager);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		View overlay = b.findViewById(R.id.ll_overlay);
		waitFor("playing", () -> ((PlayerView) b.findViewById(R.id.pv_video)).isPlaying() && overlay.getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(View.VISIBLE, overlay.getVisibility()); // its own 5 s
		assertTrue(t1.got.isEmpty());
	}

	/** The teacher's grid shows the room's people; students entering and leaving update it (on the main thread). */
	@Test
	public void peopleGrid() throws Exception {
		LiveActivity a = enter("201", "301", null);
		Peer s2 = peer("$1,202,0,301,202@");
		GridView g = grid(a, R.id.pub_cap_button, "202");
		Peer s3 = new Peer("$1,203,0,301,203@");
		peers.add(s3);
		while (s3.got.isEmpty()) {
			Thread.sleep(20); // in the room; the main thread not run meanwhile
		}
		LiveActivity.mCustHandler.handleMessage(LiveActivity.mCustHandler.obtainMessage(104, "$1001,203,1"));
		Thread.sleep(1500); // the reload's thread
		assertEquals(1, g.getAdapter().getCount()); // the grid's list changes on the main thread only
		waitFor("13800000003 in", () -> g.getChildCount() == 2);
		assertEquals("小李", name(g, 0));
		assertEquals("13800000003", name(g, 1));
		s2.send("$2,0,0,0@");
		waitFor("小李 gone", () -> g.getChildCount() == 1 && name(g, 0).equals("13800000003"));
	}

	/** A student's question marks the student on the teacher's grid; with no teacher on it fails. */
	@Test
	public void askTheTeacher() throws Exception {
		LiveActivity a = enter("201", "301", null);
		Peer s = peer("$1,202,0,301,202@");
		GridView g = grid(a, R.id.pub_cap_button, "202");
		assertEquals(View.GONE, g.getChildAt(0).findViewById(R.id.problem).getVisibility());
		s.send("$3,201,0,301@");
		waitForToast("接到学生提问请求，请查收");
		a.findViewById(R.id.pub_cap_button).performClick();
		grid(a, R.id.pub_cap_button, "202");
		assertEquals(View.VISIBLE, g.getChildAt(0).findViewById(R.id.problem).getVisibility());
		a.findViewById(R.id.button_close).performClick();
		leave();
		waitFor("the teacher off", () -> !s.teacherOn("301"));

		LiveActivity b = enter("203", "301", "530127");
		tap(b);
		GridView g2 = grid(b, R.id.ib_grid, "203"); // the student too, once logged in
		int p = pos(g2, "203");
		g2.performItemClick(g2.getChildAt(p), p, p);
		waitForToast("老师没在线，提问没成功");
	}

	/** The teacher kicks a student out: the student's screen closes and the grid drops only that one; one not there is not kicked. */
	@Test
	public void kick() throws Exception {
		LiveActivity a = enter("201", "301", null);
		Peer s = peer("$1,202,0,301,202@"), s3 = peer("$1,203,0,301,203@");
		GridView g = grid(a, R.id.pub_cap_button, "203");
		pick(g, "202", "踢出");
		assertEquals("$3000,0", s.expect("3000,"));
		waitForToast("学生已被踢出房间");
		assertEquals(-1, pos(g, "202"));
		assertEquals(0, pos(g, "203"));
		g.performItemClick(g.getChildAt(0), 0, 0);
		s3.send("$2,0,0,0@"); // leaves while the teacher chooses
		waitFor("13800000003 gone", () -> pos(g, "203") < 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 踢出
		waitForToast("这学生没在线，不用踢了");
		leave();

		Peer t = peer("$1,201,1,301,201@");
		LiveActivity b = enter("203", "301", "530127");
		t.expect("1001,");
		t.send("$4,203,0,301@");
		assertEquals("$3000,2", t.expect("3000,"));
		waitForToast("为什么踢我？");
		assertTrue(b.isFinishing());
	}

	/** The teacher invites a student on air and takes it back; seen from the teacher, then from the student. */
	@Test
	public void inviteOnAir() throws Exception {
		LiveActivity a = enter("201", "301", null);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vPager);
		PlayerView pv = (PlayerView) a.findViewById(R.id.pv_video);
		Peer s = peer("$1,202,0,301,202@");
		GridView g = grid(a, R.id.pub_cap_button, "202");
		pick(g, "202", "切换频道");
		assertEquals("$5000,0", s.expect("5000,"));
		waitForToast("通知成功，请等待学生回应");
		s.send("$8,201,0,301@");
		waitForToast("学生不同意上传视频");
		pick(g, "202", "切换频道");
		s.expect("5000,");
		s.send("$9,201,202,301@");
		waitFor("the teacher watching", () -> !PusherNative.last.isPushing() && pv.isPlaying());
		assertEquals(1, vp.getCurrentItem());
		int p = pos(g, "202");
		g.performItemClick(g.getChildAt(p), p, p);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否通知学生关闭直播？", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("$4000,0", s.expect("4000,"));
		waitFor("the teacher on air", () -> PusherNative.last.isPushing() && !pv.isPlaying());
		assertEquals(0, vp.getCurrentItem());
		leave();

		Peer t = peer("$1,201,1,301,201@");
		LiveActivity b = enter("203", "301", "530127");
		ViewPager vp2 = (ViewPager) b.findViewById(R.id.vPager);
		PlayerView pv2 = (PlayerView) b.findViewById(R.id.pv_video);
		waitFor("watching", pv2::isPlaying);
		t.send("$6,203,0,301@");
		assertEquals("$5000,2", t.expect("5000,"));
		waitFor("the invitation", () -> "是否接受老师视频邀请？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("$8000,0", t.expect("8000,"));
		waitFor("the student on air", () -> PusherNative.last.isPushing() && !pv2.isPlaying());
		assertEquals(PUSH, PusherNative.last.getUrl());
		assertEquals(0, vp2.getCurrentItem());
		t.send("$5,203,201,301@");
		waitFor("the student watching again", () -> !PusherNative.last.isPushing() && pv2.isPlaying());
		assertEquals(1, vp2.getCurrentItem());
	}

	/** Opens the people grid (the button toggles it) and waits until it shows that user. */
	private static GridView grid(LiveActivity a, int button, String uid) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		if (g.getVisibility() != View.VISIBLE) {
			a.findViewById(button).performClick();
		}
		waitFor("user " + uid + " shown", () -> pos(g, uid) >= 0 && !g.isLayoutRequested()
				&& g.getChildCount() == g.getAdapter().getCount());
		return g;
	}

	private static int pos(GridView g, String uid) {
		try {
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				if (((PersonModel) g.getAdapter().getItem(i)).getUid().equals(uid)) {
					return i;
				}
			}
		} catch (RuntimeException e) {
			// the list is being reloaded
		}
		return -1;
	}

	private static String name(GridView g, int i) {
		return ((TextView) g.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	/** The teacher taps that user on the grid and picks an operation. */
	private static void pick(GridView g, String uid, String op) {
		int p = pos(g, uid);
		g.performItemClick(g.getChildAt(p), p, p);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(Arrays.asList(d.getItems()).indexOf(op));
	}

	private static void tap(LiveActivity a) {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
	}
}
