/*
 * Inspects the device's connectivity through a ConnectivityManager fetched once in the constructor
 * and, when a connection is lacking, offers a dialog that opens the system network settings.
 * check() reports whether any active network is available. setNetWork() chains checkNetworkInfo()
 * and checkWifiInfo() to pick a dialog type, and the dialog's positive button then calls set3G()
 * or setWifi() for that type. The Context passed in must be able to start activities, because both
 * settings screens are launched through it.
 */
package com.galravio.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.galravio.ca50.R;
import com.galravio.main.panel.MyDialog;

public class CheckNetWorkInfo {
	private Context context;
	ConnectivityManager conMan;

	public CheckNetWorkInfo(Context context) {
		this.context = context;
		conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前网络状态
	 */
	public Boolean check() {
		// Returns false when there is no active network at all, because getActiveNetworkInfo()
		// yields null in that case.
		NetworkInfo mNetworkInfo = conMan.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	public void setNetWork() {
		// Type 0 is chosen when neither mobile nor Wi-Fi is connected or connecting, and type 1
		// only when mobile data is up but Wi-Fi is not. For example, mobile CONNECTED with Wi-Fi
		// DISCONNECTED makes checkNetworkInfo() true and checkWifiInfo() false, so the Wi-Fi
		// settings dialog appears.
		if (!(checkNetworkInfo())) {
			showDialog(0);
		} else {
			if (!(checkWifiInfo())) {
				showDialog(1);
			}

		}
	}

	/**
	 * 判断当前3G网络状态
	 */
	boolean checkNetworkInfo() {
		boolean isnet = false;
		// devices without a mobile radio report no mobile network info; without mobile data, Wi-Fi decides
		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// CONNECTING counts as connected. The toast is shown only on this branch, so every
		// setNetWork() call made while mobile data is up also shows it.
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			Toast.makeText(context, R.string.net1, Toast.LENGTH_SHORT).show();
			isnet = true;
		} else {
			isnet = checkWifiInfo();
		}
		return isnet;
	}

	/**
	 * 判断当前WIFI网络状态
	 */
	boolean checkWifiInfo() {
		// devices without a Wi-Fi radio report no Wi-Fi network info
		NetworkInfo wifiInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return true;
		}
		return false;
	}

	public void set3G() {
		Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(mIntent);
	}

	public void setWifi() {
		Intent mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(mIntent);
	}

	/**
	 * 没有网络时提示网络设置窗口
	 * */
	void showDialog(final int type) {
		final MyDialog.Builder builder = new MyDialog.Builder(context)
				.setTitle(R.string.tishi)
				.setMessage(R.string.net)
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.system_net,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Type 0 opens the general wireless settings; any other value
								// opens the Wi-Fi settings.
								if (type == 0) {
									set3G();
								} else {
									setWifi();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg,R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		Dialog myDialog = builder.create();
		myDialog.show();
	}

}
