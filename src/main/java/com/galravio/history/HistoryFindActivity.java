/*
 * Queries the history track. send issues command 17 for only the first selected vehicle, with the
 * chosen times. On 118, msg.obj is a count where 0 means no data, and the rows come from
 * soucemodel.historyList rather than from the message. 115 shows a failure.
 */
package com.galravio.history;

import android.os.Bundle;
import android.os.Message;

import com.galravio.ca50.R;
import com.galravio.main.center.CenterDataActivity;
import com.galravio.vehcile.bean.Vehcile;

import java.util.List;

/**
 * 历史轨迹: 第一辆所选车辆在时间段内的轨迹点。
 */
public class HistoryFindActivity extends CenterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_history);
	}

	@Override
	protected void send(List<Vehcile> vehs) {
		// query() calls send only with a non-empty list, so get(0) always has a vehicle.
		send(17, String.valueOf(vehs.get(0).id), start.getText().toString(),
				end.getText().toString());
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 118:
			// The count arrives boxed in msg.obj; a zero count ends the case before historyList is
			// read.
			if ((Integer) msg.obj == 0) {
				text.setText(R.string.no_data);
				break;
			}
			text.setText("");
			for (HistoryBean h : soucemodel.historyList) {
				rows.add(h.his_date + " " + h.his_longitude + " "
						+ h.his_latitude + " " + h.his_speed + "km/h "
						+ h.his_dir + "°");
			}
			break;
		case 115:
			text.setText(R.string.query_fail);
			break;
		}
	}
}
