/*
 * Shows the stored messages in a pop-up list. The list is re-read from MessageDBHelper each time
 * it is shown and after every mark-read or delete. Tapping a row parses its JSON body for type,
 * objId and name, opens the maintenance or vehicle-trouble screen chosen by msgtype, then marks
 * the row read. A long press offers deleting one row, and the right button clears them all after a
 * confirm dialog. Each database action opens its own helper, does its work, closes it and calls
 * refreshList, so the adapter data and the clear button match the table.
 */
package com.ixmerio.xfinder.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.MyProgressDialog;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.db.MessageDBHelper;
import com.ixmerio.xfinder.db.MessageInfo;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageList extends PopView {
	public static final String Tag = "MessageList";
	MessageAdapter adapter;
	/**
	 * Bound to the looper of the thread that builds this view, so hideProgress can dismiss the
	 * dialog on that thread.
	 */
	Handler handler = new Handler();
	MyFootView footview;
	ListView listview;
	MyProgressDialog progressDialog;

	public MessageList(Context context, int type) {
		super(context, type);
		setContentView(R.layout.messagelistview);
		setTitle("消息提醒");
		getLeftDefaultButton().setText(
				xfinder.getResourceString(R.string.btn_left_default));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});

		getRightDefalutButton().setText("清空");
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAll();
			}
		});

		listview = (ListView) findViewById(R.id.messagelist);

		adapter = new MessageAdapter(context);
		footview = new MyFootView(context);
		// The footer is added as not selectable and sits after the last message at position
		// getCount(); refreshList sets its end-of-list text.
		listview.addFooterView(footview, null, false);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the footer arrives with position equal to getCount(), so this check
				// skips it and get(position) stays in range.
				if (position < adapter.getCount()) {
					MessageInfo info = adapter.getData().get(position);
					// These stay empty when the body lacks a key or is not valid JSON; the parse
					// error is only printed.
					String type = "";
					String objId = "";
					String name = "";
					try {
						JSONObject msgbody = new JSONObject(info.msgbody);
						if (msgbody.has("type")) {
							type = (msgbody.getString("type"));
						}
						if (msgbody.has("objId")) {
							objId = (msgbody.getString("objId"));
						}
						if (msgbody.has("name")) {
							name = (msgbody.getString("name"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 2: maintenance reminder, 1: vehicle trouble
					if (info.msgtype == 2) {
						boolean withInsurance = false;
						// Any type except "0" turns insurance on, including the empty default, so
						// a body with no "type" key gives withInsurance true.
						if (!"0".equals(type)) {
							withInsurance = true;
						}
						xfinder.getMaintain().show(true, withInsurance, name,
								objId);
					} else if (info.msgtype == 1) {
						xfinder.getVehicleTrouble()
								.showFromMsg(objId, name);
					}
					// Runs for every tapped row, also for a msgtype other than 1 or 2, which opens
					// no screen.
					updateRead(info);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(xfinder);
				builder.setCancelable(true);
				builder.setItems(
						new String[] { "删除", "取消" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index into the item array: 0 deletes, 1 only closes
								// the dialog.
								if (which == 0) {
									MessageDBHelper dbhelper = new MessageDBHelper();
									dbhelper.open(xfinder);
									MessageInfo info = adapter.getData().get(
											position);
									// The row is deleted by its database id, and refreshList then
									// reloads the whole list.
									dbhelper.deleteMsg(info._id);
									dbhelper.close();
									refreshList();
								}
								dialog.dismiss();
							}
						});
				builder.show();
				return true;
			}
		});
	}

	@Override
	public void hide() {
		// The message icon is hidden only when no unread message is left; otherwise it stays
		// shown.
		if (!xfinder.queryHasUnreadMsg()) {
			xfinder.hideIconMessage();
		}
		super.hide();
	}

	private void updateRead(MessageInfo info) {
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(xfinder);
		// Sets isread to 1, which getView then draws with the read image.
		dbHelper.updateRead(info, 1);
		dbHelper.close();
		refreshList();
	}

	private void deleteAll() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "提醒", "是否清空消息",
				"确认", null, "取消");
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDBHelper dbhelper = new MessageDBHelper();
				dbhelper.open(xfinder);
				dbhelper.deleteAll();
				dbhelper.close();
				refreshList();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void refreshList() {
		MessageDBHelper dbHelper = new MessageDBHelper();
		dbHelper.open(xfinder);
		// The adapter gets this fresh list in place of the old one, so the rows always match the
		// table after a refresh.
		ArrayList<MessageInfo> list = dbHelper.getAllMessage();
		adapter.setData(list);
		adapter.notifyDataSetChanged();
		// With no messages the clear button is made INVISIBLE, which keeps its space, and the
		// footer shows the empty text.
		if (list.size() == 0) {
			getRightDefalutButton().setVisibility(View.INVISIBLE);
			footview.showGetOverText("无消息");
		} else {
			getRightDefalutButton().setVisibility(View.VISIBLE);
			footview.showGetOverText(xfinder.getResourceString(R.string.getalldata));
		}
		dbHelper.close();
	}

	@Override
	public void show() {
		// The list is reloaded before the view appears, so it never shows stale rows.
		refreshList();
		super.show();
	}

	public void showProgress() {
		// Any earlier dialog is dismissed first, so the field only ever holds the one dialog on
		// screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new MyProgressDialog(xfinder, R.style.MyDialog, 0);
		progressDialog.setTitle("获取路线中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideProgress() {
		// Posting through the handler lets this be called from a thread other than the one that
		// owns the dialog.
		handler.post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void hideShowMessage(String msg) {
		if (progressDialog == null || progressDialog.isShowing()) {
			Toast.makeText(xfinder, msg, Toast.LENGTH_SHORT).show();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			hideProgress();
		}
	}

	/**
	 * Feeds the list from an ArrayList of MessageInfo; the item id is just the position.
	 */
	class MessageAdapter extends BaseAdapter {
		ArrayList<MessageInfo> data = new ArrayList<MessageInfo>();
		LayoutInflater inflater;

		public MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<MessageInfo> data) {
			// Keeps the given list as is; the caller must then call notifyDataSetChanged, as
			// refreshList does.
			this.data = data;
		}

		public ArrayList<MessageInfo> getData() {
			return data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHold {
			TextView title, detail, localtime;
			ImageView image, imageindicator;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up only for a new row and cached in its tag; recycled rows
			// reuse that ViewHold.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.messageitem, null);
				ViewHold hold = new ViewHold();
				hold.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				hold.title = (TextView) convertView.findViewById(R.id.title);
				hold.detail = (TextView) convertView.findViewById(R.id.detail);
				hold.imageindicator = (ImageView) convertView
						.findViewById(R.id.imageindicator);
				hold.localtime = (TextView) convertView
						.findViewById(R.id.localtime);
				convertView.setTag(hold);
			}

			MessageInfo item = data.get(position);
			ViewHold hold = (ViewHold) convertView.getTag();

			// msg stays empty when the body is not JSON or has no "msg" key, because getString
			// throws and the error is only printed.
			String msg = "";
			try {
				JSONObject msgbody = new JSONObject(item.msgbody);
				msg = msgbody.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Types 1 and 2 show the indicator with their own title; any other type hides it and
			// uses the generic title.
			if (item.msgtype == 1) {
				hold.imageindicator.setVisibility(View.VISIBLE);
				hold.title.setText("故障提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(item.localtime);
			} else if (item.msgtype == 2) {
				hold.imageindicator.setVisibility(View.VISIBLE);
				hold.title.setText("维保提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(item.localtime);
			} else {
				hold.imageindicator.setVisibility(View.INVISIBLE);
				hold.title.setText("消息提醒");
				hold.detail.setText(msg);
				hold.localtime.setText(item.localtime);
			}

			// isread 0 shows the unread image; any other value shows the read one.
			if (item.isread == 0) {
				hold.image.setBackgroundResource(R.drawable.message_unread);
			} else {
				hold.image.setBackgroundResource(R.drawable.message_read);
			}

			return convertView;
		}
	}
}
