/*
 * Checks for, and asks the launcher to pin, a home-screen shortcut that opens LoginActivity. Both
 * methods use the same id "main", so hasShortcut reports exactly the shortcut that createShortcut
 * requests.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.galravio.ca50.R;
import com.galravio.main.LoginActivity;

/**
 * 桌面快捷方式 (固定快捷方式, Android 8.0 起)
 */
public class ShortCut {
	static final String ID = "main";
	Context context;
	ShortcutManager sm;

	public ShortCut(Context context) {
		this.context = context;
		sm = context.getSystemService(ShortcutManager.class);
	}

	public boolean hasShortcut() {
		for (ShortcutInfo info : sm.getPinnedShortcuts()) {
			if (ID.equals(info.getId()))
				return true;
		}
		return false;
	}

	public void createShortcut() {
		Intent in = new Intent(context, LoginActivity.class);
		// ShortcutInfo.Builder rejects a shortcut intent that has no action, so ACTION_MAIN is set
		// here.
		in.setAction(Intent.ACTION_MAIN);
		ShortcutInfo info = new ShortcutInfo.Builder(context, ID)
				.setShortLabel(context.getString(R.string.app_name))
				.setIcon(Icon.createWithResource(context, R.drawable.main_center))
				.setIntent(in).build();
		// This only asks the launcher, and the user may refuse. No callback is passed, so the
		// outcome is not reported back, and hasShortcut is the way to find out.
		sm.requestPinShortcut(info, null);
	}
}
