/*
 * Downloads the image at the URL passed to execute on a background thread. On the UI thread it
 * shows the image in the button, rounded with a radius of half its height. A failed download or
 * undecodable data leaves the button unchanged.
 */
package com.solravio.shys.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageButton;

import java.io.InputStream;

public class getAcsyTask extends AsyncTask<String, Integer, String>
	{
		private Bitmap mBitmap;
		private ImageButton me_avatar;
	
		public getAcsyTask(ImageButton imageView){
			me_avatar = imageView;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {				
				InputStream in = MyUntil.getImageStream(params[0].toString());
				// decodeStream gives null for data it cannot decode, which onPostExecute treats as
				// no image.
				mBitmap = BitmapFactory.decodeStream(in);
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(mBitmap != null){
				me_avatar.setImageBitmap(MyUntil.getRoundedCornerBitmap(mBitmap, mBitmap.getHeight() / 2, mBitmap.getWidth(), mBitmap.getHeight()));
			}			
		}
	}
