/*
 * Exercises LoginActivity's form on its own: the two login modes and their hints, back from a
 * mode, clearing the fields, the save-password and auto-login boxes, and the server-settings popup
 * with its two address pages. It also covers the optional company strip with its timed popup and
 * the no-network dialog. start launches a fresh LoginActivity into a each time, and the helpers
 * read views from whichever one is current.
 */
package com.galravio.main;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.State.*;
import static android.provider.Settings.*;
import static android.view.KeyEvent.KEYCODE_BACK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.*;
import android.os.Looper;
import android.widget.*;
import com.galravio.FleetTest;
import com.galravio.ca50.R;
import com.galravio.tool.LoginSaveTools;
import fleet.Host;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.*;

public class LoginScreenTest extends FleetTest {
	LoginActivity a;

	void start(boolean bottom) {
		a = loginScreen(new Intent().putExtra("isShowBottom", bottom));
	}

	boolean shown(int id) {
		return a.findViewById(id).isShown();
	}

	CheckBox box(int id) {
		return (CheckBox) a.findViewById(id);
	}

	TextView ed(int id) {
		return (TextView) a.findViewById(id);
	}

	void back() {
		a.onKeyDown(KEYCODE_BACK, null);
	}

	String hint() {
		return ed(R.id.login_edit_account).getHint().toString();
	}

	/**
	 * Returns the page's ip:port as it was before any edit. Given two extra arguments, it fills
	 * them in, taps save and idles so the save takes effect.
	 */
	String page(int id, String... set) {
		LinearLayout g = Host.popup().getContentView().findViewById(id);
		TextView i = g.findViewById(R.id.login_menu_ip), p = g.findViewById(R.id.login_menu_port);
		String s = i.getText() + ":" + p.getText();
		if (set.length > 0) {
			i.setText(set[0]);
			p.setText(set[1]);
			g.findViewById(R.id.login_menu_saveb).performClick();
			Host.idle();
		}
		return s;
	}

	@Test
	public void loginForm() {
		start(false);
		assertEquals("车辆监控_1.0", a.getTitle().toString());
		assertFalse(shown(R.id.login_bottom_log));
		click(a, R.id.vehlogin);
		assertEquals("请输入车牌号", hint());
		// Choosing a mode swaps the mode buttons (login_selects) for the form (RelativeLayout02);
		// back swaps them again instead of leaving the screen.
		assertTrue(shown(R.id.RelativeLayout02) && !shown(R.id.login_selects));
		back();
		assertTrue(shown(R.id.login_selects) && !shown(R.id.RelativeLayout02));
		click(a, R.id.nomallogin);
		assertEquals("请输入账号", hint());
		ed(R.id.login_edit_account).setText("admin");
		ed(R.id.login_edit_pwd).setText("123456");
		// ImageButton02 empties both the account and the password fields.
		click(a, R.id.ImageButton02);
		assertEquals("", ed(R.id.login_edit_account).getText() + "" + ed(R.id.login_edit_pwd).getText());
		CheckBox s = box(R.id.login_cb_savepwd), au = box(R.id.login_cb_auto);
		// Ticking auto login also ticks save password, and unticking save password clears auto
		// login; ticking save password again leaves auto login off.
		au.performClick();
		assertTrue(s.isChecked());
		s.performClick();
		assertFalse(au.isChecked());
		s.performClick();
		assertFalse(au.isChecked());
		au.performClick();
		// A new LoginActivity shows auto login still ticked, so the choice is stored, not just
		// held in the view.
		start(false);
		assertTrue(box(R.id.login_cb_auto).isChecked());
	}

	@Test
	public void serverSettings() {
		start(false);
		click(a, R.id.set);
		PopupWindow p = Host.popup();
		assertEquals("127.0.0.1:" + port, page(R.id.pw_ip_11, "10.0.0.1", "9001"));
		LoginSaveTools t = new LoginSaveTools(app);
		assertEquals(asList("10.0.0.1", "9001"), t.getIpPort(1));
		assertTrue(p.isShowing() && p.getContentView().findViewById(R.id.pw_ip_22).isShown());
		// Saving slot 2 with an empty port leaves that slot with nothing saved and closes the
		// popup.
		page(R.id.pw_ip_22, "10.0.0.2", "");
		assertNull(t.getIpPort(2));
		assertFalse(p.isShowing());
		// Both slots get a saved account so that the later log_user item can show that only slot
		// 1's is removed.
		t.savePwd(1, "admin", "123456");
		t.savePwd(2, "粤B12345", "111111");
		start(false);
		// The log_sys menu item opens the same popup; slot 2's page shows no port, hence the
		// trailing colon.
		shadowOf(a).clickMenuItem(R.id.log_sys);
		assertEquals("10.0.0.1:9001", page(R.id.pw_ip_11));
		assertTrue(page(R.id.pw_ip_22).endsWith(":"));
		click(a, R.id.nomallogin);
		// The normal login form is prefilled with slot 1's saved account.
		assertEquals("admin", ed(R.id.login_edit_account).getText().toString());
		box(R.id.login_cb_auto).performClick();
		back();
		// log_user empties the form, removes slot 1's saved password but keeps slot 2's, and turns
		// auto login off both in the box and in the settings.
		shadowOf(a).clickMenuItem(R.id.log_user);
		assertEquals("", ed(R.id.login_edit_account).getText() + "" + ed(R.id.login_edit_pwd).getText());
		assertNull(t.getPwd(1));
		assertNotNull(t.getPwd(2));
		assertFalse(box(R.id.login_cb_auto).isChecked() || t.checkAutoLogin());
	}

	@Test
	public void companyStrip() {
		start(true);
		assertTrue(shown(R.id.login_bottom_log));
		click(a, R.id.login_bottom_log_text1);
		PopupWindow p = Host.popup();
		assertEquals(a.getString(R.string.lab_company), ((TextView) p.getContentView()).getText().toString());
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// On the main looper's clock the company popup is still up at 2900 ms and gone by 3000 ms.
		l.idleFor(Duration.ofMillis(2900));
		assertTrue(p.isShowing());
		l.idleFor(Duration.ofMillis(100));
		assertFalse(p.isShowing());
		click(a, R.id.nomallogin);
		// The strip hides while a login form is open and comes back on back.
		assertFalse(shown(R.id.login_bottom_log));
		back();
		assertTrue(shown(R.id.login_bottom_log));
	}

	@Test
	public void noNetwork() { // both branches: no mobile network, mobile without wifi; wifi without mobile data is no dialog
		ShadowConnectivityManager c = shadowOf(app.getSystemService(ConnectivityManager.class));
		// ACTION_WIFI_SETTINGS is expected when mobile is connected and ACTION_WIRELESS_SETTINGS
		// when it is not; with no active network, both rounds show the dialog.
		for (State m : new State[] { DISCONNECTED, CONNECTED }) {
			c.setActiveNetworkInfo(null);
			c.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, 0, true, m));
			c.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, DISCONNECTED));
			start(false);
			assertNotNull(Host.findText(a, "没有可用的网络，是否设置？"));
			Host.findText(a, "设置网络").performClick();
			assertEquals(m == CONNECTED ? ACTION_WIFI_SETTINGS : ACTION_WIRELESS_SETTINGS,
					shadowOf(a).getNextStartedActivity().getAction());
		}
		// With wifi connected and mobile down, the dialog must not appear.
		c.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, 0, true, DISCONNECTED));
		c.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, CONNECTED));
		start(false);
		assertNull(Host.findText(a, "没有可用的网络，是否设置？"));
	}
}
