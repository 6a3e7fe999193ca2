/*
 * Lets the user submit a real-name check made of a name plus an ID picture from the gallery,
 * previewed in idImg and held in phototemp. On open, a background thread asks the server for an
 * existing record; its status decides whether the name is locked and whether picking and
 * submitting are allowed, and getAcsyTask then downloads the stored picture. Submitting uploads
 * the picture with ContactService, records the name and file name with a second request, and
 * connectHandler turns the outcome into closing the screen or an error toast.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solravio.shys.config.Configure;
import com.solravio.shys.util.ContactService;
import com.solravio.shys.util.MyUntil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * 认证信息
 */
public class Activity_Certification extends Activity
{
	private TextView finish, getPic, title;
	private ImageView person_back, idImg;
	private Intent intent;
	private EditText username;
	/**
	 * Holds the picture that submitting uploads; it is set by the gallery or camera result and,
	 * from a background thread, by the downloaded record picture.
	 */
	private Bitmap phototemp = null;
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private ProgressBar loadingBar;
	private String img_name = "";
	/**
	 * Gates the gallery picker; it starts false and changes only after getCertificateInfo's reply.
	 */
	private boolean canUpdate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ensureinfo);
		person_back = (ImageView) findViewById(R.id.person_back);
		finish = (TextView) findViewById(R.id.finish);
		getPic = (TextView) findViewById(R.id.liscenernum);
		title = (TextView) findViewById(R.id.title);
		idImg = (ImageView) findViewById(R.id.img_idcard);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		username = (EditText) findViewById(R.id.username);
		title.setText("实名认证");
		finish.setOnClickListener(listener);
		getPic.setOnClickListener(listener);

		finish.setVisibility(View.GONE);
		finish.setVisibility(View.VISIBLE);
		finish.setText("提交");
		person_back.setOnClickListener(listener);

		getCertificateInfo();
	}

	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.liscenernum:
				if(canUpdate){
					getImageFromAlbum();
				}
				break;
			case R.id.person_back:
				intent = new Intent(Activity_Certification.this,
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.out_lefttoright);
				finish();
				break;
			case R.id.finish:
				String sUname = username.getText().toString();
				// Both empty text and the hint text count as no name, and a picture must also be
				// present before the upload thread starts.
				if(!sUname.equals("")&&!sUname.equals("请输入姓名")){
				if (phototemp != null)
				{
					loadingBar.setVisibility(View.VISIBLE);
					// Upload runs off the UI thread and reports back through connectHandler.
					Thread connectThread = new Thread(connectNet);
					connectThread.start();
				}
				else
					Toast.makeText(getApplicationContext(), "请选择要上传的图片",
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "真实姓名不能为空",
							Toast.LENGTH_SHORT).show();	
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler connectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 1 means the upload and the record both succeeded, and 2 means either failed.
			case 1:
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.out_righttoleft);
				finish();
				Toast.makeText(getApplicationContext(), "提交成功，等待审核",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "上传失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Runnable connectNet = new Runnable()
	{
		
		@Override
		public void run()
		{try
		{
			// The file name is the short timestamp followed by the user id padded with trailing
			// zeros to nine characters, for example id 123 becomes 123000000; an id of nine or
			// more characters is used unchanged.
			img_name = MyUntil.formatTimeShort();
			String tp=Configure.pUserId;
			String temp="";
			// 用户编号不足9位时在末尾补0
			if (tp.length() <= 9)
			{
				for (int i = 0; i < 9 - tp.length(); i++)
				{
					temp += "0";
				}
				
			}
			tp += temp;
		
			img_name += tp;
		
			// The picture is uploaded under that name with the fixed argument "2,4", and the
			// record request that follows sends the user id, the typed name and the same name plus
			// .jpg, so both refer to one file.
			String serStr= ContactService.upload(Activity_Certification.this,
					phototemp, Configure.pUserId,
					"2,4", img_name);
			// Exact string match. Any other upload reply, a record reply without "1000", or an
			// exception sends message 2.
			if (serStr.equals("{\"result\",\"0\"}"))
			{
				String rltStr = MyUntil.getSignRltJsonStr(2, "45", 
						new String[]
						{ Configure.pUserId, username.getText().toString(),
								img_name+".jpg" });
				// indexOf returns a position, so "1000" must appear after the first character of
				// the reply to count as success.
				if (rltStr.indexOf("1000") > 0)
				{
					connectHandler.sendEmptyMessage(1);
				}
				else
				{
					connectHandler.sendEmptyMessage(2);
				}
			}
			else
			{
				connectHandler.sendEmptyMessage(2);
			}
		}
			catch (Exception e)
			{
				e.printStackTrace();
				connectHandler.sendEmptyMessage(2);
			}
		}
	
	};

	private void getImageFromAlbum()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 选择图片
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			// getPath turns the picked Uri into a file path and lessenUriImage decodes a reduced
			// copy from it, so phototemp holds the downscaled bitmap.
			if (requestCode == REQUEST_CODE_PICK_IMAGE)
			{
				Uri uri = data.getData();
				String selectedImagePath = getPath(uri);
				phototemp = Activity_Certification
						.lessenUriImage(selectedImagePath);
				idImg.setImageBitmap(phototemp);
			}
			else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA)
			{
				// With no Uri, the bitmap in the "data" extra becomes phototemp and is also
				// written with saveImage; when a Uri comes back only the preview changes and
				// phototemp keeps its previous value.
				Uri uri = data.getData();
				if (uri == null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						Bitmap photo = (Bitmap) bundle.get("data");
						phototemp = photo;
						File spath = Environment
								.getExternalStorageDirectory();
						saveImage(photo, spath);
						idImg.setImageBitmap(photo);
					}
					else
					{
						Toast.makeText(getApplicationContext(), "err****",
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					idImg.setImageURI(uri);
				}
			}
		}
	}

	public static boolean saveImage(Bitmap photo, File spath)
	{
		boolean recode = false;
		try
		{
			BufferedOutputStream bos;

			// The false flag truncates any existing file; true is returned only when compress,
			// flush and close all finish without an exception.
			bos = new BufferedOutputStream(new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 把位图的压缩信息存放到输出流中

			bos.flush();
			bos.close();
			recode = true;
		}
		catch (Exception e)

		{
			e.printStackTrace();
		}

		return recode;
	}

	public String getPath(Uri uri)
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, and the path is read from the
		// DATA column of the first row.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public final static Bitmap lessenUriImage(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 获取图片的属性信息
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 加载图片
		// The first decode only reads the size; the sample factor is the height divided by 320,
		// truncated, so a 1280-pixel-tall picture gives 4 and anything under 320 gives 0, raised
		// to 1 to load at full size.
		int be = (int) (options.outHeight / (float) 320);

		if (be <= 0)
			be = 1;
		options.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(path, options);
		// A picture that does not decode gives null, and submitting then asks for a picture.
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		System.out.println(w + " " + h);
		return bitmap;
	}

	private void getCertificateInfo()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final JSONArray jsonArray = MyUntil.getSignRltJsonArr(4,
						"49", new String[]
						{ Configure.pUserId });
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (jsonArray != null)
						{
							String aItemStr = (String) jsonArray.opt(0);
							// Each row arrives as a quoted list such as ["a","b","c","0"]; cutting
							// two characters from each end and splitting on the quote-comma-quote
							// separator yields a, b, c, 0, used as name at index 1, picture
							// address at index 2 and status at index 3.
							String[] item = aItemStr.substring(2,
									aItemStr.length() - 2).split("\",\"");

							username.setText(item[1]);

							// 0未处理，1已通过，2未通过
							int stUser = Integer.parseInt(item[3]);
							TextView tvStatus=(TextView)findViewById(R.id.txt_status);
							// Statuses 0 and 1 lock the name, block picking and hide submit;
							// status 2 allows picking and shows submit; any other status only
							// clears the text and leaves canUpdate unchanged.
							switch (stUser)
							{
							
							case 0:
								tvStatus.setText("申请已提交，正在审核中");
								username.setEnabled(false);
								canUpdate=false;
								finish.setVisibility(View.INVISIBLE);
								
								break;
							case 1:
								tvStatus.setText("审核已经通过，现在您可以创建云间了 ");
								username.setEnabled(false);
								canUpdate=false;
								finish.setVisibility(View.INVISIBLE);
								
								break;
							case 2:
								tvStatus.setText("报歉，您的审核未通过，您可以重新申请");
								canUpdate=true;
								finish.setVisibility(View.VISIBLE);
								
								break;
							
							default:
								tvStatus.setText("");
								break;
							}
							try
							{
								getAcsyTask acsyTask = new getAcsyTask();
								acsyTask.execute(item[2]);
							}
							catch (Exception e)
							{
								
								e.printStackTrace();
							}
						}
						else
						{
							// With no array returned, picking a picture is allowed.
							canUpdate=true;
						}
					}
				});
			}
		}).start();
	}

	/***
	 * 获取网络图片
	 */
	private InputStream getImageStream(String path) throws Exception
	{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only a 200 reply yields the stream; any other status returns null.
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		{

			return conn.getInputStream();
		}
		return null;
	}

	class getAcsyTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// The record picture is decoded on the background thread straight into phototemp,
				// so submitting without picking again uploads this downloaded picture.
				phototemp = BitmapFactory.decodeStream(getImageStream((params[0]
						.toString())));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (phototemp != null)
				idImg.setImageBitmap(phototemp);

		}

	}
}
