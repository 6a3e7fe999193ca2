/*
 * Hosts a two-page live room, with page 0 holding LiveFragment for pushing video and page 1
 * holding PlayFragment for watching, while mCurState records which one is active. onCreate copies
 * room settings from the Intent into static fields, connects to the TCP server as teacher or
 * student, starts loading the student grid and picks a bitrate from the screen size. Server
 * replies and local actions arrive at the static mCustHandler, which flips pages, starts or stops
 * the pusher and player, and edits list_persons, the list behind the grid. The handler and static
 * helpers use mViewPager, gridview and mRoomId, so onCreate must have run before any message is
 * handled.
 */
package com.solravio.shys.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.solravio.shys.R;
import com.solravio.shys.adapter.BannerAdapter;
import com.solravio.shys.adapter.PersonAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.config.jdshysApp;
import com.solravio.shys.domain.PersonModel;
import com.solravio.shys.fragment.LiveFragment;
import com.solravio.shys.fragment.PlayFragment;
import com.solravio.shys.tcp.tcpTask;
import com.solravio.shys.util.MyUntil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LiveActivity extends FragmentActivity implements OnPageChangeListener {
    // 全局句柄
    private static Handler mHandler;

    // 取服务器结果
    public static final int GET_TEACHER_ONLINE = 5;    // 获取了老师是否在线的标识

    // 直播中与老师连接的消息定义
    public static final int RLT_TEACHER_ONLINE = 4;    // 学生提问，返回老师是否在线
    public static final int RLT_ASK_STUDENT_UP = 3;    // 返回老师是否同意学生连线状态 1 为连线 0 连线不成功
    public static final int FORM_CLOSE = 6;
    public static final int RLT_TICK_STUDENT = 7;      // 老师执行了踢学生的操作，返回踢的情况
    public static final int RLT_AGREE_UP = 8;          // 老师执行了同意连线的操作，返回上传的情况

    // 直播状态切换
    public static int mCurState = 0;                          // 当前状态 0 为老师发直播状态，1 为学生接收画面状态
    public static int INDEX = -1;                       // 当前页
    public static final int LOCAL_STUDENT_UP = 9;       // 定义本地学生可上传信息 需要先弹框
    public static final int RLT_STUDENT_OFFLINE = 10;   // 定义学生不在线
    public static final int RELEASE_LIVE = 11;          // 退出程序停止播放

    // 更改画面播放大小
    public static int bitrate;              // 码率
    public static int intWdt;               // 获取当前手机分辨率宽
    public static int intHgt;               // 获取当前手机分辨率高

    // 取Intent传值过来的所有变量
    public static String mUrl;
    public static String mRoomName;        //  直播间名称
    public static String mCrtId;           //  课程唯一ID
    public static String mPlayPort;        //  视频播放端口
    public static String mRoomPort;        //  视频上传端口
    public static String mStreamId;        //  视频上传路径
    public static String mRoomId;          //  当前房间号
    private static Context mContext;
    public static String mInRoomMark;      //  进入房间前的标识，切换时会用到
    private static String mTickStdId;      //  被踢学生的uid

    private LiveFragment liveFG;           //主播页面（直播）
    private PlayFragment playFG;           //观众页面(旁观)
    private static List<Fragment> mFrags = new ArrayList<Fragment>();
    /**
     * Handler() with no looper argument binds to the thread that first initializes this class.
     * Only what codes 9 and 100 to 109 are handled here; the constants declared above are not
     * matched by any case. For replies, obj is a comma-separated string whose field 1 is the
     * status and whose later fields carry data.
     */
    public static Handler mCustHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:   // 停止播放，切回直播页面并开始直播
                    // The player is stopped only if it is playing, but the page switch and push
                    // start below always run.
                    if (PlayFragment.mPlayerView.isPlaying()) {
                        PlayFragment.mPlayerView.stop();
                        PlayFragment.mPlayerView.zeroSurfaceFrameSize(1, 1);
                    }
                    mViewPager.setCurrentItem(0);
                    // mCurState is set before startLive so that later 108/109 messages, onPause
                    // and onDestroy all see the pushing state.
                    mCurState = 0;
                    LiveFragment.startLive();
                    break;
                case 100:
                    // Configure.pIsTeacher is set in onCreate before the TCP connection is opened,
                    // so the login flag sent here ("1" or "0") matches the room entry mode.
                    if (Configure.pIsTeacher) {
                        // 进入房间Id，是否是老师，Cache端口
                        tcpTask.LoginToTcpServer("1", mRoomId);
                    } else {
                        tcpTask.LoginToTcpServer("0", mRoomId);
                    }
                    break;
                case 101:   // 接到老师在线的通知, 更改页面状态
                    // Ignored while pushing. Case 102 calls the same method with "0,0,0" in place
                    // of the server's data.
                    if (mCurState == 1) {
                        PlayFragment.initPlayViewWithOnTeacher((String)msg.obj);
                    }
                    break;
                case 102:
                    if (mCurState == 1) {
                        PlayFragment.initPlayViewWithOnTeacher("0,0,0");
                    }
                    break;
                case 103: // 提问的情况处理 是否准许提问
                    // Example: "x,0,u7" marks student u7 as asking, "x,1" shows the offline toast,
                    // and any other status does nothing.
                    String[] recAsk = ((String)msg.obj).split(",");
                    if (recAsk[1].equals("0")) {
                        // 处理学生提问有数据
                        setUserProbHeadImg(recAsk[2]);
                    } else if (recAsk[1].equals("1")) {
                        Toast.makeText(jdshysApp.getAppContext(), "老师没在线，提问没成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 104: // 有学生通知，进入房间或离开房间 及 离开时服务器处理情况通知
                    getStudentInfo((String)msg.obj);
                    break;
                case 105: // 返回踢学生处理情况
                    // Field 1: "0" means this client was kicked and closes through the close
                    // button. "1" means the student is offline. "2" means the kick succeeded and
                    // the kicked student's entry leaves the grid.
                    String[] recTick = ((String)msg.obj).split(",");
                    if (recTick[1].equals("0")) {
                        Toast.makeText(jdshysApp.getAppContext(), "为什么踢我？", Toast.LENGTH_SHORT).show();
                        PlayFragment.btnClose.performClick();
                    } else if (recTick[1].equals("1")) {
                        Toast.makeText(jdshysApp.getAppContext(), "这学生没在线，不用踢了", Toast.LENGTH_SHORT).show();
                    } else if (recTick[1].equals("2")) {
                        removeStudWithId(mTickStdId);
                        Toast.makeText(jdshysApp.getAppContext(), "学生已被踢出房间", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 106: // 返回同意学生上传处理情况
                    // Status "0" means this client is the invited student, so the accept dialog
                    // opens. Status "1" clears the pending uid. Status "2" leaves it set until the
                    // student answers.
                    String[] recUpMsg = ((String)msg.obj).split(",");
                    if (recUpMsg[1].equals("0")) {
                        UserCanUpVideo();
                    } else if (recUpMsg[1].equals("1")) {
                        Configure.techChangeStdId = "0";
                        Toast.makeText(jdshysApp.getAppContext(), "通知失败，学生没在线", Toast.LENGTH_SHORT).show();
                    } else if (recUpMsg[1].equals("2")) {
                        Toast.makeText(jdshysApp.getAppContext(), "通知成功，请等待学生回应", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 107:
                    // The student declined: the pending uid is cleared, as when the invite fails.
                    Configure.techChangeStdId = "0";
                    Toast.makeText(jdshysApp.getAppContext(), "学生不同意上传视频", Toast.LENGTH_SHORT).show();
                    break;
                case 108:  // 老师直播模式点击观众页面，直播器停
                    if (mCurState == 0)  {
                        LiveFragment.livePusher.stopPusher();
                    }
                    mViewPager.setCurrentItem(1);
                    mCurState = 1;
                    PlayFragment.mPlayerView.changeSurfaceSize();
                    PlayFragment.startPlayer();
                    break;
                case 109:  // 老师在观众状态响应其他老师直播
                    // Same steps as case 108: the pusher stops only if it was pushing, then the
                    // watching page takes over and the player starts.
                    if (mCurState == 0)  {
                        LiveFragment.livePusher.stopPusher();
                    }
                    mViewPager.setCurrentItem(1);
                    mCurState = 1;
                    PlayFragment.mPlayerView.changeSurfaceSize();
                    PlayFragment.startPlayer();
                    break;
            }
        }

    };

    private BannerAdapter bnPagerAdapter;
    private static ViewPager mViewPager;

    /**
     * Set true only at the end of grid setup in onCreate, so showStudentsList ignores taps before
     * that.
     */
    private boolean canShowGrid = false;

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    // 学生周围Grid 处理
    private static GridView gridview;
    private static PersonAdapter adapter;
    private static List<PersonModel> list_persons = new ArrayList<PersonModel>();

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    /**
     * This is the listener registered on the pager. It keeps INDEX at the current page: any
     * position while scrolling, and only 0 or 1 on selection.
     */
    OnPageChangeListener listener = new OnPageChangeListener(){

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            INDEX = position;

        }

        @Override
        public void onPageSelected(int position) {

            switch(position){
                case 0: INDEX = 0; break;
                case 1: INDEX = 1; break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 屏幕方向随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        super.onCreate(savedInstanceState);
        // 取所有变量
        mUrl = getIntent().getStringExtra("lUrl");
        mRoomPort = getIntent().getStringExtra("rPort");
        mPlayPort = getIntent().getStringExtra("pPort");
        mStreamId = getIntent().getStringExtra("sId");
        mRoomId = getIntent().getStringExtra("mId");
        mCrtId = getIntent().getStringExtra("cId");
        mInRoomMark = getIntent().getStringExtra("sMark");
        mRoomName = getIntent().getStringExtra("sName");

        setContentView(R.layout.activity_live);
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        mContext = LiveActivity.this;

        gridview = (GridView) findViewById(R.id.gridview);

        // App 锁屏定义
        powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
        // Created here but held only between onResume and onPause, which acquire and release it in
        // pairs.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        liveFG = new LiveFragment();
        // Page order must match the handler's setCurrentItem(0) for pushing and setCurrentItem(1)
        // for playing. The list is static, so the pages of an earlier entry are dropped first.
        mFrags.clear();
        mFrags.add(liveFG);
        playFG = new PlayFragment();
        mFrags.add(playFG);

        //ViewPager适配器
        FragmentPagerAdapter mFragAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFrags == null ? 0 : mFrags.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFrags.get(position);
            }
        };

        // The pager shows BannerAdapter over the same mFrags list, so the page order set above
        // decides which fragment sits at index 0 and 1.
        bnPagerAdapter = new BannerAdapter(getSupportFragmentManager(), mFrags);
        mViewPager.setAdapter(bnPagerAdapter);
        mViewPager.setOnPageChangeListener(listener);
        mViewPager.setCurrentItem(0);

        mViewPager.setOffscreenPageLimit(0);

        // 老师进入房间是主播模式，学生进入房间是旁听模式
        if (mInRoomMark.equals("1")) {
            mViewPager.setCurrentItem(0);
            mCurState = 0;
            Configure.pIsTeacher = true;
            // 通过IsTeacher,进入房间Id,Cache端口连接到服务器
            tcpTask.ConnectToTcpServer(Configure.pUserId, mRoomId, true);
        } else {
            mViewPager.setCurrentItem(1);
            mCurState = 1;
            Configure.pIsTeacher = false;
            // 通过IsTeacher,进入房间Id,Cache端口连接到服务器
            tcpTask.ConnectToTcpServer(Configure.pUserId, mRoomId, false);
        }

        // 学生Grid 加载预备
        gridview.setOnItemClickListener(new ItemClickListener());
        // The adapter wraps list_persons but is not attached here. showStudentsList or
        // removeStudWithId attaches it the first time either is needed.
        adapter = new PersonAdapter(R.layout.item_person, LiveActivity.this, list_persons);
        // Loads on a background thread, then notifies the grid.
        getPersonList();

        canShowGrid = true;

        // 设置视频画面大小根据手机分辨率 begin
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        intWdt = dm.widthPixels;
        intHgt = dm.heightPixels;
        // 上传和下载保持一致
        int iLowLen;
        // The shorter screen side picks the bitrate. For example, 1080x1920 gives 1080 and
        // 3500000, 720x1280 gives 720 and 1800000, exactly 480 also gives 1800000, and anything
        // over 1080 gives 8500000.
        if (intWdt < intHgt) {
            iLowLen = intWdt;
        } else {
            iLowLen = intHgt;
        }

        if (iLowLen < 480) {
            // 标清
            bitrate = 1500000;
        } else if (iLowLen <=720) {
            // 高清
            bitrate = 1800000;
        } else if (iLowLen > 720 && iLowLen <=1080) {
            // 超清
            bitrate = 3500000;
        } else {
            // 蓝光
            bitrate = 8500000;
        }
        // 设置视频画面大小根据手机分辨率 end
    }

    // 返回学生变更情况及人数超限制情况
    private static void getStudentInfo(String info) {
        // Field 2 "1" reloads the whole list from the server, and any other value removes uid
        // field 1. For example, "x,u5,0" removes u5.
        String[] sl = info.split(",");
        if (sl[2].equals("1")) {
            // 重新取得在线所有学生列表
            getPersonList();
        } else {
            // 从在线列表中去掉该学生的uid
            removeStudWithId(sl[1]);
        }
    }

    /**
     * Removes only the first entry whose uid matches and then stops. If the grid has no adapter
     * yet, it attaches one instead of notifying.
     */
    public static void removeStudWithId(String sid) {
        for (int i=0; i<list_persons.size(); i++) {
            if (list_persons.get(i).getUid().equals(sid)) {
                PersonModel mGetPer = list_persons.get(i);
                list_persons.remove(mGetPer);
                if (gridview.getAdapter()!= null) {
                    ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                } else {
                    gridview.setAdapter(adapter);
                }
                break;
            }
        }
    }

    class ItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes list_persons directly because that list is the one the grid's
            // adapter wraps.
            final PersonModel mGetPer = list_persons.get(position);
            if (Configure.pIsTeacher) {
                // 当前视频上传人就是点击人
                if (Configure.techChangeStdId.equals(mGetPer.getUid())) {
                    agreeConfirmToPlayer(mGetPer.getUid());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LiveActivity.this);
                    builder.setIcon(R.drawable.ic_logo);
                    builder.setTitle("选择操作");
                    final String[] op = {"切换频道", "踢出"};
                    builder.setItems(op, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which==0) {
                                if (mCurState == 0) {  // 当且仅当当前为直播状态时才可以请求
                                    // The uid is stored before sending so that case 106 or 107 can
                                    // clear it if the invite fails or is declined.
                                    Configure.techChangeStdId = mGetPer.getUid();
                                    tcpTask.sendTcpMsgToUpVideo(mGetPer.getUid(), mRoomId);
                                }
                            } else if (which==1) {
                                // Saved so that case 105 with status "2" knows which entry to
                                // remove. A second kick sent before the reply overwrites it.
                                mTickStdId = mGetPer.getUid();
                                tcpTask.sentTcpMsgToTickStd(mGetPer.getUid(), mRoomId);
                            }
                        }
                    });
                    builder.show();
                }
            } else {
                // 学生提问
                if (mCurState == 1) {
                    tcpTask.sentTcpMsgToAskTeacher(mRoomId, mCrtId);
                }
            }
        }
    }

    public void showStudentsList(View v) {
        // Toggles the grid. On the first show it attaches the adapter, and after that it refreshes
        // the adapter. bringToFront keeps the tapped view above the grid.
        if (canShowGrid) {
            if (gridview.getVisibility() != View.VISIBLE) {
                gridview.setVisibility(View.VISIBLE);
                v.bringToFront();
                if (gridview.getAdapter()==null) {
                    gridview.setAdapter(adapter);
                } else {
                    ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                }
            } else {
                gridview.setVisibility(View.GONE);
            }
        }
    }

    // 当前提问时为老师上用户头像处理
    private static void setUserProbHeadImg(String sid) {
        // Flags every entry with that uid but does not notify the adapter, so the grid picks up
        // the flag on its next refresh.
        for (int i=0; i< list_persons.size(); i++) {
            if ((list_persons.get(i).getUid()).equals(sid)) {
                list_persons.get(i).setProblem(1);
            }
        }
        Toast.makeText(jdshysApp.getAppContext(), "接到学生提问请求，请查收", Toast.LENGTH_SHORT).show();
    }
    
    // 通知学生关闭画面监听dialog
    private void agreeConfirmToPlayer(final String stdId) {

        // On confirm, the player-change message is sent first. Message 9 then moves this teacher
        // back to pushing, and the pending uid resets to "0" so the next click on that student
        // opens the action menu again.
        new AlertDialog.Builder(this).setTitle("通知关闭")
                .setMessage("是否通知学生关闭直播？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 点击"确认"后的操作
                        tcpTask.sentTcpMsgToChangePlayer(stdId, mStreamId, mRoomId);
                        mCustHandler.sendEmptyMessage(9);
                        Configure.techChangeStdId = "0";
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"取消"后的操作
                    }
                }).show();
    }

    /**
     * Static so that callers without an activity reference can query it. It relies on mRoomId and
     * mCrtId from onCreate.
     */
    public static void queryTeacherIsOnline() {
        tcpTask.sentTcpMsgToQueryTeach(mRoomId, mCrtId);
    }

    /**
     * Each call starts a new thread that runs addPersonToGrid, so the fetch stays off the main
     * thread. Overlapping calls each replace the list when they finish.
     */
    private static void getPersonList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                addPersonToGrid();
            }
        }).start();
    }

    private static void addPersonToGrid() {
        // On a null result the current list is kept unchanged.
        JSONArray jsonArrayone = MyUntil.getRltJsonArr(6, "25", new String[]{mRoomId});

        if (jsonArrayone != null) {

            // Built here, off the main thread; list_persons, which the grid and its clicks read,
            // changes only on the main thread below.
            final List<PersonModel> persons = new ArrayList<PersonModel>();

            if (jsonArrayone.length()>0) {

                for (int i=0; i<jsonArrayone.length(); i++) {
                    PersonModel person = new PersonModel();
                    String temp_item = (String)jsonArrayone.opt(i);
                    // Each entry is a quoted array string. For example,
                    // "[\"7\",\"x\",\"u1\",\"Ann\",\"a.png\",\"0\"]" loses two characters at each
                    // end and splits into 7, x, u1, Ann, a.png, 0. Field 1 is not read, and id and
                    // problem must parse as integers.
                    String[] item = temp_item.substring(2,temp_item.length()-2).split("\",\"");

                    person.setId(Integer.parseInt(item[0]));
                    person.setName(item[3]);
                    person.setAvator_image(item[4]);
                    person.setProblem(Integer.parseInt(item[5]));
                    person.setUid(item[2]);
                    persons.add(person);

                }
            }
            // The new list replaces the old one on the main thread; a grid already shown is notified.
            mCustHandler.post(new Runnable() {
                @Override
                public void run() {
                    list_persons.clear();
                    list_persons.addAll(persons);
                    if (gridview.getAdapter() != null) ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Built on mContext, the activity saved in onCreate. Accepting sends true and then message 9,
     * which stops watching and starts pushing on page 0. Declining clears the pending uid and
     * sends false.
     */
    private static void UserCanUpVideo() {
        new AlertDialog.Builder(mContext).setTitle("接受邀请")
                .setMessage("是否接受老师视频邀请？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 点击"确认"后的操作
                        // 组装返回数据
                        tcpTask.sendTcpMsgToUploadVideo(true, mRoomId, mCrtId);
                        mCustHandler.sendEmptyMessage(9);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击"取消"后的操作
                        Configure.techChangeStdId = "0";
                        tcpTask.sendTcpMsgToUploadVideo(false, mRoomId, mCrtId);
                    }
                }).show();
    }

    /**
     * The activity's own page-change methods are empty. Page tracking comes from the listener
     * field instead.
     */
    @Override    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageSelected(int position) {}

    @Override
    protected void onResume() {
        // Acquired on every resume and released on every pause, so the reference-counted lock
        // stays balanced and the screen is kept on only while the activity is in the foreground.
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        // Only the watching state has a PlayFragment overlay to hide.
        if (mCurState == 1) {
            PlayFragment.hideOverlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pusher is stopped only when this client was pushing. The TCP session is closed in
        // either state.
        if (mCurState == 0)  {
            LiveFragment.livePusher.stopPusher();
        }
        tcpTask.exitTcpServer();
    }

    /**
     * Per instance, unlike the static fields. Listeners are called in the order they registered.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();
    /**
     * 提供给Fragment通过getActivity()方法来注册自己的触摸事件的方法
     * @param listener
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    /**
     * 提供给Fragment通过getActivity()方法来取消注册自己的触摸事件的方法
     * @param listener
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }
    /**
     * 分发触摸事件给所有注册了MyTouchListener的接口
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event goes to each registered listener before normal dispatch. Their handling does
        // not change the value returned here.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }
    /**
     * 监听Touch事件用到的接口
     *
     */
    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent ev);
    }
}
