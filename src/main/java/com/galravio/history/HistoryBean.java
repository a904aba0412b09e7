/*
 * One track point, read by HistoryFindActivity to format a row of date, position, speed and
 * direction.
 */
package com.galravio.history;

/**
 * 历史轨迹点
 */
public class HistoryBean {
	public int his_vehId;
	public double his_longitude;
	public double his_latitude;
	public int his_dir;
	public int his_speed;
	public boolean his_warn;
	public int his_mile;
	public String his_state;
	public boolean his_posi;// 是否定位
	public String his_date;
}
