/*
 * Reads the installed package's versionName through PackageManager and returns an empty string if
 * the package lookup fails.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckUpdateApp {
	Context context;

	public CheckUpdateApp(Context context) {
		this.context = context;
	}

	// 当前版本名
	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
