/*
 * launch and idle keep Robolectric's Choreographer paused, so frames advance only with idle's 20
 * ms fake-clock steps. waitFor alternates idle with real sleeps so that socket threads can answer.
 * roots feeds find and findText with the activity's window plus its own shown dialogs and its
 * latest popup.
 */
package fleet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stand-in for the Android host's part under Robolectric: runs the services and activities that
 * the app started (Robolectric only records them), lets the main looper run while waiting for
 * network replies, and finds views in an activity, its shown dialogs and its latest popup.
 * Used by the start example StartApp and by tests.
 */
public class Host {

	/** 运行主 looper 上到期的消息, 再让 (假) 时钟走 20 ms, 以便画帧、布局和延时消息 */
	public static void idle() {
		ShadowChoreographer.setPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * 新建并 setup 一个界面。先暂停 Choreographer: MainView 的跑马灯动画永不结束, 不暂停时
	 * Robolectric 每帧自动推进时钟, setup() 和 idle() 就一直画帧不返回。暂停后帧只随 idle() 的时钟走。
	 */
	public static <T extends Activity> T launch(Class<T> cls, Intent in) {
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/** idle() 并等 20 ms, 直到 cond 成立, 最多约 5 秒; 返回 cond 最后的值 */
	public static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 250; i++) {
			idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		idle();
		return cond.getAsBoolean();
	}

	/** 按清单 (intent-filter) 解析每个被记录的 startService 并运行那个服务 */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent in;
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo ri = app.getPackageManager().resolveService(in, 0);
			if (ri == null) {
				System.out.println("host: no service for " + in);
				continue;
			}
			Robolectric.buildService(load(ri.serviceInfo.name, Service.class), in).create()
					.startCommand(0, 1);
		}
	}

	/** from 启动的下一个界面 (已 setup), 没有时 null */
	public static Activity next(Activity from) {
		shadowOf(from).getNextStartedActivityForResult();// 两个记录表一起取
		Intent in = shadowOf(from).getNextStartedActivity();
		if (in == null) {
			return null;
		}
		ResolveInfo ri = from.getPackageManager().resolveActivity(in, 0);
		if (ri == null) {
			System.out.println("host: no activity for " + in);
			return null;
		}
		return launch(load(ri.activityInfo.name, Activity.class), in);
	}

	static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return Class.forName(name).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 找控件的地方: 界面, 它显示中的对话框 (新的在前), 它显示中的最新弹出窗口。关闭了的界面留下的
	 * 对话框 (设备上随窗口消失, Robolectric 里仍算显示) 和别的界面的对话框不算。
	 */
	public static List<View> roots(Activity a) {
		List<View> l = new ArrayList<View>();
		l.add(a.getWindow().getDecorView());
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			View d = ds.get(i).getWindow().getDecorView();
			if (ds.get(i).isShowing() && of(a, ds.get(i).getContext()) && !l.contains(d)) {
				l.add(d);// 显示过两次的对话框记录两次
			}
		}
		PopupWindow p = popup();
		if (p != null && p.isShowing() && of(a, p.getContentView().getContext())) {
			l.add(p.getContentView());
		}
		return l;
	}

	/** 最前面的窗口: 弹出窗口, 否则最新的对话框, 否则界面 */
	public static View front(Activity a) {
		List<View> l = roots(a);
		PopupWindow p = popup();
		return p != null && l.contains(p.getContentView()) ? p.getContentView() : l.get(l.size() > 1 ? 1 : 0);
	}

	/** 上下文 c 属于界面 a (或不属于任何界面) */
	static boolean of(Activity a, Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == a || !(c instanceof Activity);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** id 的控件, 先找显示着的 */
	public static View find(Activity a, int id) {
		View any = null;
		for (View r : roots(a)) {
			for (View v : all(r)) {
				if (v.getId() == id) {
					if (v.isShown()) {
						return v;
					}
					if (any == null) {
						any = v;
					}
				}
			}
		}
		return any;
	}

	/** 文字等于 text 的显示着的控件 */
	public static View findText(Activity a, String text) {
		for (View r : roots(a)) {
			for (View v : all(r)) {
				if (v instanceof TextView && v.isShown()
						&& text.equals(((TextView) v).getText().toString())) {
					return v;
				}
			}
		}
		return null;
	}

	/** v 和它下面的所有控件 */
	public static List<View> all(View v) {
		List<View> l = new ArrayList<View>();
		l.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				l.addAll(all(g.getChildAt(i)));
			}
		}
		return l;
	}
}
