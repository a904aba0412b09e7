/*
 * Builds and shows the app's dialogs for one Context: single-choice and multi-choice lists built
 * on MyDialog.Builder, a spinner progress dialog, and plain alert prompts. Results reach the
 * caller only through the nested callback interfaces, which the item or button listeners call
 * before dismissing. The multi-choice flow keeps the current check states in the myBools field.
 * The item listener overwrites that field and the positive button hands it to the caller, so
 * cancelling delivers nothing.
 */
package com.galravio.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.galravio.ca50.R;
import com.galravio.main.panel.MyDialog;

public class DialogTool {
	Context context;
	/**
	 * Holds the check states of the most recently opened multi-choice dialog. It is a single field
	 * shared by all calls on this instance.
	 */
	private Boolean[] myBools;

	public DialogTool(Context context) {
		this.context = context;
	}
	/**
	 * 带有按钮的单选提示框
	 * 
	 * @param title
	 *            标题
	 * @param radioTheme
	 *            单选按钮样式
	 * @param str
	 *            单选内容
	 * @param callBack
	 *            单选触发
	 */
	public void showSingleDialog(String title,int radioTheme,final String[] str,
			final MySingleDialog callBack) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(title)
				.setSingleChoiceItems(radioTheme, str,
						new MyDialog.setMyOnItemClickListener() {
							public void onItemClick(Dialog dialog,
									AdapterView<?> myAdapter, View view,
									int position, long id) {
								// Tapping an item both reports it and closes the dialog, so no
								// confirm button is needed. position is used directly as an index
								// into str.
								callBack.callBack(position, str[position]);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg,R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		Dialog mydialog = builder.create();
		mydialog.show();
	}

	/**
	 * 带有按钮的多选提示框
	 * 
	 * @param title
	 *            标题
	 * @param checkBoxTheme
	 *            多选按钮样式
	 * @param str
	 *            多选的内容
	 * @param bools
	 *            多选默认是否为选中
	 * @param callBack
	 *            触发多选
	 */
	public void showMultiDialog(String title,int checkBoxTheme, final String[] str,
			Boolean[] bools, final MyMultiDialog callBack) {
		// Starts from the caller's defaults, so confirming without touching any item hands back
		// the same array that was passed in as bools.
		myBools = bools;
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(title)
				.setMultiChoiceItems(checkBoxTheme, str, myBools,
						new MyDialog.setMyMultiOnItemClickListener() {
							public void onMultiItemClick(Dialog dialog,
									AdapterView<?> myAdapter, View view,
									int position, long id, boolean isCheck,
									Boolean[] bool) {
								// Takes the array supplied by the list on every change without
								// copying it, so the positive button always sends the newest
								// states.
								myBools = bool;
							}
						})
				.setPositiveButton(R.drawable.dialog_button_bg,R.string.queding,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only this button reports a result; the negative button just
								// dismisses and leaves the callback uncalled.
								callBack.callBack(myBools);
								dialog.dismiss();

							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg,R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		Dialog mydialog = builder.create();
		mydialog.show();
	}
	/**
	 * 进度动画
	 */
	public ProgressDialog showProgressDialog() {
		// The dialog is returned without being shown; the caller must call show() and later
		// dismiss() it.
		ProgressDialog progressdialog = new ProgressDialog(context);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
		progressdialog.setTitle(R.string.tishi);// 设置Title的内容
		progressdialog.setMessage(context.getResources().getString(R.string.loading));
		return progressdialog;
	}

	/**
	 * 单一提示框
	 * 
	 * @param str
	 */
	public void showdialog(String str) {
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(R.string.tishi).setMessage(str)
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ab.create().dismiss();
					}
				}).show();
	}

	/**
	 * 单一提示框
	 * 
	 * @param str
	 * @param callBack
	 */
	void showdialog(String str, final MycallBack callBack) {
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(R.string.tishi).setMessage(str)
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback always receives the same fixed string rather than any user
						// input, so it acts only as a signal that the button was pressed.
						callBack.callback("接口回调");
						ab.create().dismiss();
					}
				}).show();
	}

	/**
	 * 单选接口回调 下标，值
	 * 
	 */
	public interface MySingleDialog {
		void callBack(int num, String strNum);
	}

	/**
	 * 多选接口回调
	 * 
	 */
	public interface MyMultiDialog {
		void callBack(Boolean[] bools);
	}

	/**
	 * 单一提示接口回调
	 * 
	 */
	public interface MycallBack {
		void callback(String str);
	}
}
