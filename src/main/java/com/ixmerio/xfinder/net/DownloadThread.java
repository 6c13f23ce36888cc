/*
 * Downloads one file over HTTP on its own thread into a folder on external storage and reports to
 * a handler. Message what 0 carries progress, 1 carries the saved File on success, and 2 carries a
 * localized error text on failure. run picks that error text from isHasSD. downLoadFile sets
 * isHasSD before any network work, so the flag is only meaningful after the download attempt.
 */
package com.ixmerio.xfinder.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ixmerio.xfinder.MyApplication;
import com.tordalia.woxingtong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {
	public static final String TAG = "NetWorkThread";
	private Handler handler;
	private String url;
	private String fileName;
	/**
	 * Expected size in bytes, or -1 when unknown; -1 makes the download ask the connection for the
	 * length.
	 */
	private long fileSize;
	public boolean active;
	Context context;

	public DownloadThread(Handler h, String url, String fileName, long fileSize,Context context) {
		this.handler = h;
		this.url = url;
		this.fileSize = fileSize;
		active = true;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * Written by downLoadFile on every call and read by run to choose between the download failed
	 * and the storage not ready text.
	 */
	public boolean isHasSD = true;

	@Override
	public void run() {
		File file = downLoadFile(fileName);
		if (file != null) {
			handler.sendMessage(handler.obtainMessage(1, file));
		} else {
			if(isHasSD){
				handler.sendMessage(handler.obtainMessage(2, MyApplication.res.getString(R.string.download_failed)));
			}else{
				handler.sendMessage(handler.obtainMessage(2, MyApplication.res.getString(R.string.sdcard_not_ready)));
			}
		}
	}

	public File downLoadFile( String fileName) {
		File file = null;
		FileOutputStream fos = null;
		InputStream is = null;
		boolean flag = true;
		// ----------------------------------------------指定文件下载位置------------------------------------------------------
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = false;
			isHasSD = false;
		} else {
			isHasSD = true;
			// The folder is created if missing, and any older file of the same name is deleted
			// before the new one is written.
			String sdcardPath = "/sdcard/XFinder";
			File fileMyDir = new File(sdcardPath);
			if (!fileMyDir.exists()) {
				fileMyDir.mkdirs();
			}
			sdcardPath += "/" + fileName;
			File tmp = new File(sdcardPath);
			if (tmp.exists()) {
				tmp.delete();
			}
			sdcardPath = "/sdcard/XFinder/" + fileName;
			file = new File(sdcardPath);
		}

		// -------------------------I/O-------------------------------------------------------
		if (flag) {
			HttpURLConnection conn = null;
			try {
				// 建立链接
				URL myFileUrl = new URL(url);
				conn = (HttpURLConnection) myFileUrl.openConnection();
				is = conn.getInputStream();
				Log.e("test", "---"+is.available());
				// 打开文件输出流
				fos = new FileOutputStream(file);
				conn.connect();
				// Status 400 and above counts as failure and returns null; the finally block still
				// closes the streams and the connection.
				if (conn.getResponseCode() >= 400) {// 请求不成功，错误代码
					return null;
				}
				int temp = 0;
				byte[] data = new byte[256];// 缓冲数据
				int current = 0;
				int currentKB = 0;
				int currentStatus = 0;
				String persize;
				// getContentLength may itself return -1, in which case progress is reported in
				// kilobytes instead of percent.
				if (fileSize == -1) {// 大小未知时，通过获得的conn取文件大小
					fileSize = conn.getContentLength();// 获取文件的大小
				}

				while ((temp = is.read(data)) != -1) {
					fos.write(data, 0, temp);
					current += temp;// 收到的字节数
					// With an unknown size, a text is sent whenever the hundreds of KB change. For
					// example, going from 99 KB to 100 KB sends "100 KB", then nothing until 200
					// KB. Past 2048 KB the text switches to megabytes, so 2560 KB shows as 2.50
					// MB.
					if (fileSize == -1) {
						currentKB = current / 1024;
						if (currentKB > 2048) {// 2M
							persize = String.format("%.2f",
									(double) currentKB / 1024.0)
									+ " MB";
						} else {
							persize = currentKB + " KB";
						}
						if (currentKB / 100 != currentStatus / 100) {// 发送缓存，优化更新界面,每增加100KB则更新
							currentStatus = currentKB;
							handler.sendMessage(handler.obtainMessage(0,
									persize));
						}

					} else {
						// With a known size, an Integer percent is sent only when it changes. For
						// example, 5000 of 20000 bytes gives 25.
						int progress = (int) ((current * 100) / fileSize);
						if (progress != currentStatus) {// 发送缓存，优化更新界面,进度每增加1%则更新
							currentStatus = progress;
							handler.sendMessage(handler.obtainMessage(0,
									currentStatus));
						}
					}
				}

			} catch (MalformedURLException e) {
				// Any URL or I/O failure returns null, which run turns into the failed message.
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (conn != null)
					conn.disconnect();
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return file;
	}
}
