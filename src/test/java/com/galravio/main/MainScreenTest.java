/*
 * Logs in through FleetTest and checks MainView's paged grid: the cells of each ScrollLayout page,
 * the page label, moving between pages by swiping and by back, and the exit dialog with its
 * checkbox. exit returns the number of pinned shortcuts, so each call shows whether confirming
 * pinned one.
 */
package com.galravio.main;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.galravio.FleetTest;
import com.galravio.ca50.R;
import com.galravio.main.panel.ScrollLayout;
import fleet.Host;
import org.junit.Test;

public class MainScreenTest extends FleetTest {
	MainView m;
	ScrollLayout s;

	void open(boolean plate, String u, String p) {
		m = login(plate, u, p);
		s = m.findViewById(R.id.ScrollLayout);
	}

	String cells(int page) {
		ViewGroup g = (ViewGroup) s.getChildAt(page);
		String t = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			// Every cell must have an icon as well as text. The texts are joined with a trailing
			// comma each, so two cells give "a,b,".
			assertNotNull(((ImageView) c.findViewById(R.id.grid_item_icon)).getDrawable());
			t += ((TextView) c.findViewById(R.id.grid_item_text)).getText() + ",";
		}
		return t;
	}

	void grid(int page, String texts) {
		assertTrue(Host.waitFor(() -> cells(page).equals(texts)));
	}

	boolean shows(String page) {
		return Host.waitFor(() -> text(m, R.id.tv_page).equals(page));
	}

	void back() {
		m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Host.idle();
	}

	void swipe(int... xs) {
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart, all at y 100: a down at xs[0], moves at xs[1] and xs[2], and an
		// up at xs[3].
		for (int i = 0; i < 4; i++)
			s.dispatchTouchEvent(obtain(t, t + i * 10, i == 0 ? ACTION_DOWN : i < 3 ? ACTION_MOVE : ACTION_UP,
					xs[i], 100, 0));
		Host.idle();
	}

	int exit(boolean tick, String button) {
		back();
		assertNotNull(Host.findText(m, "确定退出吗？"));
		if (tick)
			Host.find(m, R.id.dialog_checkBox).performClick();
		Host.findText(m, button).performClick();
		return pinned();
	}

	int pinned() {
		return m.getSystemService(ShortcutManager.class).getPinnedShortcuts().size();
	}

	@Test
	public void accountLoginPages() {
		open(false, "admin", "123456");
		grid(0, "中心已连接,历史轨迹,车辆列表,报警信息,地图,系统设置,");
		assertEquals(2, s.getCountPages());
		grid(1, "点火报表,里程报表,停车报表,正反转报表,");
		assertTrue(shows("1/2"));
		// Dragging left from x 300 to 20 turns to the second page. Back then returns to the first
		// page instead of opening the exit dialog.
		swipe(300, 200, 100, 20);
		assertTrue(shows("2/2"));
		back();
		assertTrue(shows("1/2"));
		// Cancelling with the box ticked pins nothing and keeps MainView. Confirming without the
		// box finishes it but pins nothing. Confirming with the box ticked pins one shortcut.
		assertEquals(0, exit(true, "取消"));
		assertFalse(m.isFinishing());
		assertEquals(0, exit(false, "确定"));
		assertTrue(m.isFinishing());
		assertEquals(1, exit(true, "确定"));
	}

	@Test
	public void plateLoginHasOnePage() { // the plate login's grid and page count
		open(true, "粤B12345", "111111");
		grid(0, "中心已连接,历史轨迹,车辆列表,地图,系统设置,");
		assertEquals(1, s.getCountPages());
		assertTrue(shows("1/1"));
		// Snapping past the only page must not break the screen; the exit dialog still opens
		// afterwards.
		s.snapToScreen(1);
		exit(false, "取消");
	}
}
