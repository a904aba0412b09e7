/*
 * Shows the latest position of each selected vehicle as one text line. It sends a single command
 * 19 with all selected ids. Each reply of type 3 updates that vehicle's line, and the list is
 * rebuilt from all lines.
 */
package com.galravio.main.center.map;

import android.os.Bundle;
import android.os.Message;

import com.galravio.ca50.R;
import com.galravio.main.center.CenterDataActivity;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图(不用地图库): 每辆所选车辆的最新位置, 一行文字。
 */
public class CenterMapActivity extends CenterDataActivity {
	/**
	 * Keyed by vehicle id, so a newer position replaces the older line; LinkedHashMap keeps
	 * vehicles in the order they first replied.
	 */
	Map<Integer, String> lines = new LinkedHashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_map);
		hideTimes();
		// Queries as soon as the screen opens; with no vehicle selected this only shows the
		// choose-vehicle toast.
		query();
	}

	@Override
	protected void send(List<Vehcile> vehs) {
		// Cleared so vehicles dropped from the selection do not keep lines from an earlier query.
		lines.clear();
		send(19, ids(vehs));
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 3:
			Position_Center p = (Position_Center) msg.obj;
			lines.put(p.vehId, plate(p.vehId) + " " + p.time + " " + p.lon
					+ " " + p.lat + " " + p.speed + "km/h " + p.dir + "°");
			// rows is rebuilt from lines on every reply, so it always holds exactly one line per
			// vehicle.
			rows.clear();
			rows.addAll(lines.values());
			text.setText("");
			break;
		case 115:
			text.setText(R.string.query_fail);
			break;
		}
	}
}
