/*
 * Drives each MainView cell against FleetServer's data after logging in as admin: the vehicle
 * list, history, the four reports, warnings, map, system settings and the not-connected case. sel
 * adds vehicles to the selection by id. open taps a home or report cell and returns the activity
 * it started. q fills list_start and list_end, taps list_button and waits until the status text
 * stops saying it is querying.
 */
package com.galravio.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.FleetTest;
import com.galravio.adapter.TreeNode;
import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.menu.MenuData;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.Vehcile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fleet.Host;

public class ScreensTest extends FleetTest {
	/**
	 * S and E span one whole day; P is the first vehicle's plate followed by that day, the prefix
	 * of its row texts.
	 */
	static final String S = "2026-12-01 00:00:00", E = "2026-12-01 23:59:59", P = "粤B12345 2026-12-01 ";
	MainView m;

	void admin(int... sel) {
		m = login(false, "admin", "123456");
		sel(sel);
	}

	void sel(int... sel) {
		for (int id : sel)
			for (Vehcile v : app.vehSet.values())
				if (v.id == id)
					app.addSelectedVeh(new TreeNode(v));
	}

	Activity open(boolean home, int cell) {
		(home ? m.mainGridView : m.baoBiaoGridView).performItemClick(null, cell, cell);
		return Host.next(m);
	}

	static List<String> rows(Activity a) {
		ListAdapter d = ((ListView) a.findViewById(R.id.list_rows)).getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < d.getCount(); i++)
			l.add("" + d.getItem(i));
		return l;
	}

	static String q(Activity a, String s, String e) {
		((TextView) a.findViewById(R.id.list_start)).setText(s);
		((TextView) a.findViewById(R.id.list_end)).setText(e);
		click(a, R.id.list_button);
		return done(a);
	}

	static String done(Activity a) {
		// Replies arrive asynchronously, so this polls until the querying text is replaced.
		Host.waitFor(() -> !text(a, R.id.list_text).equals("正在查询…"));
		return text(a, R.id.list_text);
	}

	boolean suc() {
		return Host.waitFor(() -> m.mainList.get(0).text == R.string.center_suc);
	}

	static void set(Activity a, int id, String s) {
		((TextView) Host.find(a, id)).setText(s);
	}

	@Test // vehicle list shows teams and vehicles, taps select, confirming turns MainView to the report page
	public void vehicleList() {
		admin();
		Activity v = open(true, 2);
		assertEquals(asList("深圳车队", "    粤B12345", "    粤B23456", "宝安分队", "    粤B34567"), rows(v));
		ListView l = v.findViewById(R.id.list_rows);
		// Taps team row 0, which is ignored; vehicle 1001 at row 1; the row 2 vehicle twice,
		// selecting then deselecting it; and vehicle 1003 at row 4. This leaves 1001 and 1003
		// selected.
		for (int p : new int[] { 0, 1, 2, 2, 4 })
			l.performItemClick(null, p, p);
		List<Integer> ids = new ArrayList<>();
		for (TreeNode n : app.selectedVeh)
			ids.add(n.veh.id);
		assertEquals(asList(1001, 1003), ids);
		assertEquals(2, l.getCheckedItemCount());
		click(v, R.id.list_button);
		assertTrue(v.isFinishing() && m.isMain);
		// Robolectric does not deliver the result on its own, so it is fed back by hand; RESULT_OK
		// moves MainView off its main page.
		shadowOf(m).receiveResult(v.getIntent(), shadowOf(v).getResultCode(), null);
		assertFalse(m.isMain);
	}

	@Test // history rows, no_data, query_fail; closing points the center back at key 5
	public void history() {
		admin(1001);
		Activity h = open(true, 1);
		// An empty status means rows were shown: 14 for the day. A day with no records gives
		// no_data, and an unparseable start gives query_fail.
		assertEquals("", q(h, S, E));
		assertEquals(14, rows(h).size());
		assertEquals("2026-12-01 08:15:00 114.0712 22.552 35km/h 45°", rows(h).get(2));
		assertEquals("没有数据", q(h, "2026-12-02 00:00:00", "2026-12-02 23:59:59"));
		assertEquals("查询失败", q(h, "x", E));
		List<Integer> got = new ArrayList<>();
		// A recording Handler is placed under key 5 to see where the center's replies go once the
		// history screen is destroyed.
		Handlerhelp.instance.saveHandler(5, new Handler(Looper.getMainLooper(), x -> got.add(x.what)));
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(h);
		// Destroying the history screen unregisters key 4.
		assertNull(Handlerhelp.instance.getHandler(4));
		// A request sent directly afterwards must answer under key 5, shown by 118 reaching the
		// recorder; MainView's own handler is put back at the end.
		app.sendData_Center.onSendData(17, new String[] { "1001", S, E });
		assertTrue(Host.waitFor(() -> got.contains(118)));
		Handlerhelp.instance.saveHandler(5, m.handler);
	}

	@Test // each report cell lists its own rows; a failed request says query_fail
	public void reports() {
		admin(1001);
		String[] first = { P + "08:00:00 ~ 2026-12-01 09:15:00 时长01:15:00", "粤B12345 49.00km 2026-12-01 07:30:00 ~ 2026-12-01 14:00:00",
				P + "07:30:00 ~ 2026-12-01 08:00:00", "粤B12345 正转 2026-12-01 08:15:00 时长00:15:00" };
		// Expected row counts for report cells 0 to 3; first holds each cell's first row.
		int[] n = { 2, 1, 4, 5 };
		Activity b = null;
		for (int i = 0; i < 4; i++) {
			b = open(false, i);
			assertEquals("", q(b, S, E));
			assertEquals(n[i], rows(b).size());
			assertEquals(first[i], rows(b).get(0));
		}
		// The last report screen is reused for the failing query.
		assertEquals("查询失败", q(b, "x", E));
	}

	@Test // warnings of all loaded vehicles, then of the selected one, which has none
	public void warnings() {
		admin();
		Activity w = open(true, 3);
		// With nothing selected, the warnings of all loaded vehicles come back: three rows.
		assertEquals("", done(w));
		assertEquals(asList(P + "13:15:00 超速报警 114.0210 22.5810", "粤B23456 2026-12-01 07:30:00 超速报警 114.0850 22.5420",
				"粤B23456 2026-12-01 08:00:00 GPS未定位 114.1500 22.5600"), rows(w));
		sel(1003);
		// With 1003 selected, a fresh warning screen asks only for that vehicle, which has none.
		assertEquals("没有报警信息", done(open(true, 3)));
	}

	@Test // map lists each selected vehicle's latest position as text
	public void map() {
		admin(1001, 1002);
		Activity p = open(true, 4);
		// Waits for two rows, one per selected vehicle, because positions arrive asynchronously.
		Host.waitFor(() -> rows(p).size() == 2);
		assertEquals(asList(P + "14:00:00 113.9902 22.6051 0km/h 0°", "粤B23456 2026-12-01 08:20:00 114.162 22.565 0km/h 85°"), rows(p));
	}

	@Test // system settings: MenuData's entries, version toast, center address saves slot 2 and reconnects
	public void settings() {
		admin();
		// Slot 2 now names an address where nothing answers, but the current connection stays
		// until the center reconnects.
		new LoginSaveTools(app).saveIpPort(2, "10.0.0.9", 9);
		assertTrue(suc());
		// Tapping cell 0 while connected closes the center, and the cell text changes to
		// center_connect_close.
		open(true, 0);
		assertEquals(R.string.center_connect_close, m.mainList.get(0).text);
		Activity s = open(true, 5);
		ListView l = s.findViewById(R.id.list);
		Host.idle();
		// The list has one entry per MenuData.systemMenu item.
		assertEquals(MenuData.systemMenu.size(), l.getCount());
		assertNotNull(Host.findText(s, "中心服务器地址"));
		assertNotNull(Host.findText(s, "版本号"));
		// Entry 1 toasts the version; entry 0 opens the address form filled from slot 2.
		l.performItemClick(null, 1, 1);
		assertEquals("版本号 1.0", toast());
		l.performItemClick(null, 0, 0);
		assertEquals("10.0.0.9", text(s, R.id.login_menu_ip));
		set(s, R.id.login_menu_ip, "127.0.0.1");
		set(s, R.id.login_menu_port, "" + port);
		// Saving writes slot 2 and starts CenterService; running the service reconnects, and the
		// main cell shows success again.
		click(s, R.id.login_menu_saveb);
		assertEquals(asList("127.0.0.1", "" + port), new LoginSaveTools(app).getIpPort(2));
		Host.runStartedServices();
		assertTrue(suc());
	}

	@Test // history, reports and map say center_none; plate login without group info: history only toasts
	public void centerNone() {
		admin(1001);
		app.dismissCenterServer();
		// With the center dismissed, history (1), map (4) and the first report (-1 selects report
		// cell 0) each toast center_none when queried.
		for (int c : new int[] { 1, 4, -1 }) {
			ShadowToast.reset();
			click(c < 0 ? open(false, 0) : open(true, c), R.id.list_button);
			assertEquals("中心未连接", toast());
		}
		// A plate login whose vehicle has no team data: the history cell starts no screen and only
		// shows a toast.
		m = login(true, "粤A45678", "444444");
		assertNull(open(true, 1));
		assertEquals("当前车牌未关联车组资料，请联系供应商", toast());
	}
}
