/*
 * Owns one server connection. The constructor creates a SocketHelper, which may throw IOException,
 * and starts a daemon receive thread bound to the handler type. onSendData packs each request and
 * hands it to a single sender thread, so frames go out in call order. onDestroy stops the
 * receiver, then the sender, then closes the socket.
 */
package com.galravio.model;

import android.content.Context;

import com.galravio.socket.SocketHelper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 普通连接: 连上服务器, 启动接收线程, 发送请求。
 */
public class SendData {
	SocketHelper helper;
	ReceivedThread thread;
	// 发送在后台线程, 主线程不做网络读写
	ExecutorService sender = Executors.newSingleThreadExecutor();

	public SendData(Context context, String ip, int port, int type)
			throws IOException {
		helper = new SocketHelper(ip, port, type);
		thread = new ReceivedThread(context, helper, type);
		thread.setDaemon(true);// 接收线程不拦住进程退出
		thread.start();
	}

	public void onSendData(long cmd, String[] fields) {
		// Packed on the caller's thread, so only the socket write is deferred to the sender.
		final byte[] frame = DBProtocol.Pack(cmd, fields);
		sender.execute(new Runnable() {
			public void run() {
				try {
					helper.send(frame);
				} catch (IOException e) {
					// SocketHelper 已向同一个 Handler 发过 123
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Redirects where the receive thread delivers results, for example 4 for a center screen in
	 * front and 5 otherwise.
	 */
	public void setHandler(int type) {
		thread.setHandler(type);
	}

	public void onDestroy() {
		thread.stopCurrentThread();
		sender.shutdown();
		helper.close();
	}
}
