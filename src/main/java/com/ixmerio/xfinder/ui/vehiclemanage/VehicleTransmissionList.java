package com.ixmerio.xfinder.ui.vehiclemanage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixmerio.app.view.PopView;
import com.ixmerio.xfinder.model.VehicleProperty;
import com.tordalia.woxingtong.R;

/**
 * Picker for the transmission type. The choice goes back to the VehicleAdd screen that opened it.
 */
public class VehicleTransmissionList extends PopView {

	private ListView transmissionList;
	private VehicleAdd vehicleAdd;

	public VehicleTransmissionList(Context context, int viewId) {
		super(context, viewId);
		setContentView(R.layout.vehicle_emissions_list);
		transmissionList = (ListView) findViewById(R.id.lv_emissionsList);
		setTitle("变速箱类型");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		getRightDefalutButton().setVisibility(View.GONE);
		transmissionList.setAdapter(new ArrayAdapter<String>(context, R.layout.vehicle_emissions_item,
				R.id.tv_emissions, VehicleProperty.transmissionTypesvalues));
		transmissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (vehicleAdd != null) {
					vehicleAdd.setEditTransmission(new VehicleTransmission(VehicleProperty.transmissionTypekeys[position],
							VehicleProperty.transmissionTypesvalues[position]));
				}
				hide();
			}
		});
	}

	public void show(VehicleAdd v) {
		vehicleAdd = v;
		super.show();
	}

	public static class VehicleTransmission {
		private String id;
		private String name;

		public VehicleTransmission(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
