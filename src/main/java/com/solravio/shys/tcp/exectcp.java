/*
 * Holds the one shared SocketHandler in a static field and builds the text frames sent through it.
 * tcpTask stores connectServer's result in tcpHandler; until then sendTcpMsg and tcpSendToSrv send
 * nothing and the heartbeat loop sends nothing. startBeatMsg sends the fixed frame "$0,0,0,0@"
 * every Configure.BeatTime ms on its own thread while Configure.isStartBeat is true.
 */
package com.solravio.shys.tcp;

import com.solravio.shys.config.Configure;

import java.net.Socket;

public class exectcp{
	
    public static SocketHandler tcpHandler=null;
    
    public static void startBeatMsg() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (Configure.isStartBeat) {
                    if(tcpHandler!=null) {
                    	String beatMsg="$0,0,0,0@";
                    	tcpHandler.sendMessage(beatMsg);
                    	try {
							Thread.sleep(Configure.BeatTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
                }
            }
        }).start();
    }
    
    /**
     * Builds "$code,userid,isTeacher,roomid@", e.g. "$7,u1,0,r2@", and sends it off the caller's
     * thread. Nothing is sent if no handler exists yet.
     */
    public static void sendTcpMsg(final String code, final String userid, final String isTeacher, final String roomid) {
        try {
        	if(tcpHandler!=null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                    	String msg="$"+code+","+userid+","+isTeacher+","+roomid+"@";
                    	tcpSendToSrv(msg);
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true whenever a handler exists; this says nothing about whether the send itself
     * succeeded.
     */
    public static boolean tcpSendToSrv(String sMsg){
        boolean flag=false;
        if(tcpHandler!=null){
        	tcpHandler.sendMessage(sMsg);
        	flag=true;
        }
        return flag;
    }
    
    /**
     * Returns null when the socket cannot be opened or is not connected, so callers must check
     * before storing or using it.
     */
    public static SocketHandler connectServer() {
        SocketHandler clientHandler = null;
        try {
            Socket clientSocket = new Socket("chat.example", 12322);
            // Keep-alive and no-delay are set before wrapping, so small frames such as the
            // heartbeat go out without Nagle batching.
            clientSocket.setKeepAlive(true);
            clientSocket.setTcpNoDelay(true);
            if (clientSocket.isConnected()) {
            	clientHandler = new SocketHandler(clientSocket);
            	clientHandler.listen(true);
            } else {
                clientSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientHandler;
    }
    
    /**
     * Does nothing when no connection was made.
     */
    public static void disConnectServer() {
    	if(tcpHandler!=null)tcpHandler.shutDown(); 
    }

}
