/*
 * Stand-in for the app's TCP room server (exectcp: chat.example:12322), which can't be had.
 * It reads the frames of tcp/tcpTask ("$code,user,field,room@"; login carries "room,user" as its
 * room) and answers with the message codes tcp/ReaderTask dispatches. An answer is written as
 * "$code,field,...\n": the code past index 0 and the last field free of a terminator, as
 * LiveActivity's handler splits it on ','. Per connection it keeps the user, the room and whether
 * that user teaches there:
 *   0 heartbeat                    -> nothing
 *   1 login (user, 1 teacher / 0)  -> 1000,0 to the sender; a teacher: 1100,0 to the room's
 *                                     students (the teacher is on air); a student: 1001,<user>,1
 *                                     to the room, the student too (reload the people list: the
 *                                     student's screen loaded it before this login)
 *   7 is the room's teacher on?    -> 6000,0 yes / 6000,1 no to the sender
 *   3 a student asks               -> 2000,0,<student> to the teacher (the student is marked in
 *                                     MEMBERS) / 2000,1 to the student when no teacher is on
 *   4 kick <student>               -> 3000,0 to the student (who leaves the room at once), 3000,2
 *                                     to the teacher (whose screen drops the entry itself),
 *                                     1001,<student>,0 to the other students / 3000,1
 *   6 invite <student> on air      -> 5000,0 to the student, 5000,2 to the teacher / 5000,1
 *   9 the student accepts (on air) -> 8000,0 to the teacher, 4000,0 to the other students
 *   8 the student declines         -> 7000,0 to the teacher
 *   5 the teacher takes the air    -> 4000,0 to the room's students
 *   2 exit (or the connection ends)-> the user leaves the room (a student: 1001,<user>,0 to the
 *                                     others); on 2 the connection is closed
 * Its membership is what procedure 25 (people in a room) of BackendServer answers.
 */
package stubserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomRelay {

	public static final int PORT = 12322;

	/** room id -> (user id -> "1" when that user has a question for the teacher, else "0"), in entry order. */
	public static final Map<String, Map<String, String>> MEMBERS = new ConcurrentHashMap<String, Map<String, String>>();
	/** room id -> user id of the teacher broadcasting there now; a room is 正在进行 while listed. */
	public static final Map<String, String> TEACHERS = new ConcurrentHashMap<String, String>();

	/** One client connection and who it is. */
	static final class Conn {
		final Socket socket;
		String user, room;
		boolean teacher;

		Conn(Socket socket) {
			this.socket = socket;
		}

		long lastSent;

		/** ReaderTask takes one answer per read, so answers to one connection go out 100 ms apart. */
		synchronized void send(String msg) {
			try {
				long wait = lastSent + 100 - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
				OutputStream out = socket.getOutputStream();
				out.write(("$" + msg + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				lastSent = System.currentTimeMillis();
			} catch (Exception e) {
				// the peer is gone; its reader ends the connection
			}
		}
	}

	static final List<Conn> CONNECTIONS = new CopyOnWriteArrayList<Conn>();
	private static ServerSocket server;

	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		BackendServer.daemon("room-relay-accept", new Runnable() {
			public void run() {
				while (true) {
					try {
						final Conn c = new Conn(server.accept());
						CONNECTIONS.add(c);
						BackendServer.daemon("room-relay-conn", new Runnable() {
							public void run() {
								serve(c);
							}
						});
					} catch (Exception e) {
						return;
					}
				}
			}
		});
	}

	/** Forgets who is in which room (BackendServer.reset); open connections are dropped. */
	static synchronized void reset() {
		for (Conn c : CONNECTIONS) {
			c.room = null;
			close(c);
		}
		MEMBERS.clear();
		TEACHERS.clear();
	}

	private static void serve(Conn c) {
		try {
			InputStream in = c.socket.getInputStream();
			byte[] buf = new byte[1024];
			StringBuilder pending = new StringBuilder();
			int n;
			while ((n = in.read(buf)) >= 0) {
				pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				int end;
				while ((end = pending.indexOf("@")) >= 0) {
					String frame = pending.substring(0, end);
					pending.delete(0, end + 1);
					int start = frame.lastIndexOf('$');
					if (start >= 0 && frame(c, frame.substring(start + 1).split(",", -1))) {
						return;
					}
				}
			}
		} catch (Exception e) {
			// connection dropped
		} finally {
			synchronized (RoomRelay.class) {
				leave(c, null);
			}
			close(c);
		}
	}

	/** Handles one frame; true when the connection is to end. */
	static synchronized boolean frame(Conn c, String[] f) {
		if (f.length < 4) {
			return false;
		}
		String code = f[0], room = c.room;
		Conn teacher = room == null ? null : teacherOf(room);
		switch (code) {
		case "1":
			leave(c, null);
			c.user = f[1];
			c.teacher = f[2].equals("1");
			c.room = f[3];
			if (c.teacher) {
				TEACHERS.put(c.room, c.user);
				c.send("1000,0");
				for (Conn s : students(c.room, null)) {
					s.send("1100,0");
				}
			} else {
				members(c.room).put(c.user, "0");
				c.send("1000,0");
				for (Conn o : CONNECTIONS) {
					if (c.room.equals(o.room)) {
						o.send("1001," + c.user + ",1");
					}
				}
			}
			break;
		case "7":
			c.send(teacherOf(f[3]) != null ? "6000,0" : "6000,1");
			break;
		case "3":
			if (room == null || c.teacher) {
				break;
			}
			if (teacher != null) {
				members(room).put(c.user, "1");
				teacher.send("2000,0," + c.user);
			} else {
				c.send("2000,1");
			}
			break;
		case "4":
		case "6": {
			if (!c.teacher || room == null) {
				break;
			}
			Conn s = student(room, f[1]);
			if (s == null) {
				c.send(code.equals("4") ? "3000,1" : "5000,1");
			} else if (code.equals("6")) {
				s.send("5000,0");
				c.send("5000,2");
			} else {
				s.send("3000,0");
				leave(s, c);
				c.send("3000,2");
			}
			break;
		}
		case "9":
		case "8":
			if (teacher == null || c.teacher) {
				break;
			}
			if (code.equals("8")) {
				teacher.send("7000,0");
				break;
			}
			teacher.send("8000,0");
			for (Conn s : students(room, c)) {
				s.send("4000,0");
			}
			break;
		case "5":
			if (c.teacher && room != null) {
				for (Conn s : students(room, null)) {
					s.send("4000,0");
				}
			}
			break;
		case "2":
			leave(c, null);
			return true;
		}
		return false;
	}

	/** The user of c leaves its room (nothing when in none); quiet is not told. */
	private static void leave(Conn c, Conn quiet) {
		String room = c.room;
		if (room == null) {
			return;
		}
		c.room = null;
		if (c.teacher) {
			// a later login of the same teacher on another connection stays on
			if (teacherOf(room) == null) {
				TEACHERS.remove(room, c.user);
			}
			return;
		}
		if (student(room, c.user) == null) {
			members(room).remove(c.user);
		}
		for (Conn o : CONNECTIONS) {
			if (room.equals(o.room) && o != quiet) {
				o.send("1001," + c.user + ",0");
			}
		}
	}

	private static Map<String, String> members(String room) {
		Map<String, String> m = MEMBERS.get(room);
		if (m == null) {
			m = Collections.synchronizedMap(new LinkedHashMap<String, String>());
			MEMBERS.put(room, m);
		}
		return m;
	}

	/** The connection of the room's teacher, or null when no teacher is on. */
	private static Conn teacherOf(String room) {
		String t = TEACHERS.get(room);
		for (Conn o : CONNECTIONS) {
			if (o.teacher && room.equals(o.room) && o.user.equals(t)) {
				return o;
			}
		}
		return null;
	}

	/** The connection of that student in the room, or null. */
	private static Conn student(String room, String user) {
		for (Conn s : students(room, null)) {
			if (s.user.equals(user)) {
				return s;
			}
		}
		return null;
	}

	/** The students connected to the room, but for one. */
	private static List<Conn> students(String room, Conn but) {
		List<Conn> l = new java.util.ArrayList<Conn>();
		for (Conn o : CONNECTIONS) {
			if (!o.teacher && room.equals(o.room) && o != but) {
				l.add(o);
			}
		}
		return l;
	}

	private static void close(Conn c) {
		CONNECTIONS.remove(c);
		try {
			c.socket.close();
		} catch (Exception e) {
		}
	}
}
