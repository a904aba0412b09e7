/*
 * Plain record of one team, with its parent team id; teamSet is keyed by iTeamID.
 */
package com.galravio.vehcile.bean;

/**
 * 车组
 */
public class VehcileTeam {
	public int iTeamID;
	public int iFTeamID;// 上级车组
	public String sTeamName;
	public String contact;
	public String updateTime;
}
