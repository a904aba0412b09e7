/*
 * icon and text are resource ids. The shorter constructors chain to the full one with info null
 * and isWarn false, which the grid adapter shows as no info line and the default text color.
 */
package com.galravio.bean;

/**
 * 首页网格单元: icon, text, an optional info line and whether the cell shows as a warning.
 */
public class GridViewBean {
	public int icon;
	public int text;
	public String info;
	public boolean isWarn;

	public GridViewBean(int icon, int text) {
		this(icon, text, null, false);
	}

	public GridViewBean(int icon, int text, String info) {
		this(icon, text, info, false);
	}

	public GridViewBean(int icon, int text, String info, boolean isWarn) {
		this.icon = icon;
		this.text = text;
		this.info = info;
		this.isWarn = isWarn;
	}
}
