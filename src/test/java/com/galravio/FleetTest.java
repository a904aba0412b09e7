/*
 * Base for the screen tests. Before each test it makes sure a FleetServer is running and points
 * both settings slots at it; after each test it closes both SouceModel connections. login drives
 * LoginActivity as a user would, follows it into MainView, runs the started CenterService and
 * waits for ConneSuc, so each test begins with a connected center. The small helpers wrap Host
 * lookups, clicks and the latest toast.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galravio.ca50.R;
import com.galravio.main.LoginActivity;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.tool.LoginSaveTools;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fleet.FleetServer;
import fleet.Host;

/** Starts the stand-in server once, saves its address in settings slots 1 and 2, and logs in as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class FleetTest {
	protected static int port;
	protected SouceModel app;

	@Before
	public void saveServers() {
		// port is static, so the server started for the first test keeps serving every later test
		// in the same JVM.
		if (port == 0) {
			port = new FleetServer(new File("stubs/fleet-data.txt")).start(0);
		}
		app = (SouceModel) RuntimeEnvironment.getApplication();
		// Rewritten before every test because some tests overwrite both slots.
		new LoginSaveTools(app).saveIpPort(1, "127.0.0.1", port);
		new LoginSaveTools(app).saveIpPort(2, "127.0.0.1", port);
	}

	@After
	public void closeConnections() {
		app.dismissNomalServer();
		// Both dismiss methods are null-guarded, so this is harmless after a test has already
		// dismissed the center.
		app.dismissCenterServer();
	}

	protected static LoginActivity loginScreen(Intent in) {
		return Host.launch(LoginActivity.class, in);
	}

	/** Chooses the mode, types the account and password, taps login. */
	protected static void typeLogin(LoginActivity a, boolean plate, String user, String pwd) {
		a.findViewById(plate ? R.id.vehlogin : R.id.nomallogin).performClick();
		((TextView) a.findViewById(R.id.login_edit_account)).setText(user);
		((TextView) a.findViewById(R.id.login_edit_pwd)).setText(pwd);
		a.findViewById(R.id.login_btn_login).performClick();
	}

	/** The activity that a started next, once it has started one. */
	protected static Activity opened(Activity a) {
		Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Host.next(a);
	}

	/** Logs in and waits until MainView has loaded and the center service has connected. */
	protected MainView login(boolean plate, String user, String pwd) {
		LoginActivity a = loginScreen(new Intent());
		typeLogin(a, plate, user, pwd);
		MainView m = (MainView) opened(a);
		// A null means login stayed on LoginActivity and showed a prompt with 继续, which is tapped
		// before MainView is expected.
		if (m == null) {
			Host.waitFor(() -> Host.findText(a, "继续") != null);
			Host.findText(a, "继续").performClick();
			m = (MainView) opened(a);
		}
		// Robolectric records started services without running them, so Host.runStartedServices is
		// called to let CenterService connect.
		Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Host.runStartedServices();
		// Waits on the state that CenterService's thread sets, not on the message it posts.
		Host.waitFor(() -> app.centerType == CenterType.ConneSuc);
		return m;
	}

	protected static String toast() {
		// String.valueOf turns a missing toast into the text "null", so assertions can always
		// compare strings.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) Host.find(a, id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = Host.find(a, id);
		v.performClick();
		// Idling after the click lets posted work finish before the test reads the screen.
		Host.idle();
	}
}
