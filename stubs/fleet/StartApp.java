/*
 * start launches the launcher activity, then runs step and settle for each entry. settle runs
 * recorded services and waits 700 ms of real time per round, up to 20 rounds. In each round,
 * follow pushes or pops stack and codes as activities start or finish. Then show and print list
 * the front activity's visible views, dialogs, popup and newest toast.
 */
package fleet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example: starts FleetServer on 127.0.0.1 (-Dport, default 9000), opens the manifest's
 * launcher activity and prints the screen, then runs the steps of -Dsteps, separated by ';':
 * click:<id name or visible text>, text:<id name>=<value>, item:<position in the list or grid in
 * front>, menu:<options menu item id name>, back. After each step it prints the screen again.
 * Run: mvn -q -B test -Dtest=StartApp -Dsteps="click:set;..."
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	List<Activity> stack = new ArrayList<Activity>();// 最后一个在前台
	List<Integer> codes = new ArrayList<Integer>();// 各界面的 requestCode
	int toasts;

	@Test
	public void start() {
		FleetServer server = new FleetServer(new File("stubs/fleet-data.txt"));
		System.out.println("fleet server: 127.0.0.1:" + server.start(Integer.getInteger("port", 9000)));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent in = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			stack.add(Host.launch(Host.load(in.getComponent().getClassName(), Activity.class), in));
			codes.add(-1);
			settle();
			for (String s : System.getProperty("steps", "").split(";")) {
				if (top().isFinishing()) {// 最后一个界面关闭 (MainView 的 onDestroy 会 System.exit): 应用结束
					System.out.println("(" + top().getClass().getSimpleName() + " finished: the app ends here)");
					break;
				}
				if (!s.trim().isEmpty()) {
					System.out.println("> " + s.trim());
					step(s.trim());
					settle();
				}
			}
		} finally {
			server.stop();
		}
	}

	Activity top() {
		return stack.get(stack.size() - 1);
	}

	void step(String s) {
		Activity a = top();
		if (s.equals("back")) {
			back(a);
		} else if (s.startsWith("click:")) {
			view(a, s.substring(6)).performClick();
		} else if (s.startsWith("text:")) {
			int i = s.indexOf('=');
			((TextView) view(a, s.substring(5, i))).setText(s.substring(i + 1));
		} else if (s.startsWith("item:")) {
			int pos = Integer.parseInt(s.substring(5));
			AdapterView<?> g = front(a);
			View v = g.getChildAt(pos - g.getFirstVisiblePosition());
			g.performItemClick(v, pos, g.getItemIdAtPosition(pos));
		} else if (s.startsWith("menu:")) {
			shadowOf(a).clickMenuItem(a.getResources().getIdentifier(s.substring(5), "id", a.getPackageName()));
		} else {
			throw new IllegalArgumentException("unknown step: " + s);
		}
	}

	View view(Activity a, String name) {
		int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
		View v = id != 0 ? Host.find(a, id) : Host.findText(a, name);
		if (v == null)
			throw new IllegalArgumentException("no view: " + name);
		return v;
	}

	/** 最前面的窗口里显示着的 GridView/ListView */
	AdapterView<?> front(Activity a) {
		for (View v : Host.all(Host.front(a)))
			if (v instanceof AdapterView && v.isShown() && v.getGlobalVisibleRect(new Rect()))
				return (AdapterView<?>) v;
		throw new IllegalArgumentException("no list or grid in front");
	}

	/** 返回键给最前面的窗口 (弹出窗口、对话框或界面), 按下再抬起 */
	void back(Activity a) {
		View w = Host.front(a).getRootView();
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** 运行启动的服务, 等回复, 跟随新开或关闭的界面, 然后打印屏幕 */
	void settle() {
		for (int i = 0; i < 20; i++) {
			Host.runStartedServices();
			final long t = System.currentTimeMillis() + 700;
			Host.waitFor(() -> System.currentTimeMillis() > t);
			if (!follow() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null)
				break;
		}
		// Robolectric 不画界面; 画一次, 让 computeScroll (如 ScrollLayout 翻页) 像在屏幕上一样运行
		top().getWindow().getDecorView().draw(new Canvas());
		show(top());
	}

	boolean follow() {
		Activity a = top();
		Instrumentation ins = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
		Activity n = Host.next(a);
		if (n != null) {
			if (a.isFinishing()) {
				stack.remove(a);
				codes.remove(codes.size() - 1);
				ins.callActivityOnDestroy(a);
			} else {
				ins.callActivityOnPause(a);
			}
			stack.add(n);
			codes.add(r.requestCode);
			return true;
		}
		if (a.isFinishing() && stack.size() > 1) {
			stack.remove(a);
			int code = codes.remove(codes.size() - 1);
			if (code >= 0) {
				shadowOf(top()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			ins.callActivityOnResume(top());
			ins.callActivityOnDestroy(a);
			return true;
		}
		return false;
	}

	void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		List<View> roots = Host.roots(a);
		PopupWindow p = Host.popup();
		for (View r : roots) {
			if (r != roots.get(0))
				System.out.println(p != null && r == p.getContentView() ? " popup:" : " dialog:");
			print(r, "");
		}
		if (ShadowToast.shownToastCount() > toasts) {// 新的提示, 只能取到最新一条的文字
			toasts = ShadowToast.shownToastCount();
			System.out.println(" toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	void print(View v, String item) {
		if (!v.isShown() || v instanceof AdapterView && !v.getGlobalVisibleRect(new Rect())) {
			return;// 看不见的, 或在屏幕外 (如 MainView 的另一页)
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString()
					: t.getHint() != null && t.getHint().length() > 0 ? "(" + t.getHint() + ")" : null;
			if (v instanceof Checkable)
				s = (s == null ? "" : s) + (((Checkable) v).isChecked() ? " [x]" : " [ ]");
			if (s != null)
				System.out.println("  " + item + name(v) + ": " + s);
		} else if (v.getId() != View.NO_ID && v.hasOnClickListeners()) {
			System.out.println("  " + item + name(v) + ": (可点击)");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)// 列表项前标出位置, 供 item:<位置>
				print(g.getChildAt(i), v instanceof AdapterView
						? "[" + ((AdapterView<?>) v).getPositionForView(g.getChildAt(i)) + "] " : item);
		}
	}

	static String name(View v) {
		try {
			return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "-";
		}
	}
}
