/*
 * Runs the normal server session in the background. It reads the slot 1 address, opens SendData
 * with handler type 9, sends the login and then sends queued requests until cancelled. onSendData
 * can be called at any time, even before the connection exists, since the queue is thread-safe.
 * The handler under key 9 runs on the main looper and passes replies to impl, which
 * setNomalServerImpl can replace.
 */
package com.galravio.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galravio.handler.Handlerhelp;
import com.galravio.tool.LoginSaveTools;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 普通服务器任务: 后台连接(设置 1 的地址), 登录, 再发送排队的请求, 直到取消。
 * 结果经 Handler(键 9) 回到 NomalServerImpl。
 */
public class NomalServerAsyncTask extends AsyncTask<String, Integer, Integer> {
	Context context;
	NomalServerImpl impl;
	boolean unusedFlag;// 两处调用都传 false, 未使用
	SouceModel soucemodel;
	LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

	public NomalServerAsyncTask(Context context, NomalServerImpl impl,
			boolean unusedFlag) {
		this.context = context;
		this.impl = impl;
		this.unusedFlag = unusedFlag;
		soucemodel = (SouceModel) context.getApplicationContext();
		// Bound to the main looper so callbacks run on the UI thread whatever thread builds the
		// task; a new task replaces the handler under key 9.
		Handlerhelp.instance.saveHandler(9, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				NomalServerAsyncTask.this.impl.NomalServerCallback(msg.what, msg.obj);
			}
		});
	}

	public void setNomalServerImpl(NomalServerImpl impl) {
		this.impl = impl;
	}

	/** 请求排队, 连接后依次发送 */
	public void onSendData(long cmd, String[] fields) {
		queue.add(new Object[] { cmd, fields });
	}

	public void CancelAsync() {
		cancel(true);
	}

	@Override
	protected Integer doInBackground(String... params) {
		List<String> list = new LoginSaveTools(context).getIpPort(1);
		if (list == null) {
			// Returning 110 lets onPostExecute report the failure on the main thread.
			return 110;
		}
		SendData sd;
		try {
			sd = new SendData(context, list.get(0).trim(),
					Integer.parseInt(list.get(1).trim()), 9);
		} catch (Exception e) {
			return 110;
		}
		try {
			// The login command depends on how the user logged in, and the credentials always go
			// in the same order.
			sd.onSendData(soucemodel.isLoginByVeh ? -1610612726L : 1L,
					new String[] { soucemodel.sUserName, soucemodel.sUserPassWord });
			while (!isCancelled()) {
				// The timed poll makes the loop check isCancelled at least every 100 ms even with
				// an empty queue.
				Object[] r = queue.poll(100, TimeUnit.MILLISECONDS);
				if (r != null) {
					sd.onSendData((Long) r[0], (String[]) r[1]);
				}
			}
		} catch (InterruptedException e) {
			// cancel(true) 打断了等待
		} finally {
			// Runs on every exit, including cancellation, so the socket and threads are always
			// released once connected.
			sd.onDestroy();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only the 110 failure is reported here; server replies reach impl through the key 9
		// handler.
		if (result == 110) {
			impl.NomalServerCallback(110, null);
		}
	}
}
