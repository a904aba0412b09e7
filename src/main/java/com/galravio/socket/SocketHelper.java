/*
 * Carries length-prefixed frames over one TCP connection. send writes a whole array, and getData
 * drains whatever is readable into buf. A frame is returned once its 4-byte length header and that
 * many bytes are present. Reads never block, so callers poll getData and treat null as nothing
 * yet. End of stream and read or write errors all go through lost.
 */
package com.galravio.socket;

import android.os.Handler;

import com.galravio.handler.Handlerhelp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * 一条 TCP 连接: 发送整帧, 非阻塞地取回整帧。断开或出错时给 type 的 Handler 发一次 123。
 */
public class SocketHelper {
	SocketChannel channel;
	int type;
	byte[] buf = new byte[8192];// 未取走的数据
	int len;
	volatile boolean closed;
	volatile boolean end;// 已断开
	boolean told;// 已发过 123

	public SocketHelper(String ip, int port, int type) throws IOException {
		this.type = type;
		channel = SocketChannel.open();
		try {
			// The connect blocks for up to 5000 ms before the channel is switched to non-blocking,
			// so the constructor itself can stall that long.
			channel.socket().connect(new InetSocketAddress(ip, port), 5000);
			channel.configureBlocking(false);
		} catch (IOException e) {
			channel.close();
			throw e;
		}
	}

	public void send(byte[] data) throws IOException {
		try {
			ByteBuffer b = ByteBuffer.wrap(data);
			synchronized (channel) {
				// A non-blocking write may take only part of the buffer, so it loops until every
				// byte is out. Locking on channel keeps frames sent from two threads from
				// interleaving.
				while (b.hasRemaining()) {
					channel.write(b);
				}
			}
		} catch (IOException e) {
			lost();
			throw e;
		}
	}

	/** 下一个完整的帧, 还没有则返回 null */
	public byte[] getData() {
		try {
			int n = 0;
			// Reads until nothing more is available (0) or the peer closes (-1); n stays 0 if end
			// was already set.
			while (!end && (n = channel.read(ByteBuffer.wrap(buf, len, buf.length - len))) > 0) {
				len += n;
				if (len == buf.length) {
					// Doubles the buffer whenever it fills, so frames longer than 8192 bytes can
					// still be assembled; buf never shrinks.
					buf = Arrays.copyOf(buf, len * 2);
				}
			}
			if (n < 0) {
				end = true;
			}
		} catch (IOException e) {
			end = true;
		}
		if (len >= 4) {
			// The length is read big-endian, ByteBuffer's default. Example: the header 0,0,0,10
			// gives size 14, so the frame is returned once 14 bytes, header included, are
			// buffered.
			int size = ByteBuffer.wrap(buf).getInt(0) + 4;
			if (len >= size) {
				byte[] frame = Arrays.copyOf(buf, size);
				len -= size;
				// Moves the leftover bytes to the front so the next call starts at a header; at
				// most one frame is returned per call even when several are buffered.
				System.arraycopy(buf, size, buf, 0, len);
				return frame;
			}
		}
		// Complete buffered frames are handed out first; the loss is reported only once no full
		// frame remains.
		if (end) {
			lost();
		}
		return null;
	}

	/** 连接断开: 只通知一次, 自己关闭的不通知 */
	synchronized void lost() {
		end = true;
		if (!told && !closed) {
			told = true;
			Handler h = Handlerhelp.instance.getHandler(type);
			if (h != null) {
				h.sendEmptyMessage(123);
			}
		}
	}

	public void close() {
		closed = true;
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
