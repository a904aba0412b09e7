/*
 * Carries one report record; which fields are filled depends on the report type, for example
 * mileage for type 1 and zfz_state for type 4.
 */
package com.galravio.baobiao;

/**
 * 报表行: the fields a report type fills; the others stay unset.
 */
public class BaoBiaoBean {
	public int vehId;
	public String start_time;
	public String end_time;
	public String all_time;// 持续时长
	public double lon;
	public double lat;
	public double start_read;// km
	public double end_read;// km
	public double mileage;// km
	public String zfz_state;// 正反转状态
}
