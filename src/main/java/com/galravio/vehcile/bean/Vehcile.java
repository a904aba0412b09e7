/*
 * Plain record of one vehicle. VehcileListActivity groups vehicles by iTeamID and labels them by
 * name, falling back to id.
 */
package com.galravio.vehcile.bean;

/**
 * 车辆
 */
public class Vehcile {
	public int id;
	public int iTeamID;
	public String name;// 车牌
	public String sSim;
	public String sIpAddress;
	public String sOwnerName;
	public String sDeCph;// 设备号码
	public String sTerminalNo;// 终端编号
	public String TaxiNo;// 出租证号
}
