/*
 * Fetches an image from a URL in the background and shows it in the ImageView passed to execute. A
 * network or decode failure leaves the view unchanged.
 */
package com.ixmerio.xfinder.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageViewAsynctask extends AsyncTask<ImageView, Integer, Bitmap>{
	ImageView iv;
	String url;
	public ImageViewAsynctask(String url){
		this.url = url;
	}
	@Override
	protected Bitmap doInBackground(ImageView... params) {
		// Only the first view passed to execute is used; it is kept for onPostExecute.
		iv = params[0];
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			// 建立链接
			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			int temp = 0;
			byte[] data = new byte[512];// 缓冲数据
			byte[] bytes;
			bos = new ByteArrayOutputStream();
			while ((temp = is.read(data)) != -1) {
				bos.write(data, 0, temp);
			}
			// The whole body is buffered before decoding. decodeByteArray returns null for data
			// that is not an image, and onPostExecute then skips the view.
			bytes = bos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			is.close();
			is = null;
			bos.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(is != null)
					is.close();
				if(bos != null)
					bos.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			if(conn != null)
				conn.disconnect();
		}
		// Null after a malformed URL or I/O error, because the catches only log.
		return bitmap;
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		// The view is made visible only once a bitmap has arrived.
		if(result != null){
			iv.setImageBitmap(result);
			iv.setVisibility(View.VISIBLE);
			iv.invalidate();
		}
		super.onPostExecute(result);
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
