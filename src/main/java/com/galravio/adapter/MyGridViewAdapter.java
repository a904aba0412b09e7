/*
 * Feeds the home grid: each cell shows a GridViewBean's icon and text, plus an info line only when
 * the bean has one. setDisplay must be called before the grid is drawn, because getView reads
 * display.heightPixels to cap the cell height. The text color from the first cell is kept and
 * reused for every non-warning cell, so a recycled view that was shown red goes back to the normal
 * color.
 */
package com.galravio.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.bean.GridViewBean;
import com.galravio.ca50.R;

import java.util.List;

/**
 * 首页网格适配器
 */
public class MyGridViewAdapter extends BaseAdapter {
	Context context;
	public List<GridViewBean> list;
	// 单元格宽度
	public int width;
	/**
	 * Screen metrics set through setDisplay; getView uses them without a null check, so they must
	 * be set first.
	 */
	DisplayMetrics display;
	ColorStateList textColor;

	public MyGridViewAdapter(Context context, List<GridViewBean> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
	}

	public void setDisplay(DisplayMetrics display) {
		this.display = display;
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
	 * Reuses the recycled view when one is given, and resets every property on it, because a
	 * recycled view keeps whatever the last bean set. The height is min(width, heightPixels / 4):
	 * with width 300 and heightPixels 1000 the cell is 250 high, and with width 200 it is 200.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		GridViewBean bean = list.get(position);
		// 方格, 但不超过屏幕高度的四分之一
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Math.min(width, display.heightPixels / 4)));
		((ImageView) v.findViewById(R.id.grid_item_icon)).setImageResource(bean.icon);
		TextView text = (TextView) v.findViewById(R.id.grid_item_text);
		// The colors are taken only once, while the first view still has its layout colors, so
		// later red cells cannot be captured as the default.
		if (textColor == null)
			textColor = text.getTextColors();
		text.setText(bean.text);
		if (bean.isWarn)
			text.setTextColor(Color.RED);
		else
			text.setTextColor(textColor);
		TextView info = (TextView) v.findViewById(R.id.grid_item_info);
		// A null or empty info hides the line with GONE, so the line takes no space and the cells
		// stay the same height.
		if (bean.info != null && !"".equals(bean.info)) {
			info.setText(bean.info);
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}
		return v;
	}
}
