/*
 * Connects to the center on a new thread every time the service is started, and replaces any
 * earlier SendData_Center on the shared SouceModel. The address comes from settings slot 2 when
 * one is saved, otherwise from the login's sCenterIP and sCenterPort. centerType becomes
 * Connection at once and becomes ConneSuc or ConneFail when the attempt ends. The result is then
 * posted to the Handler registered under the intent's HandlerType, which defaults to 5.
 */
package com.galravio.model.center;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.model.SouceModel.CenterType;
import com.galravio.tool.LoginSaveTools;

import java.util.List;

/**
 * 中心连接服务: 后台连上中心, 结果 107/108 发给 "HandlerType" 的 Handler。
 */
public class CenterService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final int type = intent.getIntExtra("HandlerType", 5);
		final SouceModel soucemodel = (SouceModel) getApplication();
		soucemodel.centerType = CenterType.Connection;
		new Thread() {
			@Override
			public void run() {
				int what;
				try {
					if (soucemodel.sendData_Center != null) {// 关闭旧连接
						soucemodel.sendData_Center.onDestroy();
						soucemodel.sendData_Center = null;
					}
					String ip = soucemodel.sCenterIP;
					String port = soucemodel.sCenterPort;
					List<String> list = new LoginSaveTools(CenterService.this).getIpPort(2);
					if (list != null) {// 设置过中心地址
						ip = list.get(0);
						port = list.get(1);
					}
					// Any exception lands in the catch and yields 108. This includes a null
					// address, which fails in trim; a non-numeric port, which fails in parseInt;
					// and a refused connection.
					soucemodel.sendData_Center = new SendData_Center(CenterService.this,
							ip.trim(), Integer.parseInt(port.trim()), type);
					soucemodel.centerType = CenterType.ConneSuc;
					what = 107;
				} catch (Exception e) {
					soucemodel.centerType = CenterType.ConneFail;
					what = 108;
				}
				// Posted only after centerType is set, so the receiver sees the final state;
				// nothing is sent if no Handler is registered for type.
				Handler h = Handlerhelp.instance.getHandler(type);
				if (h != null) {
					h.sendEmptyMessage(what);
				}
			}
		}.start();
		// With START_NOT_STICKY the system does not restart the service on its own after it is
		// killed; another start is needed to reconnect.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
