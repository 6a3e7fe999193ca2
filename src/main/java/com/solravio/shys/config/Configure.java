/*
 * Holds app-wide mutable static state and fixed server settings that other classes read and change
 * directly. netWorkState is what ConfigCache compares with "NONE", "WIFI" and "MOBILE" to choose a
 * cache timeout. The login, user and heartbeat flags are shared through static fields, not passed
 * between objects.
 */
package com.solravio.shys.config;

import com.solravio.shys.dialogs.CustomProgressDialog;

public class Configure {

	public static String pUserId = "";		    //手机序列号
	public static String pUid = "";				//用户ID
	public static Boolean pIsLogin = false;		//登录信息是否有效
	public static boolean pIsTeacher=false;     //是否是老师
	
	public static boolean isStartBeat=true;  //是否心跳用户是否在线
	public static int BeatTime=60000;        //心跳刷新时间
	public static boolean isListening=true;
	/**
	 * ConfigCache treats any value other than "WIFI" or "MOBILE" like "NONE", and uses cached
	 * files whatever their age.
	 */
	public static String netWorkState="NONE";  //当前网络状态
	public static String ADV_FILE="adv";  //广告缓存
	public static String INDEX_FILE="index";  //首页产品列表缓存
	public static String NEWS_FILE="news";  //新闻列表缓存
	
	public static String HOT_FILE="hot";  //热度缓存
	
	public static int yunType = 0;        //云类别
	public static int yunPos = 0;
	public static String techChangeStdId="0"; //老师当前切换到的学生ID
	
	public static String yunCertKey="";  //手机认证码
	
	//服务器地址
	public static final String tcpUrl="app.media.example";       //长连接服务器全称
	public static final int tcpPort=12322;                      //长连接端口号
	public static final String openUrl="http://app.media.example:12344/OpenMethodEx"; //登录验证地址
	public static final String userUrl="http://app.media.example:12344/AppMethodEx";  //用户服务连接地址  
	public static final String uploadfUrl="http://app.media.example:12343/FileTransfer";  //用户中转上传文件口
	public static final String shopUrl="http://www.media.example/wap/ajax/asynLogin.ashx";
	public static final String logUrl="http://app.media.example:12344/Login";  //登录验证类
	public static final String cntKey="YOUR_CNT_KEY"; //认证码
    public static final String applyAliUrl="http://app.media.example/taobao.aspx?oid=";
    public static final String newsUrl="http://app.media.example/newsinfo.aspx?id=";
    public static final String urlUpload="http://app.media.example/shys.apk";
	
	/**
	 * A single static dialog reference shared by the whole app; it is null until some code assigns
	 * it.
	 */
	public static CustomProgressDialog dialog = null;// 圆性等待条
	String tempurl="192.168.0.122";

}
