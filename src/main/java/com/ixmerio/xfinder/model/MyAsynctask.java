/*
 * Downloads one image over HTTP in doInBackground and decodes it to a Bitmap. It stores the bitmap
 * in the application-wide bitmap map and name list, and writes it as a PNG to a private app file
 * named by Utils.getPicName. Several tags can share one download: AddPosition adds more targets,
 * and onPostExecute gives the bitmap to each tagged frame in the ListView and replaces each
 * matching marker in the MarkLayer. Once the download has finished, successful or not,
 * onPostExecute removes the URL from MyApplication.taskMap.
 */
package com.ixmerio.xfinder.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.map.Mark;
import com.ixmerio.xfinder.map.MarkLayer;
import com.tordalia.woxingtong.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyAsynctask extends AsyncTask<FrameLayout, Integer, Bitmap> {
	/**
	 * Tags waiting for this image. They are used as view tags for findViewWithTag and cast to
	 * String for the marker layer, so entries must be Strings whenever a MarkLayer is set.
	 */
	ArrayList<Object> position = new ArrayList<Object>();
	String strUrl;
	ListView listView;
	Context context;
	String tag = "MyAsynctask";
	MarkLayer markLayer;

	public MyAsynctask(String strUrl, Object poisition, ListView listView,
			Context context, MarkLayer markLayer) {
		this.strUrl = strUrl;
		this.position.add(poisition);
		this.listView = listView;
		this.context = context;
		this.markLayer = markLayer;
	}

	/**
	 * Adds another target; every tag in the list receives the bitmap when the task finishes.
	 */
	public void AddPosition(Object poisition) {
		this.position.add(poisition);
	}

	public boolean checkListView() {
		return listView != null;
	}

	public void SetListView(ListView listView) {
		this.listView = listView;
	}
	
	public boolean checkMarkLayer() {
		return markLayer != null;
	}

	public void setMarkLayer(MarkLayer markLayer) {
		this.markLayer = markLayer;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(FrameLayout... params) {
		HttpURLConnection conn = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		Bitmap bitmap = null;
		try {
			URL myFileUrl;
			myFileUrl = new URL(strUrl);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// Reads the whole body into memory in 512-byte chunks before decoding, so
			// decodeByteArray sees the complete image; it returns null for data it cannot decode.
			byte[] data = new byte[512];
			bos = new ByteArrayOutputStream();
			int temp = 0;
			while ((temp = is.read(data)) != -1) {
				bos.write(data, 0, temp);
			}

			byte[] result = bos.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);

			// Each stream is nulled after closing, so the finally block does not close it a second
			// time.
			is.close();
			is = null;
			bos.close();
			bos = null;

			BufferedOutputStream out = null;
			String strPicName = Utils.getPicName(strUrl);
			// The bitmap is cached under the picture name even when decoding gave null, and the
			// name is added to the shared list only once.
			MyApplication.BitmapInfo.put(strPicName, bitmap);

			if (!MyApplication.arrayfileUrl.contains(strPicName)) {
				MyApplication.arrayfileUrl.add(strPicName);
			}

			// cache the downloaded picture in the app's files
			out = new BufferedOutputStream(context.openFileOutput(strPicName, Context.MODE_PRIVATE));
			// A null bitmap skips compression and leaves an empty file. PNG is lossless, so the
			// quality value 80 has no effect.
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			// The method still returns whatever was decoded: null if the failure came before
			// decoding, or a valid bitmap if only the file write failed.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path to release the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result touches no view or marker, but the URL is still removed from taskMap
		// below.
		if (result != null) {
			for (int i = 0; i < position.size(); i++) {
				// Frames are looked up by tag, so rows scrolled away or recycled to another tag
				// are skipped.
				if (listView != null) {
					FrameLayout photoframeByTag = (FrameLayout) listView
							.findViewWithTag(position.get(i));
					if (photoframeByTag != null) {
						ImageView imageView = (ImageView) photoframeByTag
								.findViewById(R.id.photo);
						ProgressBar pb = (ProgressBar) photoframeByTag
								.findViewById(R.id.photoloading);
						if (pb != null) {
							pb.setVisibility(View.GONE);
						}
						imageView.setImageBitmap(result);
						imageView.setVisibility(View.VISIBLE);
						imageView.invalidate();
					}
				}
				if (markLayer != null) {
					// Replaces the marker with a new one that uses the bitmap as a size-32 icon
					// and copies the position, type, subtitle, id and title; it is stored again
					// under the same key.
					Mark mark = markLayer.getPoi((String)position.get(i));
					if (mark != null) {
						String id = ((String)position.get(i));
						Mark tempMark = new Mark(result, mark.getPosition(),
								                 mark.getType(), mark.gettitleSub());
						tempMark.setIconSize(32);
						tempMark.setId(mark.getId());
						tempMark.setAnchor(1);
						tempMark.setTitle(mark.getTitle());
						markLayer.removePoi(id);
						markLayer.addPoi(id, tempMark);
					}
				}
			}
		}
		// Removing the URL lets a later request for it start a fresh download.
		MyApplication.taskMap.remove(strUrl);
		super.onPostExecute(result);
	}
}
