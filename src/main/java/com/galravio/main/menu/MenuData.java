/*
 * Supplies static menu data: SystemType is the flag MenuActivity checks, and systemMenu is a
 * fixed-size list whose items MenuActivity tells apart by text id.
 */
package com.galravio.main.menu;

import com.galravio.ca50.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.Arrays;
import java.util.List;

/**
 * 菜单数据
 */
public class MenuData {
	public static final int SystemType = 1;

	// 系统设置: 中心服务器地址, 版本号
	public static final List<VehMenu> systemMenu = Arrays.asList(
			new VehMenu(R.string.menu_center, R.drawable.ic_menu_revert),
			new VehMenu(R.string.menu_version, R.drawable.ic_menu_revert));
}
