/*
 * Callback for socket state changes; the status constants are distinct single bits, with
 * STATUS_UNKNOWN the highest.
 */
package com.solravio.shys.tcp;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket状态改变事件
 */
public interface SocketStatusListener {

	/** 未知状态 */
	int STATUS_UNKNOWN = 0x10;
	/** 打开状态 */
	int STATUS_OPEN = 0x01;
	/** 关闭状态 */
	int STATUS_CLOSE = 0x02;
	/** 重置状态 */
	int STATUS_RESET = 0x04;
	/** 断开状态 */
	int STATUS_PIPE_BROKEN = 0x08;
	
	void onSocketStatusChanged(Socket socket, int status, IOException e);
}
