/*
 * Builds a collapsible section: a tappable header row with a title and a 32 by 32 state icon at
 * its right, and below it a caller-supplied view. Tapping the header flips the expanded flag,
 * which shows or hides that view and swaps the icon and header backgrounds.
 */
package com.ixmerio.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalia.woxingtong.R;

public class SpeechView extends LinearLayout{
	private RelativeLayout rl;
	private TextView mTitle;
	private ImageView image;
	private View mDialogue;
	private boolean mExpanded;
	public SpeechView(Context context,String cue,View dialogue,boolean expanded) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		mExpanded=expanded;
		rl=new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		rl.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		rl.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View view) {
				// Flipping the flag here keeps mExpanded in step with what is on screen, since
				// setExpanded stores the same value again.
				mExpanded=!mExpanded;
				setExpanded(mExpanded);
			}
		});
		

		mTitle=new TextView(context);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(20);
		mTitle.setText(cue);
		mTitle.setPadding(4, 4, 4, 4);
		rl.addView(mTitle,new LayoutParams(-1,-2));
		
		image=new ImageView(context);
		// The image must already exist here, because setImageBg sets its background along with the
		// header's.
		setImageBg(expanded);
		RelativeLayout.LayoutParams rp=new RelativeLayout.LayoutParams(32,32);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(image,rp);
		addView(rl);
		mDialogue=dialogue;
		LayoutParams lp=new LayoutParams(-1,-2);
		// The dialogue view sits 10 pixels below the header and starts visible only when expanded
		// is true.
		lp.setMargins(0, 10, 0, 0);
		addView(mDialogue,lp);
		mDialogue.setVisibility(expanded?VISIBLE:GONE);
	}
	public void setTitle(String msg){
		mTitle.setText(msg);
	}
	public void setExpanded(boolean expanded){
		mExpanded=expanded;
		mDialogue.setVisibility(expanded?VISIBLE:GONE);
		setImageBg(expanded);
	}
	/**
	 * Expanded uses the selected icon and pressed header background; collapsed uses the normal
	 * ones.
	 */
	private void setImageBg(boolean expanded){
		if(expanded){
			image.setBackgroundResource(R.drawable.normalselect);
			rl.setBackgroundResource(R.drawable.cell_w_pressed);
		}else{
			image.setBackgroundResource(R.drawable.normal);
			rl.setBackgroundResource(R.drawable.cell_w_normal);
		}
	}
}
