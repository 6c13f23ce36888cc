/*
 * Popup that binds a terminal device to one vehicle through three chained requests. show(vehicle)
 * must be called first, because it stores the vehicle whose objId the later requests use. The bind
 * button sends the typed serial and device numbers to validateDevice. On success, the deviceId
 * returned by the server is passed to bindDeviceVehicle. When the bind succeeds, the operating
 * department is shown, initVehicleServiceDef is started, the vehicle is marked bound and the edit
 * and exam views are refreshed.
 */
package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.MessageFormat;

import org.json.JSONException;

/**
 * 类描述：终端绑定车辆界面
 */
public class VehicleBind extends PopView implements View.OnClickListener {

    /**
     * Set only by show; bindDeviceVehicle and initVehicleServiceDef read its objId, and a
     * successful bind sets its hasBind.
     */
    private VehicleManage.Vehicle vehicle;

    private EditText mEditDeviceId, mEditRegisterNo;
    private LinearLayout layout_organizationName, layout_explain;
    private TextView idName, tv_organizationName, tv_explain;
    private Button mBtnBind;
    /**
     * Filled from the bind response and shown in both result rows; it is reset to empty by show
     * and before each parse.
     */
    String operateDeptName;// 机构或者销售商

    public VehicleBind(Context context, int style) {
        super(context, style);
        setTitle("车辆绑定");
        getLeftDefaultButton().setText(R.string.goback);
        getLeftDefaultButton().setOnClickListener(this);
        getRightDefalutButton().setVisibility(View.GONE);
        setContentView(R.layout.vehicle_bind);

        layout_organizationName = (LinearLayout) findViewById(R.id.ll_organization_name);
        layout_explain = (LinearLayout) findViewById(R.id.ll_explain);
        idName = (TextView) findViewById(R.id.tv_idName);
        mEditDeviceId = (EditText) findViewById(R.id.et_terminalId);
        mEditRegisterNo = (EditText) findViewById(R.id.et_registerId);
        tv_organizationName = (TextView) findViewById(R.id.tv_organization_name);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        mBtnBind = (Button) findViewById(R.id.btn_bind);

        mBtnBind.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view.equals(getLeftDefaultButton())) {
            hide();
        } else if (view.equals(mBtnBind)) {
            validateDevice();
        }
    }

    /**
     * The label falls back to the plate number when the vehicle has no name. The result rows are
     * hidden and the button is shown again, so a previous bind's outcome does not carry over.
     */
    public void show(VehicleManage.Vehicle vehicle) {
        this.vehicle = vehicle;
        idName.setText(this.vehicle.idName);
        if (Utils.isStringEmpty(this.vehicle.idName)) {
            idName.setText(this.vehicle.lpno);
        }
        mEditDeviceId.setText("");
        mEditRegisterNo.setText("");

        layout_organizationName.setVisibility(View.GONE);
        layout_explain.setVisibility(View.GONE);
        mBtnBind.setVisibility(View.VISIBLE);
        operateDeptName = "";

        super.show();

    }

    /**
     * Both the device number and the serial number are required; only the first missing one is
     * toasted.
     */
    public boolean check() {
        boolean checked = false;
        if (Utils.isStringEmpty(mEditDeviceId.getText().toString())) {
            Toast.makeText(xfinder, "请输入设备编号", Toast.LENGTH_SHORT).show();
        } else if (Utils.isStringEmpty(mEditRegisterNo.getText().toString())) {
            Toast.makeText(xfinder, "请输入设备序列号", Toast.LENGTH_SHORT).show();
        } else {
            checked = true;
        }
        return checked;
    }

    /**
     * 校验编号和序列号
     */
    public void validateDevice() {
        if (check()) {
            // The serial number is passed first and the device number second.
            String params = PackagePostData.validateDevice(mEditRegisterNo.getText().toString(), mEditDeviceId.getText()
                    .toString());
            netWorkThread = new NetWorkThread(mHandler, EventId.validateDevice, params, true, xfinder);
            netWorkThread.start();
            xfinder.model.showProgress("校验设备编号和设备序列号！");
        }
    }

    /**
     * 绑定当前车辆
     */
    public void bindDeviceVehicle(String deviceId) {
        // Sends the deviceId from the validation response, not the text typed into the field.
        String params = PackagePostData.bindDeviceVehicle(vehicle.objId, deviceId);
        netWorkThread = new NetWorkThread(mHandler, EventId.bindDeviceVehicle, params, true, xfinder);
        netWorkThread.start();
        xfinder.model.showProgress("绑定设备！");
    }

    public void initVehicleServiceDef() {
        // Any running request is cancelled before netWorkThread is replaced by the init request.
        cancelThread();
        String params = PackagePostData.initVehicleServiceDef(vehicle.objId);
        netWorkThread = new NetWorkThread(mHandler, EventId.initVehicleServiceDef, params, true, xfinder);
        netWorkThread.start();
    }

    protected void uiSuccess(ResultJson rj) {
        super.uiSuccess(rj);
        switch (rj.eventId) {
            case EventId.validateDevice:
                try {
                    // Any failure here, including a missing deviceId key, shows a format-error
                    // toast and ends the chain without binding.
                    String deviceId = rj.detail.getString("deviceId");
                    bindDeviceVehicle(deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(xfinder, "服务器返回报文格式有误！", Toast.LENGTH_SHORT).show();
                }

                break;
            case EventId.bindDeviceVehicle:
                operateDeptName = "";
                try {
                    // If the key is missing, the name stays empty and the bind is still treated as
                    // successful.
                    operateDeptName = rj.detail.getString("operateDeptName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                layout_organizationName.setVisibility(View.VISIBLE);
                layout_explain.setVisibility(View.VISIBLE);
                tv_organizationName.setText(operateDeptName);
                // The bind_explain resource is formatted with the department name filling both {0}
                // and {1}.
                tv_explain.setText(MessageFormat.format(xfinder.getString(R.string.bind_explain), new Object[]{
                        operateDeptName, operateDeptName, }));
                initVehicleServiceDef();
                Toast.makeText(xfinder, "绑定成功！", Toast.LENGTH_SHORT).show();

                // Changes the Vehicle object passed to show, and the button is hidden so the same
                // vehicle cannot be bound twice from this screen.
                vehicle.hasBind = true;
                mBtnBind.setVisibility(View.GONE);

                xfinder.getVehicleEdit().reLoadData();
                xfinder.refreshVehicleExam();
                break;
            default:
                break;

        }
    }

    protected void uiError(MyMessage mobj) {
        super.uiError(mobj);
        // Only validation and bind failures get toasts here. A validation failure is shown only
        // when its message is a String, and a failed init request falls to default.
        switch (mobj.EventId) {
            case EventId.validateDevice:
                if (mobj.obj instanceof String) {
                    Toast.makeText(xfinder, (String) mobj.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            case EventId.bindDeviceVehicle:
                if (mobj.obj instanceof String) {
                    Toast.makeText(xfinder, (String) mobj.obj, Toast.LENGTH_SHORT).show();
                } else if (mobj.obj instanceof ResultJson) {
                    ResultJson r = (ResultJson) mobj.obj;
                    Toast.makeText(xfinder, r.resultNote, Toast.LENGTH_SHORT).show();
                }
                // The result rows are hidden again so that no department appears for a bind that
                // failed.
                layout_organizationName.setVisibility(View.GONE);
                layout_explain.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }
}
