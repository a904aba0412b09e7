/*
 * Wraps a popup whose content is the ViewFlipper inflated from pw_ip; getOption finds views on any
 * page and setNextPage moves forward one page. The pw_ip root must be a ViewFlipper, or the cast
 * in the constructor fails.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.galravio.ca50.R;

/**
 * 服务器设置弹出框: 两页 (登录服务器, 中心服务器)
 */
public class MyPopupWindow extends PopupWindow {
	ViewFlipper flipper;

	public MyPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.pw_ip, null), width, height);
		flipper = (ViewFlipper) getContentView();
	}

	public View getOption(int id) {
		return flipper.findViewById(id);
	}

	public void setNextPage() {
		flipper.showNext();
	}

	// 关闭后回到第一页
	@Override
	public void dismiss() {
		super.dismiss();
		// Reset after closing so the next time the popup is shown it opens on the first page.
		flipper.setDisplayedChild(0);
	}
}
