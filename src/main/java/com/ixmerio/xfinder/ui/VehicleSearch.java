/*
 * A pop-up panel that searches vehicles by plate number, by alias or by a chosen province or city.
 * When shown it first searches by the current city name. Each query runs on a NetWorkThread under
 * event 36. The result comes back through uiSuccess, and showSearchList appends the rows to the
 * list adapter and puts map marks into the map view's poiLayer. Paging depends on shared state.
 * Page 0 arms scroll loading, and reaching the list end asks for pageNo + 1. getNext blocks a
 * second request until a result or an error arrives. Tapping a row focuses the row's mark on the
 * map or asks for vehicle details, which are shown in the detail view.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.map.Mark;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleListRow;
import com.ixmerio.xfinder.model.VehicleSearchAdapter;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.baidu.mapapi.GeoPoint;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleSearch extends PopView  implements  RadioGroup.OnCheckedChangeListener{

	/**
	 * Index of the last page received, copied from each response's pageNo.
	 */
	private int pageNo = 0;
	/**
	 * Total page count reported by the last search response; pages beyond pageNo are only
	 * requested while pageNo < pages - 1.
	 */
	private int pages = 0;	
	/**
	 * dispatchScroll arms scroll-driven page loading and is only set true when a page 0 result
	 * arrives. getNext is false while a next-page request is outstanding.
	 */
	private boolean dispatchScroll =  true,getNext = true;
	
	private RadioGroup changSearch;
	private Button btnSearch;
    private MyEditText keyWordEt;
    private int changSearchStyle;    //0--车牌号搜索  1--别名搜索  2--省份/城市搜索  3--当前城市名称搜索
    private ListView searchResult;
    private MyFootView footView;
    private Button reTry;
    private LinearLayout cityLayout;
    private Button textprovince;
    private Button textcity;
    private String curprovinceId;
    private String curprovinceName;
    private String curcityId;
    private VehicleSearchAdapter searchResultAdapter;
    private String resultName;  //查询结果地点的名字
	public VehicleSearch(Context ct, int mode) {
		super(ct,mode);
		// The mode passed to super is replaced by the vehicle-search mode, which is later handed
		// to the detail view when it is shown.
		this.mode = XFinder.Model.showMode_Vehicle_Search;
		footView = new MyFootView(ct);
		// The footer starts with a no-content message until a search replaces it with progress or
		// result text.
		footView.showGetOverText("无内容！");
		reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Before the first page of a query arrives, paging is not armed, so the retry asks
				// for page 0; afterwards it asks for the page after the last one loaded.
				int retryPage = dispatchScroll ? pageNo + 1 : 0;
				if(changSearchStyle == 3){
				    doSearchName(3,resultName,retryPage);
				}else{
				    doSearch(changSearchStyle,keyWordEt.getText().toString(),retryPage);
				}
			}
		});
		setContentView(R.layout.vehicle_search);
		
		setTitle(xfinder.getString(R.string.vehicle_search));
		addRightBtn(null, null);
		
		getLeftDefaultButton().setText(xfinder.getString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Stops scroll events from loading further pages while the panel is hidden.
				dispatchScroll = false;
				hide();
			}
		});
		changSearch = (RadioGroup)findViewById(R.id.rg_changsearch);
		changSearch.setOnCheckedChangeListener(this);
		
		searchResult = (ListView) findViewById(R.id.searchquickList);
		// The footer is added as a non-selectable row, so tapping it doesn't reach the item click
		// listener.
		searchResult.addFooterView(footView, null, false);
		btnSearch = (Button)findViewById(R.id.searchquickbtn);
		keyWordEt = (MyEditText)findViewById(R.id.searchquicktext);
		keyWordEt.setHint(R.string.input);
		cityLayout = (LinearLayout) findViewById(R.id.citylayout);
	    textprovince = (Button) findViewById(R.id.text_province);
        textprovince.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the picker for a province. The empty title matches setCityInfo, which
                // treats an empty title as a province pick.
                Intent i = new Intent(xfinder, SelectCityName.class);
                i.putExtra("action", "VehicleSearch");
                i.putExtra("title", "");
                i.putExtra("isModify", "1");
                i.putExtra("provId", curprovinceId);
                xfinder.startActivity(i);
            }
        });
        
        textcity = (Button) findViewById(R.id.text_city);
        textcity.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // curprovinceName stays null until setCityInfo stores a province, so a city can
                // only be chosen after a province.
                if(curprovinceName == null){
                    Toast.makeText(v.getContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Intent i2 = new Intent(xfinder, SelectCityName.class);
                    i2.putExtra("action", "VehicleSearch");
                    i2.putExtra("title", curprovinceName);
                    i2.putExtra("provId", curprovinceId);
                    i2.putExtra("isModify", "1");
                    xfinder.startActivity(i2);
                }
            }
        });
        
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {  //搜索
			    // The style is worked out again from the radio group, because reset sets it to 3
			    // while a radio button may still be checked. Any button other than plate number or
			    // alias maps to style 2.
			    if(changSearch.getCheckedRadioButtonId() == R.id.rb_vehicleNo){			        
			        changSearchStyle = 0;
			    }else if(changSearch.getCheckedRadioButtonId() == R.id.rb_vehicleAlias){
			        changSearchStyle = 1;
			    }else{			        
			        changSearchStyle = 2;
			    }
				if(check()){
				    // Paging is disarmed until page 0 of the new query arrives, so scroll events
				    // caused by clearing the list can't ask for the old query's next page.
				    dispatchScroll = false;
				    xfinder.hideSoftKeyboard(keyWordEt);
				    searchResultAdapter.clear();
				    searchResultAdapter.notifyDataSetChanged();
				    doSearch(changSearchStyle, keyWordEt.getText().toString(), 0);
				} else if(changSearchStyle == 2){
				    Toast.makeText(getContext(), R.string.vehicle_search_toast1, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), R.string.vehicle_search_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Only the id is used. The plate and VIN are sent empty to the detail request.
		VehicleSearchAdapter.VehicleListItemClickListener detaliListen = new VehicleSearchAdapter.VehicleListItemClickListener(){
			@Override
			public void onClick(String vehicleId,String lpno,String idName,String title) {
				getVehicleDetail(vehicleId,"","");
			}
		};
		searchResultAdapter = new VehicleSearchAdapter(ct, searchResult);
		searchResultAdapter.setIsSearch(true);
		searchResultAdapter.setVehicleListItemClickListenerr(detaliListen);
		searchResult.setAdapter(searchResultAdapter);
		searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {	
				Object obj = searchResultAdapter.getItem(position);
				VehicleListRow row = (VehicleListRow)obj;
			    /*  本地缓存机制 
			     *  
			     *  记录在 lastOperateOwnerVehicle or lastOperateOtherVehicle 中的车辆,替换成这次点击的vo
			     * */
				if(row.isOwner==1){
					// The cached vehicle is only updated when it already exists. Its id, plate and
					// alias are overwritten with this row's values.
					if(MyApplication.lastOperateOwnerVehicle!=null){
						MyApplication.lastOperateOwnerVehicle.objId = row.objId;
						MyApplication.lastOperateOwnerVehicle.lpno = row.lpno;
						MyApplication.lastOperateOwnerVehicle.idName = row.idName;
					}
				}else{
					if(MyApplication.lastOperateOtherVehicle!=null){
						MyApplication.lastOperateOtherVehicle.objId = row.objId;
						MyApplication.lastOperateOtherVehicle.lpno = row.lpno;
						MyApplication.lastOperateOtherVehicle.idName = row.idName;
					}
				}
				
				int objType = row.objType;				
				String vehicleId = row.objId;
				
				// Type 1 rows are vehicles and type 2 rows are people. A mark exists only when the
				// row came with non-zero coordinates. Without a mark, the owner's vehicle opens
				// its details directly, and any other vehicle only gets a toast.
				if(objType==1){
					Mark point = xfinder.dialogXFinderMapView.poiLayer.get(vehicleId);
					if(point!= null){
						xfinder.dialogXFinderMapView.showSearchVehicle(vehicleId, row.isOwner,row.idName,false);
					}else{
						if(row.isOwner==1){
							Toast.makeText(xfinder, "没有位置信息,直接进入详细", Toast.LENGTH_SHORT).show();
							getVehicleDetail(vehicleId,"","");
						}else{
							Toast.makeText(xfinder, "此车没有位置信息!", Toast.LENGTH_SHORT).show();
						}
					}					
				}else if(objType==2){
					// A person's mark is focused and the map pans to it. Nothing happens when
					// there is no mark or it has no position.
					Mark m = xfinder.dialogXFinderMapView.poiLayer.get(vehicleId);
					if(m != null){
						m.setFocus(true);
						if(m.getPosition()!=null){
							xfinder.dialogXFinderMapView.mapController.animateTo(m.getPosition());
						}						
					}
				}
			}
		});
				
		searchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			    
				// totalItemCount includes the footer. For example, 20 rows plus the footer give
				// 21, and with firstVisibleItem 12 and 9 visible rows the sum is 21, so the end
				// has been reached.
				if (dispatchScroll && totalItemCount == firstVisibleItem + visibleItemCount) {
					if (pageNo < pages - 1 && getNext) {
						// Cleared before the request so the repeated onScroll calls at the list
						// end send only one request. It is set again in uiSuccess, in uiError for
						// event 36, or in getVehicleDetail.
						getNext = false;
						// Style 3 queries repeat the city-name search; every other style rebuilds
						// its condition in doSearch.
						if(changSearchStyle == 3){
						    doSearchName(3,resultName,pageNo+1);
						}else{
						    doSearch(changSearchStyle, keyWordEt.getText().toString(),pageNo+1);
						}
					}
				}

			}
		});
	}
	
	/**
	 * Sets up the default view: the keyword is cleared, paging is disarmed and page 0 of a
	 * city-name search is requested.
	 */
	private void reset(){
		dispatchScroll = false;
		keyWordEt.setText("");
		keyWordEt.clearComposingText();
		resultName = MyApplication.cityName;
		changSearchStyle = 3;
		// Text from the first "市" onward is cut off. For example, an index of 2 keeps only the
		// first two characters. When the name starts with it or doesn't contain it, the name is
		// kept whole.
		int cityIndex = resultName.indexOf("市");
		if(cityIndex>0){
		    resultName = resultName.substring(0, cityIndex);
		}
		doSearchName(3, resultName, 0);
		searchResultAdapter.clear();
		searchResultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Always queries the cityName condition with the given keyword. The style argument doesn't
	 * change the request.
	 */
	private void doSearchName(int style,String keyWord, int pageNo){
	    String condition = "cityName";
	    // Any earlier request is cancelled first, so only the newest query's result is handled.
	    cancelThread();
        String param = PackagePostData.searchVehicle(condition, keyWord, pageNo);
        footView.showGetingProgress();
        // Uses event 36, the same as doSearch, so uiSuccess handles both kinds of search in the
        // same way.
        netWorkThread = new NetWorkThread(mHandler, 36, param, true, xfinder);
        netWorkThread.start();	
	}
	
	private void doSearch(int style,String keyWord, int pageNo){
	    String condition;
	    // Style 0 searches by plate, style 1 by alias, and any other style by region. For a region
	    // search, the keyword is replaced by a province id when curcityId is the empty string
	    // (setCityInfo sets it so on a province change), and otherwise by the city id.
	    if(style==0){
            condition = "lpno";
        }else if(style==1){
            condition = "idName";
        }else{
            if("".equals(curcityId)){
                condition = "provinceId";
                keyWord = curprovinceId;
            }else{
                condition = "cityId";
                keyWord = curcityId;
            }
        }
	    cancelThread();
        String param = PackagePostData.searchVehicle(condition, keyWord, pageNo);
        footView.showGetingProgress();
        netWorkThread = new NetWorkThread(mHandler, 36, param, true, xfinder);
        netWorkThread.start();
	}
	
	/**
	 * For a region search, the input is valid once the province button no longer shows its
	 * placeholder text. For the other styles, the keyword must be non-empty.
	 */
	private boolean check(){
	    if(changSearchStyle == 2){
	        if(xfinder.getString(R.string.search_province).equals(textprovince.getText().toString())){
                return false;
            }else{
                return true;
            }
	    }else{
	        if(keyWordEt.getText().toString().equals("")){
	            return false;
	        }else{
	            return true;
	        }
	    }
	}
	
	@Override
	public void show() {
		// Each show starts over with a fresh city-name search; showWithoutReset keeps the current
		// list, query and paging state.
		reset();
		super.show();
	}
	
	public void showWithoutReset() {
	        super.show();
	 }
	
	@Override
	protected void uiSuccess(ResultJson rj) {
		super.uiSuccess(rj);
		switch (rj.eventId) {
		    case 36:
		        // A finished search allows the next page request again before the rows are drawn.
		        getNext = true;
			    showSearchList(rj);
			    break;
		    case EventId.vehicleDetail:
				xfinder.getVehicleDetailView().show(mode);
				xfinder.getVehicleDetailView().showVehicleDetail(rj);
				break;
			default:
				break;
		}
	}

	@Override
	protected void uiError(MyMessage mobj) {
		// Result code 11 is shown as plain end-of-list text; other failures show the footer's
		// retry button, which asks again for the page that failed.
		if(mobj.obj instanceof ResultJson){
			if((((ResultJson) mobj.obj).result == 11)){
				footView.showGetOverText(((ResultJson) mobj.obj).resultNote);
			}else{
				footView.showRefreshButton(((ResultJson) mobj.obj).resultNote);
			}
			// Only a failed search allows paging again; a failed detail request leaves getNext
			// unchanged.
			if(((ResultJson) mobj.obj).eventId==36){
				getNext = true;
			}
		}else if(mobj.obj instanceof String){
			footView.showRefreshButton((String)mobj.obj);
		}
		super.uiError(mobj);
	}
	
	private void showSearchList(ResultJson r){
		try {
			// Any path drawn on the mark layer is cleared before new results are shown.
			xfinder.dialogXFinderMapView.markLayer.clearPath();
				pageNo = r.pageNo;
				// Only a first-page result arms scroll paging, which the search button and reset
				// turn off.
				if(pageNo == 0){
					dispatchScroll = true;
				}
				
				pages = r.pages;
				JSONArray group = r.detail.getJSONArray("objList");
				
				ArrayList<GeoPoint> tempList = new ArrayList<GeoPoint>();			
				int count = group.length();
				Map<Integer, Object> data = searchResultAdapter.getDataMap();
				// A first page replaces the list; later pages append after the rows already held.
				if (pageNo == 0) {					
					searchResultAdapter.clear();
				}
				
				// Rows are keyed from this offset. For example, with 20 rows held and a page of
				// 15, the new keys are 20 to 34, and setSelection(20) scrolls to the first new
				// row.
				int lastPageCount = searchResultAdapter.getCount();
				
				int dir =0;
				String speed = "";
				String picture = "";
				// isOnline and isPublic stay true and speed stays empty for every row. bitmap,
				// picture, dir and serviceTypeDesc keep their values from an earlier item when a
				// later item doesn't set them.
				boolean isOnline = true;
				boolean isPublic = true;
				int onlineStatus;
				String serviceTypeDesc = "";
				Bitmap bitmap= null;
				for (int i = 0; i < count; i++) {
					JSONObject temp = group.getJSONObject(i);
					
					String vehicleId = temp.getString("objId");
					int objType = temp.getInt("objType");
					int  isOwner = temp.getInt("isOwner");
					try{
						// A missing or unreadable onlineStatus becomes -1, which is drawn with the
						// offline car icon.
						onlineStatus = temp.getInt("onlineStatus");
					}catch(Exception ex){
						onlineStatus = -1;
						ex.printStackTrace();
					}
					// Degrees are scaled to integer microdegrees for GeoPoint. For example, 116.4
					// becomes 116400000.
					int longitude = (int)(temp.getDouble("longitude") * 1E6);
					int latitude = (int)(temp.getDouble("latitude") * 1E6);
					String lpno = temp.getString("lpno");
					String idName = temp.getString("idName");
					String color = temp.getString("color");
					String curUser = temp.getString("curUser");
					String hasExtStatus = temp.getString("hasExtStatus");
					String title = Utils.isStringEmpty(idName)?lpno:idName;
					String speed_value = Utils.getOnlineState(onlineStatus);
					if(temp.has("serviceTypeDesc")){
						serviceTypeDesc = temp.getString("serviceTypeDesc");
					}
				
					if (objType == 1) {
						picture = new StringBuilder().append(MyApplication.vehicle_picUrl).append(temp.getString("picture")).toString();
						dir = 0;
						try{
							dir = temp.getInt("direction");
						}catch(Exception ex){}
						// Status 1 and status 2 each get their own car icon, and -1 and 0 share
						// the offline icon. Any other status keeps the previous item's icon.
						if(onlineStatus==1) {
							bitmap = xfinder.dialogXFinderMapView.spriteCar;
						}else if(onlineStatus ==-1 || onlineStatus ==0){
							bitmap = xfinder.dialogXFinderMapView.spriteCar_outline;
						}else if(onlineStatus == 2){
							bitmap = xfinder.dialogXFinderMapView.runCar;
						}
					} else if (objType == 2) {
						picture = "person";
						bitmap = xfinder.dialogXFinderMapView.bmp_person;
					}
					
					// Items with a zero latitude or longitude get a list row but no map mark.
					if (longitude != 0 && latitude != 0) {
						GeoPoint gptemp = new GeoPoint(latitude, longitude);
						tempList.add(gptemp);
						Mark mark = new Mark(bitmap, gptemp, 2,false);
						mark.setidName(idName);
						mark.setName(title);
						mark.setLpno(lpno);
						mark.setIsOwner(isOwner);
						mark.setIsOnline(isOnline);
						mark.setIsPublic(isPublic);
						mark.setOnlineStatus(onlineStatus);
						mark.setTitle(title+speed_value);
						mark.setId(vehicleId);
						mark.setAnchor(0.5f);	
						mark.setSpeed(speed);
						mark.setDiretion(dir);
						mark.setServiceTypeDesc(serviceTypeDesc);
						mark.setHasExtStatus(hasExtStatus);
						// The mark is stored under the object id, replacing any earlier mark with
						// that id. The click handler looks it up by that same id.
						xfinder.dialogXFinderMapView.poiLayer.put(vehicleId, mark);
					}
					VehicleListRow item = new VehicleListRow(title,lpno,idName,vehicleId,curUser,color,
															 speed_value,picture, 1, objType,isOwner,isOnline,isPublic);
					data.put(i+lastPageCount, item);
				}				
				searchResultAdapter.notifyDataSetChanged();
				searchResult.setSelection(lastPageCount);
				xfinder.dialogXFinderMapView.showAllPointOnMap(tempList);

				// More pages remain while pageNo < pages - 1. For example, pageNo 1 of 3 pages
				// still shows the pull-up hint.
				if (pageNo < pages - 1) {
					footView.showGetOverText("上拉显示更多！");
				} else {
					if (count == 0) {
						footView.showGetOverText(xfinder.getResourceString(R.string.searchnodata));
					} else {
						footView.showGetOverText(xfinder.getResourceString(R.string.getnomoredata));
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), xfinder.getResourceString(R.string.errjsondata), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void getVehicleDetail(String vehicleId,String lpno,String vin){
		// A next-page search still in flight is cancelled below, so paging is re-enabled here.
		if(!getNext){
			getNext = true;
			footView.showGetOverText("上拉显示更多！");
		}
		// This also cancels any search still running.
		cancelThread();
		xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
		// Only the id is encoded; the plate and VIN are passed as given.
		String vId = Utils.encodeParam(vehicleId);
		String param = PackagePostData.vehicleDetail(vId,lpno,vin);
		netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDetail, param,true,xfinder);
		netWorkThread.start();
	}

    public void setCityInfo(String id, String name, String title, boolean isProvChange) {
        // An empty title means a province was chosen, and a non-empty title means a city. On a
        // province change, the city label is reset and curcityId becomes empty, so doSearch falls
        // back to the province id.
        if(title.equals("")){
            curprovinceId = id;
            curprovinceName = name;
            textprovince.setText(curprovinceName);
            if(isProvChange){
                textcity.setText(xfinder.getResourceString(R.string.search_city));
                curcityId = "";
            }
           
        }else{
            curcityId = id;
            textcity.setText(name);
         }
        Log.e("test", "title: " + title + " cityName: " + name);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Plate and alias searches show the keyword field, and any other button shows the province
        // and city pickers instead. The style numbers match those set by the search button.
        if(checkedId == R.id.rb_vehicleNo){
            cityLayout.setVisibility(View.GONE);
            keyWordEt.setVisibility(View.VISIBLE);
            changSearchStyle = 0;
        }else if(checkedId == R.id.rb_vehicleAlias){
            cityLayout.setVisibility(View.GONE);
            keyWordEt.setVisibility(View.VISIBLE);
            changSearchStyle = 1;
        }else{
            keyWordEt.setVisibility(View.GONE);
            cityLayout.setVisibility(View.VISIBLE);
            changSearchStyle = 2;
        }
       
    }
}
