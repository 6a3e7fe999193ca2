/*
 * Shows one live room's details and lets the user start or join its stream. onCreate reads the
 * room's extras, splits the "rurl" extra into host, room port and play port, and starts
 * AddAsycTask to fetch the room's row from the server. When the row arrives, onPostExecute fills
 * the text views and starts the connectNet thread, which downloads the avatar and room image and
 * hands them to connectHandler on the main thread. The play button runs checkUserIslogin, then
 * IntoRoom, which either opens LiveActivity at once or asks for a key that validateKey checks off
 * the UI thread.
 */
package com.solravio.shys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.live.LiveActivity;
import com.solravio.shys.util.MyUntil;

import org.json.JSONArray;

public class RoomDetail extends Activity {

    private ImageView room_img, avator, person_back;
    private TextView title, name, time, num, title_name, movice_contentname;
    /**
     * Room row split into fields by AddAsycTask; connectNet reads its third field as the avatar
     * address, so it must be filled before that thread starts.
     */
    private String[] aListItem = null;
    private Button btnPlay;
    private TextView sTxtSt = null;
    /**
     * Decoded on the connectNet thread and only shown by connectHandler; either stays null when
     * its stream fails to decode.
     */
    private Bitmap mBitmap, imgBitmap;

    /**
     * Class-level, so opening another room detail overwrites the values that an earlier instance's
     * play flow reads.
     */
    private static String mRoomUrl, mRoomPort, mRoomId, mPlayPort, mRoomImg, mRoomCrt;

    /**
     * Back opens ShowRoomActivity and finishes this screen with the left-to-right animation; play
     * goes through the login check first.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.person_back:
                    Intent intent = new Intent(RoomDetail.this, ShowRoomActivity.class);
                    RoomDetail.this.startActivity(intent);
                    RoomDetail.this.finish();
                    RoomDetail.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
                    break;
                case R.id.play:
                    checkUserIslogin();
                    break;
                default:
                    break;

            }
        }
    };

    private Runnable connectNet = new Runnable() {

        @Override
        public void run() {
            try {
                // Both downloads block, which is why this runs on its own thread; an exception
                // skips the message, so the images simply never appear.
                if (aListItem.length > 0) {
                    String filePath = aListItem[2].toString();
                    mBitmap = BitmapFactory.decodeStream(MyUntil.getImageStream(filePath));
                    imgBitmap = BitmapFactory.decodeStream(MyUntil.getImageStream(mRoomImg));
                    connectHandler.sendEmptyMessage(0);
                } else {
                    connectHandler.sendEmptyMessage(1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and may touch views; message 1 falls to default and changes nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler connectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // All three numbers come from the height. For example, a bitmap 120 px high
                    // gives 60, 120, 120. An avatar that did not load leaves ic_avatar.
                    if (mBitmap != null)
                        avator.setImageBitmap(MyUntil.getRoundedCornerBitmap(mBitmap, mBitmap.getHeight() / 2, mBitmap.getHeight(), mBitmap.getHeight()));// 设置圆形头像
                    // A null room bitmap clears the view rather than keeping the layout's image.
                    room_img.setImageBitmap(imgBitmap);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.roomdetail);
        title = (TextView) findViewById(R.id.title);
        room_img = (ImageView) findViewById(R.id.room_img);
        avator = (ImageView) findViewById(R.id.avator);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        num = (TextView) findViewById(R.id.num);
        person_back = (ImageView) findViewById(R.id.person_back);
        title_name = (TextView) findViewById(R.id.title_name);
        movice_contentname = (TextView) findViewById(R.id.movice_contentname);
        sTxtSt = (TextView) findViewById(R.id.st_val);

        mRoomImg = getIntent().getStringExtra("roomimg");
        mRoomId = getIntent().getStringExtra("roomid");
        mRoomCrt = getIntent().getStringExtra("crtid");

        mRoomUrl = getIntent().getStringExtra("rurl");
        // For "host:8000:9000" this gives host "host", room port "8000" and play port "9000"; a
        // value with fewer than three parts throws here.
        String[] sRoomInfo = mRoomUrl.split(":");
        mRoomUrl = sRoomInfo[0];
        mRoomPort = sRoomInfo[1];
        mPlayPort = sRoomInfo[2];
        btnPlay = (Button) findViewById(R.id.play);
        // Started before the listeners are set, so the row may still be loading when play is
        // tapped.
        AddAsycTask addAsycTask = new AddAsycTask();
        addAsycTask.execute();
        person_back.setOnClickListener(listener);
        btnPlay.setOnClickListener(listener);
        // The creator of the room sees the start-streaming prompt, everyone else the watch prompt.
        if (mRoomCrt.equals(Configure.pUserId))
            sTxtSt.setText("点击播放按钮可立即开始直播");
        else
            sTxtSt.setText("点击播放按钮可立即开始观看直播");
    }

    /**
     * A logged-out user is sent to LoginActivity with request code 1 and nothing else happens; the
     * returned flag only reports whether the login branch was skipped.
     */
    private boolean checkUserIslogin() {
        boolean sRlt = false;
        if (!Configure.pIsLogin) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else {
            sRlt = true;
            if (!TextUtils.isEmpty(mRoomUrl)) {
                IntoRoom();
            }
        }
        return sRlt;
    }

    /**
     * The creator streams under their own user id with mark "1". Others must pass validateKey first.
     * The dialog is prefilled with the last accepted code.
     */
    private void IntoRoom() {
        if (mRoomCrt.equals(Configure.pUserId)) {
            startLiveViewer(mRoomUrl, mRoomPort, mPlayPort, Configure.pUserId, "1");
        } else {
            final EditText keyInput = new EditText(this);
            keyInput.setFocusable(true);
            keyInput.setText(Configure.yunCertKey);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请输入验证码：").setView(keyInput).setNegativeButton(
                    "取消", null);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String key = keyInput.getText().toString();
                            validateKey(key, mRoomUrl);
                        }
                    });
            builder.show();
        }
    }

    /**
     * The server call blocks, so it runs on a new thread and posts its result back with
     * runOnUiThread.
     */
    private void validateKey(final String key, final String playUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String aRltStr = MyUntil.getSignRltJsonStr(
                        2, "38", new String[]{
                                mRoomId, Configure.pUserId,
                                key});
                RoomDetail.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Success needs a non-null reply with "1000" appearing after its first
                        // character; the accepted key is stored so the next dialog is prefilled
                        // with it.
                        if (aRltStr != null && aRltStr.indexOf("1000") > 0) {
                            Configure.yunCertKey = key;
                            // The creator's id is passed as the stream id, so the viewer opens the
                            // creator's stream with mark "0".
                            startLiveViewer(playUrl, mRoomPort, mPlayPort, mRoomCrt,
                                    "0");
                        } else {
                            Toast.makeText(getApplicationContext(), "输入密钥不正确!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }

    private void startLiveViewer(String rmUrl, String rmPort, String playPort,
                                 String streamId, String isTeacher) {
        Intent mIntent = new Intent(RoomDetail.this, LiveActivity.class);
        mIntent.putExtra("lUrl", rmUrl);
        mIntent.putExtra("rPort", rmPort);
        mIntent.putExtra("pPort", playPort);
        mIntent.putExtra("sId", streamId);// 此处相当于streamid
        mIntent.putExtra("mId", mRoomId);
        mIntent.putExtra("cId", mRoomCrt);// 视频创建者Id
        mIntent.putExtra("sMark", isTeacher);
        // Taken from the title view, which stays empty until AddAsycTask has filled it.
        mIntent.putExtra("sName", title_name.getText());
        startActivity(mIntent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
    }

    private class AddAsycTask extends AsyncTask<String, Integer, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            // Only the first array element is used as this room's row.
            JSONArray aJsonArray = MyUntil.getRltJsonArr(
                    8, "20", new String[]{
                            "0", "0", Configure.pUserId, "3", mRoomId, "", "", ""});
            if (aJsonArray != null) {
                String aItem = (String) aJsonArray.opt(0);
                // For `["7","x","y"]` the substring drops the bracket and outer quotes, leaving
                // `7","x","y`, and the split gives 7, x, y.
                aListItem = aItem.substring(2, aItem.length() - 2).split("\",\"");
            }
            // When the array is null this returns whatever aListItem held before, which is null on
            // a first load.
            return aListItem;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // No room came back: the page stays empty.
            if (result == null)
                return;
            // Indexes up to 6 are read, so the row must split into at least seven fields.
            name.setText("创建者:" + result[1].toString());
            time.setText("开播时间:" + result[6].toString());
            title_name.setText(result[3].toString());
            num.setText(result[5].toString() + "人");
            movice_contentname.setText("  " + result[4].toString());
            title.setText(result[3].toString());
            // Started only here so that aListItem is already set when connectNet reads it.
            Thread connectThread = new Thread(connectNet);
            connectThread.start();
            super.onPostExecute(result);
        }

    }
}
