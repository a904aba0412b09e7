/*
 * Shows a single line of text that scrolls as a marquee without ever stopping.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字: 单行, 一直滚动
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without limit.
		setMarqueeRepeatLimit(-1);
	}

	// 不需要焦点也滚动
	@Override
	public boolean isFocused() {
		return true;
	}
}
