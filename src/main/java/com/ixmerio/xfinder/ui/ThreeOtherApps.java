/*
 * Shows a pop-up list of third-party apps fetched from the server, letting the user open an
 * installed app or download a missing one. showThreeApp starts a NetWorkThread request and shows
 * the view. The reply arrives through uiSuccess, which parses the JSON into AppsItem objects
 * appended to the adapter's list, or through uiError, which puts a message in the footer. Install
 * state comes from matching each package name against the device's launcher activities.
 * refreshList repeats that check for one package after it is installed.
 */
package com.ixmerio.xfinder.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixmerio.app.view.MyFootView;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.AppsAdapter;
import com.ixmerio.xfinder.model.AppsItem;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件推广，第三方应用推广
 *
 */
public class ThreeOtherApps extends PopView {

    private AppsAdapter adapter;
    private ListView appList;
    /**
     * The list returned by adapter.getData(). Items added here appear once notifyDataSetChanged is
     * called.
     */
    private ArrayList<AppsItem> data;
    private MyFootView footview;

    public ThreeOtherApps(Context context, int type) {
        super(context, type);
        setContentView(R.layout.threeapps);

        getLeftDefaultButton().setText(xfinder.getResourceString(R.string.btn_left_default));
        getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        getRightDefalutButton().setVisibility(View.GONE);

        appList = (ListView) findViewById(R.id.threeapp_listview);
        adapter = new AppsAdapter(context);
        footview = new MyFootView(context);
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        appList.addFooterView(footview, null, false);
        appList.setAdapter(adapter);
        Button btn_refresh = footview.getRefreshButton();
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footview.showGetingProgress();
                // A retry repeats the same request with an empty version string, as showThreeApp
                // does.
                getThreeApps("");
            }
        });
        data = adapter.getData();

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the item count belong to the footer row and are ignored.
                if (position < data.size()) {
                    AppsItem item = data.get(position);
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // addCategory? Category，顾名思义，意味目录，类别，Intent中的Category用来指定当前动作（Action）执行的环境，如本例中的
                        // CATEGORY_LAUNCHER，指此Activity是应用程序开始执行时最早被执行的Activity，是一种用来运行应用的环境；
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // item.name is set only when the package was found installed. For a
                        // missing app, building the ComponentName or starting the activity throws,
                        // and control reaches the catch below.
                        intent.setComponent(new ComponentName(item.packageName, item.name));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        xfinder.startActivity(intent);
                    } catch (Exception e) {
                        // not installed: offer the download instead
                        xfinder.showDownLoad(item.appurl.toString(), item.filename);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getThreeApps(String aVersion) {
        String data = PackagePostData.thirdPartyApp(aVersion);
        // The request runs on a background thread and reports through mHandler to uiSuccess or
        // uiError. It is kept in netWorkThread, alongside the cancelThread call in hide.
        netWorkThread = new NetWorkThread(mHandler, EventId.thirdPartyApp, data, true, xfinder);
        netWorkThread.start();
    }

    public void showThreeApp(int mode) {
        adapter.clear();
        footview.showGetingProgress();
        setTitle("第三方应用");
        getThreeApps("");
        show();
    }

    @Override
    public void hide() {
        cancelThread();
        super.hide();
    }

    private void parseData(ResultJson r) {
        try {
            // Expects r.detail to hold an "appList" array whose entries each have name, url and
            // packageName. A missing key throws JSONException, which ends the loop and skips
            // notifyDataSetChanged for the items already added.
            JSONArray apps = r.detail.getJSONArray("appList");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject temp = apps.getJSONObject(i);
                AppsItem item = new AppsItem();
                String name = temp.getString("name");
                item.setAppName(name);
                String url = temp.getString("url");
                item.setAppurl(Uri.parse(url));

                String filename = "";
                if (url.lastIndexOf("/") != -1) {
                    filename = url.substring(url.lastIndexOf("/"));
                }
                item.setFilename(filename);
                String packagename = temp.getString("packageName");
                item.setPackageName(packagename);
                // Only installed packages get an icon, the install flag and the launcher activity
                // name used to start them on click.
                ActivityInfo info = IsInstall(packagename);
                if (info != null) {
                    item.setDraw(info.loadIcon(xfinder.getPackageManager()));
                    item.setInstall(true);
                    item.setName(info.name);
                }
                data.add(item);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<ResolveInfo> getSysApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists every activity that handles MAIN with the LAUNCHER category, that is, apps that
        // appear in a launcher.
        List<ResolveInfo> apps = xfinder.getPackageManager().queryIntentActivities(mainIntent, 0);
        return apps;
    }

    /**
     * Returns the first launcher activity whose package matches, or null if none does. Each call
     * queries the package manager again, so parseData makes one query per app.
     */
    public ActivityInfo IsInstall(String packagename) {
        ActivityInfo info = null;
        List<ResolveInfo> apps = getSysApps();
        int size = apps.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo rInfo = apps.get(i);

            if (rInfo.activityInfo.packageName.equals(packagename)) {
                info = rInfo.activityInfo;
                break;
            }
        }
        return info;
    }

    /**
     * 安装完成后，刷新界面
     * 
     * @param packagename
     *            装好的包名
     */
    public void refreshList(String packagename) {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            AppsItem item = data.get(i);
            // Every item with this package name is rechecked. If the package still has no launcher
            // activity, the item is left unchanged.
            if (packagename.equals(item.packageName)) {
                ActivityInfo info = IsInstall(packagename);
                if (info != null) {
                    item.setDraw(info.loadIcon(xfinder.getPackageManager()));
                    item.setInstall(true);
                    item.setName(info.name);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void uiSuccess(ResultJson rj) {
        // The footer switches to the completion text before parsing, and the superclass handler
        // runs last.
        footview.showGetOverText(xfinder.getResourceString(R.string.getalldata));
        parseData(rj);
        super.uiSuccess(rj);
    }

    @Override
    protected void uiError(MyMessage mobj) {
        String errorNote = "";
        if (mobj.obj instanceof String) {
            errorNote = (String) mobj.obj;
            footview.showRefreshButton(errorNote);
        } else if (mobj.obj instanceof ResultJson) {
            errorNote = ((ResultJson) mobj.obj).resultNote;
            // A ResultJson error with result 11 shows its note as plain text without a retry
            // button. Any other code, and any String error, shows the note with the refresh
            // button. Other object types leave the footer unchanged.
            if (((ResultJson) mobj.obj).result != 11) {
                footview.showRefreshButton(errorNote);
            } else {
                footview.showGetOverText(errorNote);
            }
        }
        super.uiError(mobj);
    }

}
