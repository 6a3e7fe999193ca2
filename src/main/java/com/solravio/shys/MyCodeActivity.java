/*
 * Shows a QR code that encodes a login address carrying the userId extra from the launching
 * intent. createQRCode renders a 600 by 600 image with the app logo into a timestamped jpg on a
 * worker thread. It then decodes that file into the image view on the UI thread, and getFileRoot
 * picks the folder. The back arrow returns to MainActivity.
 */
package com.solravio.shys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solravio.shys.util.QRCodeUtil;

import java.io.File;

public class MyCodeActivity extends Activity{
	private ImageView person_back;
	private ImageView	imageView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycode);
        imageView	= (ImageView) findViewById(R.id.my_pcode);
        person_back = (ImageView) findViewById(R.id.person_back);
        // A missing userId extra is appended as the text null.
        String	sCode="http://wx.shop.example/login.aspx?id="+getIntent().getStringExtra("userId");        
        createQRCode(sCode);
        person_back.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.person_back:
				intent = new Intent(MyCodeActivity.this,MainActivity.class);
				startActivity(intent);
				MyCodeActivity.this.overridePendingTransition(R.anim.enter_lefttoright,R.anim.out_lefttoright);
				finish();
				break;
			}
		}
	};
	
	private void createQRCode(String sCode){
		// The timestamp gives each call its own file name. The path is fixed before the thread
		// starts, so the writer and the later decode use the same file.
		final String	filePath		= getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		final	String  sCodeNr		= sCode;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isSuc= QRCodeUtil.createQRImage(sCodeNr,600, 600,
		                	BitmapFactory.decodeResource(MyCodeActivity.this.getResources(), R.drawable.ic_logo), filePath);
				// When creation fails, nothing is posted and the image view stays empty.
				if(isSuc){					
					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
						}
					});
				}
				
			}
		}).start();
		
	}
	
	private String getFileRoot(Context context) {
	    // Uses the app's external files directory only when storage is mounted and that directory
	    // is available; otherwise it uses the internal files directory.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        File external = context.getExternalFilesDir(null);
	        if (external != null) {
	            return external.getAbsolutePath();
	        }
	    }

	    return context.getFilesDir().getAbsolutePath();
	}
	
}
