/*
 * Shows the system settings list from MenuData when started with flag SystemType; any other flag
 * leaves the list empty. Tapping the center-server item opens a popup to edit the center address,
 * save it and restart the center service. Any other item shows the app version in a toast.
 */
package com.galravio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galravio.adapter.PopupMenuAdapter;
import com.galravio.ca50.R;
import com.galravio.main.menu.MenuData;
import com.galravio.model.SouceModel;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;

import java.util.List;

/**
 * 菜单界面: "flag" 为 MenuData.SystemType 时列出系统设置。
 */
public class MenuActivity extends Activity {
	ListView lv;
	PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		setTitle(R.string.main_system);
		lv = (ListView) findViewById(R.id.list);
		// Returning here leaves the ListView with no adapter and no click listener, so the screen
		// shows only its title.
		if (getIntent().getIntExtra("flag", 0) != MenuData.SystemType) {
			return;
		}
		lv.setAdapter(new PopupMenuAdapter(this, MenuData.systemMenu,
				MenuData.SystemType));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are told apart by their text resource rather than by position, so
				// reordering systemMenu keeps this branch working.
				if (MenuData.systemMenu.get(position).text == R.string.menu_center) {
					setCenterIpPort();
				} else {
					Toast.makeText(MenuActivity.this, getString(R.string.menu_version)
							+ " " + new CheckUpdateApp(MenuActivity.this).getVersionName(),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 同 MainView.setSystemIpPort: 保存中心地址(slot 2)并重连中心
	void setCenterIpPort() {
		final View vw = getLayoutInflater().inflate(R.layout.login_menu, null);
		// The popup is created again on each tap and kept in pw so the button listeners can
		// dismiss the one now shown.
		pw = new InitpopupWindow(this).initPopup(vw);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));
		Button ok_b = (Button) vw.findViewById(R.id.login_menu_saveb);
		ok_b.setText(R.string.center_connect);
		Button cancel = (Button) vw.findViewById(R.id.login_menu_exitb);
		final EditText ipText = (EditText) vw.findViewById(R.id.login_menu_ip);
		final EditText portText = (EditText) vw
				.findViewById(R.id.login_menu_port);
		// Slot 2 holds the center address; the fields are filled only when both ip and port are
		// stored, otherwise they stay empty.
		List<String> list = new LoginSaveTools(this).getIpPort(2);
		if (list != null && list.size() == 2) {
			ipText.setText(list.get(0).trim());
			portText.setText(list.get(1).trim());
		}
		ok_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String port = portText.getText().toString();
				// An empty port is saved as 0 because Integer.parseInt("") would throw.
				if (port.equals("")) {
					port = "0";
				}
				new LoginSaveTools(MenuActivity.this).saveIpPort(2, ipText
						.getText().toString(), Integer.parseInt(port));
				// 重连中心, 同 MainView.openCenter
				((SouceModel) getApplication()).dismissCenterServer();
				Intent in = new Intent();
				// setPackage keeps the service intent inside this app, which Android requires for
				// startService on newer versions.
				in.setAction(SouceModel.CenterServerTag);
				in.setPackage(getPackageName());
				in.putExtra("HandlerType", 5);
				in.putExtra("reconn", true);
				startService(in);
				// Dismissed only after the save and the restart request, so a failed parse leaves
				// the popup open.
				pw.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Anchored on lv only to get a window token; CENTER with zero offsets places the popup in
		// the middle of the screen.
		pw.showAtLocation(lv, Gravity.CENTER, 0, 0);
	}
}
