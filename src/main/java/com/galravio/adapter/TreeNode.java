/*
 * Holds either a team (isTeam true, team set) or a vehicle (veh set); the other reference stays
 * null.
 */
package com.galravio.adapter;

import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

/**
 * 车辆列表的节点: a team, or one of its vehicles.
 */
public class TreeNode {
	public boolean isTeam;
	public Vehcile veh;
	public VehcileTeam team;

	public TreeNode(Vehcile veh) {
		this.veh = veh;
	}

	public TreeNode(VehcileTeam team) {
		this.team = team;
		this.isTeam = true;
	}
}
