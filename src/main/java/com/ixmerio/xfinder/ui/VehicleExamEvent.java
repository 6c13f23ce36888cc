/*
 * A pop-up view that shows a vehicle's check results as one flat list of sections. show() fills
 * the two header texts and stores the vehicle id, then getVehicleExamEvent empties the list, puts
 * the footer in its progress state and starts a network request for that id. The reply comes back
 * in uiSuccess, which turns each section array of the reply's detail into ExamEventInfo rows, or
 * in uiError, which only updates the footer. MyAdapter draws each row with a layout chosen by the
 * row's type, so the parsers and getView must agree on the type and contenttype codes.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleExamInfo;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleExamEvent extends PopView
{
	String vehicleId;
	TextView txt_titlenote;
	TextView txt_note;
	ListView listview;
	MyAdapter adapter;
	MyFootView footView;
	
	/**
	 * The context is cast to XFinder, so this view can only be built from an XFinder context or
	 * the cast throws ClassCastException.
	 */
	public VehicleExamEvent(Context context, int theme, int whichPos)
	{
		super(context, theme);
		setContentView(R.layout.vehicle_checkexam);
		xfinder = (XFinder) context;
		Button btnleft = getLeftDefaultButton();
		btnleft.setText(getResources().getString(R.string.btn_return));
		btnleft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide();
			}
		});
		// This view has no action of its own, so only the return button is visible.
		getRightDefalutButton().setVisibility(View.GONE);
		txt_titlenote = (TextView) findViewById(R.id.checkexamnote);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter();
		footView = new MyFootView(context);
		// The footer shows this end-of-list text until the first request switches it to progress.
		footView.showGetOverText("无内容！");
		footView.getRefreshButton().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
		// The footer is added as non-selectable and before setAdapter, which older ListView
		// versions require.
		listview.addFooterView(footView, null, false);
		listview.setAdapter(adapter);
		
		txt_note = (TextView) findViewById(R.id.checknoteurl);
	}
	
	/**
	 * Runs the fetch before super.show(), so the view appears with an empty list and the footer
	 * already in its progress state.
	 */
	public void show(VehicleExamInfo vehicleExamInfo)
	{
		setTitle("详细(部分)");
		vehicleId = vehicleExamInfo.vehicleId;
		String time;
		// A missing exam time becomes an empty string, so the formatted title never shows the word
		// "null".
		if (vehicleExamInfo.examTime == null)
		{
			time = "";
		}else{
			time = vehicleExamInfo.examTime;
		}
		
		// The resource pattern receives the time first and the plate number second.
		String title = String.format(xfinder.getResourceString(R.string.check_detail_title), time, vehicleExamInfo.lpno);
		
		txt_titlenote.setText(title);
		String note = MyApplication.moreExamDetail;
		// Every space in the shared detail note becomes a line break, so each word-separated part
		// starts on its own line.
		note = note.replace(" ", "\n");
		txt_note.setText(note);
		
		
		getVehicleExamEvent();
		super.show();
	}
	
	private void getVehicleExamEvent()
	{
		// Clearing and notifying before the request keeps the previous vehicle's rows off screen
		// while the new reply is awaited.
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		footView.showGetingProgress();
		String postDataString = PackagePostData.getVehicleExamEvent(vehicleId);
		
		// The reply is handled by the uiSuccess and uiError overrides below.
		netWorkThread = new NetWorkThread(mHandler, EventId.getVehicleExamEvent, postDataString, true, xfinder);
		netWorkThread.start();
	}
	
	/**
	 * Appends, never clears: a title row (type 0), then either a count row (type 3) and one type 1
	 * row per element, or a single type -1 placeholder. For 3 elements it adds 5 rows: title,
	 * count, and items with contenttype 2, 2, 3.
	 */
	private void parseArray(JSONArray list,String title)
	{
		int arraylength = list.length();
		
		ExamEventInfo info0 = new ExamEventInfo();
		info0.type = 0;
		info0.title = title;
		adapter.getData().add(info0);
		
		if (arraylength > 0)
		{
			ExamEventInfo info = new ExamEventInfo();
			info.penaltyDesc = "已检测到"+arraylength+"项";
			info.type = 3;
			adapter.getData().add(info);
			
			for (int i = 0; i < arraylength; i++)
			{
				try
				{
					JSONObject temp = list.getJSONObject(i);
					ExamEventInfo info1 = new ExamEventInfo();
					info1.paramValue = temp.getString("paramValue");
					info1.penaltyDesc = temp.getString("penaltyDesc");
					info1.type = 1;
					// Every row but the last gets contenttype 2 and the last gets 3, so only the
					// last item is drawn with the bottom cell background; a single item gets 3.
					if (i >= 0 && i < arraylength - 1)
					{
						info1.contenttype = 2;
					}else if (i == arraylength - 1)
					{
						info1.contenttype = 3;
					}
					
					adapter.getData().add(info1);
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}else
		{
			ExamEventInfo errorinfo = new ExamEventInfo();
			errorinfo.type = -1;
			adapter.getData().add(errorinfo);
		}
	}
	
	/**
	 * Same row layout as parseArray, but item rows are type 2, which shows only penaltyDesc, and
	 * an empty array adds a type -2 placeholder with its own message.
	 */
	private void parseotherArray(JSONArray list,String title)
	{
		int arraylength = list.length();
		
		ExamEventInfo info0 = new ExamEventInfo();
		info0.type = 0;
		info0.title = title;
		adapter.getData().add(info0);
		
		if (arraylength > 0)
		{
			ExamEventInfo info = new ExamEventInfo();
			info.penaltyDesc = "已发现"+arraylength+"项";
			info.type = 3;
			adapter.getData().add(info);
			
			for (int i = 0; i < arraylength; i++)
			{
				try
				{
					JSONObject temp = list.getJSONObject(i);
					ExamEventInfo info1 = new ExamEventInfo();
					info1.paramValue = temp.getString("paramValue");
					info1.penaltyDesc = temp.getString("penaltyDesc");
					info1.type = 2;
					if (i >= 0 && i < arraylength - 1)
					{
						info1.contenttype = 2;
					}else if (i == arraylength - 1)
					{
						info1.contenttype = 3;
					}
					
					adapter.getData().add(info1);
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}else
		{
			ExamEventInfo errorinfo = new ExamEventInfo();
			errorinfo.type = -2;
			adapter.getData().add(errorinfo);
		}
	}
	
	@Override
	protected void uiSuccess(ResultJson obj)
	{
		super.uiSuccess(obj);
		// The rows are rebuilt in a fixed order of sections. If any section key is missing,
		// getJSONArray throws and the rest are skipped. The sections added before it stay in the
		// data, and the list and footer are still updated.
		adapter.getData().clear();
		try
		{
			JSONArray power = obj.detail.getJSONArray("power");
			parseArray(power,"动力系统");
			
			JSONArray chassis = obj.detail.getJSONArray("chassis");
			parseArray(chassis,"底盘系统");
			
			JSONArray body = obj.detail.getJSONArray("body");
			parseArray(body,"车身系统");
			
			JSONArray genericNetwork = obj.detail.getJSONArray("genericNetwork");
			parseArray(genericNetwork,"信号系统");
			
			JSONArray hisTroubleCode = obj.detail.getJSONArray("hisTroubleCode");
			parseArray(hisTroubleCode,"历史故障");
			
			// This last section goes through parseotherArray, so its items use the text-only row
			// layout.
			JSONArray other = obj.detail.getJSONArray("other");
			parseotherArray(other,"其他需注意项");

			adapter.notifyDataSetChanged();
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
			
		} catch (JSONException e)
		{
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			footView.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		
		}
		
	/**
	 * A ResultJson error ends the footer with the server's resultNote, and a String error shows
	 * the footer's refresh button with that message; any other payload leaves the footer as it
	 * was.
	 */
	@Override
	protected void uiError(MyMessage msg)
	{
		if (msg.obj instanceof ResultJson)
		{
			footView.showGetOverText(((ResultJson) msg.obj).resultNote);
		} else if (msg.obj instanceof String)
		{
			footView.showRefreshButton((String) msg.obj);	
		}
		super.uiError(msg);
	}
	/**
	 * One list row. Which fields are filled depends on type: title for 0, penaltyDesc for 3, and
	 * paramValue, penaltyDesc and contenttype for 1 and 2. The parsers also use type -2, for an
	 * empty last section.
	 */
	private class ExamEventInfo
	{
		public String title;
		public String paramValue;
		public String penaltyDesc;
		/**
		 * Picks the background of item rows: 0 cell_w, 1 cell_wt, 2 cell_mid, 3 cell_wb. The
		 * parsers set only 2 or 3.
		 */
		public int contenttype;
		/**
		 * type :<b>TITLE::0
		 *			<div><b>CONTENT::1
		 *				<div><b>otherCONTENT::2
		 * 					<div><b>countTITLE::3
		 *						<div><b>ERROR::-1
		 */
		public int type;
	}
	
	private class MyAdapter extends BaseAdapter
	{
		/**
		 * The list the parsers append to directly; callers must call notifyDataSetChanged after
		 * changing it.
		 */
		private ArrayList<ExamEventInfo> data = new ArrayList<ExamEventInfo>();
		
		public ArrayList<ExamEventInfo> getData()
		{
			return data;
		}
		
		@Override
		public int getCount()
		{
			return data.size();
		}
		
		@Override
		public ExamEventInfo getItem(int position)
		{
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Title, count and type -1 rows cannot be clicked; item rows and the type -2 placeholder
		 * can.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			ExamEventInfo item = getItem(position);
			return !(item.type == 0 ||item.type == -1 || item.type == 3);
		}
		
		/**
		 * A recycled convertView can come from any row kind, so each branch checks the view id it
		 * gave its layout (0 error, 1 title, 2 item, 3 other, 4 count) and inflates again when the
		 * id does not match.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ExamEventInfo item = getItem(position);
			
			if (item.type == -1 || item.type == -2)
			{
				// Reuses the view only when it carries id 0; the error text is looked up again on
				// each bind because nothing is stored in its tag.
				if (convertView == null || (convertView != null && convertView.getId() != 0))
				{
					convertView = xfinder.getLayoutInflater().inflate(R.layout.vehicle_checkexamitemerror, null);
					convertView.setId(0);
				}
				TextView txt = (TextView) convertView.findViewById(R.id.checkerror);
				if (item.type == -1)
				{
					txt.setText(R.string.check_detail_error1);
				}else
				{
					txt.setText(R.string.check_detail_error2);
				}
				
			} else if (item.type == 0)
			{
				TextView txt_title;
				// The condition reduces to a non-null view with id 1, whose tag holds the title
				// TextView.
				if (convertView != null && (convertView == null || convertView.getId() == 1))
				{
					txt_title = (TextView) convertView.getTag();
				}else
				{
					convertView = xfinder.getLayoutInflater().inflate(R.layout.vehicle_checkexamtitle, null);
					convertView.setId(1);
					txt_title = (TextView) convertView.findViewById(R.id.checkerror_title);
					convertView.setTag(txt_title);
				}
				txt_title.setText(item.title);

			} else if (item.type == 1)
			{
				ViewHolder holder;
				if (convertView != null && (convertView == null || convertView.getId() == 2))
				{
					holder = (ViewHolder) convertView.getTag();
				}else
				{
					convertView = xfinder.getLayoutInflater().inflate(R.layout.vehicle_checkexamitem, null);
					convertView.setId(2);
					holder = new ViewHolder();
					holder.tx_code = (TextView) convertView.findViewById(R.id.txt_troubleCode);
					holder.tx_desc = (TextView) convertView.findViewById(R.id.txt_troubleDesc);
					convertView.setTag(holder);
					
				} 
				holder.tx_code.setText(item.paramValue);
				holder.tx_desc.setText(item.penaltyDesc);
				
				// The background is set on every bind because a recycled item view still has the
				// previous row's background.
				if (item.contenttype == 0)
				{
					convertView.setBackgroundResource(R.drawable.cell_w);
				} else if (item.contenttype == 1)
				{
					convertView.setBackgroundResource(R.drawable.cell_wt);
				} else if (item.contenttype == 2)
				{
					convertView.setBackgroundResource(R.drawable.cell_mid);
				} else if (item.contenttype == 3)
				{
					convertView.setBackgroundResource(R.drawable.cell_wb);
				}
			}else if (item.type == 2)
			{
				TextView text;
				if (convertView != null && (convertView == null || convertView.getId() == 3))
				{
					text = (TextView) convertView.getTag();
				}else
				{
					convertView = xfinder.getLayoutInflater().inflate(R.layout.vehicle_checkexamitemother, null);
					convertView.setId(3);
					text = (TextView) convertView.findViewById(R.id.check_detail_other);
					convertView.setTag(text);
				}
				text.setText(item.penaltyDesc);
				if (item.contenttype == 0)
				{
					convertView.setBackgroundResource(R.drawable.cell_w);
				}else if(item.contenttype == 1)
				{
					convertView.setBackgroundResource(R.drawable.cell_wt);
				}else if (item.contenttype == 2)
				{
					convertView.setBackgroundResource(R.drawable.cell_mid);
				}else if (item.contenttype == 3)
				{
					convertView.setBackgroundResource(R.drawable.cell_wb);
				}
			}else if (item.type == 3)
			{
				TextView txt_count;
				if (convertView != null && (convertView == null || convertView.getId() == 4))
				{
					txt_count = (TextView) convertView.getTag();
				}else
				{
					// The count row's background never changes, so it is set only when the layout
					// is inflated.
					convertView = xfinder.getLayoutInflater().inflate(R.layout.vehicle_checkexamitemfirst, null);
					txt_count = (TextView) convertView.findViewById(R.id.check_detail_first);
					convertView.setId(4);
					convertView.setTag(txt_count);
					convertView.setBackgroundResource(R.drawable.cell_wt);
				}
				
				txt_count.setText(item.penaltyDesc);
			}
			return convertView;
		}
	}
	/**
	 * Stored as the tag of item rows, so the two text views are found only once per inflation.
	 */
	private class ViewHolder
	{
		public TextView tx_code,tx_desc;
	}
}
