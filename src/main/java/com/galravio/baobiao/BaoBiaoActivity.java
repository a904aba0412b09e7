/*
 * Runs the report query. The intent's "Type" picks both the title and the request command, from
 * two arrays indexed the same way. send issues one request per selected vehicle with the start and
 * end times. Replies arrive through CenterDataActivity's handler: 119 carries a list of
 * BaoBiaoBean rows that are formatted by type, and 120 shows a failure.
 */
package com.galravio.baobiao;

import android.os.Bundle;
import android.os.Message;

import com.galravio.ca50.R;
import com.galravio.main.center.CenterDataActivity;
import com.galravio.vehcile.bean.Vehcile;

import java.util.List;

/**
 * 报表: "Type" 0 点火, 1 里程, 3 停车, 4 正反转; 每辆所选车辆一个请求。
 */
public class BaoBiaoActivity extends CenterDataActivity {
	// 按 Type 取请求命令与标题 (Type 2 不用)
	static final int[] CMD = { 20, 18, 0, 113, 15 };
	static final int[] TITLE = { R.string.main_baobiao_acc,
			R.string.main_baobiao_mile, 0, R.string.main_baobiao_park,
			R.string.main_baobiao_zfz };
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setTitle because both the title and later sends index the arrays with it; a
		// missing extra gives 0, the ignition report.
		type = getIntent().getIntExtra("Type", 0);
		setTitle(TITLE[type]);
	}

	@Override
	protected void send(List<Vehcile> vehs) {
		for (Vehcile v : vehs) {
			// Each vehicle gets its own request with its id and the same time range, so several
			// 119 replies can arrive for one query.
			send(CMD[type], String.valueOf(v.id), start.getText().toString(),
					end.getText().toString());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 119:
			String d = getString(R.string.duration);
			for (BaoBiaoBean b : (List<BaoBiaoBean>) msg.obj) {
				String row = plate(b.vehId) + " ";
				if (type == 1) {
					// Mileage is shown to two decimals: 12.345 becomes "12.35km " before the time
					// range.
					row += String.format("%.2fkm ", b.mileage) + b.start_time
							+ " ~ " + b.end_time;
				} else if (type == 4) {
					row += b.zfz_state + " " + b.start_time + " " + d
							+ b.all_time;
				} else {
					row += b.start_time + " ~ " + b.end_time;
					if (type == 0) {
						row += " " + d + b.all_time;
					}
				}
				rows.add(row);
			}
			// Rows build up across all replies to one query, so "no data" shows only while no
			// reply has brought any row.
			text.setText(rows.isEmpty() ? getString(R.string.no_data) : "");
			break;
		case 120:
			text.setText(R.string.query_fail);
			break;
		}
	}
}
