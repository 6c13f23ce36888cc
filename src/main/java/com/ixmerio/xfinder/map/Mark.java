/*
 * Holds one map marker, with its geographic position, icon bitmap, optional rotation and title,
 * and draws it onto a map canvas. draw projects the GeoPoint to screen pixels and places the icon
 * by the anchor fraction. It rotates the icon through a RotateCarView when direction drawing is
 * on, then draws a rounded black label above it with the title and an optional time. onTap uses
 * the same anchor to build a hit box around the projected point. For car markers, setOnlineStatus
 * swaps the icon for one of the shared bitmaps held by MarkBitmap.
 */
package com.ixmerio.xfinder.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixmerio.app.view.RotateCarView;
import com.ixmerio.xfinder.Utils;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;

public class Mark {
	/**
	 * Anchor values give the fraction of the icon height that lies above the map point: TOP puts
	 * the point at the icon's top edge, CENTER in its middle, and BOTTOM at its bottom edge.
	 */
	public static final float TOP = 0.0f;
	public static final float CENTER = 0.5f;
	public static final float BOTTOM = 1.0f;
	private String title = null;//标题
	private String id;//id：设备或用户ID
	private String name;
	private Bitmap bitmap;
	private GeoPoint gpoint;
	/**
	 * Reused by draw as the output of each projection, so drawing does not create a new point for
	 * every frame.
	 */
	private Point point = new Point();
	/**
	 * The drawn size in pixels starts as the bitmap's size and can be replaced by a square size
	 * through setIconSize.
	 */
	private int width;
	private int height;
	/**
	 * Rotation in degrees passed to RotateCarView; setDiretion accepts only positive values.
	 */
	private int direction = 0;
	private int type;
	private boolean titleSub = true;
	private boolean focus;
	private String time="";
	private boolean visiable = true;
	private int isOwner = 0;
	/**
	 * Selects the rotating branch in draw; it starts true and setDiretion sets it to true again.
	 */
	private boolean needDir = true;
	private boolean isOnline = true;
	private boolean isPublic = true;
	private float anchor = BOTTOM;
	/**
	 * Label offset above the point, scaled by anchor in draw; it keeps the bitmap height from
	 * construction even after setIconSize.
	 */
	private int textOffsetY;
	private int textSize = 15;
	Paint paintText = new Paint();
	Matrix mMatrix =new Matrix();
	private int onlineStatus;
	private String outLineTime;
	private String serviceTypeDesc;
	private String speed;
	private String lpno;
	private String idName;
	
	private String hasExtStatus;
	private String address;
	private String telephone;
	private String detail;
	
	public String getOutLineTime() {
		return outLineTime;
	}
	public void setOutLineTime(String outLineTime) {
		this.outLineTime = outLineTime;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	/**
	 * Sets up the white, centred, anti-aliased label paint; the constructor calls it, and a second
	 * call restores these settings.
	 */
	public void init(){
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(textSize);
		paintText.setTextAlign(Align.CENTER);
		paintText.setAntiAlias(true);
	}
	/**
	 * The bitmap must be non-null because its size is read at once.
	 */
	public Mark(Bitmap bm,GeoPoint gp,int type,boolean titleSub){
		this.bitmap=bm;
		this.gpoint=gp;
		this.type = type;
		this.titleSub = titleSub;
		this.width = bm.getWidth();
		this.height = bm.getHeight();
		textOffsetY = bm.getHeight();
		init();
	}
	public String getServiceTypeDesc() {
		return serviceTypeDesc;
	}
	public void setServiceTypeDesc(String serviceTypeDesc) {
		this.serviceTypeDesc = serviceTypeDesc;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public int getIsOwner() {
		return isOwner;
	}
	public void setIsOwner(int isOwner) {
		this.isOwner = isOwner;
	}
	
	public boolean getIsPublic() {
		return isPublic;
	}
	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
	public boolean getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public void setDiretion(int dir){
		// Zero and negative values are ignored, so passing 0 keeps the previous rotation.
		if(dir > 0){
			this.direction = dir;
			needDir = true;
		}
	}
	/**
	 * Changes the box used by draw and onTap, but not textOffsetY, so the label position still
	 * follows the original bitmap height.
	 */
	public void setIconSize(int iconSize){
		width = iconSize;
		height = iconSize;
	}
	public String getLpno() {
		return lpno;
	}
	public void setLpno(String lpno) {
		this.lpno = lpno;
	}
	public String getidName() {
		return idName;
	}
	public void setidName(String idName){
		this.idName = idName;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public int getType(){
		return type;
	}
	public boolean gettitleSub(){
		return titleSub;
	}
	public int getOnlineStatus() {
		return onlineStatus;
	}
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
		// Only car markers swap icons: status 1 uses the static car, 2 the moving car, and any
		// other value (for example 0) the outline car.
		if(type == MarkType.CAR){
			if(onlineStatus == 1){
				bitmap = MarkBitmap.getInstance().getCar_static();
			}else if(onlineStatus == 2){
				bitmap = MarkBitmap.getInstance().getCar_move();
			}else{
				bitmap = MarkBitmap.getInstance().getCar_outline();
			}
		}
	}
	public void setTitle(String title) {
		// A null title is ignored and keeps the old one. With titleSub set, a title longer than
		// four characters is cut, so "ABCDEFG" becomes "ABCD...".
		if(title !=null){
			if(titleSub){
				if(title.length() > 4){
					this.title = title.substring(0, 4)+"...";
				}else{
					this.title = title;
				}
			}else{
				this.title = title;
			}
		}

	}
	public String getTitle(){
		return title;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getId(){
		return id;
	}
	public void setId(String id){
		this.id=id;
	}
	public void setVisiable(boolean flag){
		this.visiable = flag;
	}
	public boolean isVisiable(){
		return visiable;
	}

	public void moveTo(GeoPoint gp){
		this.gpoint=gp;
	}
	public GeoPoint getPosition(){
		return gpoint;
	}
	public void setAnchor(float anchor){
		this.anchor = anchor;
	}
	
	
	public String getHasExtStatus() {
		return hasExtStatus;
	}
	public void setHasExtStatus(String hasExtStatus) {
		this.hasExtStatus = hasExtStatus;
	}
	
	//位置
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	//电话
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	//详细
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * Projects both the tap and the marker to pixels and tests whether the tap falls inside the
	 * icon box for the current anchor. For example, a 40x40 icon with BOTTOM anchor at (100,200)
	 * covers x 80 to 120 and y 160 to 200.
	 */
	public boolean onTap(GeoPoint p,MapView mapView){
		Projection projection = mapView.getProjection();
		Point fingerPoint = projection.toPixels(p, null);
		Point tempPoint = projection.toPixels(gpoint, null);
		Rect rect = null;
		// The anchor is compared exactly against the three constant values.
		if(anchor == 0.5f){
			rect = new Rect(tempPoint.x-width/2,tempPoint.y-height / 2, tempPoint.x+width/2, tempPoint.y+height/2);
		}else if(anchor == 0.0f){
			rect = new Rect(tempPoint.x-width / 2,tempPoint.y, tempPoint.x+width / 2,tempPoint.y+height);
		}else if(anchor == 1.0f){
			rect = new Rect(tempPoint.x-width / 2,tempPoint.y-height, tempPoint.x+width / 2,tempPoint.y);
		}
		return rect.contains(fingerPoint.x, fingerPoint.y);
	}
	public void draw(Canvas canvas, MapView mapView,Paint paint){
		Projection p=mapView.getProjection();
		p.toPixels(gpoint, point);
		RectF r = new RectF();
		// The box starts half a width to the left of the point and anchor times height above it; a
		// 40 px icon with BOTTOM anchor at (100,200) gets left 80 and top 160.
		r.left = point.x - width / 2;
		r.top = point.y - height * anchor;
		r.bottom = r.top + width;
		r.right = r.left + height;
		// A new RotateCarView is made on each draw only to render the bitmap, and it is released
		// after drawing.
		RotateCarView rcv = new RotateCarView(mapView.getContext());
		rcv.setBitmap(bitmap);
		//图片
		if(needDir){
			rcv.setDegree(direction);
			// Save and restore bracket the translation, so later drawing on the shared canvas uses
			// the original matrix.
			canvas.save();
    		canvas.translate(r.left, r.top);
    		rcv.layout((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
    		// Anti-aliasing and bitmap filtering smooth the edges of the rotated image.
    		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    		rcv.draw(canvas);
    		canvas.restore();
		}else{
			// Without rotation the bitmap is scaled to fill the box.
			canvas.drawBitmap(bitmap, null, r, paint);
		}
		rcv.release();
		//文字
		if(title != null){
			String titleTime =title;
    		// A non-empty time goes on a second line after a newline.
    		if(time !=null && !time.equals("")){
    			titleTime =title+"\n"+time;
    		}
    		// The caller's paint becomes the filled black label background, while paintText draws
    		// the words.
    		paint.setStyle(Style.FILL);
    		paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
    		float textWidth = paintText.measureText(titleTime);
			// Labels wider than 150 px are split by Utils.splitStr against a 150 px width. They
			// are drawn in a fixed box 158 px wide with 18 px per line, stacked above the icon.
			if(textWidth > 150){
				ArrayList<String> titleList = Utils.splitStr(paintText, titleTime, 150);
				float left = point.x-75-4;
				float right = point.x+75+4;
    			// For example, 3 lines, BOTTOM anchor, textOffsetY 40 and point.y 200 give top
    			// 200-40-54=106 and bottom 160.
    			float top = point.y-textOffsetY*anchor-titleList.size()*(18);
    			float bottom = top+titleList.size()*(18);
    			RectF rf = new RectF(left, top, right, bottom);
    			canvas.drawRoundRect(rf, 4, 4, paint);
    			for(int i=0;i<titleList.size();i++){
    				canvas.drawText(titleList.get(i), point.x,point.y-textOffsetY*anchor-(titleList.size()-1-i)*18-4, paintText);
    			}
			}else{
    			// Short labels get one 18 px row with 4 px padding on each side; text 60 px wide
    			// at x 100 gives a box from 66 to 134.
    			float left =point.x-textWidth/2-4;
    			float right = point.x+textWidth/2+4;
    			float top = point.y-textOffsetY*anchor-18;
    			float bottom = top+18;
    			RectF rf = new RectF(left, top, right, bottom);
    			canvas.drawRoundRect(rf, 4, 4, paint);
    			canvas.drawText(titleTime, point.x,point.y-textOffsetY*anchor-4, paintText);
    		}
		}
	
		
	}
	


	
}
