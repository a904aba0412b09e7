/*
 * Holds the state that screens share through getApplication(): the login fields, the vehicle and
 * team maps in load order, the vehicle selection, the history results and the two connections.
 * Screens fill the maps with AddNewVeh and AddNewTeam and the selection with addSelectedVeh.
 * CenterService replaces sendData_Center and moves centerType from a background thread. On
 * termination both connections are dismissed before every registered activity is finished.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.Application;

import com.galravio.adapter.TreeNode;
import com.galravio.history.HistoryBean;
import com.galravio.model.center.SendData_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局变量: the login, the loaded teams and vehicles, the selection and both connections.
 */
public class SouceModel extends Application {
	/** The action the center service answers to. */
	public static final String CenterServerTag = "com.galravio.center.CenterService";

	public enum CenterType {
		NotConnected, Connection, ConneSuc, ConneFail
	}

	public String sUserName;
	public String sUserPassWord;
	public int iUserID;
	public String sCenterIP;
	public String sCenterPort;
	public boolean isLoginByVeh;
	public boolean isLoginByVehGetUserSuc;
	public boolean isLoad;
	public int vehGroupId;
	public String userByLoginVeh;
	public String passByLoginVeh;
	public NomalServerAsyncTask nomalServerAsyncTask;
	public SendData_Center sendData_Center;
	/**
	 * CenterService sets this to Connection when it starts, then to ConneSuc or ConneFail;
	 * dismissCenterServer sets ConneFail rather than NotConnected.
	 */
	public CenterType centerType = CenterType.NotConnected;
	/** Vehicles by their IP address, and teams by their ID, in the order loaded. */
	public Map<String, Vehcile> vehSet = new LinkedHashMap<String, Vehcile>();
	/**
	 * Keyed by iTeamID, so adding a team again replaces the earlier entry but keeps its first
	 * place in the iteration order that VehcileListActivity shows.
	 */
	public Map<Integer, VehcileTeam> teamSet = new LinkedHashMap<Integer, VehcileTeam>();
	public TreeNode node;
	public List<TreeNode> selectedVeh = new ArrayList<TreeNode>();
	public List<HistoryBean> historyList = new ArrayList<HistoryBean>();
	/**
	 * addActivity appends without checking for duplicates, and onTerminate finishes each
	 * registered activity.
	 */
	List<Activity> activities = new ArrayList<Activity>();

	public void AddNewVeh(String key, Vehcile vehcile) {
		// A repeated key replaces the vehicle but keeps its original position in vehSet's order.
		vehSet.put(key, vehcile);
	}

	public void AddNewTeam(VehcileTeam team) {
		teamSet.put(team.iTeamID, team);
	}

	public void addSelectedVeh(TreeNode treeNode) {
		// Duplicates are judged by TreeNode.equals, so adding the same node twice leaves a single
		// entry.
		if (!selectedVeh.contains(treeNode)) {
			selectedVeh.add(treeNode);
		}
	}

	public void setHistoryList(List<HistoryBean> list) {
		// Keeps the caller's list object itself, so later changes the caller makes to it show here
		// too.
		historyList = list;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Cancels the login server task and closes its connection. */
	public void dismissNomalServer() {
		if (nomalServerAsyncTask != null) {
			nomalServerAsyncTask.CancelAsync();
			nomalServerAsyncTask = null;
		}
	}

	/** Closes the center connection; the center can then be connected again. */
	public void dismissCenterServer() {
		if (sendData_Center != null) {
			sendData_Center.onDestroy();
			sendData_Center = null;
		}
		// Set even when there was no connection, so screens read a failed center after any
		// dismissal.
		centerType = CenterType.ConneFail;
	}

	@Override
	public void onTerminate() {
		dismissNomalServer();
		dismissCenterServer();
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared so that a second onTerminate does not finish the same activities again.
		activities.clear();
		super.onTerminate();
	}
}
