/*
 * Provides the shared screen for center-data queries. onCreate builds the time fields and the
 * results list and registers a Handler under key; each message goes to the subclass's onMessage,
 * and the list is refreshed after it. query checks the center connection and the selection, clears
 * rows, points the connection at handler 4 and calls the subclass's send. onDestroy hands the
 * connection back to 5 and removes the registration. A subclass that changes key must do so before
 * super.onCreate, since the handler is registered there.
 */
package com.galravio.main.center;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 中心数据界面(历史、报表、地图、报警)的共同部分: 在 Handlerhelp 的 key 下收消息,
 * 经 sendData_Center 为所选车辆发请求, 把结果列成文字行。
 */
public abstract class CenterDataActivity extends Activity {
	protected SouceModel soucemodel;
	protected EditText start, end;
	protected TextView text;
	/**
	 * Backs the ListView adapter directly; subclasses only change this list, and the handler
	 * refreshes the view after each message.
	 */
	protected List<String> rows = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	// 4: 历史、报表、地图(在前台时中心线程指向 4); 3: 报警
	protected int key = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_list);
		soucemodel = (SouceModel) getApplication();
		start = (EditText) findViewById(R.id.list_start);
		end = (EditText) findViewById(R.id.list_end);
		text = (TextView) findViewById(R.id.list_text);
		// The first 11 characters are "yyyy-MM-dd " including the space, so start is midnight
		// today and end is now.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		start.setText(now.substring(0, 11) + "00:00:00");
		end.setText(now);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.list_rows)).setAdapter(adapter);
		findViewById(R.id.list_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						query();
					}
				});
		Handlerhelp.instance.saveHandler(key, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg);
				// Runs after onMessage so a subclass can change rows freely without notifying the
				// adapter itself.
				adapter.notifyDataSetChanged();
			}
		});
	}

	protected void hideTimes() {
		start.setVisibility(View.GONE);
		end.setVisibility(View.GONE);
	}

	protected void query() {
		if (soucemodel.sendData_Center == null) {
			Toast.makeText(this, R.string.center_none, Toast.LENGTH_SHORT).show();
			return;
		}
		List<Vehcile> vehs = new ArrayList<Vehcile>();
		for (TreeNode node : soucemodel.selectedVeh) {
			vehs.add(node.veh);
		}
		if (key == 3 && vehs.isEmpty()) {// 报警: 未选车时查全部车辆
			vehs.addAll(soucemodel.vehSet.values());
		}
		if (vehs.isEmpty()) {
			Toast.makeText(this, R.string.choose_veh, Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared before sending so replies to this query are not mixed with rows from the last
		// one.
		rows.clear();
		adapter.notifyDataSetChanged();
		text.setText(R.string.querying);
		// Only key 4 screens redirect the center connection; the warning screen at key 3 receives
		// on its own key.
		if (key == 4) {
			soucemodel.sendData_Center.setHandler(4);
		}
		send(vehs);
	}

	protected void send(long cmd, String... fields) {
		soucemodel.sendData_Center.onSendData(cmd, fields);
	}

	/**
	 * Turns the vehicles into their ids as strings, in list order, for requests that take many
	 * vehicles at once.
	 */
	protected String[] ids(List<Vehcile> vehs) {
		String[] ids = new String[vehs.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(vehs.get(i).id);
		}
		return ids;
	}

	// 车牌, 找不到时用车辆ID
	protected String plate(int id) {
		// Scans every known vehicle; a match whose name is null falls through and the id is shown
		// instead.
		for (Vehcile v : soucemodel.vehSet.values()) {
			if (v.id == id && v.name != null) {
				return v.name;
			}
		}
		return String.valueOf(id);
	}

	protected abstract void send(List<Vehcile> vehs);

	protected abstract void onMessage(Message msg);

	@Override
	protected void onDestroy() {
		// Gives results back to handler 5 only if this screen had taken them, and only while a
		// connection exists.
		if (key == 4 && soucemodel.sendData_Center != null) {
			soucemodel.sendData_Center.setHandler(5);
		}
		Handlerhelp.instance.removeHandler(key);
		super.onDestroy();
	}
}
