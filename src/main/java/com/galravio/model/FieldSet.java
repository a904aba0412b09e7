/*
 * Filled by DBProtocol.Analyze; FieldContext holds Strings and stays null when the frame ends
 * before the field count.
 */
package com.galravio.model;

/**
 * 协议解析结果: the command, the row count and the fields of all rows one after another.
 */
public class FieldSet {
	public long cmdKey;
	public int Count;
	public Object[] FieldContext;
}
