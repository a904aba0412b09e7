/*
 * Converts between byte frames and FieldSet. Pack writes a one-row request and fills in the length
 * prefix after the body is written; Analyze reads a whole frame back, skipping that prefix. All
 * ints are big-endian, as DataOutputStream writes them.
 */
package com.galravio.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 协议: int32 后续长度, int32 命令, int32 行数, int32 字段数, 字段(writeUTF)。
 */
public class DBProtocol {

	/** 解析一整帧(含开头的长度) */
	public FieldSet Analyze(byte[] frame) {
		FieldSet set = new FieldSet();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
		try {
			in.readInt();
			set.cmdKey = in.readInt();
			set.Count = in.readInt();
			// The field count decides the array size, and fields are then read one after another
			// with no row boundaries.
			set.FieldContext = new Object[in.readInt()];
			for (int i = 0; i < set.FieldContext.length; i++) {
				// readUTF reads a 2-byte length followed by modified UTF-8, matching writeUTF in
				// Pack.
				set.FieldContext[i] = in.readUTF();
			}
		} catch (IOException e) {
			e.printStackTrace();// 帧不完整
		}
		return set;
	}

	/** 打包一个请求帧(行数 1) */
	public static byte[] Pack(long cmd, String[] fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		try {
			out.writeInt(0);// 长度, 下面填
			out.writeInt((int) cmd);
			out.writeInt(1);
			out.writeInt(fields.length);
			for (String f : fields) {
				out.writeUTF(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] frame = b.toByteArray();
		// The prefix counts the bytes after itself: a 20-byte frame stores 16. ByteBuffer is
		// big-endian by default, matching writeInt.
		ByteBuffer.wrap(frame).putInt(0, frame.length - 4);
		return frame;
	}
}
