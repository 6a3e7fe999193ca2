/*
 * Lists the logged-in user's rooms and lets them generate a unique key for a room. onCreate wires
 * the buttons, then AddData fetches the rows on a worker thread through addList, which parses each
 * row into a VideoModel in roomlist; only after that does the UI thread attach a VideoAdapter over
 * the same list. Tapping a row opens KeyActivity with that room's id. The add button runs
 * checkCanNewRoom, which checks login and a server permission, then digInput asks for a room id
 * and createOnlyKey sends a generated key for it.
 */
package com.solravio.shys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.adapter.VideoAdapter;
import com.solravio.shys.config.Configure;
import com.solravio.shys.domain.VideoModel;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.TempData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RoomListActivity extends Activity implements View.OnClickListener {
    private ImageView add, person_back;
    private TextView title;
    private ListView room_list;
    /**
     * Filled only on the AddData worker thread and read by the adapter and item clicks afterwards,
     * so row positions match list indexes.
     */
    private List<VideoModel> roomlist = new ArrayList<VideoModel>();
    private Intent intent = null;
    private VideoAdapter videoAdapter = null;
    private static final int MSG_SUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_roomlist);
        super.onCreate(savedInstanceState);
        title = (TextView) findViewById(R.id.title);
        person_back = (ImageView) findViewById(R.id.person_back);
        add = (ImageView) findViewById(R.id.add);
        title.setText("我的房间");
        add.setOnClickListener(this);
        person_back.setOnClickListener(this);
        room_list = (ListView) findViewById(R.id.room_list);
        room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The id is sent as a string extra, e.g. 42 becomes "42".
                int tempId = roomlist.get(position).getId();
                intent = new Intent(RoomListActivity.this, KeyActivity.class);
                intent.putExtra("room_id", tempId + "");
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
            }
        });
        AddData();
    }

    private void AddData() {
        // The fetch blocks, so it runs off the UI thread; the adapter is only created once addList
        // has returned.
        new Thread(new Runnable() {
            public void run() {
                addList();
                RoomListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        videoAdapter = new VideoAdapter(R.layout.item_showlist, RoomListActivity.this,
                                roomlist);
                        room_list.setAdapter(videoAdapter);
                    }
                });
            }
        }).start();
    }

    private void addList() {
        // Each array element is one room row encoded as a quoted, comma-joined string.
        JSONArray aJsonArray = MyUntil.getSignRltJsonArr(
                12, "41", new String[]{
                        Configure.pUserId});
        if (aJsonArray != null) {
            for (int i = 0; i < aJsonArray.length(); i++) {
                String aItem = (String) aJsonArray.opt(i);
                // The bracket and outer quotes are dropped and the rest split on the
                // quote-comma-quote sequence, so a field that itself contains that sequence would
                // shift later indexes.
                String[] aListItem = aItem.substring(2, aItem.length() - 2).split("\",\"");
                VideoModel aVideo = new VideoModel();
                // Fields 0, 7 and 8 must be integers; a non-numeric value throws
                // NumberFormatException, which ends the worker thread before the adapter is set.
                aVideo.setId(Integer.parseInt(aListItem[0]));
                aVideo.setImgurl(aListItem[5]);
                int roomSt = Integer.parseInt(aListItem[7]);
                // Status 0 shows the stopped label; any other value shows the running label.
                if (roomSt == 0) {
                    aVideo.setStatue("已停止");
                } else {
                    aVideo.setStatue("正在进行");
                }
                aVideo.setTime(aListItem[9]);
                int roomType = Integer.parseInt(aListItem[8]);
                // Map the room type code range to its category name
                if (roomType > 68) {
                    // Each upper bound is exclusive, e.g. code 85 is not below 80 but is below 89,
                    // so it looks up "85" in the teaching sub-style codes; codes of 68 or lower
                    // get the uncategorised label, and 118 or higher fall into finance.
                    if (roomType < 80) {
                        aVideo.setType(TempData.sport_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.sport_subStyle)]);
                    } else if (roomType < 89) {
                        aVideo.setType(TempData.teach_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.teach_subStyle)]);
                    } else if (roomType < 99) {
                        aVideo.setType(TempData.variety_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.vatiety_subStyle)]);
                    } else if (roomType < 108) {
                        aVideo.setType(TempData.music_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.music_subStyle)]);
                    } else if (roomType < 118) {
                        aVideo.setType(TempData.dance_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.dance_subStyle)]);
                    } else {
                        aVideo.setType(TempData.finance_type[ContactService.getIdxOfArray(
                                aListItem[8], TempData.finance_subStyle)]);
                    }
                } else {
                    aVideo.setType("无分类");
                }
                // Indexes up to 9 are read, so each row must split into at least ten fields.
                aVideo.setPrice(aListItem[4]);// 费用
                aVideo.setTrends(aListItem[2]);
                aVideo.setVideoname(aListItem[1]);
                aVideo.setVurl(aListItem[6]);
                aVideo.setUnit("人");
                roomlist.add(aVideo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_back:
                // Back always opens MainActivity and finishes this screen with the left-to-right
                // animation.
                intent = new Intent(RoomListActivity.this, MainActivity.class);
                startActivity(intent);
                RoomListActivity.this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
                break;
            case R.id.add:
                checkCanNewRoom();
                break;
        }
    }

    private void createOnlyKey(final String roomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The key sent is built by MyUntil.getUniqueKey from the typed room id and this
                // activity; the call blocks, so it runs on a new thread.
                final String aRltStr = MyUntil.getSignRltJsonStr(
                        2, "39", new String[]{
                                Configure.pUserId, roomId,
                                MyUntil.getUniqueKey(
                                        roomId, RoomListActivity.this)});
                RoomListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Success means "1000" occurs after the reply's first character; either
                        // way only a toast is shown.
                        if (aRltStr.indexOf("1000") > 0)
                            Toast.makeText(getApplicationContext(), "密钥生成成功！", Toast.LENGTH_SHORT)
                                    .show();
                        else
                            Toast.makeText(getApplicationContext(), "密钥生成失败！", Toast.LENGTH_SHORT)
                                    .show();
                    }
                });
            }
        }).start();
    }

    private void digInput() {
        final EditText roomIdInput = new EditText(this);
        roomIdInput.setFocusable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入需要生成唯一密钥的房间ID:").setView(roomIdInput).setNegativeButton(
                "取消", null);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is sent as is, including an empty string.
                        String roomId = roomIdInput.getText().toString();
                        createOnlyKey(roomId);
                    }
                });
        builder.show();
    }

    private boolean checkCanNewRoom() {
        boolean sRlt = false;
        if (!Configure.pIsLogin) {
            // A logged-out user only gets the login screen; the room-id dialog is not opened
            // afterwards from here.
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The server must allow the user before digInput runs; the reply is checked on
                    // the UI thread.
                    final String aRltStr = MyUntil.getSignRltJsonStr(
                            3, "15", new String[]{"69",
                                    Configure.pUserId});
                    RoomListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (aRltStr.indexOf("1000") > 0) {
                                digInput();
                            } else {
                                Toast.makeText(getApplicationContext(), "请先认证再创建房间", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                }
            }).start();
        }
        // Never reassigned, so this returns false on every path.
        return sRlt;
    }
}
