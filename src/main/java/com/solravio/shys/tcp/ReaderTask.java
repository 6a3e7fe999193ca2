/*
 * Background reader for the TCP socket. startListener raises Configure.isListening and starts the
 * thread. run reads text chunks and turns each recognised server code into a message on
 * LiveActivity.mCustHandler. finish clears the flag and shuts the input so the pending read ends.
 * An IOException stops the loop and, if a SocketStatusListener was given, reports a status parsed
 * from the exception; the listening flag lives in Configure and is shared with other code.
 */
package com.solravio.shys.tcp;

import com.solravio.shys.config.Configure;
import com.solravio.shys.live.LiveActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

public class ReaderTask extends Thread {
	private Socket socket;
	private BufferedReader bufferedReader;
	private SocketStatusListener socketStatusListener;
	
	public ReaderTask(Socket socket) throws IOException{
		this.bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		this.socket = socket;
	}
	
	public void finish() throws IOException{
		// Clearing the flag first keeps run's outer loop from restarting once the read ends;
		// shutting the input and closing the reader make a pending read return or fail.
		Configure.isListening = false;
		interrupt();
		if (bufferedReader != null && socket != null) {
			if (!socket.isInputShutdown()) {
				socket.shutdownInput();
			}
			bufferedReader.close();
		}
	}

	@Override
	public synchronized void run() {
		while(Configure.isListening){
			try {
				char[] buffer = new char[1024];
				while (bufferedReader.read(buffer) != -1) {
					// trim() also strips the zero chars left in an unfilled buffer, so a 10-char
					// read into the 1024-char buffer yields just those 10 chars.
					String strRecv = new String(buffer).trim();
					
					// 按服务器返回的消息码分发处理
					if (strRecv.indexOf("1000,") > 0) {
						// indexOf > 0 needs at least one char before the code, so "$1000,..."
						// matches but a chunk starting "1000," does not; checks run in order and
						// only the first match is handled.
						if(!Configure.pIsTeacher)  LiveActivity.queryTeacherIsOnline();
						else tcpTask.startHeartbeat();
					} else if (strRecv.indexOf("6000,") > 0) {
						tcpTask.startHeartbeat();
						LiveActivity.mCustHandler.obtainMessage(101, strRecv).sendToTarget();
					} else if (strRecv.indexOf("1100,") > 0) {
						LiveActivity.mCustHandler.obtainMessage(102, strRecv).sendToTarget();
					} else if (strRecv.indexOf("2000,") > 0) {
						LiveActivity.mCustHandler.obtainMessage(103, strRecv).sendToTarget();
					} else if (strRecv.indexOf("1001,") > 0) {
						LiveActivity.mCustHandler.obtainMessage(104, strRecv).sendToTarget();
					} else if (strRecv.indexOf("3000,") > 0) {
						LiveActivity.mCustHandler.obtainMessage(105, strRecv).sendToTarget();
					} else if (strRecv.indexOf("5000,") > 0) {
						LiveActivity.mCustHandler.obtainMessage(106, strRecv).sendToTarget();
					} else if (strRecv.indexOf("7000,0") > 0) {
						LiveActivity.mCustHandler.sendEmptyMessage(107);
					} else if (strRecv.indexOf("8000,0") > 0) {
						LiveActivity.mCustHandler.sendEmptyMessage(108);
					} else if (strRecv.indexOf("4000,0") > 0) {
						LiveActivity.mCustHandler.sendEmptyMessage(109);
					}
					// A fresh zeroed buffer keeps a shorter next read from carrying the old tail:
					// an 8-char read after a 20-char one would otherwise keep chars 8 to 19.
					buffer = new char[buffer.length];
				}
				// Reached when read returns -1 at end of stream; the outer loop then retries every
				// 500 ms while isListening stays true.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				// The first I/O error ends the thread: the flag is cleared and the loop is left
				// with break.
				Configure.isListening = false;
				if(socketStatusListener!=null){
					int status = parseSocketStatus(e);
					socketStatusListener.onSocketStatusChanged(socket,status,e);
				}	
				e.printStackTrace();
				break;
			} 
		}
	}
	
	/**
	 * 解析Socket状态
	 */
	private int parseSocketStatus(IOException e){
		// Matches the exact message text, ignoring case; anything else gives STATUS_UNKNOWN.
		if(SocketException.class.isInstance(e)){
			String msg = e.getLocalizedMessage().trim();
			if("Connection reset".equalsIgnoreCase(msg)){
				return SocketStatusListener.STATUS_RESET;
			}else if("Socket is closed".equalsIgnoreCase(msg)){
				return SocketStatusListener.STATUS_CLOSE;
			}else if("Broken pipe".equalsIgnoreCase(msg)){
				return SocketStatusListener.STATUS_PIPE_BROKEN;
			}
		}
		return SocketStatusListener.STATUS_UNKNOWN;
	}
	
	/**
	 * 开始监听
	 * @param ssl
	 */
	public void startListener(SocketStatusListener ssl){
		// The flag and listener are set before start(), so run sees a true loop condition and the
		// listener from its first pass.
		Configure.isListening = true;
		socketStatusListener = ssl;
		start();
	}
	
}
