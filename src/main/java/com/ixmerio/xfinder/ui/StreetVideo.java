/*
 * Pop-up screen that plays a device's live video into one image view and loads a matching map
 * picture over HTTP into another. Play sets the title, starts the sub stream for the node's device
 * id, and starts a thread that downloads the picture. The back button hides the screen and stops
 * the player.
 */
package com.ixmerio.xfinder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TFileListNode;
import com.ixmerio.app.view.PopView;
import com.tordalia.woxingtong.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor")
public class StreetVideo extends PopView {
	/**
	 * 按钮
	 */
	Button btnLeft;
	Button btnRight;
	/**
	 * 输入框
	 */

	EditText et_input;
	Button btn_send;
	private XFinder xfinder;
	private PlayerCore player = null;
	/**
	 * Stream selectors passed to InitParam; Play uses the sub stream.
	 */
	private final int SUB_STREAM=1;
	private final int MAIN_STREAM=0;
	private ImageView videoImage;
	private ImageView mapImage;
	TFileListNode TStreet;


	public StreetVideo(Context context,int resid) {
		super(context, resid);
		setContentView(R.layout.streetvideo);
		xfinder = (XFinder) context;

		// 按钮组
		btnLeft = getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
				if(player!=null)
					player.Stop();
			}
		});
		btnRight = getRightDefalutButton();
		btnRight.setVisibility(View.GONE);
		// One player per screen, reused by every Play call.
		player = new PlayerCore(context);
		videoImage = (ImageView) findViewById(R.id.videoImage);
		mapImage = (ImageView) findViewById(R.id.mapImage);
	}
	/**
	 * Must be called after construction; each call re-initialises the same player for the new
	 * device.
	 */
	public void Play(TFileListNode TStreet){
		this.TStreet = TStreet;
		setTitle(TStreet.sNodeName);
		player.InitParam(TStreet.sDevId, SUB_STREAM, videoImage);
		player.Play();
		
		// The picture address is built from the device id, one PNG per device.
		final String url = "http://maps.example:8080/mappic/"+TStreet.sDevId+".png";
		// The map is fetched on its own thread and shown when it arrives. If the fetch fails, the
		// bitmap is null and the image view is cleared.
		new Thread() {
			public void run() {
				final Bitmap bitmap = getHttpBitmap(url);
				// The bitmap is posted to the view because views may only be changed on the UI
				// thread.
				mapImage.post(new Runnable() {
					public void run() {
						mapImage.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}


	/**
	 * Returns null when the connection, read or decode fails, since each exception is caught;
	 * decodeStream also gives null for data it cannot decode.
	 */
	public static Bitmap getHttpBitmap(String url)  {    
	      URL myFileURL;    
	      Bitmap bitmap = null;    
	      try{    
	          myFileURL = new URL(url);    
	          //获得连接    
	         HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();    
	         conn.setDoInput(true);  
	         conn.setUseCaches(false);
	         //得到数据流    
	        InputStream is = conn.getInputStream();    
	        //解析得到图片    
	        bitmap = BitmapFactory.decodeStream(is);

	        //关闭数据流    
	        is.close();    
 	      }catch(Exception e){ 
	           e.printStackTrace();    
	   
	      }    
	      return bitmap;    
	   }    
}
