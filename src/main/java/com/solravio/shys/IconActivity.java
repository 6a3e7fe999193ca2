/*
 * Lets the user view, replace and upload a head image. On start, getAcsyTask downloads the image
 * at the "hdUrl" extra and shows it. The chose button opens a popup for gallery or camera. Either
 * pick goes to the system crop activity, and the cropped file is decoded into headBitmap and
 * shown. The upload button runs connectNet on a worker thread. It uploads headBitmap, then sends
 * request "17" with the stored file name. connectHandler reports the outcome on the UI thread.
 * mUri is shared across the three request codes in onActivityResult, so the crop step must run
 * after a pick.
 */
package com.solravio.shys;

import PopupWindow.SelectPicPopupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IconActivity extends Activity implements OnClickListener{

	private ImageView person_back;
	private ImageView chose;
	private Button upto;
	private ProgressBar loadingBar;
	private ImageView image_icon;
	/**
	 * The cropped image that connectNet uploads. It stays null until a crop result has been loaded
	 * by setImageToHeadView.
	 */
	private Bitmap headBitmap=null;
	/**
	 * Written by the upload thread: a time string followed by the user id padded to nine
	 * characters. The same name, plus ".jpg", is sent in request "17".
	 */
	private String img_name="";
	private SelectPicPopupWindow sppw;
	Intent intent ;
	private  static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
	/**
	 * The three request codes tell onActivityResult which started activity is answering: gallery,
	 * camera or crop.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * Crop output size in pixels. Together with the 1:1 aspect extras, the crop is asked for a
	 * 400×400 square.
	 */
	private static int output_X = 400;
	private static int output_Y = 400;
	/**
	 * First holds the picked or captured image, then cropRawPhoto overwrites it with the temporary
	 * crop output file.
	 */
	private Uri mUri;
	/**
	 * Set only when external storage is mounted. The camera result is read from this file, not
	 * from the returned intent.
	 */
	private File cameraFile;
	/**
	 * Filled by the background download and shown in onPostExecute only when decoding succeeded.
	 */
	private Bitmap mBitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon);
		image_icon=(ImageView) findViewById(R.id.image_icon);
		upto= (Button) findViewById(R.id.upto);
		person_back=(ImageView) findViewById(R.id.person_back);
		loadingBar=(ProgressBar) findViewById(R.id.loadingBar);
		chose=(ImageView) findViewById(R.id.chose);
		chose.setVisibility(View.VISIBLE);
		// If the extra is absent, hdUrl is null. The download then throws inside doInBackground,
		// which catches it, and the layout's default image stays.
		String hdUrl=getIntent().getStringExtra("hdUrl");

		try{
			getAcsyTask acsyTask=new getAcsyTask();
			acsyTask.execute(hdUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
		person_back.setOnClickListener(this);
		upto.setOnClickListener(this);
		chose.setOnClickListener(this);


	}
	/**
	 * 按钮监听
	 */
	private OnClickListener  popupClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_select_photo:
				choseHeadImageFromGallery();
				break;
			case R.id.btn_take_photo:
				choseHeadImageFromCameraCapture();
				break;
			case R.id.btn_cancel:
				// Cancel finishes the whole activity, not just the popup.
				finish();
				break;
			default:
				break;
			}
		}


	};


	//为监听事件的实现小范围新方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_back:
			intent=new Intent(IconActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright, R.anim.out_lefttoright);
			break;
		case R.id.upto:
			loadingBar.setVisibility(View.VISIBLE);
			// The upload runs on its own thread. Its result comes back through connectHandler,
			// which hides the progress bar again.
			Thread connectThread=new Thread(connectNet);
			connectThread.start();
			break;
		case R.id.chose:
			// A new popup is built on each tap, with popupClick handling its three buttons.
			sppw=new SelectPicPopupWindow(IconActivity.this, popupClick);
			sppw.setAnimationStyle(R.style.window_anim_style);
			sppw.showAtLocation((View) findViewById(R.id.image_icon),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			break;
		default:
			break;
		}
	}




	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,null);
		// 设置文件类型
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			File file=new File(path);//指定文件保存路径
			if(!file.exists()){
				file.mkdirs();
			}

			// The photo goes to the external storage root, named by the current time in
			// milliseconds plus ".jpg".
			cameraFile = new File(file,System.currentTimeMillis()+".jpg");
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile));
		}
		// Without mounted storage the camera starts with no output file. onActivityResult then
		// shows the no-SD toast instead of cropping.
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 用户没有进行有效的设置操作，返回
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplicationContext(), "取消", Toast.LENGTH_LONG).show();
			return ;
		}
		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			if(intent!=null){
				mUri=intent.getData();
				cropRawPhoto(mUri);}
			break;

		case CODE_CAMERA_REQUEST:
			if (hasSdcard()) {
				// The camera wrote to cameraFile through EXTRA_OUTPUT, so its URI is rebuilt from
				// that field.
				mUri = Uri.fromFile(cameraFile);
				cropRawPhoto(mUri);
			} else {
				Toast.makeText(getApplicationContext(), "没有SDCard!", Toast.LENGTH_LONG).show();
			}
			break;

		case CODE_RESULT_REQUEST:
			// cropRawPhoto points mUri at the crop's own output file (EXTRA_OUTPUT, return-data is
			// false), so the result is loaded from mUri rather than from the returned intent.
			if ( mUri != null) {
				this.setImageToHeadView(mUri,IconActivity.this);
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void cropRawPhoto(Uri uri) {
		// Starts the system crop activity on the given image. The extras ask for a square, scaled
		// JPEG with face detection off.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		intent.putExtra("crop","true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX",output_X);
		intent.putExtra("outputY",output_Y);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		// 裁剪结果写入临时文件，不覆盖相册里的原图
		mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	private void setImageToHeadView(Uri uri,Context mContext) {
		// getBitmapFromUri returns null when loading fails, so the view is then cleared and
		// headBitmap becomes null.
		headBitmap=getBitmapFromUri(uri,mContext);
		image_icon.setImageBitmap(headBitmap);
	}


	/**
	 * Loads the whole image through the content resolver. Any exception is logged and gives null.
	 */
	public static Bitmap getBitmapFromUri(Uri uri,Context mContext)
	{
		try
		{

			Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * True only for MEDIA_MOUNTED. Every other state, including read-only mounts, gives false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Created on the main thread, so messages from connectNet are handled there. A what of 1 means
	 * success, 2 means failure, and the progress bar is hidden for either.
	 */
	private Handler connectHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.out_righttoleft);
				Intent resultIntent=new Intent();
				// Returns RESULT_OK to the caller before finishing.
				setResult(RESULT_OK,resultIntent);
				finish();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	private Runnable connectNet=new Runnable(){

		@Override
		public void run() {
			try{
				img_name=MyUntil.formatTimeShort();
				String uid=Configure.pUserId;
				String h="";
				// Pads the id with zeros to nine characters. For example, uid "12345" has length
				// 5, so 4 zeros are added, giving "123450000". Ids of nine or more characters are
				// left unchanged.
				if(uid.length()<=9){
					for(int i=0;i<9-uid.length();i++)
						h+="0";
				}
				uid=uid+h;
				img_name=img_name+uid;
				String rlt=ContactService.upload(IconActivity.this,headBitmap,Configure.pUserId,"1,3",img_name);
				// Only this exact reply string counts as a successful upload. Any other reply
				// sends message 2.
				if(rlt.equals("{\"result\",\"0\"}")){
					List<String> params= new ArrayList<String>();
					params.add(Configure.pUserId);
					params.add("U_Head");
					params.add(img_name+".jpg");
					// The {"result": prefix puts any "1000" at an index above 0, which the indexOf
					// test below needs. A reply lacking "1000" shows the failure toast.
					String aDetail="{\"result\":"+ContactService.SendUserRequest("17",params)+"}";
					if(aDetail.indexOf("1000")>0)
							{connectHandler.sendEmptyMessage(1);}
					else
							{connectHandler.sendEmptyMessage(2);}
				}
				else{
					connectHandler.sendEmptyMessage(2);
				}
			}catch(Exception e){
				// Any exception in the upload or the request also ends in the failure toast.
				e.printStackTrace();
				connectHandler.sendEmptyMessage(2);
			}
		}

	};
	/**
	 * Downloads the current head image off the UI thread. The bitmap is passed through mBitmap,
	 * not through the return value.
	 */
	class getAcsyTask extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			try{
				InputStream in=getImageStream(params[0].toString());
				mBitmap=BitmapFactory.decodeStream(in);
				// getImageStream returns null for non-200 replies, so the close is guarded.
				if(in!=null)
					in.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if(mBitmap!=null)
			{
				image_icon.setImageBitmap(mBitmap);
			}
		}

	}


	/**
	 * Opens a GET request with a 10-second connect timeout. The body stream is returned only for
	 * HTTP 200, otherwise null.
	 */
	private InputStream getImageStream(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return conn.getInputStream();
		}
		return null;
	}


}
