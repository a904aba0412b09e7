/*
 * Main menu screen shown after login. A ScrollLayout pages between a home grid and, for logins not
 * made by plate number, a report grid. On create it shows a progress dialog and starts loading.
 * Non-plate logins ask the normal server for team data, then vehicle data, then start the center
 * service; NomalServerCallback chains these steps. Plate logins start the center service at once.
 * Connection state lives in the shared SouceModel application object. The Handler registered under
 * key 5 reacts to center results by rewriting the first grid cell through refreshGridData.
 * Destroying this activity ends the whole process.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.MyGridViewAdapter;
import com.galravio.baobiao.BaoBiaoActivity;
import com.galravio.bean.GridViewBean;
import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryFindActivity;
import com.galravio.main.anim.MyAnimations;
import com.galravio.main.center.map.CenterMapActivity;
import com.galravio.main.menu.MenuData;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.MyDialog.Builder;
import com.galravio.main.panel.OnViewChangeListener;
import com.galravio.main.panel.ScrollLayout;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SendData;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.model.center.SendData_Center;
import com.galravio.tool.DialogTool;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;
import com.galravio.tool.ShortCut;
import com.galravio.vehcile.VehcileListActivity;
import com.galravio.vehcile.warn.VehWarnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序主界面
 * 
 */
@SuppressLint("NewApi")
public class MainView extends Activity implements View.OnClickListener,
		OnViewChangeListener, NomalServerImpl {

	// 滑页效果实例
	ScrollLayout scroll;
	// 首页与报表页网格
	GridView mainGridView;
	GridView baoBiaoGridView;
	MyGridViewAdapter mainGridViewAdapter;
	TextView dialog_text;
	// 首页网格数据
	List<GridViewBean> mainList;
	// 加载进度框
	Dialog dialog_progress;

	/**
	 * Filled in onCreate before the pages are built and handed to both grid adapters.
	 */
	DisplayMetrics display;
	// 中心通信类
	SendData_Center sendData_Center;
	// 普通通信类
	SendData sd;

	int width = 0;

	// Handler管理类
	Handler handler;
	/**
	 * True while page 0 is showing; OnViewChange sets it, and onKeyDown reads it to choose between
	 * the exit dialog and snapping back to page 0.
	 */
	Boolean isMain = true;

	// 动画效果特效类
	MyAnimations myAnim;

	// 数据保存工具类
	LoginSaveTools tool;

	// 服务器返回异常提示对话框
	DialogTool dt;

	/**
	 * Application object shared across screens; holds login mode, center state, the server task
	 * and the vehicle set.
	 */
	SouceModel soucemodel;
	LayoutInflater inflater;
	InitpopupWindow init;
	/**
	 * Kept as a field so the popup's own button listeners can dismiss it.
	 */
	PopupWindow pw;
	/**
	 * Non-null only while the exit dialog's checkbox is checked; the confirm button then creates a
	 * shortcut if none exists.
	 */
	ShortCut sc = null;
	// 页面指示器tv
	TextView tv_page;
	// 页面变换动画
	Animation pageAnimation_in;
	Animation pageAnimation_out;

	// 跑马灯效果控件
	ImageView runImage;
	// 动画效果实例
	TranslateAnimation right, left;
	Animation pageTurnAnimation;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Metrics must be read before initScrollView, because both grid adapters receive them
		// there.
		display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// 应用程序级变量管理类
		soucemodel = (SouceModel) getApplication();
		// 弹出框管理类
		dt = new DialogTool(this);
		// Built first because the handler, the sends and the cancel listener all use
		// dialog_progress and dialog_text; soucemodel is already assigned for the cancel listener.
		showProgressDialog();
		tool = new LoginSaveTools(this);
		init = new InitpopupWindow(this);
		// Needs soucemodel set above, since isLoginByVeh decides whether the report page and the
		// warn cell are added.
		initScrollView();

		myAnim = new MyAnimations(this);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 107 marks the center as ConneSuc and clears the cell warning; 108 and 123 show
				// the error state; 123 also drops both server connections.
				switch (msg.what) {
				case 107:// 车组长连接成功
					dialog_text.setText(R.string.center_connect_suc);
					dialog_progress.dismiss();
					soucemodel.centerType = CenterType.ConneSuc;
					refreshGridData(0, R.string.center_suc, null, false);
					break;
				case 108: // 车组长连接失败
					dialog_text.setText(R.string.center_connect_error);
					dialog_progress.dismiss();
					refreshGridData(0, R.string.center_error, null, true);
					soucemodel.dismissCenterServer();
					showCenterErrorDialog();
					break;
				case 123:// 网络异常
					dialog_progress.dismiss();
					soucemodel.dismissNomalServer();
					soucemodel.dismissCenterServer();
					// 更新车组长连接状态
					refreshGridData(0, R.string.center_error, null, true);
					Toast.makeText(MainView.this, R.string.network_error, 1500)
							.show();
					break;
				}
				super.handleMessage(msg);
			}

		};
		// Key 5 is the same number openCenter puts in the service intent's HandlerType extra;
		// onDestroy removes it again.
		Handlerhelp.instance.saveHandler(5, handler);
		soucemodel.addActivity(this);
		// Startup loading only runs when no center sender exists yet in the shared model.
		if (soucemodel.sendData_Center == null) {
			// Non-plate path: team data, then vehicle data, then center. Plate path: straight to
			// the center service.
			if (!soucemodel.isLoginByVeh) {// 不是车牌登陆
				sendVehTeamData();
			} else {
				// 中心车牌登陆
				openCenter(true);
			}
		}
	}

	void initScrollView() {
		scroll = (ScrollLayout) findViewById(R.id.ScrollLayout);
		scroll.setPageListener(this);
		// Pages are indexed in the order they are added below: 0 is home, 1 is reports when
		// present. onActivityResult relies on index 1.
		scroll.removeAllViews();
		// view初始化
		initMainView();

		if (!soucemodel.isLoginByVeh) {
			// 报表View初始化
			initbaoBiaoView();
		}

		// 跑马灯效果
		initRunImage();

		// Starts the page indicator at "1/n".
		setCurPage(0);
	}

	// 跑马灯方法
	void initRunImage() {
		runImage = (ImageView) findViewById(R.id.run_image);

		// The right animation slides from 0 to minus one parent width, and left slides back from
		// minus one to 0, each over 25 seconds. fillAfter keeps the end position, so the next
		// slide starts where the last one stopped.
		right = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		left = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		right.setDuration(25000);
		left.setDuration(25000);
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains to the opposite slide; together with the listener below this forms an
				// endless loop.
				runImage.startAnimation(left);
			}
		});
		left.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(right);
			}
		});
		runImage.startAnimation(right);
	}

	// 设置滑动至XX页时的操作
	public void setCurPage(final int page) {
		// The indicator view and both animations are loaded once and reused on later page changes.
		if (tv_page == null)
			tv_page = (TextView) findViewById(R.id.tv_page);
		if (pageAnimation_in == null)
			pageAnimation_in = AnimationUtils.loadAnimation(this,
					R.anim.scale_in);
		if (pageAnimation_out == null)
			pageAnimation_out = AnimationUtils.loadAnimation(this,
					R.anim.scale_out);

		// 指示器变化
		pageAnimation_in.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_page.setText((page + 1) + "/" + scroll.getCountPages());
				tv_page.startAnimation(pageAnimation_out);
			}
		});
		tv_page.startAnimation(pageAnimation_in);
	}

	/**
	 * 初始化首页
	 */
	void initMainView() {
		if (inflater == null)
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and added to the scroll layout as page 0.
		View view = inflater.inflate(R.layout.gridview, null);
		scroll.addView(view);

		mainGridView = (GridView) view.findViewById(R.id.gridView);
		mainGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 设置数据源
		mainList = new ArrayList<GridViewBean>();

		mainList.add(new GridViewBean(R.drawable.main_center,
				R.string.center_connectting));
		mainList.add(new GridViewBean(R.drawable.main_history,
				R.string.main_history));
		mainList.add(new GridViewBean(R.drawable.main_vehlist,
				R.string.main_vehcile, null));
		if (!soucemodel.isLoginByVeh) {
			mainList.add(new GridViewBean(R.drawable.main_warn,
					R.string.main_warn, ""));
		}
		mainList.add(new GridViewBean(R.drawable.main_map, R.string.main_map));
		mainList.add(new GridViewBean(R.drawable.main_set,
				R.string.main_system));

		mainGridViewAdapter = new MyGridViewAdapter(this, mainList, 0);
		mainGridViewAdapter.setDisplay(display);

		// The adapter is attached only after the first layout, because cell width comes from the
		// grid width. A 720 px grid gives cells of 720/2-4 = 356. The listener removes itself, so
		// this runs once.
		mainGridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				mainGridView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				mainGridViewAdapter.width = mainGridView.getWidth() / 2 - 4;
				mainGridView.setAdapter(mainGridViewAdapter);
			}
		});

		// Positions mean different items per login mode, so each mode has its own dispatcher.
		mainGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (soucemodel.isLoginByVeh) {
					setMainClickItemForVehLogin(position);
				} else {
					setMainClickItem(position);
				}
			}
		});
	}

	// 刷新首页Grid显示
	private void refreshGridData(int index, int textID, String info,
			boolean isWarn) {
		// Replaces the bean at the index instead of editing it. Index 0 is the center status cell,
		// which takes textID and the warn flag. Index 2 is the vehicle cell, which shows info with
		// a fixed label and ignores textID. Index 3 is the warn cell. Any other index only
		// refreshes. Nothing happens before initMainView has created mainList.
		if (mainList != null) {
			if (index == 0) {
				mainList.remove(0);
				mainList.add(0, new GridViewBean(R.drawable.main_center, textID,
						null, isWarn));
			} else if (index == 2) {
				mainList.remove(2);
				mainList.add(2, new GridViewBean(R.drawable.main_vehlist,
						R.string.main_vehcile, info));
			} else if (index == 3) {
				mainList.remove(3);
				mainList.add(3, new GridViewBean(R.drawable.main_warn,
						R.string.main_warn, info, isWarn));
			}
			// The adapter gets the same list back and redraws.
			if (mainGridViewAdapter != null) {
				mainGridViewAdapter.list = mainList;
				mainGridViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载报表View
	 */
	void initbaoBiaoView() {
		if (inflater == null)
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view1 = inflater.inflate(R.layout.gridview, null);
		scroll.addView(view1);

		baoBiaoGridView = (GridView) view1.findViewById(R.id.gridView);
		baoBiaoGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Positions 0 to 3 become report Type extras 0, 1, 3 and 4 in setBaoBiaoClickItem.
		List<GridViewBean> list = new ArrayList<GridViewBean>();
		list.add(new GridViewBean(R.drawable.main_acc, R.string.main_baobiao_acc));
		list.add(new GridViewBean(R.drawable.main_mileage,
				R.string.main_baobiao_mile));
		list.add(new GridViewBean(R.drawable.main_park,
				R.string.main_baobiao_park));
		list.add(new GridViewBean(R.drawable.main_zfz,
				R.string.main_baobiao_zfz));

		final MyGridViewAdapter baobiaoAdapter = new MyGridViewAdapter(this,
				list, 0);
		baobiaoAdapter.setDisplay(display);
		// Cell width for this page is derived from baoBiaoGridView's width, half of it minus 4,
		// once layout has run.
		mainGridView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				baoBiaoGridView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				baobiaoAdapter.width = baoBiaoGridView.getWidth() / 2 - 4;
				baoBiaoGridView.setAdapter(baobiaoAdapter);
			}
		});
		baoBiaoGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setBaoBiaoClickItem(position);
			}
		});
	}

	// 第一次联网获取车组成员信息
	void sendVehTeamData() {
		// The dialog is shown only if it is not already visible, so the same dialog keeps running
		// across the chained loading steps.
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {// 更新提示框提示内容
			dialog_text.setText(R.string.loadingTeam);
		}
		if (soucemodel != null) {
			// One task is created and executed for the whole app and kept in soucemodel. Later
			// requests reuse it and only re-point its callback at this activity.
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(this,
						this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// Sends request 5 with the user id. The reply comes back through NomalServerCallback,
			// where 103 goes on to sendVehcileData.
			soucemodel.nomalServerAsyncTask.onSendData(5L,
					new String[] { String.valueOf(soucemodel.iUserID) });
		}
	}

	void sendVehcileData() {
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
		if (dialog_text != null) {// 更新提示框提示内容
			dialog_text.setText(R.string.loadingVehcile);
		}
		if (soucemodel != null) {
			if (soucemodel.nomalServerAsyncTask == null) {
				soucemodel.nomalServerAsyncTask = new NomalServerAsyncTask(this,
						this, false);
				soucemodel.nomalServerAsyncTask.execute("");
			}
			soucemodel.nomalServerAsyncTask.setNomalServerImpl(this);
			// Sends request 145 with the user id; a 105 callback then records the vehicle count
			// and opens the center.
			soucemodel.nomalServerAsyncTask.onSendData(145L,
					new String[] { String.valueOf(soucemodel.iUserID) });
		}
	}

	void sendByLoginVehUser() {
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
		}
	}

	/***
	 * 首页grid点击事件
	 * 
	 * @param index
	 */
	void setMainClickItem(int index) {
		Intent in = new Intent();
		switch (index) {
		case 0: // 中心连接
			// The center cell acts as a toggle. Connection or ConneFail reconnects and shows
			// "connecting". ConneSuc closes the link and shows the closed state with a warning.
			// Any other CenterType, such as NotConnected, does nothing.
			switch (soucemodel.centerType) {
			case Connection:
			case ConneFail:
				openCenter(true);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			}
			break;
		case 1: // 历史轨迹
			in.setClass(this, HistoryFindActivity.class);
			startActivity(in);
			break;
		case 2: // 车辆信息
			in.setClass(this, VehcileListActivity.class);
			// Started for a result: RESULT_OK makes onActivityResult snap to page 1.
			startActivityForResult(in, 0);
			break;
		case 3: // 报警信息
			in.setClass(this, VehWarnActivity.class);
			startActivity(in);
			break;
		case 4: // 地图切换
			in.setClass(this, CenterMapActivity.class);
			startActivity(in);
			break;
		case 5: // 系统设置
			in.setClass(this, MenuActivity.class);
			// The flag extra tells MenuActivity to show the system settings menu.
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}
	}

	/***
	 * 首页grid点击事件 车牌登录
	 * 
	 * @param index
	 */
	void setMainClickItemForVehLogin(int index) {
		Intent in = new Intent();
		switch (index) {
		case 0: // 中心连接
			switch (soucemodel.centerType) {
			case Connection:
			case ConneFail:
				openCenter(true);
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				soucemodel.dismissCenterServer();
				refreshGridData(0, R.string.center_connect_close, null, true);
				break;
			}
			break;
		case 1: // 历史轨迹
			if (soucemodel.isLoginByVeh) {
				// History is blocked with a long toast when a plate login did not obtain user
				// data.
				if (!soucemodel.isLoginByVehGetUserSuc) {
					Toast.makeText(this, "当前车牌未关联车组资料，请联系供应商", Toast.LENGTH_LONG).show();
					break;
				}
			}
			in.setClass(this, HistoryFindActivity.class);
			startActivity(in);
			break;
		case 2: // 车辆信息
			// Clears the shared selection before the vehicle list opens.
			soucemodel.selectedVeh.clear();
			in.setClass(this, VehcileListActivity.class);
			startActivityForResult(in, 0);
			break;
		case 3: // 地图切换
			in.setClass(this, CenterMapActivity.class);
			startActivity(in);
			break;
		case 4: // 系统设置
			in.setClass(this, MenuActivity.class);
			in.putExtra("flag", MenuData.SystemType);
			startActivity(in);
			break;
		}
	}

	/***
	 * 报表点击事件
	 * 
	 * @param index
	 */
	void setBaoBiaoClickItem(int index) {
		Intent in = new Intent();
		// Type 2 is never sent from here; positions 2 and 3 map to Types 3 and 4.
		switch (index) {
		case 0: // 点火统计报表
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", 0);
			startActivity(in);
			break;
		case 1: // 里程统计报表
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", 1);
			startActivity(in);
			break;
		case 2: // 停车统计报表
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", 3);
			startActivity(in);
			break;
		case 3:
			in.setClass(this, BaoBiaoActivity.class);
			in.putExtra("Type", 4);
			startActivity(in);
			break;
		}
	}

	/**
	 * 显示进度框
	 */
	void showProgressDialog() {
		// Only builds the dialog; openCenter and the send methods show it. dialog_text is kept so
		// each step can change its message.
		Builder dialogBuilder = new Builder(this);
		View view = getView(R.layout.dialog_progress);
		dialogBuilder.setContentView(view);
		dialog_progress = dialogBuilder.create();
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);
		// If the center was never reached (NotConnected), loading failed during the normal server
		// phase, so that connection is dropped and a re-login prompt is shown. Otherwise only the
		// center link is dropped and its cell is marked as an error.
		dialog_progress.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消自动登录上中心
				// 重新登录
				if (soucemodel.centerType == CenterType.NotConnected) {
					soucemodel.dismissNomalServer();
					showReconLoginDialog();
				} else {
					soucemodel.dismissCenterServer();
					// 更新车组长连接状态
					refreshGridData(0, R.string.center_error, null, true);
				}

			}
		});
	}

	View getView(int id) {
		return getLayoutInflater().inflate(id, null);
	}

	/**
	 * 开启后台service
	 * 
	 * @param isReconn
	 */
	void openCenter(Boolean isReconn) {
		// The message is set only when this call shows the dialog; if it is already up, the text
		// is left to the caller.
		if (dialog_progress != null && !dialog_progress.isShowing()) {
			dialog_progress.show();
			dialog_text.setText(R.string.center_connect_loading);
		}
		Intent in = new Intent();
		// The package is set so the action resolves to a service in this app. HandlerType 5
		// matches the handler key registered in onCreate.
		in.setAction(SouceModel.CenterServerTag);
		in.setPackage(getPackageName());
		in.putExtra("HandlerType", 5);
		in.putExtra("reconn", isReconn);
		startService(in);
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * 屏幕恢复时调用
	 */
	protected void onResume() {
		// The center state may change while other screens are open, so the status cell is rebuilt
		// from the shared state. NotConnected leaves the cell as it is.
		if (soucemodel != null) {// 中心服务器重新开启，更新车组长连接状态
			switch (soucemodel.centerType) {
			case Connection:
				refreshGridData(0, R.string.center_connectting, null, false);
				break;
			case ConneSuc:
				refreshGridData(0, R.string.center_suc, null, false);
				break;
			case ConneFail:
				refreshGridData(0, R.string.center_error, null, true);
				break;
			}
		}
		super.onResume();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored; any RESULT_OK jumps to page 1.
		switch (resultCode) {
		case RESULT_OK:
			scroll.snapToScreen(1);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// Unregisters first so no message reaches this activity while it is being torn down.
		Handlerhelp.instance.removeHandler(5);
		close();
		super.onDestroy();
	}

	/**
	 * Terminates the application object, then kills the process, so finishing this screen ends the
	 * whole app.
	 */
	void close() {
		soucemodel.onTerminate();
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean code = false;
		switch (keyCode) {
		// Back is always consumed. On the home page it asks before exiting; on any other page it
		// returns to home.
		case KeyEvent.KEYCODE_BACK:
			code = true; // 消费事件
			if (isMain) {
				showExitDialog();
			} else {
				if (scroll != null) {
					scroll.snapToScreen(0);
				}
			}
			break;
		default:
			// All other keys keep their default handling.
			code = super.onKeyDown(keyCode, event);
			break;
		}
		return code;
	}

	/**
	 * 显示退出对话框
	 */
	void showExitDialog() {
		// 自定义内容view
		View view = getLayoutInflater().inflate(R.layout.checkbox, null);

		// 自定义对话框
		MyDialog.Builder dialogbuilder = new MyDialog.Builder(this);
		// Confirm creates the shortcut if the box was checked, then finishes, which triggers
		// onDestroy and process exit. The other button clears sc and only closes the dialog.
		dialogbuilder
				.setTitle(R.string.queding_exit)
				.setContentView(view)
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.queding, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (sc != null) {
									if (!sc.hasShortcut()) {// 没有快捷方式
										sc.createShortcut();
									}
								}
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg, R.string.exit,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sc = null;
								dialog.dismiss();
							}
						});
		Dialog dialog = dialogbuilder.create();
		dialog.show();

		// Toggling the box creates or drops the ShortCut that the confirm button checks.
		CheckBox dialog_box = (CheckBox) view.findViewById(R.id.dialog_checkBox);
		dialog_box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sc = new ShortCut(MainView.this);
				} else {
					sc = null;
				}
			}
		});
	}

	void showCenterErrorDialog() {
		Builder dialogBuilder = new Builder(this);
		// Offers three choices: reconnect, edit the center IP and port, or just close.
		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage(R.string.center_connect_error)
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.center_connect, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								openCenter(true);
								dialog.dismiss();
							}
						})
				.setNeutralButton(R.drawable.dialog_button_bg, R.string.map_set,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setSystemIpPort();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg, R.string.exit,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		dialogBuilder.create().show();
	}

	void showReconLoginDialog() {
		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes Home, Search and Back, so only the confirm button closes
				// this dialog and finishes the screen.
				return keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK;
			}
		};
		Builder dialogBuilder = new Builder(this);
		dialogBuilder
				.setTitle(R.string.tishi)
				.setMessage("数据加载失败，请退出重新登录")
				.setPositiveButton(R.drawable.dialog_button_bg,
						R.string.queding, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
		Dialog mydialog = dialogBuilder.create();
		mydialog.setOnKeyListener(keyListener);
		mydialog.show();
	}

	void setSystemIpPort() {
		final LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vw = inflater1.inflate(R.layout.login_menu, null);
		pw = init.initPopup(vw);
		pw.setWidth(LayoutParams.WRAP_CONTENT);
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_text));
		Button ok_b = (Button) vw.findViewById(R.id.login_menu_saveb);
		ok_b.setText(R.string.center_connect);
		Button cancel = (Button) vw.findViewById(R.id.login_menu_exitb);
		final EditText ipText = (EditText) vw.findViewById(R.id.login_menu_ip);
		final EditText portText = (EditText) vw
				.findViewById(R.id.login_menu_port);
		// Slot 2 is the same slot saveIpPort writes below. Fields are prefilled only when exactly
		// an IP and a port come back.
		List<String> list = new LoginSaveTools(this).getIpPort(2);
		String ip = "";
		int port = 0;
		if (list != null && list.size() == 2) {
			ip = list.get(0).trim();
			port = Integer.parseInt(list.get(1).trim());
			ipText.setText(ip);
			portText.setText(port + "");
		}
		ok_b.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ip = ipText.getText().toString();
				String port = portText.getText().toString();
				if (ip != null && port != null) {
					// An empty port field is saved as 0.
					if (port.equals("")) {
						port = "0";
					}
					LoginSaveTools tool = new LoginSaveTools(MainView.this);
					tool.saveIpPort(2, ip, Integer.parseInt(port));
					// Reconnects with the newly saved address.
					openCenter(true);
				}
				pw.dismiss();
			}

		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		// Shown centred over the home grid, and only if not already visible.
		if (pw != null) {
			if (!pw.isShowing()) {
				pw.showAtLocation(mainGridView, Gravity.CENTER, 0, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void OnViewChange(int view) {
		// Page 0 counts as home for Back handling; every other page does not.
		if (view == 0) {
			isMain = true;
		} else {
			isMain = false;
		}
		setCurPage(view);
	}

	@Override
	public void NomalServerCallback(int SendType, Object result) {
		switch (SendType) {
		// 103 continues loading with the vehicle request. 104 and 106 both end in the re-login
		// dialog.
		case 103: // 获取组长信息成功
			sendVehcileData();
			break;
		case 104:
			showReconLoginDialog();
			break;
		case 105: // 获取车辆信息成功
			if (dialog_text != null) {// 更新加载进度框提示内容
				dialog_text.setText(R.string.loadingVehcileSucced);
			}
			// Marks the data as loaded and closes the normal server link. Cell 2 then shows the
			// vehicle count; for example, 12 vehicles display "12". After that the center
			// connection starts.
			soucemodel.isLoad = true;
			soucemodel.dismissNomalServer();// 关闭普通服务器连接
			refreshGridData(2, 0, "" + soucemodel.vehSet.size(), false);
			// 开启中心连接
			openCenter(true);
			if (dialog_text != null) {// 更新加载进度框提示内容
				dialog_text.setText(R.string.center_connect_loading);
			}
			break;
		case 106:
			showReconLoginDialog();
			break;
		}
	}
}
