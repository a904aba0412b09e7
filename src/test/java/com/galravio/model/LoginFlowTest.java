/*
 * Drives the login screen and MainView end to end through FleetTest's helpers and Host, pointing
 * saved address slots at loopback sockets: slot 1 is the login server and slot 2 the center.
 * Failures use a port with no listener, or a socket that accepts but never answers; success uses
 * port. Each wait pumps the main looper so that replies handled on socket threads reach the views
 * before an assert reads them.
 */
package com.galravio.model;

import static fleet.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.galravio.FleetTest;
import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.main.panel.ScrollLayout;
import com.galravio.tool.LoginSaveTools;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginFlowTest extends FleetTest {
	String s(int id) {
		return app.getString(id);
	}

	void slot(int n, int p) {
		new LoginSaveTools(app).saveIpPort(n, "127.0.0.1", p);
	}

	/**
	 * Port 0 picks a free port, and connections queue in the backlog of 5 without accept, so a
	 * client connects and then waits for a reply that never comes.
	 */
	static ServerSocket listen() throws Exception {
		return new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * Binds and closes a free port, so connects to it are refused unless something else binds it
	 * first.
	 */
	static int dead() throws Exception {
		ServerSocket s = listen();
		s.close();
		return s.getLocalPort();
	}

	void sees(int id) {
		assertTrue(waitFor(() -> toast().equals(s(id))));
	}

	static String cell(MainView m, int i, int id) {
		return ((TextView) ((GridView) m.findViewById(R.id.gridView)).getChildAt(i).findViewById(id)).getText().toString();
	}

	static void is(MainView m, int i, int id, String x) {
		waitFor(() -> x.equals(cell(m, i, id)));
		assertEquals(x, cell(m, i, id));
	}

	static void tap(MainView m) {
		((GridView) m.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		idle();
	}

	/**
	 * runStartedServices only runs services already recorded, so this first waits for a
	 * startService record and then waits for c while that service connects.
	 */
	void center(BooleanSupplier c) {
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		runStartedServices();
		assertTrue(waitFor(c));
	}

	void press(MainView m, int id) {
		findText(m, s(id)).performClick();
		idle();
	}

	void reset() {
		app.dismissNomalServer();
		app.dismissCenterServer();
	}

	@Test // account login
	public void accountLogin() throws Exception {
		LoginActivity a = loginScreen(new Intent());
		typeLogin(a, false, " ", "1");
		sees(R.string.login_check_1);
		typeLogin(a, false, "admin", " ");
		sees(R.string.login_check_2);
		typeLogin(a, false, "admin", "1");
		sees(R.string.login_check_3);
		slot(1, dead());
		typeLogin(a, false, "admin", "123456");
		sees(R.string.connect_error);
		// The login task gets no reply here, so its latest dialog can be cancelled while the task
		// runs; the task must end cancelled and the login screen must stay open.
		ServerSocket mute = listen();
		slot(1, mute.getLocalPort());
		typeLogin(a, false, "admin", "123456");
		NomalServerAsyncTask t = app.nomalServerAsyncTask;
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(t.isCancelled());
		mute.close();
		assertFalse(a.isFinishing());
		slot(1, port);
		click(a, R.id.login_cb_savepwd);
		typeLogin(a, false, "admin", "123456");
		assertTrue(opened(a) instanceof MainView);
		a = loginScreen(new Intent());
		click(a, R.id.nomallogin);
		assertEquals("admin123456", text(a, R.id.login_edit_account) + text(a, R.id.login_edit_pwd));
	}

	@Test // plate login
	public void plateLogin() throws Exception {
		MainView m = login(true, "粤B12345", "111111");
		assertEquals(1, ((ScrollLayout) m.findViewById(R.id.ScrollLayout)).getCountPages());
		assertEquals(1001, app.node.veh.id);
		assertEquals(Arrays.asList(app.node), app.selectedVeh);
		reset();
		LoginActivity a = loginScreen(new Intent());
		typeLogin(a, true, "粤A45678", "444444");
		assertTrue(waitFor(() -> findText(a, "继续") != null));
		findText(a, "继续").performClick();
		assertTrue(opened(a) instanceof MainView);
		reset();
		LoginActivity b = loginScreen(new Intent());
		typeLogin(b, true, "粤B12345", "1");
		sees(R.string.login_check_3);
		assertFalse(b.isFinishing());
		ServerSocket mute = listen();// fault: a plate login reply under key 2 asks the login task for the group info
		slot(1, mute.getLocalPort());
		typeLogin(b, true, "粤B12345", "111111");
		// Reads and discards the plate login request, length prefix first, before its reply is
		// faked through handler 2.
		DataInputStream in = new DataInputStream(mute.accept().getInputStream());
		in.readFully(new byte[in.readInt()]);
		app.vehGroupId = 10;
		Handlerhelp.instance.getHandler(2).sendEmptyMessage(113);
		idle();
		// The next frame comes from vehGroupId set above: skip its length; cmd must be the group
		// request that FleetServer handles as {group id}; skip the 4-byte Count and the 4-byte
		// field count; the first field must be "10".
		in.readInt();
		assertEquals(-1610612725, in.readInt());
		in.readFully(new byte[8]);
		assertEquals("10", in.readUTF());
		mute.close();
	}

	@Test // loading after an account login
	public void loading() {
		MainView m = login(false, "admin", "123456");
		is(m, 2, R.id.grid_item_info, "3");
		is(m, 0, R.id.grid_item_text, s(R.string.center_suc));
		assertEquals("[10, 11]", app.teamSet.keySet().toString());
		reset();
		// With user id 99 the load fails and MainView shows the error text; pressing the queding
		// button finishes it.
		app.iUserID = 99;
		MainView f = launch(MainView.class, new Intent());
		assertTrue(waitFor(() -> findText(f, "数据加载失败，请退出重新登录") != null));
		press(f, R.string.queding);
		assertTrue(f.isFinishing());
	}

	@Test // the center connection
	public void center() throws Exception {
		slot(2, dead());
		LoginActivity a = loginScreen(new Intent());
		typeLogin(a, false, "admin", "123456");
		MainView m = (MainView) opened(a);
		BooleanSupplier failed = () -> findText(m, s(R.string.center_connect_error)) != null;
		BooleanSupplier ok = () -> s(R.string.center_suc).equals(cell(m, 0, R.id.grid_item_text));
		center(failed);
		is(m, 0, R.id.grid_item_text, s(R.string.center_error));
		press(m, R.string.center_connect);
		center(failed);
		press(m, R.string.exit);
		assertFalse(failed.getAsBoolean());
		// Tapping grid item 0 starts another center attempt, still against the closed slot 2 port.
		tap(m);
		center(failed);
		// The settings screen saves port into slot 2, as the getIpPort(2) check confirms, so the
		// next attempt succeeds.
		press(m, R.string.map_set);
		((TextView) find(m, R.id.login_menu_port)).setText("" + port);
		click(m, R.id.login_menu_saveb);
		assertEquals("" + port, new LoginSaveTools(app).getIpPort(2).get(1));
		center(ok);
		// With the center connected, tapping item 0 closes it and clears sendData_Center; the next
		// tap reconnects.
		tap(m);
		is(m, 0, R.id.grid_item_text, s(R.string.center_connect_close));
		assertNull(app.sendData_Center);
		tap(m);
		center(ok);
	}
}
