/*
 * Exercises SocketHelper and SendData against raw loopback sockets and against the server at port,
 * building frames by hand and feeding them whole or in pieces. For each test, the handlers under
 * keys 3 and 7 are replaced with recorders that copy into got. ask() and the waits poll got while
 * Host.waitFor pumps the main looper that delivers those messages.
 */
package com.galravio.model;

import static fleet.Host.waitFor;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galravio.FleetTest;
import com.galravio.handler.Handlerhelp;
import com.galravio.socket.SocketHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProtocolTest extends FleetTest {
	List<Message> got = new ArrayList<>();

	@Before
	public void record() {
		for (int k : new int[] { 3, 7 })
			Handlerhelp.instance.saveHandler(k, new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message m) {
					// A copy is kept because the looper recycles a Message once handleMessage
					// returns, which would clear what and obj before the asserts read them.
					got.add(Message.obtain(m));
				}
			});
	}

	@After
	public void drop() {
		Handlerhelp.instance.removeHandler(3);
		Handlerhelp.instance.removeHandler(7);
	}

	static ServerSocket listen() throws Exception {
		return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * The length slot is first written as 0 and patched once the size is known; it counts
	 * everything after itself. For frame(-1, 1, "5"), 16 bytes of ints plus 3 for the UTF field
	 * (2-byte length, 1 byte) make 19 bytes, so the prefix is 15.
	 */
	static byte[] frame(int cmd, int n, String... f) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeInt(0);
		d.writeInt(cmd);
		d.writeInt(n);
		d.writeInt(f.length);
		for (String s : f)
			d.writeUTF(s);
		byte[] r = b.toByteArray();
		ByteBuffer.wrap(r).putInt(0, r.length - 4);
		return r;
	}

	static String vals(Object o, String names) throws Exception {
		String r = "";
		for (String n : names.split(" "))
			r += o.getClass().getField(n).get(o) + "|";
		return r;
	}

	/**
	 * got is cleared first so that earlier replies don't count; only the first message after the
	 * send is checked, and its obj is returned for field checks.
	 */
	Object ask(SendData sd, int what, long cmd, String... f) {
		got.clear();
		sd.onSendData(cmd, f);
		assertTrue(waitFor(() -> got.size() > 0));
		assertEquals(what, got.get(0).what);
		return got.get(0).obj;
	}

	@Test // faults: a frame of several rows (larger than the read buffer) in pieces, decoded field by field; the end gives 123 once
	public void pieces() throws Exception {
		// Field i is i followed by i*200 three-byte characters, so the frame runs to about 92 KB;
		// the writes below split it inside the length prefix and in mid-field.
		String[] f = new String[18];
		for (int i = 0; i < 18; i++)
			f[i] = i + "车".repeat(i * 200);
		ServerSocket ss = listen();
		SocketHelper h = new SocketHelper("127.0.0.1", ss.getLocalPort(), 7);
		Socket c = ss.accept();
		OutputStream o = c.getOutputStream();
		byte[] a = frame(-65531, 2, f), b = frame(-1, 1, "5"), r[] = { null };
		o.write(a, 0, 3);
		assertNull(h.getData());
		o.write(a, 3, 5000);
		assertNull(h.getData());
		o.write(a, 5003, a.length - 5003);
		// b follows a on the same stream, so getData must separate the two and return b unchanged,
		// its length prefix included.
		o.write(b);
		assertTrue(waitFor(() -> (r[0] = h.getData()) != null));
		FieldSet s = new DBProtocol().Analyze(r[0]);
		assertEquals(-65531L, s.cmdKey);
		assertEquals(2, s.Count);
		assertArrayEquals(f, s.FieldContext);
		assertTrue(waitFor(() -> (r[0] = h.getData()) != null));
		assertArrayEquals(b, r[0]);
		c.close();
		// After the peer closes, getData drains to null and exactly one what 123 reaches the
		// recorders.
		assertTrue(waitFor(() -> h.getData() == null && got.size() == 1 && got.get(0).what == 123));
		h.close();
		ss.close();
	}

	@Test // each failure packet gives its message, then the lost connection 123
	public void failures() throws Exception {
		ServerSocket ss = listen();
		SendData sd = new SendData(app, "127.0.0.1", ss.getLocalPort(), 7);
		Socket c = ss.accept();
		// Eleven failure frames, each naming a failed cmd, then a close. The expected list pairs 1
		// and -1610612726 with 102, 5 with 104 and 145 with 106. It pairs 17 and 19 with 115; 20,
		// 18, 113 and 15 with 120; -1610612725 with 122; and the close with 123.
		for (String x : "1 -1610612726 5 145 17 19 20 18 113 15 -1610612725".split(" "))
			c.getOutputStream().write(frame(-1, 1, x));
		c.close();
		assertTrue(waitFor(() -> got.size() == 12));
		List<Integer> w = new ArrayList<>();
		for (Message m : got)
			w.add(m.what);
		assertEquals(Arrays.asList(102, 102, 104, 106, 115, 115, 120, 120, 120, 120, 122, 123), w);
		sd.onDestroy();
		ss.close();
	}

	@Test // a team reply with no handler leaves reception going; a stopped receiver's thread ends
	public void unheard() throws Exception {
		// Key 8 has no recorder. vehSet reaching 3 shows that the receiver kept reading past the
		// reply to 5, and the join checks that onDestroy ends its thread within 2 s.
		SendData sd = new SendData(app, "127.0.0.1", port, 8);
		sd.onSendData(5, new String[] { "1" });
		sd.onSendData(145, new String[] { "1" });
		assertTrue(waitFor(() -> app.vehSet.size() == 3));
		sd.onDestroy();
		sd.thread.join(2000);
		assertFalse(sd.thread.isAlive());
	}

	@Test // each reply of the stand-in reaches its handler with the values of its data
	public void replies() throws Exception {
		SendData sd = new SendData(app, "127.0.0.1", port, 7);
		ask(sd, 101, 1, "admin", "123456");
		assertEquals("1|127.0.0.1|" + port + "|", vals(app, "iUserID sCenterIP sCenterPort"));
		ask(sd, 103, 5, "1");
		assertEquals("宝安分队|李四|10|2026-11-30 08:00:00|", vals(app.teamSet.get(11), "sTeamName contact iFTeamID updateTime"));
		ask(sd, 105, 145, "1");
		assertEquals("1001|13800000001|张三|D1001|粤B12345|T1001|TX1001|10|",
				vals(app.vehSet.get("192.0.2.1"), "id sSim sOwnerName sDeCph name sTerminalNo TaxiNo iTeamID"));
		String d = "2026-12-01 ", t[] = { "1001", d + "00:00:00", d + "23:59:59" };
		assertEquals(14, ask(sd, 118, 17, t));
		assertEquals("114.021|22.581|315|85|true|162000|ACC开,正转|true|2026-12-01 13:15:00|", vals(app.historyList.get(10),
				"his_longitude his_latitude his_dir his_speed his_warn his_mile his_state his_posi his_date"));
		// The four reports, 20, 18, 113 and 15, all answer with what 119 and a list of rows in
		// obj.
		assertEquals("1001|2026-12-01 13:00:00|2026-12-01 13:45:00|00:45:00|114.0579|22.5431|",
				vals(((List<?>) ask(sd, 119, 20, t)).get(1), "vehId start_time end_time all_time lon lat"));
		assertEquals("125.0|174.0|49.0|2026-12-01 07:30:00|2026-12-01 14:00:00|",
				vals(((List<?>) ask(sd, 119, 18, t)).get(0), "start_read end_read mileage start_time end_time"));
		assertEquals("2026-12-01 08:45:00|2026-12-01 09:00:00|114.1105|22.5633|",
				vals(((List<?>) ask(sd, 119, 113, t)).get(1), "start_time end_time lon lat"));
		assertEquals("反转|2026-12-01 08:45:00|00:15:00|", vals(((List<?>) ask(sd, 119, 15, t)).get(1), "zfz_state start_time all_time"));
		assertEquals("1002|2026-12-01 08:20:00|正常|114.162|22.565|0|85|",
				vals(ask(sd, 3, 19, "1002"), "vehId time warn_State lon lat speed dir"));
		// Warnings come back flattened into one Object[] of five values per row; vehicle 1003
		// gives what 0 instead of 1.
		assertEquals("[1002, 2026-12-01 07:30:00, 超速报警, 114.0850, 22.5420, 1002, 2026-12-01 08:00:00, GPS未定位, 114.1500, 22.5600]",
				Arrays.toString((Object[]) ask(sd, 1, 13, "1002")));
		ask(sd, 0, 13, "1003");
		// Plate login fills app.node.veh; the group request with id "10" then stores that group's
		// account and password.
		ask(sd, 113, -1610612726, "粤B12345", "111111");
		assertEquals("1001|10|张三|13800000001|TX1001|192.0.2.1|", vals(app.node.veh, "id iTeamID sOwnerName sSim TaxiNo sIpAddress"));
		ask(sd, 121, -1610612725, "10");
		assertEquals("admin123456", app.userByLoginVeh + app.passByLoginVeh);
		sd.onDestroy();
	}
}
