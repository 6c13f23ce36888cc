/*
 * Shows a two-pane browser of live road-condition cameras. The left list shows second-level nodes
 * grouped under top-level names, and the right list shows the children of the tapped node. show
 * checks whether the local database already holds top-level nodes. If it does, the app logs in to
 * the video server if needed and reads the tree from the database. If it does not, or when refresh
 * is pressed, it logs in and walks the whole device tree from the server on a background thread.
 * That walk replaces the database contents and then reloads the lists. Background threads report
 * login results to MyHandler through three message codes, and the street list starts playback
 * through the street video view.
 */
package com.ixmerio.xfinder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.db.RealRoadVedioDBHelper;
import com.ixmerio.xfinder.model.RealRoadVedioCityListAdapter;
import com.ixmerio.xfinder.model.RealRoadVedioCityListInfo;
import com.ixmerio.xfinder.model.RealRoadVedioStreetAdapter;
import com.ixmerio.xfinder.ui.actioncontent.ActionsContentView;
import com.ixmerio.xfinder.ui.stickylist.IndexerHeadersListView;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

@SuppressLint({"HandlerLeak","ViewConstructor"})
public class RealRoadVedioList extends PopView implements AdapterView.OnItemClickListener{

	// The handler field is initialized before this body runs, so threads started later can always
	// post to it.
	public RealRoadVedioList(Context context, int type, int position) {
		super(context, type);
		setContentView(R.layout.city_select_main);
		this.setTitle("实时路况");
		playerclient = new PlayerClient();
		Button btnLeft = this.getLeftDefaultButton();
		btnLeft.setText(R.string.goback);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		// Refresh always reloads from the server, even when the database already has data.
		Button btnRight = this.getRightDefalutButton();
		btnRight.setText("刷新");
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xfinder.model.showProgress("数据刷新中...");
				netAllConditionData();
			}
		});
		
		// Starts on the action (city) pane; a city tap switches to the content (street) pane.
		viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		viewActionsContentView.showActions();
		
		mCityListview = (IndexerHeadersListView) findViewById(R.id.stickylistview);
		mCityAdapter = new RealRoadVedioCityListAdapter(xfinder);
		mCityListview.setAdapter(mCityAdapter);
		mCityListview.setOnItemClickListener(this);
		
		
		mStreetList = (ListView)findViewById(R.id.streetList);
		mStreetAdapter = new RealRoadVedioStreetAdapter(context);
		mStreetList.setAdapter(mStreetAdapter);
		mStreetList.setOnItemClickListener(this);
    }
	
	@Override
	public void show(){
		super.show();
		
		isNeedNetForData();
	}
	
	// Whether top-level rows (parent id 0) exist decides the path: with none stored, the whole
	// tree comes from the network; otherwise the database is used.
	private void isNeedNetForData(){
		//选判断数据库是否已经存储数据
		boolean needload = false;
        RealRoadVedioDBHelper dbhelper = new RealRoadVedioDBHelper();
        dbhelper.open(xfinder);
        ArrayList<TFileListNode> list = dbhelper.getListNode(0);
        dbhelper.close();
        //数据库中没有数据，那么此时需要网络加载数据
        if(list.size()>0){
        	needload = false;
        }else{
        	needload = true;
        }
        
        if(needload){
        	xfinder.model.showProgress("第一次加载数据,请耐心等待..");
        	netAllConditionData();
        }else{
        	dbAllConditionData();
        }
	}
	
	// Login runs off the main thread because LoginEx blocks; the outcome is posted to handler as
	// LOGIN_OK_DB or LOGIN_FAIL.
	private void dbAllConditionData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				if (playerclient.IsLogin()) {
					handler.sendEmptyMessage(LOGIN_OK_DB);
				}else{
					// The progress text has to be set on the main thread, so it is posted through
					// handler rather than called directly.
					handler.post(new Runnable() {
						public void run() {
							xfinder.model.showProgress("登录视频服务器中...");
						}
					});
					if(Login()){
						handler.sendEmptyMessage(LOGIN_OK_DB);
					}else{
						handler.sendEmptyMessage(LOGIN_FAIL);
					}
				}
			}
		}).start();
	}
	
	// Same login flow as the database path, but success posts LOGIN_OK_NET so the handler walks
	// the server tree.
	private void netAllConditionData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (playerclient.IsLogin()) {
					handler.sendEmptyMessage(LOGIN_OK_NET);
				}else{
					if(Login()){
						handler.sendEmptyMessage(LOGIN_OK_NET);
					}else{
						handler.sendEmptyMessage(LOGIN_FAIL);
					}
				}
			}
		}).start();
	}

	
	
    
    public static  final String TAG = "RealRoadVedioList";
	// Static, so every instance shares the client last created by a constructor.
	public static  PlayerClient             playerclient;
	private final int             LOGIN_FAIL = 0;
	private final int             LOGIN_OK_NET = 1;
	private final int             LOGIN_OK_DB = 2;
	// Flat list of all nodes collected by GetDataFromServer, written to the database in one
	// insertList call.
	ArrayList<TFileListNode>  mNotedata = new ArrayList<TFileListNode>();
	// Returns true only when LoginEx returns a positive value; the client is initialized with
	// server, account, subscriber id and device info before each attempt.
	public boolean Login(){
		Log.w(TAG, "playerclient Login---");
		TelephonyManager tm = (TelephonyManager) xfinder.getSystemService(Context.TELEPHONY_SERVICE); 
		String imsi = tm.getSubscriberId();
		// Devices without a readable subscriber id get a fixed default instead of null.
		if(imsi==null){
			imsi = "000000000";
		}
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 1;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";		
		playerclient.InitParam("video.example", 8300,  "USERNAME_PLACEHOLDER",  "PASSWORD_PLACEHOLDER",  imsi,  tmpLoginParam);
		int result = playerclient.LoginEx();
		return result > 0 ? true : false;
	}
	
	
	
	// Depth-first walk of the server device tree: each directory is stored and then queried
	// recursively, and DVR and camera nodes are stored without descending; nodes of any other type
	// are skipped.
	public void GetDataFromServer(int dwQueryNodeId)
	{ 
		 int hDevList = playerclient.DevListQuery(dwQueryNodeId);
		 TFileListNode tmpFileListNode;
		 if(hDevList > 0)
		 {
			  playerclient.DevListMoveFirst(hDevList);
			  do{
				  // The iteration ends when the client returns null.
				  tmpFileListNode = playerclient.DevListGetNextNode(hDevList);
				  if(tmpFileListNode == null)
					   break;
				  // Children of the root query are stored with parent id 0, which is how both the
				  // database and getDataFromDb find the top level.
				  if(dwQueryNodeId == 0)
						tmpFileListNode.dwParentNodeId = 0;
				  if(tmpFileListNode.iNodeType == NodeType.DIRECTORY){
					  addNodeToData(tmpFileListNode);
					  GetDataFromServer(tmpFileListNode.dwNodeId);
				  }else if((tmpFileListNode.iNodeType  == NodeType.CAMERA 
						  || tmpFileListNode.iNodeType  == NodeType.DVR)){
					  addNodeToData(tmpFileListNode);
				  }
			  }while(true);
			  
		 }
		 
		 // Each query handle is released after its iteration, including the handle of every nested
		 // query.
		 playerclient.DevListRelease(hDevList);
		 
   }
	
	// Copies each field into a new node, so mNotedata holds its own objects rather than the
	// instance the client returned.
	private void addNodeToData(TFileListNode tmpFileListNode){
		TFileListNode node = new TFileListNode();
		node.dwLatitude = tmpFileListNode.dwLatitude;
		node.dwLongitude = tmpFileListNode.dwLongitude;
		node.dwNodeId = tmpFileListNode.dwNodeId;
		node.dwParentNodeId = tmpFileListNode.dwParentNodeId;
		node.iNodeType = tmpFileListNode.iNodeType;
		node.sDevId = tmpFileListNode.sDevId;
		node.sNodeName = tmpFileListNode.sNodeName;
		node.ucDevState = tmpFileListNode.ucDevState;
		node.ucIfLongLat = tmpFileListNode.ucIfLongLat;
		node.ucIfPtz = tmpFileListNode.ucIfPtz;
		mNotedata.add(node);
	}
	
	
	//注意:数据库当点击实时刷新的时候就进行一次更新数据库，之后进入此界面不需要进行任何更新
	//数据库第一次登录的时候不止插入数据库，还需要获取数据库的数据
	private void insertDataToDb(){
		// Called only after GetDataFromServer has filled mNotedata and deleteAllDb has run, so the
		// stored tree is the latest walk.
		RealRoadVedioDBHelper dbhelper = new RealRoadVedioDBHelper();
		dbhelper.open(xfinder);
		dbhelper.insertList(mNotedata);
		dbhelper.close();
	}
	
	private void getDataFromDb(){
		 Log.w("test","Load data from db");
         RealRoadVedioDBHelper dbhelper = new RealRoadVedioDBHelper();
         dbhelper.open(xfinder);
         mCityAdapter.clear();
         // Top-level nodes become section headers, and each one's children become rows tagged with
         // the parent name. Example: two cities with 3 and 4 children give 2 sections and 7 rows.
         ArrayList<TFileListNode> firstlist = dbhelper.getListNode(0);
         int length = firstlist.size();
         String[] sections = new String[length];
         for(int i=0;i<length;i++){
         	TFileListNode tl = firstlist.get(i);
         	sections[i] = tl.sNodeName;
         	ArrayList<TFileListNode> slist = dbhelper.getListNode(tl.dwNodeId);
         	
         	int slen = slist.size();
         	for(int j=0;j<slen;j++){
         		RealRoadVedioCityListInfo info = new RealRoadVedioCityListInfo();
         		info.dwParentNodeName = tl.sNodeName;
         		info.node = slist.get(j);
         		mCityAdapter.getData().add(info);
         	}
         }
         // The section array must be built in the same order as the rows were added, so the sticky
         // headers and fast scroll line up.
         mCityAdapter.notifyDataSetChanged(sections);
         mCityListview.setFastScrollEnabled(true);
         dbhelper.close();
         
	}
	
	private void deleteAllDb(){
		RealRoadVedioDBHelper dbhelper = new RealRoadVedioDBHelper();
		dbhelper.open(xfinder);
		dbhelper.deleteAll();
		dbhelper.close();
	}
	
	// Runs on the thread that created the instance; the code reads adapters and shows toasts here,
	// so it is meant to be the main thread.
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == LOGIN_OK_NET){
				// Cleared so a second refresh does not append to the previous walk.
				mNotedata.clear();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.w(TAG,"----------播放节点信息开始-----------");
						GetDataFromServer(0);
						Log.w(TAG,"----------播放节点信息结束-----------");
						// The table is emptied before the new nodes are inserted, so the stored
						// tree is replaced rather than added to.
						deleteAllDb();
						Log.w(TAG,"----------插入数据库开始-----------");
						insertDataToDb();
						Log.w(TAG,"----------插入数据库结束-----------");	
						// The adapters must be touched on the UI thread, so the reload is posted
						// through the list view.
						mCityListview.post(new Runnable() {
							@Override
							public void run() {
								getDataFromDb();
							}
						}); 	
						xfinder.model.closeProgress();
					}
				}).start();
			}else if(msg.what == LOGIN_OK_DB){
				// Login succeeded with data already stored, so the lists come from the database
				// without any server walk.
				getDataFromDb();
				xfinder.model.closeProgress();
			}else if(msg.what==LOGIN_FAIL){
				// The toast text includes the client's last error code.
				xfinder.model.closeProgress();
				Toast.makeText(xfinder, "登陆失败，错误代码:"+playerclient.GetLastErrorEx(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private MyHandler handler = new MyHandler();
	
	// Node type codes from the device list: DIRECTORY nodes are recursed into, DVR and CAMERA
	// nodes are stored as leaves.
	public class NodeType
	{
		  public static final  int DIRECTORY = 0;                  //目录节点
		  public static final  int DVR = 1;                          //DVR节点
		  public static final int CAMERA = 2;                      //摄像头节点
	}
	
	// Maps a player state code to a localized label. Unlisted codes fall back to the error-code
	// label followed by the number, so 42 gives that label plus ":42".
	public String GetDescription(int state){
		
	    String des = getResources().getString(R.string.error_code) + ":" + state;
	    switch(state){
	    case 0:
			des = getResources().getString(R.string.ready);
			break;
		case 1:
			des = getResources().getString(R.string.playing);
			break;
		case 2:
			des = getResources().getString(R.string.stop);
			break;
		case 3:
			des = getResources().getString(R.string.connect_fail);
			break;
		case 4:
			des = getResources().getString(R.string.connecting);
			break;
		case 5:
			des = getResources().getString(R.string.connect_success1);
			break;
		case 6:
			des = getResources().getString(R.string.pause);
			break;
		case 7:
			des = getResources().getString(R.string.buffering);
			break;
			
		case -7:
			des = getResources().getString(R.string.unknown_error);
			break;
		case -8:
			des = getResources().getString(R.string.protocal_error);
			break;
		case -9:
			des = getResources().getString(R.string.net_error);
			break;
		case -10:
			des = getResources().getString(R.string.no_data);
			break;
		case -11:
			des = getResources().getString(R.string.exception_error);
			break;
		case -12:
			des = getResources().getString(R.string.unsupport_device);
			break;
		case -13:
			des = getResources().getString(R.string.max_channel);
			break;
	    }
	    
	    return des;
	}
	
	private ListView mStreetList;
	private RealRoadVedioStreetAdapter mStreetAdapter;
	
	

	private ActionsContentView viewActionsContentView;
	

	private IndexerHeadersListView mCityListview;
	private RealRoadVedioCityListAdapter mCityAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the source view's id decides whether a city or a
		// street was tapped.
		if(parent.getId()==mCityListview.getId()){
			RealRoadVedioDBHelper dbHelper = new RealRoadVedioDBHelper();
       		dbHelper.open(xfinder);
       		TFileListNode node = mCityAdapter.getItem(position).node;
       		// The street pane shows the direct children of the tapped node, read from the database
       		// each time.
       		ArrayList<TFileListNode> list = dbHelper.getListNode(node.dwNodeId);
   			dbHelper.close();
   			
   			mStreetAdapter.clear();
   			mStreetAdapter.setData(list);
   			mStreetAdapter.notifyDataSetChanged();
   			
   			viewActionsContentView.showContent();
		}else if(parent.getId()==mStreetList.getId()){
			//点击了每个街道的某个id
			xfinder.getStreetVideo().show();
			
			// The street video view is shown first, then given the tapped node to play.
			TFileListNode node = mStreetAdapter.getItem(position);
			xfinder.getStreetVideo().Play(node);
		}
	}
}
