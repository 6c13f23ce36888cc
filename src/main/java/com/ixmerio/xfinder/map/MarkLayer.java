/*
 * A map overlay that keeps a list of track points and a keyed set of markers, and draws both on
 * every non-shadow pass. setShowPath picks how the track is drawn. As a route it is solid, or
 * dashed across position gaps, with start and end flags and time labels. As traffic it is drawn as
 * segments coloured by busy level. All markers follow, with a focused one drawn last so it lies on
 * top. Taps are tested against the markers, move focus to the one hit and are reported to an
 * optional listener. The add, remove, clear and get methods and draw are synchronized on the
 * layer.
 */
package com.ixmerio.xfinder.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.ixmerio.xfinder.MyApplication;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkLayer extends Overlay{

	/**
	 * NONE hides the track; ROAD and TRAFIC choose the drawing mode in draw.
	 */
	public static final int NONE = -1;
	public static final int ROAD = 0;//路线
	public static final int TRAFIC = 1;//路况
	
	Paint paint=new Paint();
	Point point=new Point();
	private int showPathType = NONE;
	/**
	 * True means live monitoring, which shows only the start flag and label; false means playback,
	 * which adds the end flag and label. Each addPath call overwrites it, so the latest call
	 * decides.
	 */
	private boolean isMointor = false;//轨迹查看或者是实时监控
	/**
	 * Traffic colours are indexed by PathPoint.busyLevel from 0 to 3; route mode always uses index
	 * 3.
	 */
	public int[] pathColors = {Color.GREEN,Color.YELLOW,Color.RED,Color.MAGENTA};
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	/**
	 * 
	 * ComposePathEffect
	 * @param phase 路径偏移
	 * @return ComposePathEffect
	 */
	private ComposePathEffect makeEffects(float phase) {
	    // The dash pattern is 10 px on, 5 off, 5 on, 5 off, shifted by phase; corners are rounded
	    // with a 6 px radius.
	    return new ComposePathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5},phase),
                                     new CornerPathEffect(6));
    }
	/**
	 * Increased once per drawn track frame and used as the dash phase, so dashed parts shift as
	 * the map redraws.
	 */
	private float mPhase;
	private ArrayList<PathPoint> pathLayer=new ArrayList<PathPoint>();
	private HashMap<String,Mark> poiLayer=new HashMap<String,Mark>();
	public MarkLayer(Context context){
		startBitmap = BitmapFactory.decodeResource(MyApplication.res, R.drawable.track_start);
		endBitmap = BitmapFactory.decodeResource(MyApplication.res, R.drawable.track_end);
	}
	
	
	
	
	public void setShowPath(int type){
		showPathType = type;
	}
	public synchronized void addPath(PathPoint point,boolean isMonitor){
		this.isMointor = isMonitor;
		pathLayer.add(point);
	}
	/**
	 * Returns the live list itself, so changes made through it change what draw shows.
	 */
	public synchronized ArrayList<PathPoint> getPathLayer(){
		return pathLayer;
	}
	public synchronized void clearPath(){
		pathLayer.clear();
	}
	/**
	 * Removes each listed id with its own locked call; ids that are not present are ignored.
	 */
	public void clearSomePoi(ArrayList<String> arrayVehicleId){
		String vehicleId = null;
		for(int i=0;i<arrayVehicleId.size();i++){
			vehicleId = arrayVehicleId.get(i);
			removePoi(vehicleId);
		}
	}
	public synchronized void addPoi(String name,Mark sprite){
		poiLayer.put(name, sprite);
	}
	public synchronized void removePoi(String name){
		poiLayer.remove(name);
	}
	public synchronized Mark getPoi(String key){
		return poiLayer.get(key);
	}
	/**
	 * Clears the track as well as the markers.
	 */
	public synchronized void clearPoi(){
		poiLayer.clear();
		pathLayer.clear();
	}
	/**
	 * The marker focused by an earlier tap, so it can be unfocused when a new one is hit.
	 */
	Mark lastfocus = null;
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean result = false;
		Mark temp = null;
		// The loop stops at the first marker whose box contains the tap. HashMap order is
		// unspecified, so among overlapping markers the one chosen is not fixed.
		for(Mark sprite:poiLayer.values()){
			result = sprite.onTap(p, mapView);
			if(result){
				sprite.setFocus(true);
				temp = sprite;
				if(otlistener != null){
					otlistener.spriteTap(sprite);
				}
				break;
			}
		}
		// A miss leaves all focus flags unchanged.
		if(result){
			if(lastfocus !=null){
				lastfocus.setFocus(false);
			}
			if(temp != null){
				lastfocus = temp;
			}
			
		}
		
		return result;
	}
	private onTapListener otlistener;
	public interface onTapListener{
		public void spriteTap(Mark sprite);
	}
	public void setOnTapListener(onTapListener l){
		this.otlistener=l;
	}
	/**
	 * Clears focus on every marker, then sets it on the one stored under key; an unknown key
	 * changes nothing.
	 */
	public void setFocus(String key){
		Mark mark = poiLayer.get(key);
		if(mark != null){
			for(Mark sprite:poiLayer.values()){
				sprite.setFocus(false);
			}
			poiLayer.get(key).setFocus(true);
		}
	}
	@Override
	public synchronized void draw(Canvas canvas, MapView mapView,boolean shadow) {
		// Only the non-shadow pass draws anything.
		if(!shadow){
			int count=pathLayer.size();
			// The track is skipped when its type is NONE or it has no points; markers are still
			// drawn.
			if(showPathType >= 0 && count >=1){
				mPhase++;
	            if (mPhase == Float.MAX_VALUE) {
	                mPhase = Float.MIN_VALUE;
	            }
				Point lp = null;
				int mapWidth = mapView.getWidth();
				int mapHeight = mapView.getHeight();
				Projection projection=mapView.getProjection();
				if(showPathType == ROAD){
					paint.setColor(pathColors[3]);
					if(isMointor){
						paint.setAlpha(188);
					}else{
						paint.setAlpha(188);
					}
					
		            paint.setStyle(Paint.Style.STROKE);
		            paint.setStrokeWidth(6);
		            paint.setPathEffect(null);
		            Path path = new Path();
		            boolean flag = true;

					// Leading points with posMethod 0 are skipped until a positioned point becomes
					// the line start. Later posMethod 0 points are skipped and mark a gap. The one
					// segment that bridges a gap is drawn dashed, and the next one goes back to
					// solid.
					for(int i=0;i<count;i++){
						PathPoint pathPoint=pathLayer.get(i);
						point=projection.toPixels(pathPoint, null);
						if(lp==null){
							if(pathPoint.posMethod != 0){
								lp=point;
							}
						}else{
							if(pathPoint.posMethod == 0){
								flag = false;
								continue;
							}else{
								if(!flag){
									paint.setPathEffect(makeEffects(mPhase));
									flag = true;
								}else{
									paint.setPathEffect(null);
								}
							}
							// On screen, moves of at most 2 px in both x and y are skipped and lp
							// stays put, so small steps add up into one segment. Off-screen points
							// always draw, so lines that leave the view stay joined.
							if (point.x >= 0 && point.x <= mapWidth && point.y >= 0 && point.y <= mapHeight) {
								if (Math.abs(lp.x - point.x) > 2
										|| Math.abs(lp.y - point.y) > 2) {
									canvas.drawLine(lp.x, lp.y, point.x, point.y, paint);
									lp=point;
								} 
							}else{
								canvas.drawLine(lp.x, lp.y, point.x, point.y, paint);
								lp=point;
							}
						}
						
					}
					canvas.drawPath(path, paint);
					
			        // The start flag goes on the first positioned point, falling back to point 0
			        // if none has a position.
			        PathPoint start = pathLayer.get(0);
			        for(int i=0;i<count;i++){
			        	if(pathLayer.get(i).posMethod != 0){
			        		start = pathLayer.get(i);
			        		break;
			        	}
			        }
					PathPoint end = pathLayer.get(count-1);
					if(!isMointor){
						// In playback the end flag goes on the last positioned point, scanning
						// down to index 1, otherwise on the last point.
						for(int i=count-1;i>0;i--){
				        	if(pathLayer.get(i).posMethod != 0){
				        		end = pathLayer.get(i);
				        		break;
				        	}
				        }
					}
					
					Point startPoint = projection.toPixels(start, null);
					Point endPoint = projection.toPixels(end, null);
					// Flags are centred on the point horizontally (>>1 halves the width), with
					// their bottom edge on it.
					canvas.drawBitmap(startBitmap, startPoint.x-(startBitmap.getWidth() >> 1), startPoint.y-startBitmap.getHeight(), paint);
					if(!isMointor){
						canvas.drawBitmap(endBitmap, endPoint.x-(endBitmap.getWidth() >> 1), endPoint.y-endBitmap.getHeight(), paint);
					}
					// Time labels appear only when both ends have a time. Text 60 px wide at x 100
					// gets a box from 58 to 142, starting 20 px above the flag top and 18 px tall.
					if(start.time != null && end.time !=null){
						paint.setStyle(Style.FILL);
						paint.setAntiAlias(true); //消除锯齿
						paint.setColor(Color.BLACK); //设置paint的颜色
						paint.setAlpha(150);
						float stw = paint.measureText(start.time);
						float sleft = startPoint.x-stw/2-12;
						float sright = startPoint.x+stw/2+12;
						float stop = startPoint.y-startBitmap.getHeight()-20;
						float sbottom = stop+18;
						RectF rf = new RectF(sleft, stop, sright, sbottom);
						canvas.drawRoundRect(rf, 4, 4, paint);
						
						if(!isMointor){
							float etw = paint.measureText(end.time);
							float eleft = endPoint.x-etw/2-12;
							float eright = endPoint.x+etw/2+12;
							float etop = endPoint.y-endBitmap.getHeight()-20;
							float ebottom = etop+18;
							RectF erf = new RectF(eleft, etop, eright, ebottom);
							canvas.drawRoundRect(erf, 4, 4, paint);
						}
						
			    		paint.setColor(Color.WHITE); //设置paint的颜色
			    		paint.setTextSize(15); //设置字号
			    		paint.setTextAlign(Align.CENTER); //设置文字的排列方式为居中。
			    		paint.setAntiAlias(true); //消除锯齿
						// The start text baseline is 6 px above its flag top, and the end text
						// baseline 8 px above.
						canvas.drawText(start.time, startPoint.x,startPoint.y-startBitmap.getHeight()-6, paint);
						if(!isMointor){
							canvas.drawText(end.time, endPoint.x,endPoint.y-endBitmap.getHeight()-8, paint);
						}
					}
				}else if(showPathType == TRAFIC){
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(6);
					paint.setPathEffect(null);
					paint.setAlpha(188);
					// Traffic mode joins every point with no gap handling. Each segment takes the
					// colour of its end point's busyLevel, which must lie from 0 to 3 to index
					// pathColors.
					for(int i=0;i<count;i++){
						PathPoint pathPoint=pathLayer.get(i);
						point=projection.toPixels(pathPoint, null);
						if(lp==null){
							lp=point;
						}else{
							if (point.x >= 0 && point.x <= mapWidth && point.y >= 0 && point.y <= mapHeight) {
								if (Math.abs(lp.x - point.x) > 2
										|| Math.abs(lp.y - point.y) > 2) {
									//大于两个点的距离才绘制
									paint.setColor(pathColors[pathPoint.busyLevel]);
									canvas.drawLine(lp.x, lp.y, point.x, point.y, paint);
									lp=point;
								} 
							}else{
								paint.setColor(pathColors[pathPoint.busyLevel]);
								canvas.drawLine(lp.x, lp.y, point.x, point.y, paint);
								lp=point;
							}
							
						}
						
					}
				}
				
			}
			// reset clears the stroke, dash, alpha and text settings left by track drawing before
			// the markers use the paint.
			paint.reset();
			Mark focusSprite = null;
			// A focused marker is held back and drawn after the rest so it appears on top.
			for(Mark sprite1:poiLayer.values()){
				if(sprite1.isFocus()){
					focusSprite = sprite1;
					continue;
				}
				sprite1.draw(canvas, mapView, paint);
			}
			if(focusSprite != null){
				focusSprite.draw(canvas, mapView, paint);
			}
		}
		
	}


}
