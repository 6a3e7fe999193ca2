package com.solravio.shys.tcp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The room server connection: writes frames to the socket and, while listening, reads its replies
 * through a ReaderTask.
 */
public class SocketHandler {
	private Socket socket;
	private OutputStream out;
	private ReaderTask reader;

	public SocketHandler(Socket socket) throws IOException {
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	/**
	 * Several threads send (heartbeat and commands), so writes are serialized. A failed write is
	 * only logged.
	 */
	public synchronized void sendMessage(String msg) {
		try {
			out.write(msg.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * true starts a reader on the socket (once); false stops it.
	 */
	public void listen(boolean start) throws IOException {
		if (start) {
			if (reader == null) {
				reader = new ReaderTask(socket);
				reader.startListener(null);
			}
		} else if (reader != null) {
			reader.finish();
			reader = null;
		}
	}

	public void shutDown() {
		try {
			listen(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
