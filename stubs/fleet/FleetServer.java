/*
 * start binds loopback and accepts on a daemon thread, giving each connection its own daemon
 * thread. serve loops reading one request frame, answer looks the fields up in the rows the
 * constructor read once, and the reply or failure frame is written back. stop closes the listener
 * and every client, which ends those loops through their IOExceptions.
 */
package fleet;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * A stand-in for the fleet login server and the center server, in one process on one port of
 * 127.0.0.1, answering every request from the data file (stubs/fleet-data.txt); its login reply
 * names 127.0.0.1 and its own port as the center. Frames: int32 length of the rest, int32 cmd,
 * int32 Count (rows), int32 n (fields), n fields (writeUTF). A failure reply is cmd -1 with one
 * field: the failed request's cmd in decimal. Run alone: java fleet.FleetServer [port] (default 9000).
 */
public class FleetServer {
	// 点的状态 (p[8], 如 "ACC开,正转") 与速度 (p[6]) 决定报表的段: 返回段名, null 表示不在段内
	static final Function<String[], String> ACC = p -> p[8].contains("ACC开") ? "ACC开" : null;
	static final Function<String[], String> PARK = p -> p[6].equals("0") ? "0" : null;
	static final Function<String[], String> DRUM = p -> {
		for (String s : p[8].split(",")) {
			if (s.equals("正转") || s.equals("反转")) {
				return s;
			}
		}
		return null;
	};

	final List<String[]> data = new ArrayList<String[]>();
	final List<Socket> clients = new ArrayList<Socket>();
	ServerSocket server;
	int port;

	public FleetServer(File file) {
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					data.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int start(int port) {
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.port = server.getLocalPort();
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						synchronized (clients) {
							clients.add(s);
						}
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					}
				} catch (IOException e) {
					// stop() 关闭了监听
				}
			}
		});
		return this.port;
	}

	public void stop() {
		try {
			server.close();
			synchronized (clients) {
				for (Socket s : clients) {
					s.close();
				}
			}
		} catch (IOException e) {
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "fleet");
		t.setDaemon(true);
		t.start();
		return t;
	}

	void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				DataInputStream r = new DataInputStream(new ByteArrayInputStream(frame));
				int cmd = r.readInt();
				r.readInt();// Count
				String[] f = new String[r.readInt()];
				for (int i = 0; i < f.length; i++) {
					f[i] = r.readUTF();
				}
				out.write(answer(cmd, f));
				out.flush();
			}
		} catch (IOException e) {
			// 客户端断开
		}
	}

	/** 一个请求的回复帧 */
	byte[] answer(int cmd, String[] f) {
		List<String> out = new ArrayList<String>();
		int reply;
		int width;
		try {
			switch (cmd) {
			case 1: {// 账号登录 {账号, 密码}
				String[] u = row("user", 2, f[0]);
				boolean ok = u[3].equals(f[1]);
				reply = -65535;
				width = 4;
				out.addAll(ok ? Arrays.asList("1", u[1], "127.0.0.1", "" + port)
						: Arrays.asList("0", "0", "", "0"));
				break;
			}
			case -1610612726: {// 车牌登录 {车牌, 密码}
				String[] v = row("veh", 3, f[0]);
				if (!v[4].equals(f[1])) {
					return fail(cmd, f);
				}
				reply = -1342177270;
				width = 6;
				out.addAll(Arrays.asList(v[1], v[2], v[7], v[5], v[10], v[6]));
				break;
			}
			case -1610612725: {// 车组账号 {车组ID}
				String[] g = row("group", 1, f[0]);
				reply = -1342177269;
				width = 2;
				out.addAll(Arrays.asList(g[2], g[3]));
				break;
			}
			case 5:// 车组 {用户ID}
				row("user", 1, f[0]);
				reply = -65531;
				width = 9;
				for (String[] t : kind("team")) {
					if (t[2].equals(f[0])) {
						out.addAll(Arrays.asList(t[1], t[3], t[4], "", "", "", t[5], t[6], ""));
					}
				}
				break;
			case 145:// 车辆 {用户ID}
				row("user", 1, f[0]);
				reply = 145;
				width = 9;
				for (String[] v : kind("veh")) {
					if (row("team", 1, v[2])[2].equals(f[0])) {
						out.addAll(Arrays.asList(v[1], v[5], v[6], v[7], v[8], v[3], v[9], v[10], v[2]));
					}
				}
				break;
			case 17:// 历史轨迹 {车辆ID.., 开始, 结束}
				reply = -65519;
				width = 10;
				for (String id : ids(f)) {
					for (String[] p : track(id, f)) {
						out.addAll(Arrays.asList(id, p[3], p[4], p[5], p[6], p[9], p[7], p[8], p[10], p[2]));
					}
				}
				break;
			case 20:// 点火报表: 连续 ACC开 的点
				reply = -65516;
				width = 6;
				for (String id : ids(f)) {
					for (List<String[]> r : runs(track(id, f), ACC)) {
						String[] a = r.get(0), b = r.get(r.size() - 1);
						out.addAll(Arrays.asList(id, a[2], b[2], duration(a[2], b[2]), a[3], a[4]));
					}
				}
				break;
			case 18:// 里程报表: 范围内第一个与最后一个点
				reply = -65518;
				width = 6;
				for (String id : ids(f)) {
					List<String[]> t = track(id, f);
					if (!t.isEmpty()) {
						String[] a = t.get(0), b = t.get(t.size() - 1);
						int m = Integer.parseInt(b[7]) - Integer.parseInt(a[7]);
						out.addAll(Arrays.asList(id, a[7], b[7], "" + m, a[2], b[2]));
					}
				}
				break;
			case 113:// 停车报表: 连续速度为 0 的点
				reply = -65423;
				width = 5;
				for (String id : ids(f)) {
					for (List<String[]> r : runs(track(id, f), PARK)) {
						String[] a = r.get(0), b = r.get(r.size() - 1);
						out.addAll(Arrays.asList(id, a[2], b[2], a[3], a[4]));
					}
				}
				break;
			case 15:// 正反转报表: 连续同一搅拌罐状态的点
				reply = -65521;
				width = 6;
				for (String id : ids(f)) {
					for (List<String[]> r : runs(track(id, f), DRUM)) {
						String[] a = r.get(0), b = r.get(r.size() - 1);
						out.addAll(Arrays.asList(id, DRUM.apply(a), a[2], duration(a[2], b[2]), a[3], a[4]));
					}
				}
				break;
			case 19:// 位置 {车辆ID..}: 每辆车最新的点
				reply = -65517;
				width = 8;
				for (String id : f) {
					row("veh", 1, id);
					List<String[]> t = points(id);
					if (!t.isEmpty()) {
						String[] p = t.get(t.size() - 1);
						String w = "正常";
						if (p[9].equals("true")) {
							w = "报警";
							for (String[] x : kind("warn")) {
								if (x[1].equals(id) && x[2].equals(p[2])) {
									w = x[3];
								}
							}
						}
						out.addAll(Arrays.asList(id, p[2], w, p[3], p[4], p[6], p[5], ""));
					}
				}
				break;
			case 13:// 报警 {车辆ID..}
				reply = -2147483635;
				width = 5;
				for (String id : f) {
					row("veh", 1, id);
					for (String[] w : kind("warn")) {
						if (w[1].equals(id)) {
							out.addAll(Arrays.asList(id, w[2], w[3], w[4], w[5]));
						}
					}
				}
				break;
			default:
				return fail(cmd, f);
			}
		} catch (RuntimeException e) {// 未知的用户/车辆/车组, 错误的时间
			return fail(cmd, f);
		}
		log(cmd, f, reply + " x" + out.size() / width);
		return frame(reply, out.size() / width, out);
	}

	byte[] fail(int cmd, String[] f) {
		log(cmd, f, "-1 (失败)");
		return frame(-1, 1, Arrays.asList("" + cmd));
	}

	static void log(int cmd, String[] f, String reply) {
		System.out.println("fleet: " + cmd + " " + Arrays.toString(f) + " -> " + reply);
	}

	static byte[] frame(int cmd, int count, List<String> fields) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeInt(cmd);
			d.writeInt(count);
			d.writeInt(fields.size());
			for (String s : fields) {
				d.writeUTF(s);
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			new DataOutputStream(all).writeInt(b.size());
			b.writeTo(all);
			return all.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	List<String[]> kind(String k) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] r : data) {
			if (r[0].equals(k)) {
				l.add(r);
			}
		}
		return l;
	}

	/** 第 col 列等于 value 的第一行; 没有时抛出 (=> 失败回复) */
	String[] row(String k, int col, String value) {
		for (String[] r : kind(k)) {
			if (r[col].equals(value)) {
				return r;
			}
		}
		throw new IllegalArgumentException(k + " " + value);
	}

	/** {车辆ID.., 开始, 结束} 中的车辆ID */
	static List<String> ids(String[] f) {
		return Arrays.asList(f).subList(0, f.length - 2);
	}

	/** 一辆车按时间排序的点 */
	List<String[]> points(String id) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] p : kind("point")) {
			if (p[1].equals(id)) {
				l.add(p);
			}
		}
		l.sort(Comparator.comparing((String[] p) -> time(p[2])));
		return l;
	}

	/** 请求 f 的时间范围 [开始, 结束] 内的点 */
	List<String[]> track(String id, String[] f) {
		row("veh", 1, id);
		long a = time(f[f.length - 2]), b = time(f[f.length - 1]);
		List<String[]> l = new ArrayList<String[]>();
		for (String[] p : points(id)) {
			if (time(p[2]) >= a && time(p[2]) <= b) {
				l.add(p);
			}
		}
		return l;
	}

	/** 相邻且 key 相同 (非 null) 的点连成一段 */
	static List<List<String[]>> runs(List<String[]> pts, Function<String[], String> key) {
		List<List<String[]>> l = new ArrayList<List<String[]>>();
		String last = null;
		for (String[] p : pts) {
			String k = key.apply(p);
			if (k != null && k.equals(last)) {
				l.get(l.size() - 1).add(p);
			} else if (k != null) {
				l.add(new ArrayList<String[]>(Arrays.asList(new String[][] { p })));
			}
			last = k;
		}
		return l;
	}

	static long time(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setLenient(false);
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(s);
		}
	}

	/** 时长 "时:分:秒", 例如 "00:45:00" */
	static String duration(String a, String b) {
		long s = (time(b) - time(a)) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	public static void main(String[] a) throws InterruptedException {
		FleetServer s = new FleetServer(new File("stubs/fleet-data.txt"));
		System.out.println(s.start(a.length > 0 ? Integer.parseInt(a[0]) : 9000));
		Thread.currentThread().join();
	}
}
