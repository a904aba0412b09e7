/*
 * Shows a list of VehMenu entries, each row inflated from menu_item with the entry's icon and text
 * resource. The type passed in is stored but never read by the adapter.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.ca50.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.List;

/**
 * 菜单列表适配器: 图标 + 文字
 */
public class PopupMenuAdapter extends BaseAdapter {
	Context context;
	List<VehMenu> list;
	int type; // 菜单类型, 目前未用

	public PopupMenuAdapter(Context context, List<VehMenu> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is given; both the icon and the text are set on
	 * every call, so a reused row shows no stale content.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
		VehMenu menu = list.get(position);
		((ImageView) v.findViewById(R.id.menu_item_icon)).setImageResource(menu.icon);
		((TextView) v.findViewById(R.id.menu_item_text)).setText(menu.text);
		return v;
	}
}
