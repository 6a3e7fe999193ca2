/*
 * Creates a room record from a form, a picked picture and a fee choice. onCreate starts a
 * background fetch of fee options, prefills the phone field from saved login preferences and
 * routes every tappable view through one click listener. The fee, type and style fields are filled
 * from dialogs, and the picture comes from the gallery through onActivityResult. saveRoom checks
 * the form, uploads the picture on a worker thread and only then submits the record. A Handler
 * brings the reply back to the UI thread, where it shows the room password or a failure toast.
 */
package com.solravio.shys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;
import com.solravio.shys.util.TempData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

public class AddYunRoomActivity extends Activity {


	/**
	 * Comma-separated fee ids taken from column 0 of each fee row. saveRoom splits this and
	 * indexes it with selFee, so each position must match the same position in listFee.
	 */
	private String sFeeIds = "";
	private String sFeeNames = "";
	private String sFeePrices = "";
	/**
	 * Comma-separated fee names taken from column 4 of each row, in the same row order as sFeeIds.
	 * The fee dialog splits this string to build its items.
	 */
	private String listFee = "";
	/**
	 * Holds the position last picked in the fee dialog, or -1 while nothing is picked. saveRoom
	 * refuses to save while it is negative.
	 */
	private int selFee = -1;
	/**
	 * The order is significant: a type's index here selects the matching case in setRoomStyles and
	 * in getRoomStyleIdx (0 sport lists, 1 teach, 2 variety, 3 music, 4 dance, 5 finance).
	 */
	private final String[] rmTypes = {"体育","教育","综艺","音乐","舞蹈","财经"};

	/**
	 * Request codes compared in onActivityResult to tell the result sources apart.
	 */
	private final static int REQUEST_CODE_PICK_IMAGE = 1;
	private final static int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	/**
	 * Values of Message.what that addRoomHandler switches on.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 0;
	
	/**
	 * The picture that will be uploaded. It is set by the gallery branch and the camera "data"
	 * extra, and saveRoom will not proceed while it is null.
	 */
	private Bitmap phototemp = null;
	
	private String phoneNum;
	/**
	 * Built in saveRoom; the same name goes to the upload call and, with ".jpg" appended, into the
	 * room record.
	 */
	private String img_name = "";
	
	private TextView title;
	private TextView finish;
	private EditText phone;

	private TextView selrmfee;
	private TextView selrmtype;
	private TextView selrmstyle;
	
	private ImageView person_back;
	private ImageView idImg;
	
	private ProgressBar loadingBar;
	
	private TextView upload_btn;
	
	/**
	 * Sets up the form with no title bar and labels the shared finish view "保存" so it acts as the
	 * save button.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addyunroom);
		
		// Runs before the views are found because it only writes string fields, and it does so
		// later on the UI thread. Until the reply arrives listFee is empty, so "".split(",") gives
		// the fee dialog a single blank item.
		getFeeTypeList();

		title = (TextView) findViewById(R.id.title);
		selrmfee = (TextView) findViewById(R.id.sel_rm_fee_type);
		selrmtype = (TextView) findViewById(R.id.sel_room_type);
		selrmstyle = (TextView) findViewById(R.id.sel_room_style);
		person_back = (ImageView) findViewById(R.id.person_back);
		finish = (TextView) findViewById(R.id.finish);
		
		phone = (EditText) findViewById(R.id.et_rm_user_tel);
		idImg = (ImageView) findViewById(R.id.img_banner);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		
		upload_btn = (TextView) findViewById(R.id.up_headimg);
		
		// The phone field is prefilled from the "login_info" preferences and stays empty when no
		// number was saved.
		SharedPreferences settings = getSharedPreferences("login_info",MODE_PRIVATE);
		phoneNum = settings.getString("phoneNum", "");
		phone.setText(phoneNum);
		
		title.setText("添加房间");
		
		selrmfee.setOnClickListener(listener);
		selrmtype.setOnClickListener(listener);
		selrmstyle.setOnClickListener(listener);
		person_back.setOnClickListener(listener);
		upload_btn.setOnClickListener(listener);
		finish.setOnClickListener(listener);
		
		finish.setVisibility(View.VISIBLE);
		finish.setText("保存");
	}
	
	/**
	 * Opens a gallery picker limited to images. The choice comes back to onActivityResult under
	 * REQUEST_CODE_PICK_IMAGE.
	 */
	private void getImageFromAlbum(){  
        Intent intent = new Intent(Intent.ACTION_PICK);  
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);  
    }  
	
	/**
	 * resultCode is not checked; a null Intent, as a cancelled pick returns, changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null)
		{
			if(requestCode == REQUEST_CODE_PICK_IMAGE)
			{
				Uri uri = data.getData();
				// The content Uri is turned into a file path so lessenUriImage can decode it from
				// disk at a reduced size.
				String selectedImagePath = getPath(uri);
				phototemp = lessenUriImage(selectedImagePath);
				idImg.setImageBitmap(phototemp);
			}
			else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) 
			{
				// A camera reply may carry only a thumbnail in the "data" extra and no Uri. When a
				// Uri is present, only the preview is updated and phototemp keeps its earlier
				// value.
				Uri uri = data.getData();
				if(null==uri){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						
						phototemp = (Bitmap) bundle.get("data");  
						File spath = Environment.getExternalStorageDirectory();
						
						saveImage(phototemp, spath);
						idImg.setImageBitmap(phototemp);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
					}
				}else{
					idImg.setImageURI(uri);
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file at that path. Any
	 * exception is printed and reported as false.
	 */
	public static boolean saveImage(Bitmap photo, File spath) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(spath, false));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	
	/**
	 * Reads the file path from the MediaStore DATA column of the first row returned for the Uri.
	 * The cursor comes from managedQuery, which ties it to the activity's lifecycle, so it is not
	 * closed here.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	/**
	 * Decodes in two passes. The first reads only the size. The second decodes with a sample size
	 * of the height divided by 320, truncated and at least 1. Example: a 1280-pixel-high picture
	 * gives be = 4, about 320 rows; a 500-high one gives 1.56, truncated to 1, so it is kept at
	 * full size.
	 */
	public static final Bitmap lessenUriImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options); 

        options.inJustDecodeBounds = false;
        int be = (int) (options.outHeight / (float) 320);
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A picture that does not decode gives null, and saving then asks for a picture.
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        System.out.println(w + " " + h);
        
        return bitmap;
    }
	
	/**
	 * Each element is a string shaped like ["7","a","b","20","Name"]. Cutting two characters from
	 * each end and splitting on "," gives the columns [7, a, b, 20, Name]. Ids, prices and names
	 * gain a comma after every row except the last, so two rows give sFeeIds "7,8". A null array
	 * leaves every field unchanged. The fields are appended to, so a second call would repeat the
	 * entries.
	 */
	private void getCardFeeMny(JSONArray aJsonArray)
	{
		if(aJsonArray != null)
		{   	    
			for(int i = 0; i < aJsonArray.length(); i++)
			{
				String aItem = (String)aJsonArray.opt(i);
				String[] aListItem = aItem.substring(2,aItem.length()-2).split("\",\"");
				if(i == aJsonArray.length()-1)
				{
					sFeeIds += aListItem[0];
					sFeeNames += aListItem[4];
					sFeePrices += aListItem[3];
					listFee += aListItem[4];
				}
				else
				{
					sFeeIds += aListItem[0]+",";
					sFeeNames += aListItem[4];
					sFeePrices += aListItem[3]+",";
					listFee += aListItem[4]+",";
				}
			}
		}
	}	
	/**
	 * The request runs off the UI thread. The parsing is posted back with runOnUiThread, so the
	 * fee strings are only written on the thread that reads them in the dialog and in saveRoom.
	 */
	private void getFeeTypeList()
	{
		Thread aThread = new Thread(new Runnable(){
			public void run(){
				final JSONArray aJsonArray = MyUntil.getRltJsonArr(5, "31", new String[] {"0"});
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						getCardFeeMny(aJsonArray);
					}
				});
			}
		});
		aThread.start();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: name, phone, address, room name,
	 * fee text, a picked fee index, style, ID card, detail, then the picture. The type field is
	 * not checked itself. A non-empty style implies a type, because picking a different type
	 * clears the style.
	 */
	private void saveRoom()
	{
		String sName =  MyUntil.getEditValueStr(this, R.id.et_rm_user_name, true);
		String sTel = phone.getText().toString();
		String sAddr = MyUntil.getEditValueStr(this, R.id.et_rm_user_addr, true);
		String sRoom = MyUntil.getEditValueStr(this, R.id.et_rm_room_name, true);
		String sIdCard = MyUntil.getEditValueStr(this, R.id.et_rm_user_idcard, true);
		String sFee = MyUntil.getEditValueStr(this, R.id.sel_rm_fee_type, false);
		String sType = MyUntil.getEditValueStr(this, R.id.sel_room_type, false);
		String sStyle = MyUntil.getEditValueStr(this, R.id.sel_room_style, false);
		String sDtl = MyUntil.getEditValueStr(this, R.id.et_rm_detail, true);

		if (MyUntil.checkUserEditIsEmpty(this, sName, "姓名不能为空") ||
				MyUntil.checkUserEditIsEmpty(this, sTel, "手机号能不为空") ||
				MyUntil.checkUserEditIsEmpty(this, sAddr, "地址不能为空") ||
				MyUntil.checkUserEditIsEmpty(this, sRoom, "房间名不能为空") ||
				MyUntil.checkUserEditIsEmpty(this, sFee, "请选择房间人数"))
		{		
			return;
		}
		else if(selFee < 0){
			Toast.makeText(this, "请选择房间人数", Toast.LENGTH_SHORT).show();
			return;
		}
		else if (MyUntil.checkUserEditIsEmpty(this, sStyle, "分类与类型不能为空") ||
				MyUntil.checkUserEditIsEmpty(this, sIdCard, "身份证不能为空") ||
				MyUntil.checkUserEditIsEmpty(this, sDtl, "详情不能为空"))
		{		
			return;
		}else{
			if (phototemp == null) {
				Toast.makeText(getApplicationContext(), "请选择要上传的图片", Toast.LENGTH_SHORT).show();
				return;
			}else{
				loadingBar.setVisibility(View.VISIBLE);
				// The image name is the short time string followed by the user id, padded on the
				// right with zeros to nine characters. For example, id "123" gets "000000" and
				// becomes "123000000". An id of nine or more characters is left as it is.
				img_name = MyUntil.formatTimeShort();
				String tp = Configure.pUserId;
				String temp = "";
				if(tp.length() <=9){
					for(int i=0;i<9-tp.length();i++){
						temp +="0";
					}
				}
				tp += temp;
				img_name += tp;
				
				// These finals are captured by the worker thread below. selFee indexes the same
				// row positions as the fee dialog, so selFeeStr is the id of the fee the user
				// picked.
				int iTypeIdx = ContactService.getIdxOfArray(sType,rmTypes);
				final String sIdxName = getRoomStyleIdx(iTypeIdx,sStyle);
				final String selFeeStr = sFeeIds.split(",")[selFee];

				// Created on the UI thread inside the click path, so handleMessage runs there and
				// may touch views. On success msg.obj carries the password, and confirming the
				// dialog closes this activity.
				final Handler addRoomHandler = new Handler()
				{
					@SuppressLint("NewApi")
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case MSG_FAILURE:
							loadingBar.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "创建失败", Toast.LENGTH_SHORT).show();
						break;
						case MSG_SUCCESS:
							AlertDialog.Builder builder = new AlertDialog.Builder(AddYunRoomActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder.setTitle("你的房间密码为:");
							builder.setMessage(msg.obj.toString()).setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
							Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
						break;
						}
					}
				};

				Thread aThread = new Thread(new Runnable(){
					public void run(){
						// The room record is only submitted when the upload reply is exactly
						// {"result","0"}. Any other reply, or a record request that gets no reply,
						// sends MSG_FAILURE.
						String aRltStr = ContactService.upload(AddYunRoomActivity.this, phototemp, Configure.pUserId, "5,6", img_name);
						// The values are positional in the request sent below. The image name here
						// matches the name given to the upload.
						String[] roomValues = {sIdxName,Configure.pUserId,sName,sTel,sAddr,
								sIdCard,sRoom,sRoom,selFeeStr,"0",img_name+".jpg",Configure.pUserId,sDtl};
						if(aRltStr.equals("{\"result\",\"0\"}")){
							JSONArray array = MyUntil.getSignRltJsonArr(4, "10", roomValues);
								// A null reply becomes "", which is reported as MSG_FAILURE.
								String res = array == null ? "" : array.opt(0).toString();
								if(res.length() > 0){
									// Same unwrapping as getCardFeeMny: "1000" in the first column
									// means success, and the fourth column is the password shown
									// to the user.
									String[] results = res.substring(2,res.length()-2).split("\",\"");
									if(results[0].equals("1000")){
										addRoomHandler.obtainMessage(MSG_SUCCESS, results[3].toString()).sendToTarget();
									}else{
										// Toasts must be shown from the UI thread
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loadingBar.setVisibility(View.GONE);
												Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}else{
									addRoomHandler.sendEmptyMessage(MSG_FAILURE);
								}
						}else{
							addRoomHandler.sendEmptyMessage(MSG_FAILURE);
						}
					}
				});
				aThread.start();
			}
		}
	}

	/**
	 * One listener serves every tappable view and dispatches on the view id.
	 */
	OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder builder;

			switch (v.getId())
			{
			case R.id.person_back:
				// Back returns to MainActivity with a left-to-right animation and finishes this
				// screen, so it is not left on the back stack.
				Intent intent = new Intent(AddYunRoomActivity.this.getApplicationContext(),MainActivity.class);
				AddYunRoomActivity.this.startActivity(intent);  
				AddYunRoomActivity.this.overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
				AddYunRoomActivity.this.finish();  
				break;

			case R.id.finish:
				saveRoom();
				break;
			case R.id.sel_rm_fee_type:
				builder = new AlertDialog.Builder(AddYunRoomActivity.this);
				builder.setIcon(R.drawable.ic_logo);
				builder.setTitle("选择房间人数");
				// The dialog position of the chosen item becomes selFee, which later indexes
				// sFeeIds.
				builder.setItems(listFee.split(","),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							selrmfee.setText(listFee.split(",")[which]);
							
							selFee = which;
							
							Toast.makeText(getApplicationContext(),"选择房间人数：" + listFee.split(",")[which], Toast.LENGTH_SHORT).show();
					}
				});
				builder.show();
				break;
			case R.id.sel_room_type:
				AlertDialog.Builder typebuilder = new AlertDialog.Builder(AddYunRoomActivity.this);
				typebuilder.setIcon(R.drawable.ic_logo);
				typebuilder.setTitle("选择房间分类");
				typebuilder.setItems(rmTypes,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// A style picked under another type is none of this type's styles.
							if (!rmTypes[which].equals(selrmtype.getText().toString()))
								selrmstyle.setText("");
							selrmtype.setText(rmTypes[which]);
							Toast.makeText(getApplicationContext(),"选择房间分类：" + rmTypes[which], Toast.LENGTH_SHORT).show();
					}
				});
				typebuilder.show();
				break;
			case R.id.sel_room_style:
				// Spaces are removed before comparing, so a blank or placeholder type only shows a
				// prompt to pick a type first.
				String sType = selrmtype.getText().toString();
				if(!sType.replaceAll(" ", "").equals("请选择房间分类")
								&& !sType.replaceAll(" ", "").equals("")){
					int iType = ContactService.getIdxOfArray(sType, rmTypes);
					setRoomStyles(iType);
				}else{
					Toast.makeText(getApplicationContext(),"请选择房间分类", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.up_headimg:
				getImageFromAlbum();
				break;			
			}
		}

	};
	
	/**
	 * Cases follow the rmTypes order, and each opens that type's style list from TempData. An
	 * index outside 0–5 matches no case, so no dialog opens.
	 */
	private void setRoomStyles(int i){
		switch(i){
		case 0:
			AlertDialog.Builder stonebuilder = new AlertDialog.Builder(this);
			stonebuilder.setIcon(R.drawable.ic_logo);
			stonebuilder.setTitle("选择房间类型");
			stonebuilder.setItems(TempData.sport_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.sport_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.sport_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			stonebuilder.show();
			break;
		case 1:
			AlertDialog.Builder sttwobuilder = new AlertDialog.Builder(this);
			sttwobuilder.setIcon(R.drawable.ic_logo);
			sttwobuilder.setTitle("选择房间类型");
			sttwobuilder.setItems(TempData.teach_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.teach_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.teach_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			sttwobuilder.show();
			break;
		case 2:
			AlertDialog.Builder stthrbuilder = new AlertDialog.Builder(this);
			stthrbuilder.setIcon(R.drawable.ic_logo);
			stthrbuilder.setTitle("选择房间类型");
			stthrbuilder.setItems(TempData.variety_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.variety_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.variety_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			stthrbuilder.show();
			break;
		case 3:
			AlertDialog.Builder stforbuilder = new AlertDialog.Builder(this);
			stforbuilder.setIcon(R.drawable.ic_logo);
			stforbuilder.setTitle("选择房间类型");
			stforbuilder.setItems(TempData.music_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.music_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.music_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			stforbuilder.show();
			break;
		case 4:
			AlertDialog.Builder stfivbuilder = new AlertDialog.Builder(this);
			stfivbuilder.setIcon(R.drawable.ic_logo);
			stfivbuilder.setTitle("选择房间类型");
			stfivbuilder.setItems(TempData.dance_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.dance_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.dance_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			stfivbuilder.show();
			break;
		case 5:
			AlertDialog.Builder stsixbuilder = new AlertDialog.Builder(this);
			stsixbuilder.setIcon(R.drawable.ic_logo);
			stsixbuilder.setTitle("选择房间类型");
			stsixbuilder.setItems(TempData.finance_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						selrmstyle.setText(TempData.finance_type[which]);
						Toast.makeText(getApplicationContext(),"选择房间类型：" + TempData.finance_type[which], Toast.LENGTH_SHORT).show();
				}
			});
			stsixbuilder.show();
			break;
		}
	}
	
	/**
	 * Finds the style's position in the type's display list and returns the entry at the same
	 * position in the matching subStyle array, so each pair of arrays must keep the same order.
	 * Example: the third sport style maps to sport_subStyle[2]. A type index outside 0–5 returns
	 * "".
	 */
	private String getRoomStyleIdx(int i,String sStyle){
		String sStyleName = "";
		int iStyleIdx;
		switch(i){
		case 0:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.sport_type);
			sStyleName = TempData.sport_subStyle[iStyleIdx];
			break;
		case 1:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.teach_type);
			sStyleName = TempData.teach_subStyle[iStyleIdx];
			break;
		case 2:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.variety_type);
			sStyleName = TempData.vatiety_subStyle[iStyleIdx];
			break;
		case 3:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.music_type);
			sStyleName = TempData.music_subStyle[iStyleIdx];
			break;
		case 4:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.dance_type);
			sStyleName = TempData.dance_subStyle[iStyleIdx];
			break;
		case 5:
			iStyleIdx = ContactService.getIdxOfArray(sStyle,TempData.finance_type);
			sStyleName = TempData.finance_subStyle[iStyleIdx];
			break;
		}	
		return sStyleName;
	}
}
