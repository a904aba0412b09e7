package fleet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric 下 Android 宿主那一部分的替身: 运行被记录下来的 startService, 启动被记录下来的
 * startActivity, 等网络回复时让主线程的 looper 空转, 在界面、显示中的对话框和最新的弹出窗口里找控件。
 * 启动示例 StartApp 和测试都用它。
 */
public class Host {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 空转主 looper 并等 20 ms, 直到 cond 成立, 最多约 5 秒; 返回 cond 最后的值 */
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
		return Robolectric.buildActivity(load(ri.activityInfo.name, Activity.class), in).setup().get();
	}

	static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return Class.forName(name).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 找控件的地方: 界面, 显示中的对话框 (新的在前), 显示中的最新弹出窗口 */
	public static List<View> roots(Activity a) {
		List<View> l = new ArrayList<View>();
		l.add(a.getWindow().getDecorView());
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			if (ds.get(i).isShowing()) {
				l.add(ds.get(i).getWindow().getDecorView());
			}
		}
		PopupWindow p = popup();
		if (p != null && p.isShowing()) {
			l.add(p.getContentView());
		}
		return l;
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
