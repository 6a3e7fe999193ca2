/*
 * Static entry points that turn app actions into numbered command frames for exectcp.
 * ConnectToTcpServer must run first: it connects on a new thread, stores the handler in
 * exectcp.tcpHandler and posts message 100 to LiveActivity.mCustHandler on success. Each later
 * call sends nothing while that handler is null. Frames keep the slot order code, id, flag, room,
 * though several callers put other values in those slots.
 */
package com.solravio.shys.tcp;

import com.solravio.shys.config.Configure;
import com.solravio.shys.live.LiveActivity;

public class tcpTask {
	
	public static void ConnectToTcpServer(final String userid, final String roomid, final boolean isTeach) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				exectcp.tcpHandler = exectcp.connectServer();
				if (exectcp.tcpHandler!=null) LiveActivity.mCustHandler.sendEmptyMessage(100);
			}
		}).start();
	}
	
	/**
	 * The room slot carries "roomId,userId", so the frame has five fields, e.g. "$1,u1,1,r2,u1@".
	 */
	public static void LoginToTcpServer(String isTeacher,String roomId) {
        //首次登陆tcp服务器
		exectcp.sendTcpMsg("1", Configure.pUserId, isTeacher, roomId + "," + Configure.pUserId);
	}
	
	public static void startHeartbeat() {
		exectcp.startBeatMsg();
	}
	
	/**
	 * 通知老师上传视频
	 */
	public static void sendTcpMsgToUpVideo(String stdId,String roomId) {
		exectcp.sendTcpMsg("6", stdId, "0", roomId);
	}
	
	/**
	 * 通知老师上报上传情况
	 * @param accepted 上传是否成功成功
	 */
	public static void sendTcpMsgToUploadVideo(boolean accepted,String roomId,String CrtId) {
		// When accepted, the current user's id fills the third slot, e.g. "$9,c3,u1,r2@";
		// otherwise "$8,c3,0,r2@".
		if (accepted)
			exectcp.sendTcpMsg("9", CrtId, Configure.pUserId, roomId);
		else
			exectcp.sendTcpMsg("8", CrtId, "0", roomId);
	}
	
	/**
	 * 通知学生轮到谁上麦
	 * @param chgId 即将要上麦的学生id
	 */
	public static void sendTcpMsgToBroadStdChange(String chgId,String roomId,String CrtId) {
		// Here the second slot is the sender and the third is the student to switch to.
		exectcp.sendTcpMsg("10", CrtId, chgId, roomId);
	}
	
	/**
	 * 通知老师同意请求上麦
	 * @param stdId 请求上麦的学生id
	 */
	public static void sentTcpMsgToTickStd(String stdId,String roomId) {
		exectcp.sendTcpMsg("4", stdId, "0", roomId);
	}
	
	/**
	 * 通知学生视频切流
	 * @param stdId 上麦的学生id
	 */
	public static void sentTcpMsgToChangePlayer(String stdId,String streamId,String roomId) {
		exectcp.sendTcpMsg("5", stdId, streamId, roomId);
	}
	
	/**
	 * 向服务器获取当前老师ID
	 * @param roomId 房间id
	 */
	public static void sentTcpMsgToQueryTeach(String roomId,String CrtId) {
		exectcp.sendTcpMsg("7", CrtId, "0", roomId);
	}
	
	/**
	 * 请求老师上麦留言
	 */
	public static void sentTcpMsgToAskTeacher(String roomId,String CrtId) {
		exectcp.sendTcpMsg("3", CrtId, "0", roomId);
	}
	
	public static void exitTcpServer() {
		// Sends "$2,0,0,0@", with no user or room.
		exectcp.sendTcpMsg("2", "0", "0", "0");
	}

}
