/*
 * Creates focusable, touchable PopupWindows that share the PopupWindowAnimation style. initPopup()
 * wraps a view supplied by the caller and leaves size and background to the caller.
 * initMenuPopup() inflates the list layout itself, sizes the window to its content and fills its
 * ListView with six VehMenu entries through PopupMenuAdapter.
 */
package com.galravio.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.adapter.PopupMenuAdapter;
import com.galravio.ca50.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化PopupWindow类
 */
public class InitpopupWindow {
	Context context;

	public InitpopupWindow(Context context) {
		this.context = context;
	}

	/**
	 * 创建已便项填充位置的PopupWindow
	 * 
	 * @param view
	 *            传递需要填充的view PopupWindow的高宽需要自己进行设置
	 * @return 返回填充好的PopupWindow
	 */
	public PopupWindow initPopup(View view) {
		PopupWindow pw = new PopupWindow(context);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		pw.setContentView(view);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.update();
		return pw;
	}

	/**
	 * 创建菜单PopupWindow
	 * 
	 * @return 菜单
	 */
	public PopupWindow initMenuPopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.list, null); 
		PopupWindow pw = new PopupWindow(context);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		// The rounded background is applied only to the menu window; initPopup() sets no
		// background drawable.
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_pop));  
		pw.setContentView(view);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.update();
		// The ListView comes from the same inflated view that was set as content, so the adapter
		// attached below fills the window that is returned.
		ListView lv = (ListView) view.findViewById(R.id.list);
        // All six entries share one icon and differ only by text; their order here fixes the row
        // positions the list shows.
        final List<VehMenu> list = new ArrayList<VehMenu>();
        list.add(new VehMenu(R.string.vehcile_info,R.drawable.ic_menu_revert));
        list.add(new VehMenu(R.string.vehcile_nowinfo,R.drawable.ic_menu_revert));
        list.add(new VehMenu(R.string.vehcile_state,R.drawable.ic_menu_revert));
        list.add(new VehMenu(R.string.vehcile_map,R.drawable.ic_menu_revert));
        list.add(new VehMenu(R.string.vehcile_historymap,R.drawable.ic_menu_revert));
        list.add(new VehMenu(R.string.vehcile_msg,R.drawable.ic_menu_revert));
        // The final argument 0 is passed unchanged to PopupMenuAdapter.
        PopupMenuAdapter adapter = new PopupMenuAdapter(context, list,0);
		lv.setAdapter(adapter);
		return pw;
	}
}
