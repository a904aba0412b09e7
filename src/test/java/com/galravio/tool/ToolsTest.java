/*
 * Checks DialogTool, InitpopupWindow, WeatherBean and LoginSaveTools on a bare Activity, which is
 * created anew for each test instance. The dialog tests click through Host, which searches the
 * activity's shown dialogs, and read results back through callbacks that set got.
 */
package com.galravio.tool;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;
import com.galravio.FleetTest;
import com.galravio.ca50.R;
import com.galravio.weather.WeatherBean;
import fleet.Host;
import java.util.Arrays;
import org.junit.Test;

public class ToolsTest extends FleetTest {
	Activity a = Host.launch(Activity.class, new Intent());
	DialogTool d = new DialogTool(a);
	String got;
	String[] s = { "甲", "乙", "丙" };

	/**
	 * idle runs first so that the dialog's list has laid out its rows before the click.
	 */
	void item(int i) {
		Host.idle();
		shadowOf((ListView) Host.find(a, R.id.my_dialog_list)).performItemClick(i);
	}

	boolean has(String t) {
		Host.idle();
		return Host.findText(a, t) != null;
	}

	void multi(int i, String button) {
		// Item 1 starts checked and clicking item i toggles it, so 确定 passes the toggled array
		// while 取消 leaves got untouched.
		d.showMultiDialog("多选", 0, s, new Boolean[] { false, true, false }, b -> got = Arrays.toString(b));
		item(i);
		Host.findText(a, button).performClick();
	}

	@Test
	public void dialogs() { // DialogTool
		d.showSingleDialog("单选", 0, s, (i, t) -> got = i + t);
		item(2);
		assertEquals("2丙", got);
		assertFalse(has("单选"));
		multi(0, "确定");
		assertEquals("[true, true, false]", got);
		got = null;
		multi(2, "取消");
		assertNull(got);
		assertFalse(has("多选"));
		d.showProgressDialog().show();
		assertTrue(has("正在加载…") && has("提示"));
		d.showdialog("服务器异常");
		assertTrue(has("服务器异常"));
	}

	@Test
	public void menuAndWeather() { // menu popup and weather text
		ListView l = (ListView) new InitpopupWindow(a).initMenuPopup().getContentView();
		String t = "";
		for (int i = 0; i < l.getCount(); i++)
			t += ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.menu_item_text)).getText();
		assertEquals("车辆资料实时信息车辆状态地图定位轨迹回放发送消息", t);
		// An empty WeatherBean prints the text null for each unset value.
		assertEquals("天气： null\n温度： null℃\nnull\nnull", new WeatherBean().toString(a));
	}

	@Test
	public void savedSettings() { // LoginSaveTools
		LoginSaveTools t = new LoginSaveTools(a);
		assertFalse(t.checkSavePwd(1));
		t.savePwd(1, "admin", "123456");
		t.savePwd(2, "粤B12345", "111111");
		assertTrue(t.checkSavePwd(2));
		t.removepwd(2);
		assertEquals(asList("admin", "123456"), t.getPwd(1));
		assertNull(t.getPwd(2));
		assertEquals(1, t.getAutoLoginType());
		t.saveAutoLogin(true, 2);
		assertTrue(t.checkAutoLogin());
		assertEquals(2, t.getAutoLoginType());
		t.saveIpPort(1, "10.0.0.1", 9001);
		// A port of 0 makes slot 2 read back as null, while slot 3 keeps it as "0".
		t.saveIpPort(2, "10.0.0.2", 0);
		t.saveIpPort(3, "10.0.0.3", 0);
		assertEquals(asList("10.0.0.1", "9001"), t.getIpPort(1));
		assertNull(t.getIpPort(2));
		assertEquals(asList("10.0.0.3", "0"), t.getIpPort(3));
		assertTrue(t.checkIsFirst());
		t.saveFirst(2);
		assertFalse(t.checkIsFirst());
		assertEquals(2, t.getFirst());
		t.setBgResId(7);
		assertEquals(7, t.getBgResId());
		// Mileage reads back as four strings, defaulting to "0"; the int 1 reads back as "1".
		assertEquals(asList("0", "0", "0", "0"), t.getMileage());
		t.saveMileage("8.5", "7.2", 1, "3");
		assertEquals(asList("8.5", "7.2", "1", "3"), t.getMileage());
		// Before any save, the exception reads back as the string null.
		assertEquals("null", t.getException());
		t.saveException("NPE");
		assertEquals("NPE", t.getException());
	}
}
