/*
 * Runs a background loop that pulls raw packets from a SocketHelper, decodes each one with
 * DBProtocol into a FieldSet, and branches on its cmdKey. Each reply type is turned into beans or
 * shared values held on the SouceModel application object, then reported as a Message to a Handler
 * taken from Handlerhelp by an int type. A successful password login, a vehicle list or a history
 * query writes shared state first and notifies second, so a receiver can read SouceModel as soon
 * as its message arrives. The loop ends when isThreadAlive turns false or a password login fails.
 */
package com.galravio.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galravio.adapter.TreeNode;
import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.List;

public class ReceivedThread extends Thread {
	/**
	 * Volatile so that a false written by stopCurrentThread or close on another thread is seen by
	 * the loop; it is only checked at the top of each pass, so a packet already being handled
	 * always finishes first.
	 */
	volatile Boolean isThreadAlive = true;
	Context context;
	/**
	 * Selects which Handlerhelp handler receives results; for the team and vehicle tables, the
	 * values 1, 2 and 111 are redirected to handler 5.
	 */
	int type;
	SocketHelper ss;
	/**
	 * 缓冲服务
	 */
	private SouceModel soucemodel;
	/**
	 * 协议解析
	 */
	DBProtocol dBProtocol;
	/**
	 * May be null when Handlerhelp has nothing registered for the type, which is why almost every
	 * send checks it first.
	 */
	Handler handler;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            ： 上下文
	 * @param s
	 *            ：连接服务
	 * @param type
	 *            ：Handler 类型
	 */
	public ReceivedThread(Context context, SocketHelper s, int type) {
		this.context = context;
		this.type = type;
		this.ss = s;
		// The application object must be a SouceModel or this cast throws; it is the shared store
		// that every branch writes into.
		soucemodel = (SouceModel) context.getApplicationContext();
		dBProtocol = new DBProtocol();
		handler = Handlerhelp.instance.getHandler(
				type);
	}

	/**
	 * Swaps the destination for all later messages; the loop reads the field on every packet, so
	 * the change takes effect from the next one.
	 */
	public void setHandler(int type) {
		this.type = type;
		handler = Handlerhelp.instance.getHandler(
				type);
	}

	/**
	 * Has the same effect as close; neither interrupts the thread, so a pass already under way
	 * still runs to its end.
	 */
	public void stopCurrentThread() {
		this.isThreadAlive = false;
	}

	@Override
	public void run() {
		Looper.prepare();
		running();// 循环开始
		Looper.myLooper().quit();// 接收已结束: loop 随即返回, 线程结束
		Looper.loop();// 进行消息处理
	}

	public void close() {
		isThreadAlive = false;
	}

	void running() {
		byte[] data;
		FieldSet set;

		// Each pass polls once and then sleeps 10 ms, with or without data, so the thread never
		// blocks on the socket itself.
		while (isThreadAlive) {
			data = ss.getData();
			// A null from getData is treated as no packet waiting and only costs the sleep.
			if (data != null) {// 数据不为空
				set = dBProtocol.Analyze(data);// 解析协议

				if (set.cmdKey == -65535L) {// 用户名密码登录返回
					// The status field is parsed as a long and then narrowed to int, so values
					// beyond the int range wrap before the comparison with 1.
					int value = (int) Long.parseLong(String
							.valueOf(set.FieldContext[0]));
					if (value == 1) {// 登录成功

						// User ID, centre IP and port are saved before message 101 is posted, so
						// whoever handles 101 can already read them from SouceModel.
						soucemodel.iUserID = (int) Long.parseLong(String
								.valueOf(set.FieldContext[1]));
						soucemodel.sCenterIP = String
								.valueOf(set.FieldContext[2]);
						soucemodel.sCenterPort = String
								.valueOf(set.FieldContext[3]);

						if (handler != null) {
							Message message = new Message();
							message.what = 101;
							handler.sendMessage(message);
						}
					} else {// 登录失败，结束接收
						if (handler != null) {
							Message msgfail = new Message();
							msgfail.what = 102;
							handler.sendMessage(msgfail);
						}
						Log.i("用户", "登录失败！");
						// Returns straight out of running, without the sleep, and run then quits
						// the looper, so a failed password login ends this thread for good.
						return;
					}
				} else if (set.cmdKey == -65531L) {// 请求车组表返回

					// Replaces the field itself, not just this send, so once a team table arrives
					// under type 1, 2 or 111, every later message goes to handler 5 as well.
					if (type == 2 || type == 1 || type == 111) {
						handler = Handlerhelp.instance.getHandler(
								5);
					}
					if (handler == null) {
						// Skips both the parsing and the 10 ms sleep at the bottom of the loop,
						// going straight to the next poll.
						continue;
					}
					Message message = new Message();
					VehcileTeam vehcileTeam;
					// Records are 9 fields wide and only offsets 0, 1, 2, 6 and 7 are read; record
					// i = 2 takes its ID from index 18 and its update time from index 25.
					for (int i = 0; i < set.Count; i++) {
						// {车组ID、车组名、联系人、 、 、、上级车组、更新时间}
						vehcileTeam = new VehcileTeam();
						vehcileTeam.iTeamID = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 9]));// 车组ID
						vehcileTeam.sTeamName = String
								.valueOf(set.FieldContext[i * 9 + 1]);// 车组名
						vehcileTeam.contact = String
								.valueOf(set.FieldContext[i * 9 + 2]);// 联系人
						vehcileTeam.iFTeamID = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 9 + 6]));// 上级车组
						vehcileTeam.updateTime = String.valueOf(
								set.FieldContext[i * 9 + 7]);// 更新时间
						soucemodel.AddNewTeam(vehcileTeam);

					}

					message.what = 103;
					message.obj = context.getResources().getString(
							R.string.loadingVehcile);
					handler.sendMessage(message);

				} else if (set.cmdKey == 145L) {// 请求车辆表返回

					if (type == 2 || type == 1 || type == 111) {// 车辆列表只保存一份
						handler = Handlerhelp.instance.getHandler(
								5);
					}
					Message message = new Message();
					Vehcile vehcile;
					// Vehicle records are also 9 wide and every offset is used; the team ID of
					// record i = 1 sits at index 17.
					for (int i = 0; i < set.Count; i++) {
						vehcile = new Vehcile();

						vehcile.id = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 9]));
						vehcile.sSim = String
								.valueOf(set.FieldContext[i * 9 + 1]);
						vehcile.sIpAddress = String.valueOf(
								set.FieldContext[i * 9 + 2]);// Ip
						vehcile.sOwnerName = String
								.valueOf(set.FieldContext[i * 9 + 3]);
						vehcile.sDeCph = String
								.valueOf(set.FieldContext[i * 9 + 4]);// 设备号码
						vehcile.name = String.valueOf(
								set.FieldContext[i * 9 + 5]);
						vehcile.sTerminalNo = String
								.valueOf(set.FieldContext[i * 9 + 6]);// 终端编号
						vehcile.TaxiNo = String
								.valueOf(set.FieldContext[i * 9 + 7]);// 出租证号
						vehcile.iTeamID = Integer.parseInt(String.valueOf(
								set.FieldContext[i * 9 + 8]));
						// Vehicles are stored under their sIpAddress value, so two records with
						// the same address share one entry key.
						soucemodel.AddNewVeh(vehcile.sIpAddress, vehcile);

					}
					if (handler != null) {
						message.what = 105;
						message.obj = context.getResources().getString(
								R.string.loadingVehcileSucced);
						handler.sendMessage(message);
					}
				} else if (set.cmdKey == -1342177270L) {// 车牌号登录返回

					Vehcile vehcile;
					// Records are 6 wide; vehGroupId and node are overwritten on each pass, so
					// after the loop they hold the last record's values.
					for (int i = 0; i < set.Count; i++) {
						soucemodel.vehSet.clear();
						vehcile = new Vehcile();
						vehcile.id = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 6]));
						// 车组.
						vehcile.iTeamID = Integer
								.parseInt(String
										.valueOf(set.FieldContext[i * 6 + 1]));

						soucemodel.vehGroupId = vehcile.iTeamID;

						System.out.println("VehGroupID:" + vehcile.iTeamID);

						vehcile.sOwnerName = String.valueOf(
								set.FieldContext[i * 6 + 2]);
						vehcile.sSim = String
								.valueOf(set.FieldContext[i * 6 + 3]);
						vehcile.TaxiNo = String
								.valueOf(set.FieldContext[i * 6 + 4]);

						vehcile.sIpAddress = String.valueOf(
								set.FieldContext[i * 6 + 5]);

						soucemodel.AddNewVeh(vehcile.sIpAddress, vehcile);
						TreeNode treeNode = new TreeNode(vehcile);
						treeNode.isTeam = false;// 不是车组
						soucemodel.node = treeNode;
						// Each vehicle is wrapped as a non-team TreeNode and added to the selected
						// set, so the receiver of 113 finds it already selected.
						soucemodel.addSelectedVeh(treeNode);

					}

					if (handler != null) {
						Log.e("车牌号登陆成功。。。。", ".............." + type);
						Message message = new Message();
						message.what = 113;
						handler.sendMessage(message);
					}

				} else if (set.cmdKey == -2147483648L) {
					// Unlike a failed password login, this failure only posts 122 and the loop
					// keeps running.
					if (handler != null) {
						Message msgfail = new Message();
						msgfail.what = 122;
						handler.sendMessage(msgfail);
					}
					Log.i("车牌号用户", "车牌号登录失败！"+type);
				} else if (set.cmdKey == -1342177269L) {
					DEBug.e("车牌号", "获取用户名密码成功"+type);
					// The username and password returned for a plate login are kept in SouceModel
					// before 121 is posted.
					soucemodel.userByLoginVeh = String
							.valueOf(set.FieldContext[0]);
					soucemodel.passByLoginVeh = String
							.valueOf(set.FieldContext[1]);

					if (handler != null) {
						handler.sendMessage(handler
								.obtainMessage(121));
					}
				} else if (set.cmdKey == -2147483635L) {

					// Looks up handler 3 fresh each time instead of using the field, so this reply
					// goes there whatever type was set.
					Handler mHandler = Handlerhelp.instance.getHandler(
							3);
					if (mHandler != null) {
						Message msg = new Message();
						if (set.Count > 0) {

							msg.what = 1;
							// The raw FieldContext array is handed over as is, so the receiver has
							// to know its layout; an empty reply sends what 0 with no object.
							msg.obj = set.FieldContext;

						} else {
							msg.what = 0;
						}

						mHandler.sendMessage(msg);
					}

				} else if (set.cmdKey == -65519L) {
					List<HistoryBean> his_list = new ArrayList<HistoryBean>();

					// History records are 10 wide, so record i = 3 spans indices 30 to 39;
					// Boolean.valueOf gives true only for the text "true", ignoring case.
					for (int i = 0; i < set.Count; i++) {
						HistoryBean hb = new HistoryBean();
						hb.his_vehId = Integer.parseInt(set.FieldContext[i * 10]
								.toString());
						hb.his_longitude = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 10 + 1]));
						hb.his_latitude = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 10 + 2]));
						hb.his_dir = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 10 + 3]));
						hb.his_speed = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 10 + 4]));
						hb.his_warn = Boolean.valueOf(String
								.valueOf(set.FieldContext[i * 10 + 5]));
						hb.his_mile = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 10 + 6]));
						hb.his_state = String
								.valueOf(set.FieldContext[i * 10 + 7]);
						hb.his_posi = Boolean.valueOf(String
								.valueOf(set.FieldContext[i * 10 + 8]));

						hb.his_date = String
								.valueOf(set.FieldContext[i * 10 + 9]);

						his_list.add(hb);
					}
					// The list is stored in SouceModel and only its size travels with message 118,
					// boxed as an Integer object.
					soucemodel.setHistoryList(his_list);

					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(
								118, his_list.size()));
					}
				} else if (set.cmdKey == -65517L) {
					/**
					 * 描点
					 */
					for (int i = 0; i < set.Count; i++) {
						// Position records are 8 wide and index 7 of each is not read; each point
						// is posted as its own message 3 rather than batched.
						Position_Center vb = new Position_Center();
						vb.vehId = Integer.parseInt(set.FieldContext[i * 8]
								.toString());

						vb.time = String.valueOf(set.FieldContext[i * 8 + 1]);

						vb.warn_State = String.valueOf(set.FieldContext[i * 8
								+ 2]);

						vb.lon = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 8 + 3]));

						vb.lat = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 8 + 4]));

						vb.speed = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 8 + 5]));
						vb.dir = Integer.parseInt(String
								.valueOf(set.FieldContext[i * 8 + 6]));

						if (handler != null) {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = vb;
							handler.sendMessage(msg);
						}
					}
				} else if (set.cmdKey == -65516L) {
					/**
					 * 报表
					 */
					List<BaoBiaoBean> baoBiao_list = new ArrayList<BaoBiaoBean>();

					// Report records are 6 wide here; this branch and the next three all post what
					// 119, so the receiver cannot tell from the code alone which fields of
					// BaoBiaoBean were filled.
					for (int i = 0; i < set.Count; i++) {
						BaoBiaoBean ab = new BaoBiaoBean();
						ab.vehId = Integer.parseInt(set.FieldContext[i * 6]
								.toString());

						ab.start_time = String.valueOf(set.FieldContext[i * 6
								+ 1]);

						ab.end_time = String.valueOf(set.FieldContext[i * 6
								+ 2]);

						ab.all_time = String.valueOf(set.FieldContext[i * 6
								+ 3]);

						ab.lon = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 4]));

						ab.lat = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 5]));

						baoBiao_list.add(ab);
					}
					if (handler != null) {
						Message msg = new Message();
						msg.what = 119;
						msg.obj = baoBiao_list;
						handler.sendMessage(msg);
					}
				} else if (set.cmdKey == -65518L) {
					List<BaoBiaoBean> baoBiao_list = new ArrayList<BaoBiaoBean>();

					for (int i = 0; i < set.Count; i++) {
						BaoBiaoBean bb = new BaoBiaoBean();
						bb.vehId = Integer.parseInt(set.FieldContext[i * 6]
								.toString());

						// Readings are divided by 1000, so a raw 12345 is stored as 12.345;
						// mileage is scaled the same way.
						bb.start_read = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 1])) / 1000;

						bb.end_read = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 2])) / 1000;

						bb.mileage = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 3])) / 1000;

						bb.start_time = String.valueOf(set.FieldContext[i * 6
								+ 4]);

						bb.end_time = String.valueOf(set.FieldContext[i * 6 + 5]);

						baoBiao_list.add(bb);
					}

					if (handler != null) {
						Message msg = new Message();
						msg.what = 119;
						msg.obj = baoBiao_list;
						handler.sendMessage(msg);
					}

				} else if (set.cmdKey == -65423L) {
					List<BaoBiaoBean> baoBiao_list = new ArrayList<BaoBiaoBean>();

					// This report uses 5-field records, so record i = 2 starts at index 10 and its
					// latitude is at index 14.
					for (int i = 0; i < set.Count; i++) {
						BaoBiaoBean bb = new BaoBiaoBean();
						// i_vehId, start_time, end_time, lon, lat;
						bb.vehId = Integer.parseInt(set.FieldContext[i * 5]
								.toString());
						bb.start_time = String.valueOf(set.FieldContext[i * 5
								+ 1]);
						bb.end_time = String
								.valueOf(set.FieldContext[i * 5 + 2]);

						bb.lon = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 5 + 3]));

						bb.lat = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 5 + 4]));

						baoBiao_list.add(bb);
					}
					if (handler != null) {
						Message msg = new Message();
						msg.what = 119;
						msg.obj = baoBiao_list;
						handler.sendMessage(msg);
					}
				} else if (set.cmdKey == -65521L) {
					List<BaoBiaoBean> baoBiao_list = new ArrayList<BaoBiaoBean>();
					for (int i = 0; i < set.Count; i++) {
						BaoBiaoBean ab = new BaoBiaoBean();
						ab.vehId = Integer.parseInt(set.FieldContext[i * 6]
								.toString());

						// zfz_state takes offset 1 here, which pushes start_time and all_time to
						// offsets 2 and 3, one later than in the report branch above.
						ab.zfz_state = String.valueOf(set.FieldContext[i * 6
								+ 1]);

						ab.start_time = String.valueOf(set.FieldContext[i * 6
								+ 2]);

						ab.all_time = String.valueOf(set.FieldContext[i * 6
								+ 3]);

						ab.lon = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 4]));

						ab.lat = Double.parseDouble(String
								.valueOf(set.FieldContext[i * 6 + 5]));

						baoBiao_list.add(ab);
					}
					if (handler != null) {
						Message msg = new Message();
						msg.what = 119;
						msg.obj = baoBiao_list;
						handler.sendMessage(msg);
					}
				} else if (set.cmdKey == -65502L) {

					Message msg = new Message();
					int value = Integer.parseInt(String
							.valueOf(set.FieldContext[0]));
					// Only a status of exactly 1 gives 116; any other number gives 117, and a
					// non-numeric field throws NumberFormatException.
					if (value == 1) {
						msg.what = 116;
					} else {
						msg.what = 117;
					}
					if (handler != null) {
						handler.sendMessage(msg);
					}
				} else if (set.cmdKey == -1342177265L) {

					// Handled exactly like the branch above, posting 116 on a status of 1 and 117
					// otherwise.
					Message msg = new Message();
					int value = Integer.parseInt(String
							.valueOf(set.FieldContext[0]));
					if (value == 1) {
						msg.what = 116;
					} else {
						msg.what = 117;
					}
					if (handler != null) {
						handler.sendMessage(msg);
					}
				} else if (set.cmdKey == -1L) {// 失败包返回，FieldContext[0] 为失败的命令

					Log.i("返回失败包", set.FieldContext[0] + "<Error------------");
					// FieldContext[0] is parsed again in every test; codes that match none of the
					// branches below are logged and otherwise ignored.
					if (Integer.parseInt(String.valueOf(set.FieldContext[0])) == 1
							|| Integer.parseInt(String
									.valueOf(set.FieldContext[0])) == -1610612726) {// 登录失败
						if (handler != null) {
							Message msgfail = new Message();
							msgfail.what = 102;
							handler.sendMessage(msgfail);
						}
						Log.i("用户", "登录失败！");
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 5) {// 请求车组表失败

						Message message = new Message();
						if (handler != null) {
							message.what = 104;
							handler.sendMessage(message);
						}
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 145) {// 请求车辆表失败

						Message message = new Message();
						if (handler != null) {
							message.what = 106;
							handler.sendMessage(message);
						}

					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 17) {
						// Codes 17 and 19 lead to the same message 115 through two separate
						// branches.
						if (handler != null) {
							handler.sendMessage(handler
									.obtainMessage(115));
						}
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 19) {
						if (handler != null) {
							handler.sendMessage(handler
									.obtainMessage(115));
						}
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 20
							|| Integer.parseInt(String
									.valueOf(set.FieldContext[0])) == 18
							|| Integer.parseInt(String
									.valueOf(set.FieldContext[0])) == 113
							|| Integer.parseInt(String
									.valueOf(set.FieldContext[0])) == 15) {// 报表失败
						// Any of the four codes 20, 18, 113 and 15 posts 120, the failure
						// counterpart of the shared report message 119.
						if (handler != null) {
							handler.sendMessage(handler
									.obtainMessage(120));
						}
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == 34
							|| Integer.parseInt(String
									.valueOf(set.FieldContext[0])) == -1610612721) {
						// Codes 34 and -1610612721 post 117, the same what that a non-1 status
						// gives in the two status branches above.
						if (handler != null) {
							Message message = new Message();
							message.what = 117;
							handler.sendMessage(message);
						}
					} else if (Integer.parseInt(String
							.valueOf(set.FieldContext[0])) == -1610612725) {
						// Posts 122, the same what as the plate-login failure reply, so its
						// receiver handles both cases alike.
						if (handler != null) {
							Message message = new Message();
							message.what = 122;
							handler.sendMessage(message);
						}
					}

				}
			}
			// Runs after every pass that does not return or continue, which caps polling at about
			// one packet per 10 ms.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				// An interrupt is only printed; the loop carries on, so interrupting the thread
				// does not stop it.
				e1.printStackTrace();
			}
		}
	}
}
