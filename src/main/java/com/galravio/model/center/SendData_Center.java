/*
 * Gives the center connection its own type; it adds nothing and hands the address, port and
 * handler type straight to SendData.
 */
package com.galravio.model.center;

import android.content.Context;

import com.galravio.model.SendData;

import java.io.IOException;

/**
 * 中心连接
 */
public class SendData_Center extends SendData {

	public SendData_Center(Context context, String ip, int port, int type)
			throws IOException {
		super(context, ip, port, type);
	}
}
