/*
 * Loads an image on a background thread through ImageMD5.getImage, using a "cache" folder on
 * external storage. It then shows the image in the given ImageView and stores its Uri as the
 * view's tag.
 */
package com.solravio.shys.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

public final class AsycImageTask extends AsyncTask<String, Integer, Uri> {

    private ImageView imageView;

    private File img_file;

    public AsycImageTask(ImageView imageView) {
		super();
		this.imageView = imageView;
		img_file = new File(Environment.getExternalStorageDirectory(), "cache");
		if (!img_file.exists())
			img_file.mkdir();
	}


    @Override
    protected Uri doInBackground(String... params) {
        Uri image = null;
		try {
			image = ImageMD5.getImage(params[0], img_file);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return image;
    }

    @Override
    protected void onPostExecute(Uri result) {
    	// A null result, which any exception in doInBackground produces, leaves the view as it
    	// was.
    	if(result!=null&&imageView!=null){
	    	imageView.setImageURI(result);
	        imageView.setTag(result);
    	}
    	
    }

}
