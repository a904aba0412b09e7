/*
 * Shows warning rows through the CenterDataActivity base. key is set before super.onCreate, the
 * time fields are hidden and a query starts at once. send passes the vehicles' ids under code 13,
 * and onMessage turns the reply into rows or into the no_warn text.
 */
package com.galravio.vehcile.warn;

import android.os.Bundle;
import android.os.Message;

import com.galravio.ca50.R;
import com.galravio.main.center.CenterDataActivity;
import com.galravio.vehcile.bean.Vehcile;

import java.util.List;

/**
 * 报警信息: 所选车辆(未选时全部车辆)的报警, 在 key 3 下收。
 */
public class VehWarnActivity extends CenterDataActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		key = 3;
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_warn);
		hideTimes();
		query();
	}

	@Override
	protected void send(List<Vehcile> vehs) {
		send(13, ids(vehs));
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1:// 每行5个: 车辆ID, 时间, 报警状态, 经度, 纬度
			Object[] f = (Object[]) msg.obj;
			// Steps five fields at a time; the i + 4 bound drops a trailing partial group. For
			// example, 12 fields give two rows and two ignored fields.
			for (int i = 0; i + 4 < f.length; i += 5) {
				rows.add(plate(Integer.parseInt(String.valueOf(f[i]))) + " "
						+ f[i + 1] + " " + f[i + 2] + " " + f[i + 3] + " "
						+ f[i + 4]);
			}
			// Clears any earlier status text once rows have arrived.
			text.setText("");
			break;
		case 0:
			text.setText(R.string.no_warn);
			break;
		}
	}
}
