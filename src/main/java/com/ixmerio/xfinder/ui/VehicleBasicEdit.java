/*
 * Builds a popup form for editing a vehicle's basic properties, kept in the JSONObject
 * basicProperty that show(...) parses from a JSON string and that every field edit, dropdown pick
 * and date pick writes back into. The brand, model and displacement dropdowns are filled from
 * network replies routed through uiSuccess. Picking a brand fetches its models, and picking a
 * model clears the displacement and fetches that model's displacement list. Saving checks the
 * plate, brand, model and date order, posts the whole object, then fetches the vehicle detail,
 * hands it to the detail view and hides. show(...) must run before any listener fires, because
 * every listener writes into basicProperty.
 */
package com.ixmerio.xfinder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmerio.app.view.DateTimePickerDialog;
import com.ixmerio.app.view.DropDownBox;
import com.ixmerio.app.view.IAlertDialog;
import com.ixmerio.app.view.MyEditText;
import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.Utils;
import com.ixmerio.xfinder.model.EventId;
import com.ixmerio.xfinder.model.MyMessage;
import com.ixmerio.xfinder.model.PackagePostData;
import com.ixmerio.xfinder.model.ResultJson;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.ixmerio.xfinder.net.NetWorkThread;
import com.tordalia.woxingtong.R;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The popup is the listener for its own editors and dropdowns, so afterMyEditTextChanged and
 * onClick each find the field by comparing the source view with the stored widgets.
 */
public class VehicleBasicEdit extends PopView implements MyEditText.myTextWatcherChangedListener, MyEditText.myTextWatcherListener, DropDownBox.DropItemClickListener2 {
	
	/*车辆编辑控件定义*/
    private MyEditText et_licensePlateNo, et_idName;
    private DropDownBox drop_brandName, drop_productName;
    private MyEditText et_seriesName, et_color;
    private DropDownBox drop_engineDisplacement, drop_transmissionType, drop_fuelType, drop_emissionStd, drop_vehicleType;
    private MyEditText et_ownerName, et_ownerTelephone;
    private TextView tv_produceTime;
    private DropDownBox drop_serviceType;
	private TextView tv_registTime;
	private MyEditText et_registAgency, et_curmile;
    
    private DateTimePickerDialog produceTimeDialog;
    private DateTimePickerDialog registTimeDialog;
    private DropDownBox.DropDownListAdapter brandNameAdapter;
    private DropDownBox.DropDownListAdapter productNameAdapter;
    private DropDownBox.DropDownListAdapter displacementAdapter;

    private String[] brandkeys, brandvalues;
    private String[] productkeys, productvalues;
    private String[] displacementkeys, displacementvalues;

    private Context context;
    /**
     * Working copy of the record being edited, replaced on each show(...). After a parse failure
     * it is an empty object, so getString on brandId throws and saving stops at the brand check.
     */
    JSONObject basicProperty;
    String vehicleId;
    boolean isTrack = false;
    /**
     * Set after the first getDictionary call, so the fixed-list adapters and the brand request are
     * made once per popup instance.
     */
    private boolean isgetDictionary = false;
    /**
     * True while stored data is being shown. A brand pick sets it false, so the next model list
     * reply is treated as a fresh pick.
     */
    private boolean isNeedProductName = true;
    
    /**
     * Model whose displacement list getVehicleDisplacementList requests. It is set from the stored
     * record in show(...) and from model picks.
     */
    String productId;
    private ScrollView scrollview;
	/**
	 * Today's date, computed once in the constructor and compared by both date pickers against the
	 * picked date.
	 */
	private String currentTime;

    /**
     * Inflates the layout, looks up the fields and wires the return button (hide) and the save
     * button (modifyBasicpro). No data is loaded until show(...) is called.
     */
    public VehicleBasicEdit(Context context, int theme, int position) {
        super(context, position);
        this.setContentView(R.layout.vehicle_edit_basicproperty);
        this.context = context;
        scrollview = (ScrollView) findViewById(R.id.ScrollView01);
        getLeftDefaultButton().setText(MyApplication.res.getString(R.string.btn_return));
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            hide();
	        }
	    });
	
		getRightDefalutButton().setText(MyApplication.res.getString(R.string.btn_save));
		getRightDefalutButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	modifyBasicpro();
            }
        });
		getRightDefalutButton().setVisibility(View.VISIBLE);
		
		final Calendar rightNow = Calendar.getInstance();
		currentTime = Utils.formatDate(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE));
	/*==================================布控车信息=============================*/
        et_licensePlateNo = (MyEditText)findViewById(R.id.edit_basic_licensePlateNo);
        et_idName = (MyEditText)findViewById(R.id.edit_basic_idName);
        et_idName.setTextWatcherListener(this);
        // The plate number cannot be focused or typed, so it only ever shows the value set in
        // show(...).
        et_licensePlateNo.setFocusable(false);
        drop_brandName = (DropDownBox) findViewById(R.id.edit_basic_brandName);
        drop_productName = (DropDownBox) findViewById(R.id.edit_basic_productName);
        et_seriesName = (MyEditText) findViewById(R.id.edit_basic_seriesName);
        et_seriesName.setTextWatcherListener(this);
        et_color = (MyEditText) findViewById(R.id.edit_basic_color);
        et_color.setTextWatcherListener(this);
        drop_engineDisplacement = (DropDownBox) findViewById(R.id.edit_basic_engineDisplacement);
        drop_transmissionType = (DropDownBox) findViewById(R.id.edit_basic_transmissionType);
        drop_fuelType = (DropDownBox) findViewById(R.id.edit_basic_fuelType);
        drop_emissionStd = (DropDownBox) findViewById(R.id.edit_basic_emissionStd);
        drop_vehicleType = (DropDownBox) findViewById(R.id.edit_basic_vehicleType);
        et_ownerName = (MyEditText) findViewById(R.id.edit_basic_ownerName);
        // The owner name is read-only and grayed, and no text listener is attached, so it never
        // writes back into basicProperty.
        et_ownerName.setFocusable(false);
        et_ownerName.setTextColor(context.getResources().getColor(R.color.gray));
        et_ownerTelephone = (MyEditText) findViewById(R.id.edit_basic_ownerTelephone);
        et_ownerTelephone.setRawInputType(Configuration.KEYBOARD_12KEY);
        et_ownerTelephone.setTextWatcherListener(this);
        tv_produceTime = (TextView) findViewById(R.id.edit_basic_produceTime);
        drop_serviceType = (DropDownBox) findViewById(R.id.edit_basic_serviceType);
        tv_registTime = (TextView) findViewById(R.id.edit_basic_registTime);
        et_registAgency = (MyEditText) findViewById(R.id.edit_basic_registAgency);
        et_registAgency.setTextWatcherListener(this);
        et_curmile = (MyEditText) findViewById(R.id.edit_basic_curmile);
        et_curmile.setTextWatcherListener(this);
		// The picker reports its result through the cancel listener. A date that Utils.compareTime
		// flags against currentTime is rejected with a toast, leaving the label and the stored
		// produceTime unchanged. Otherwise the date is shown and stored.
		produceTimeDialog = new DateTimePickerDialog(context, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (Utils.compareTime(produceTimeDialog
										.getSetDate(),
										currentTime)) {
							Toast.makeText(xfinder,"生产时间应该早于当前时间！",
											Toast.LENGTH_SHORT).show();
						} else {
							String producttime = produceTimeDialog.getSetDate();
							tv_produceTime.setText(producttime);
							try {
								basicProperty.put("produceTime", producttime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		tv_produceTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				produceTimeDialog.showOwnPickDate();
			}
		});
		// Same flow as the production date picker, applied to registTime.
		registTimeDialog = new DateTimePickerDialog(context, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (Utils.compareTime(
										registTimeDialog.getSetDate(),
										currentTime)) {
							Toast.makeText(
									xfinder,
									"车辆登记时间应该早于当前时间！",
									Toast.LENGTH_SHORT).show();
						} else {
							String registtime = registTimeDialog
									.getSetDate();
							tv_registTime.setText(registtime);
							try {
								basicProperty.put("registTime", registtime);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		tv_registTime.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						registTimeDialog.showOwnPickDate();
					}
				});
    }

    /**
     * Starts the brand list request. While that reply is pending, it attaches adapters built from
     * the fixed VehicleProperty key/value arrays to the five static dropdowns, then requests
     * displacements for the productId that show(...) has just set.
     */
    private void getDictionary() {
        String param = PackagePostData.getBrandInfo();
        netWorkThread = new NetWorkThread(mHandler, EventId.vehicleBrandInfo, param, true, xfinder);
        netWorkThread.start();
        // The adapter is created with inner-class syntax, so each one is bound to the dropdown
        // that creates it.
        DropDownBox.DropDownListAdapter transmissionTypeAdapter = drop_transmissionType.new DropDownListAdapter(VehicleProperty.transmissionTypekeys, VehicleProperty.transmissionTypesvalues);
        drop_transmissionType.setDropDownListAdapter(transmissionTypeAdapter);
        drop_transmissionType.setDropItemClickListener2(this);
        DropDownBox.DropDownListAdapter fuelTypeAdapter = drop_fuelType.new DropDownListAdapter(VehicleProperty.fuelTypekeys, VehicleProperty.fuelTypevalues);
        drop_fuelType.setDropDownListAdapter(fuelTypeAdapter);
        drop_fuelType.setDropItemClickListener2(this);
        DropDownBox.DropDownListAdapter emissionStdAdpter = drop_emissionStd.new DropDownListAdapter(VehicleProperty.emissionStdkeys, VehicleProperty.emissionStdvalues);
        drop_emissionStd.setDropDownListAdapter(emissionStdAdpter);
        drop_emissionStd.setDropItemClickListener2(this);
        DropDownBox.DropDownListAdapter vehicleTypeAdpter = drop_vehicleType.new DropDownListAdapter(VehicleProperty.vehicleTypekeys, VehicleProperty.vehicleTypevalues);
        drop_vehicleType.setDropDownListAdapter(vehicleTypeAdpter);
        drop_vehicleType.setDropItemClickListener2(this);
        DropDownBox.DropDownListAdapter serviceTypeAdapter = drop_serviceType.new DropDownListAdapter(VehicleProperty.serviceTypekeys, VehicleProperty.serviceTypevalues);
        drop_serviceType.setDropDownListAdapter(serviceTypeAdapter);
        drop_serviceType.setDropItemClickListener2(this);
        getVehicleDisplacementList();
    }

    /**
     * The reply goes to initDisplacement through uiSuccess.
     */
    private void getVehicleDisplacementList() {
        String param = PackagePostData.vehicleDisplacementList(productId);
        netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDisplacementList, param, true, xfinder);
        netWorkThread.start();
    }
    
    /**
     * Each check shows a toast and returns before any request, in this order: plate, brand, model,
     * then date order.
     */
    public void modifyBasicpro(){
    	if(Utils.isStringEmpty(et_licensePlateNo.getText())){
    		Toast.makeText(context, MyApplication.res.getString(R.string.vehicleIdnotnull), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	try {
			// getString throws if brandId is absent. That is treated like an empty brand, so
			// nothing is sent.
			if(Utils.isStringEmpty(basicProperty.getString("brandId"))){
				Toast.makeText(context, "请选择品牌!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
			Toast.makeText(context, "请选择品牌!", Toast.LENGTH_SHORT).show();
			return;
		}
    	try {
			if(Utils.isStringEmpty(basicProperty.getString("productId"))){
				Toast.makeText(context, "请选择车型!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			Toast.makeText(context, "请选择车型!", Toast.LENGTH_SHORT).show();
			return;
		}
    	final String pString = tv_produceTime.getText().toString();
    	final String rTime = tv_registTime.getText().toString();
    	// The order is compared only when both dates are filled, so either date may be left unset.
    	if(!"".equals(pString)&&!"".equals(rTime)){
			if(Utils.compareTime(pString, rTime)){
				Toast.makeText(context, "车辆登记时间应该晚于生产时间！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
    	xfinder.model.showProgress(xfinder.getResourceString(R.string.modify_basicpro));
    	// The whole object is sent, including the display labels brandName and productName written
    	// by onClick.
    	String param = PackagePostData.modVehicleProperty(basicProperty);
    	netWorkThread = new NetWorkThread(mHandler, EventId.modVehicleProperty, param, true, xfinder);
    	netWorkThread.start();
    }
    
    /**
     * The reply goes to initProductNames, which uses isNeedProductName to decide whether to
     * restore the stored model or take the first selection.
     */
    private void getProducts(String brandId) {
        String param = PackagePostData.getProductInfo(brandId);
        netWorkThread = new NetWorkThread(mHandler, EventId.vehicleProductInfo, param, true, xfinder);
        netWorkThread.start();
    }

    /**
     * Stores the ids, parses the record, starts the product and displacement requests, fills each
     * field from the record, and finally shows the popup.
     */
    public void show(String _vehilceId,String title,String jsonbasic, boolean isTrack) {
    	this.isTrack = isTrack;
    	this.vehicleId = _vehilceId;
        // Resets the custom displacement suffix on each open.
        unitTString = " L";
    	try {
            basicProperty = new JSONObject(jsonbasic);
            isNeedProductName = true;
            this.setTitle(title);
            // getString throws when a key is missing. Control then jumps to the catch block, so
            // fields after the missing key keep their previous contents.
            final String brandId = basicProperty.getString("brandId");
            productId = basicProperty.getString("productId");
            // An empty brandId skips the model request, so the model dropdown keeps whatever list
            // it had before.
            if (!"".equals(brandId)) {
                getProducts(brandId);
            }
            // The adapters persist after the first fetch, so later opens only reselect brand and
            // model, and fetch the displacement list of this vehicle's model.
            if (!isgetDictionary) {
                getDictionary();
                isgetDictionary = true;
            } else {
            	String brandName = basicProperty.getString("brandId");
                VehicleProperty.setValue(drop_brandName, brandName);
                String productName = basicProperty.getString("productId");
                VehicleProperty.setValue(drop_productName, productName);
                getVehicleDisplacementList();
            }
            // Focuses the first field and scrolls to the top, so every open starts at the top of
            // the form.
            et_licensePlateNo.requestFocus();
            scrollview.scrollTo(0, 0);
            String licensePlateNo = basicProperty.getString("licensePlateNo");
    		VehicleProperty.setValue(et_licensePlateNo, licensePlateNo);
            String idName = basicProperty.getString("idName");
    		VehicleProperty.setValue(et_idName, idName);
            String seriesName = basicProperty.getString("seriesName");
    		VehicleProperty.setValue(et_seriesName, seriesName);
            String engineDisplacement = basicProperty.getString("engineDisplacement");
            // Uses this class's setValue rather than VehicleProperty's, so a displacement that is
            // not in the list is still shown, with VehicleProperty.UTIL_L appended.
            setValue(drop_engineDisplacement, engineDisplacement);
            String color = basicProperty.getString("color");
            VehicleProperty.setValue(et_color, color);
            String transmissionType = basicProperty.getString("transmissionType");
            VehicleProperty.setValue(drop_transmissionType, transmissionType);
            String fuelType = basicProperty.getString("fuelType");
            VehicleProperty.setValue(drop_fuelType, fuelType);
            String emissionStd = basicProperty.getString("emissionStd");
            VehicleProperty.setValue(drop_emissionStd, emissionStd);
            String produceTime = basicProperty.getString("produceTime");
            VehicleProperty.setValue(tv_produceTime, produceTime);
            String vehicleType = basicProperty.getString("vehicleType");
            VehicleProperty.setValue(drop_vehicleType, vehicleType);
            String ownerName = basicProperty.getString("ownerName");
            VehicleProperty.setValue(et_ownerName, ownerName);
            String ownerTelephone = basicProperty.getString("ownerTelephone");
            VehicleProperty.setValue(et_ownerTelephone, ownerTelephone);
            String registTime = basicProperty.getString("registTime");
            VehicleProperty.setValue(tv_registTime, registTime);
        	String registAgency = basicProperty.getString("registAgency");
        	VehicleProperty.setValue(et_registAgency, registAgency);
        	String displayDistance = basicProperty.getString("displayDistance");
            VehicleProperty.setValue(et_curmile, displayDistance);
            String serviceType = basicProperty.getString("serviceType");
            VehicleProperty.setValue(drop_serviceType, serviceType);
		} catch (JSONException e) {
			// The empty object stands in for the record, so the save-time brand check fails
			// instead of posting partial data.
			basicProperty = new JSONObject();
			Toast.makeText(xfinder, "返回数据解析错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Runs after either outcome, so the popup also opens when parsing failed.
		show();
    }
    
    /**
     * Reloads the vehicle by its encoded id. The reply is handled in uiSuccess, which hides this
     * popup and hands the result to the detail view.
     */
    public void showDetail(){
    	xfinder.model.showProgress(xfinder.getResourceString(R.string.get_vehicle_detail));
        String param;
        param = PackagePostData.vehicleDetail(Utils.encodeParam(vehicleId), "", "");
        netWorkThread = new NetWorkThread(mHandler, EventId.vehicleDetail, param, true, xfinder);
        netWorkThread.start();
    }
    
    /**
     * Rebuilds the displacement list with the custom entry at index 0, so every server item sits
     * one index later. Keys keep the raw volume, and labels add VehicleProperty.UTIL_L unless a
     * "T" appears after the first character. For example, volumes "1.6" and "2.0T" give keys
     * custom, 1.6, 2.0T and labels custom, 1.6 plus UTIL_L, 2.0T.
     */
    private void initDisplacement(ResultJson rj){
		try {
			JSONArray list = rj.detail.getJSONArray("vehicleDisplacement");
			int size = list.length() + 1;
            displacementvalues = new String[size];
            displacementkeys = new String[size];
            displacementvalues[0] = "自定义";
            displacementkeys[0] = "custom";
            for (int i = 0; i < size - 1; i++) {
            	String displacementvalue = list.getJSONObject(i).getString("volume");
                // indexOf must be above zero, so a "T" at index 0 does not count and that value
                // still gets the litre suffix.
                if (displacementvalue.indexOf("T") > 0) {
                    displacementvalues[i + 1] = displacementvalue;
                } else {
                    displacementvalues[i + 1] = displacementvalue + VehicleProperty.UTIL_L;
                }
                displacementkeys[i + 1] = displacementvalue;
            }
            displacementAdapter = drop_engineDisplacement.new DropDownListAdapter(displacementkeys, displacementvalues);
            drop_engineDisplacement.setDropDownListAdapter(displacementAdapter);
            drop_engineDisplacement.setDropItemClickListener2(this);
            // The stored value is shown as text rather than selected, so a custom value that is
            // not in the list still displays.
            String engineDisplacement = basicProperty.getString("engineDisplacement");
            if ("".equals(engineDisplacement.trim())) {
                drop_engineDisplacement.setText(MyApplication.res.getString(R.string.no_setvalue));
                return;
            }
            if (engineDisplacement.indexOf("T") > 0) {
                drop_engineDisplacement.setText(engineDisplacement);
            } else {
                drop_engineDisplacement.setText(engineDisplacement + VehicleProperty.UTIL_L);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Maps each brand's id to a key and its name to a label, then selects the stored brandId. A
     * missing field in any element stops the method before the adapter is replaced.
     */
    private void initBrandNames(ResultJson rj){
    	try {
            JSONArray brandArray = rj.detail.getJSONArray("brandList");
            int size = brandArray.length();
            brandkeys = new String[size];
            brandvalues = new String[size];
            for (int i = 0; i < size; i++) {
                JSONObject jobject = brandArray.getJSONObject(i);
                brandkeys[i] = jobject.getString("id");
                brandvalues[i] = jobject.getString("name");
            }
            brandNameAdapter = drop_brandName.new DropDownListAdapter(brandkeys, brandvalues);
            drop_brandName.setDropDownListAdapter(brandNameAdapter);
            drop_brandName.setDropItemClickListener2(this);
            String brandName = basicProperty.getString("brandId");
            VehicleProperty.setValue(drop_brandName, brandName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the model list the same way as the brand list, keyed by id and labelled by name.
     */
    private void initProductNames(ResultJson rj){
    	try {
            JSONArray productArray = rj.detail.getJSONArray("productList");
            int size = productArray.length();
            productkeys = new String[size];
            productvalues = new String[size];
            for (int i = 0; i < size; i++) {
                JSONObject temp = productArray.getJSONObject(i);
                productkeys[i] = temp.getString("id");
                productvalues[i] = temp.getString("name");
            }
            productNameAdapter = drop_productName.new DropDownListAdapter(productkeys, productvalues);
            drop_productName.setDropDownListAdapter(productNameAdapter);
            drop_productName.setDropItemClickListener2(this);
            // True when the popup was opened with stored data, so the saved model is reselected.
            // False after a brand change, so whatever the new list currently selects is taken as
            // if picked: written into basicProperty, its displacement cleared and its list fetched.
            if (isNeedProductName) {
                String productName = basicProperty.getString("productId");
                VehicleProperty.setValue(drop_productName, productName);
            } else {
                // Passes the box's current label and key through the normal pick path, so
                // productId, productName and a cleared displacement are written and the new
                // model's displacements are fetched.
                onClick(drop_productName, 0, drop_productName.getValue(), drop_productName.getKey());
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void uiSuccess(ResultJson rj) {
        super.uiSuccess(rj);
        switch (rj.eventId) {
        case EventId.vehicleBrandInfo:
            initBrandNames(rj);
            break;
        case EventId.vehicleProductInfo:
            initProductNames(rj);
            break;
        case EventId.vehicleDisplacementList:
            initDisplacement(rj);
        	break;
		case EventId.modVehicleProperty:
			Toast.makeText(xfinder, xfinder.getString(R.string.savesucess), Toast.LENGTH_SHORT).show();
			// After saving, the detail is fetched so the detail view shows the record the server
			// now holds.
			this.showDetail();
			break;
		case EventId.vehicleDetail:
			// Hides this popup before the detail view is refreshed and its group selection runs.
			this.hide();
			xfinder.getVehicleDetailView().showVehicleDetail(rj);
			xfinder.getVehicleDetailView().groupSelectDetail();
			break;
        default:
            break;
        }
    }

    @Override
    protected void uiError(MyMessage mobj) {
        super.uiError(mobj);
        switch (mobj.EventId) {
        default:
            break;
        }
    }

    @Override
    public void afterMyEditTextChanged(MyEditText myEditText, String s) {
        try {
            if (myEditText.equals(et_seriesName)) {
                basicProperty.put("seriesName", s.toString());
            } else if (myEditText.equals(et_color)) {
                basicProperty.put("color", s);
            } else if (myEditText.equals(et_ownerTelephone)) {
                basicProperty.put("ownerTelephone", s);
            } else if (myEditText.equals(et_registAgency)) {
                basicProperty.put("registAgency", s);
            } else if(myEditText.equals(et_curmile)){
            	basicProperty.put("displayDistance", s);
            } else if(myEditText.equals(et_idName)){
            	basicProperty.put("idName", s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(DropDownBox dropbox, int position, String text, String key) {
        try {
            if (dropbox.equals(drop_brandName)) {
            	// Set before the request, so the reply's initProductNames treats the new list as a
            	// fresh pick rather than restoring the old model.
            	isNeedProductName = false;
                getProducts(key);
                basicProperty.put("brandId", key);
                basicProperty.put("brandName", text);
                
            } else if (dropbox.equals(drop_productName)) {
            	productId = key;
                basicProperty.put("productId", key);
                basicProperty.put("productName", text);
                // Cleared because the old displacement may not exist for the new model.
                // initDisplacement then shows the not-set text.
                basicProperty.put("engineDisplacement", "");
                getVehicleDisplacementList();
            } else if (dropbox.equals(drop_engineDisplacement)) {
                // The custom entry opens an input dialog instead of storing the literal key.
                if ("custom".equals(key)) {
                	unitTString = VehicleProperty.UTIL_L;
                	showPublicDialog();
                } else {
                    basicProperty.put("engineDisplacement", key);
                }

            } else if (dropbox.equals(drop_fuelType)) {
                basicProperty.put("fuelType", key);

            } else if (dropbox.equals(drop_transmissionType)) {
                basicProperty.put("transmissionType", key);

            } else if (dropbox.equals(drop_emissionStd)) {
                basicProperty.put("emissionStd", key);

            } else if (dropbox.equals(drop_vehicleType)) {
                basicProperty.put("vehicleType", key);

            } else if (dropbox.equals(drop_serviceType)) {
                basicProperty.put("serviceType", key);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Suffix shown after a custom displacement. It is reset in show(...), set to UTIL_L when the
     * custom entry is picked, and switched by the dialog's checkbox.
     */
    String unitTString;
    /**
     * Asks for a custom displacement. The label gets the chosen unit suffix, while the stored
     * value gets "T" or nothing.
     */
    public void showPublicDialog() {
		final IAlertDialog dialog = new IAlertDialog(xfinder, "请输入自定义排量", "","确定",null, "取消");
		final View v = LayoutInflater.from(xfinder).inflate(R.layout.custom_emissions, null);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		lp.addRule(RelativeLayout.BELOW, R.id.alert_dialog_title);  
		dialog.addCustomContent(v,lp);
		final MyEditText met_customEmissions = (MyEditText) v.findViewById(R.id.et_input);
		final CheckBox unitT = (CheckBox) v.findViewById(R.id.unit);
		final TextView unitname = (TextView) v.findViewById(R.id.unitname);
		met_customEmissions.setHint(R.string.customemissions);
		met_customEmissions.setNumber();
		met_customEmissions.setRawInputType(Configuration.KEYBOARD_12KEY);
		met_customEmissions.setFilters();
		// Rounds to one decimal with at least one integer digit, so input "2" becomes "2.0" and
		// "1.64" becomes "1.6".
		final DecimalFormat decimalFormater = new DecimalFormat("########0.0");
		unitT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					unitTString = " T";
					unitname.setText(" T");
				}else{
					unitTString = VehicleProperty.UTIL_L;
					unitname.setText(VehicleProperty.UTIL_L);
				}
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xfinder.hideSoftKeyboard(met_customEmissions);
				// Cancel only resets the label. The stored engineDisplacement keeps its previous
				// value, which is empty after a model change.
				drop_engineDisplacement.setText("未设置");
				dialog.dismiss();
			}
		});
		dialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				xfinder.hideSoftKeyboard(met_customEmissions);
				String emissions = met_customEmissions.getText();
				if(Utils.isStringEmpty(emissions)){
					// Empty input also changes only the label and leaves the stored value alone.
					drop_engineDisplacement.setText("未设置");
				}else{
					// parseFloat throws on text that is not a number, which is then treated like
					// empty input.
					try {
						drop_engineDisplacement.setText(decimalFormater.format(Float
								.parseFloat(emissions))+ unitTString);
						// stored value carries a "T" suffix only for turbo units
						basicProperty.put("engineDisplacement", decimalFormater
								.format(Float.parseFloat(emissions))
								+ (unitT.isChecked()?"T":""));
					} catch (Exception e) {
						drop_engineDisplacement.setText("未设置");
						e.printStackTrace();
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    /**
     * A blank value clears the text and shows the not-set hint. Otherwise the box tries to select
     * the value, and if no item matches it shows the raw value with VehicleProperty.UTIL_L. value
     * must not be null, because trim is called on it.
     */
    public static void setValue(DropDownBox view, String value){
    	if ("".equals(value.trim())) {
            view.setText("");
            view.setHint(MyApplication.res.getString(R.string.no_setvalue));
        } else {
        	boolean flag = view.select(value);
            if (!flag) {
                view.setText(value + VehicleProperty.UTIL_L);
            }
        }
    }
    
    /**
     * Text captured in beforeTextChanged. Its length is checked against the limit in
     * afterTextChanged.
     */
    private CharSequence temp;
	private int editStart;
	private int editEnd;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		temp = s;
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The cursor position is read before trimming, so the caret can be put back where the
		// removed character was.
		editStart = et_idName.getSelectionStart();
		editEnd = et_idName.getSelectionEnd();
		// drop the last typed character once the text grows past the length limit
		if (temp.length() > 7){
			Toast.makeText(xfinder, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
			// Removes the character just before the cursor. For example, with the cursor at 8 and
			// no selection, index 7 is deleted and the cursor is put back at 7.
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart - 1;
			et_idName.setText(s);
			et_idName.setSelection(tempSelection);
		}
	}
}
