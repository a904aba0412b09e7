/*
 * One vehicle position report: vehicle id, time, warning state, coordinates, speed and direction.
 */
package com.galravio.model.center;

/**
 * 车辆位置
 */
public class Position_Center {
	public int vehId;
	public String time;
	public String warn_State;
	public double lon;
	public double lat;
	public int speed;
	public int dir;
}
