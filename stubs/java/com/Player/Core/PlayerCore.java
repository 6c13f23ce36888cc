// Stand-in for the video player SDK's PlayerCore (outside code): plays one camera's stream into an
// ImageView. It decodes no video; Play shows a placeholder frame naming the device and stream.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class PlayerCore {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String devId;
	private int stream;
	private ImageView view;
	private boolean playing;

	public PlayerCore(Context context) {
	}

	public void InitParam(String devId, int stream, ImageView view) {
		this.devId = devId;
		this.stream = stream;
		this.view = view;
	}

	public boolean Play() {
		if (view == null || devId == null) {
			return false;
		}
		playing = true;
		// Main stream is D1, sub stream CIF.
		int w = stream == 0 ? 704 : 352, h = stream == 0 ? 576 : 288;
		Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		canvas.drawColor(0xFF20303C);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(h / 10f);
		canvas.drawText(devId, w / 2f, h / 2f, paint);
		paint.setTextSize(h / 16f);
		canvas.drawText(stream == 0 ? "主码流" : "子码流", w / 2f, h / 2f + h / 8f, paint);
		show(frame);
		return true;
	}

	public boolean Stop() {
		boolean was = playing;
		playing = false;
		if (view != null) {
			show(null);
		}
		return was;
	}

	private void show(final Bitmap frame) {
		final ImageView target = view;
		Runnable set = new Runnable() {
			@Override
			public void run() {
				if (frame == null) {
					target.setImageDrawable(null);
				} else {
					target.setImageBitmap(frame);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			set.run();
		} else {
			handler.post(set);
		}
	}
}
