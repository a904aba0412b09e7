/*
 * Pairs a string resource id with an icon resource id for one menu cell; both are set only by the
 * constructor.
 */
package com.galravio.vehcile.bean;

/**
 * 菜单项: a string id and an icon id.
 */
public class VehMenu {
	public int text;
	public int icon;

	public VehMenu(int text, int icon) {
		this.text = text;
		this.icon = icon;
	}
}
