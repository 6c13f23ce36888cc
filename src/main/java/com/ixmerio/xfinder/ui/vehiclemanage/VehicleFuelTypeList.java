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
 * Picker for the fuel type. The choice goes back to the VehicleAdd screen that opened it.
 */
public class VehicleFuelTypeList extends PopView {

	private ListView fuelTypeList;
	private VehicleAdd vehicleAdd;

	public VehicleFuelTypeList(Context context, int viewId) {
		super(context, viewId);
		setContentView(R.layout.vehicle_emissions_list);
		fuelTypeList = (ListView) findViewById(R.id.lv_emissionsList);
		setTitle("燃油类型");
		getLeftDefaultButton().setText(R.string.goback);
		getLeftDefaultButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		getRightDefalutButton().setVisibility(View.GONE);
		fuelTypeList.setAdapter(new ArrayAdapter<String>(context, R.layout.vehicle_emissions_item,
				R.id.tv_emissions, VehicleProperty.fuelTypevalues));
		fuelTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (vehicleAdd != null) {
					vehicleAdd.setEditFuelType(new VehicleFueltype(VehicleProperty.fuelTypekeys[position],
							VehicleProperty.fuelTypevalues[position]));
				}
				hide();
			}
		});
	}

	public void show(VehicleAdd v) {
		vehicleAdd = v;
		super.show();
	}

	public static class VehicleFueltype {
		private String id;
		private String name;

		public VehicleFueltype(String id, String name) {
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
