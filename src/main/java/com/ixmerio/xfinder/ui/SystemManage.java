/*
 * Presents the settings menu as a pop-up list and sends each tapped row to another view or a share
 * action. The constructor sets up the title-bar buttons and the list, registers the click handler,
 * then fills the adapter's map through initSystemManageList. Each row carries a tag string. The
 * click handler compares that tag with the constants below to choose what to open, so a row does
 * nothing unless its tag matches one of them.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.model.SystemManageListAdapter;
import com.ixmerio.xfinder.model.SystemManageListRow;
import com.tordalia.woxingtong.R;

import java.util.Map;

public class SystemManage extends PopView {
    /**
     * Tag values stored in rows and matched in the click handler. Because rows are recognised by
     * tag and not by position, reordering rows needs no change in the handler.
     */
    private static final String TAB_UModify = "usermodify";
    private static final String TAB_VEHICLEMANAGEMENT = "vehiclemanagement";
    private static final String TAB_UBINGDEVICE = "userbingdevice";
    private static final String TAB_ULicense = "uselicense";
    private static final String TAB_UHelp = "usehelp";
    private static final String TAB_UAbout = "userabout";
    private static final String TAB_UFeedback = "userfeedback";
    private static final String TAB_MAILSHARE = "mailshare";
    private static final String TAB_SMSHARE = "smshare";
    private static final String TAB_POINTOFSALE = "pointofsale";

    XFinder xfinder;
    Button btnLeft;
    private SystemManageListAdapter systemManage_ala;
    private ListView systemManageList;

    public SystemManage(final Context context, int type) {
        super(context, type);
        xfinder = (XFinder) context;
        setContentView(R.layout.systemmanage);
        setTitle("系统设置");

        btnLeft = getLeftDefaultButton();
        btnLeft.setText("主界面");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes through the hosting XFinder activity's hidePopView, not through this
                // view's own hide.
                xfinder.hidePopView();
            }
        });

        Button btnRight = getRightDefalutButton();
        btnRight.setVisibility(View.GONE);
        systemManageList = (ListView) findViewById(R.id.list01);
        // Transparent divider and selector remove the default separators and the pressed
        // highlight.
        systemManageList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        systemManageList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        systemManage_ala = new SystemManageListAdapter(systemManageList.getContext());
        systemManageList.setAdapter(systemManage_ala);

        systemManageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's map is keyed by list position, so the tapped position is looked up
                // directly. initSystemManageList keeps the keys contiguous from 0, so every
                // visible position has a row.
                SystemManageListRow row = (SystemManageListRow) systemManage_ala.getDataMap().get(position);
                if (row.tag.equals(TAB_VEHICLEMANAGEMENT)) {
                    xfinder.getVehicleManageView().show();
                } else if (row.tag.equals(TAB_UBINGDEVICE)) {
                    xfinder.getBindDeviceView().show();
                } else if (row.tag.equals(TAB_ULicense)) {
                    xfinder.getLicenseManageView().show();
                } else if (row.tag.equals(TAB_UModify)) {
                    xfinder.getModifyUserInfoView().show();
                } else if (row.tag.equals(TAB_UHelp)) {
                    xfinder.getSystemHelpView().show();
                } else if (row.tag.equals(TAB_UAbout)) {
                    xfinder.getSystemAboutView().show();
                } else if (row.tag.equals(TAB_UFeedback)) {
                    xfinder.getFeedBackView().show();
                } else if (row.tag.equals(TAB_POINTOFSALE)) {
                    // Puts the activity model into point-of-sale mode before asking the map view
                    // to show the sale points.
                    xfinder.model.changeState(XFinder.Model.PointOfSale);
                    xfinder.dialogXFinderMapView.showPointOfSale();
                } else if (row.tag.equals(TAB_SMSHARE)) {
                    // The empty smsto: URI opens a messaging app with no recipient and the shared
                    // SMS text prefilled.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", MyApplication.smsMsg);
                    xfinder.startActivity(intent);
                } else if (row.tag.equals(TAB_MAILSHARE)) {
                    final Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                    myIntent.setType("plain/html");
                    myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                    myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享软件");
                    myIntent.putExtra(android.content.Intent.EXTRA_TEXT, MyApplication.emailMsg);
                    // The chooser lets the user pick the mail app, with the share label as its
                    // title.
                    xfinder.startActivity(Intent.createChooser(myIntent, "邮件分享"));
                }
            }
        });
        initSystemManageList();
    }

    /**
     * Rebuilds the menu rows. The map is cleared and the list refreshed, then rows are put under
     * consecutive integer keys and the list is refreshed again.
     */
    private void initSystemManageList() {
        Map<Integer, Object> data;
        SystemManageListRow sr;
        data = systemManage_ala.getDataMap();
        systemManage_ala.clear();
        systemManage_ala.notifyDataSetChanged();

        sr = new SystemManageListRow("车辆管理", TAB_VEHICLEMANAGEMENT, "添加删除车辆，绑定设备和车辆，管理车辆权限");
        data.put(0, sr);

        sr = new SystemManageListRow("用户设置", TAB_UModify, "可以修改密码或者设置是否自动登录");
        data.put(1, sr);

        // The sale-point row is added only when MyApplication.showStore equals the string "1".
        // Because the literal is on the left, a null value simply skips the row.
        if ("1".equals(MyApplication.showStore)) {
            sr = new SystemManageListRow("销售点", TAB_POINTOFSALE, "");
            data.put(2, sr);
        }
        sr = new SystemManageListRow("系统帮助", TAB_UHelp, "系统的操作说明");
        // From here on, each key is data.size(), the next free position. With the sale-point row
        // the first keys are 0–2, so help gets 3 and feedback gets 7. Without it, help gets 2 and
        // feedback gets 6.
        data.put(data.size(), sr);

        sr = new SystemManageListRow("系统关于", TAB_UAbout, "关于软件版本更新信息等等");
        data.put(data.size(), sr);

        sr = new SystemManageListRow("短信分享", TAB_SMSHARE, "");
        data.put(data.size(), sr);

        sr = new SystemManageListRow("邮件分享", TAB_MAILSHARE, "");
        data.put(data.size(), sr);

        sr = new SystemManageListRow("用户反馈", TAB_UFeedback, "用户可以反馈一些建议或者bug");
        data.put(data.size(), sr);
        systemManage_ala.notifyDataSetChanged();
    }

}
