/*
 * Centralises the login and app settings kept in private SharedPreferences files. Each method
 * opens its file by name on every call and writes with a synchronous commit(). Several files are
 * chosen by a numeric tag: savePwd() and getPwd() use "saveuserpwd" for tag 1 and
 * "saveuserpwdByvehLogin" for any other value, and the IP/port methods map tags 1 to 3 onto three
 * files. Readers signal a missing entry by returning a null list or 0 rather than by throwing, so
 * callers must check before indexing.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 将关于登陆需要保存的信息进行集中处理 方便查看
 * 
 */
public class LoginSaveTools {
	Context context;

	public LoginSaveTools(Context context) {
		this.context = context;
	}

	/**
	 * 判断是否进行过首次登陆 有没有进行过注册
	 * 
	 */
	public boolean checkIsFirst() {
		SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
		// A missing key and a stored 0 are both treated as first run; only a saved nonzero type
		// such as 1 or 2 returns false.
		if (!sp.contains("type")) {
			return true;
		} else {
			if (sp.getInt("type", 0) == 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取应用登陆状态
	 */
	public int getFirst(){
		SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
		if (sp.contains("type")) {
			return sp.getInt("type", 0);
		}
		return 0;
	}
	/**
	 * 将是否进行过登陆的状态进行保存
	 * 0为没有注册也没有进行过第一次登陆
	 * 1为进行过注册无需登陆
	 * 2为进行过第一次登陆
	 * @param type
	 * 
	 */
	public void saveFirst(int type) {
		SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("type", type);
		ed.commit();
	}

	/**
	 * 判断是否保存有登陆用的密码信息
	 * 
	 */
	public boolean checkSavePwd(int tag) {
		List<String> list = getPwd(tag);
		// getPwd() returns either null or a two-element list, so this is true exactly when both
		// the username and password keys exist.
		if (list != null) {
			if (list.size() == 0) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 保存登陆用的密码信息
	 * 
	 */
	public void savePwd(int tag,String username, String password) {
		String name = "saveuserpwdByvehLogin";
		if(tag==1){
			name = "saveuserpwd";
		}
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("username", username);
		ed.putString("password", password);
		ed.commit();
	}

	/**
	 * 获取所保存的登陆用密码
	 * 
	 */
	public List<String> getPwd(int tag) {
		String name ="saveuserpwdByvehLogin";
		if(tag==1){
			name ="saveuserpwd";
		} 
		SharedPreferences sp = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		// Both keys must be present. The result holds the username at index 0 and the password at
		// index 1.
		if (sp.contains("username") && sp.contains("password")) {
			list.add(sp.getString("username", null));
			list.add(sp.getString("password", null));
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 删除所保存的登陆用密码信息
	 * 
	 */
	public void removepwd(int tag) {
		// Tag 2 selects the vehicle-login file; every other value, including 1, clears
		// "saveuserpwd".
		String name = "saveuserpwd";
		if(tag==1){
			name = "saveuserpwd";
		}else if(tag==2){
			name = "saveuserpwdByvehLogin";
		}
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.remove("username");
		ed.remove("password");
		ed.commit();
	}

	/**
	 * 检查是否设置自动登陆
	 */
	public boolean checkAutoLogin() {
		SharedPreferences sp = context.getSharedPreferences("saveautologin",
				Context.MODE_PRIVATE);
		return sp.getBoolean("saveautologin", false);
	}
	/**
	 * 获得自动登陆类型
	 */
	public int getAutoLoginType() {
		SharedPreferences sp = context.getSharedPreferences("saveautologin",
				Context.MODE_PRIVATE);
		// Defaults to 1 when saveAutoLogin() has never run.
		return sp.getInt("logintype", 1);
	}
	/**
	 * 保存是否自动登陆
	 */
	public void saveAutoLogin(boolean bool,int tag) {
		SharedPreferences sp = context.getSharedPreferences("saveautologin", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("saveautologin", bool);
		ed.putInt("logintype", tag);
		ed.commit();
	}
	/**
	 * 保存服务器的IP以及端口信息
	 * @param tag 1为车机登陆信息 2为中心登陆信息 3为升级信息
	 */
	public void saveIpPort(int tag,String ipstr,int port){
		String name = null;
		if(tag==1){
			name = "saveIpPort";
		}else if(tag==2){
			name = "saveCenterIpPort";
		}else if(tag==3){
			name = "saveUpgrade";
		}
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ip", ipstr);
		ed.putInt("port", port);
		ed.commit();
	}
	/**
	 * 返回保存的IP和端口号
	 * @param tag 1为车机登陆信息 2为中心登陆信息 3为升级信息
	 */
	public List<String> getIpPort(int tag){
		String name = null;
		if(tag==1){
			name = "saveIpPort";
		}else if(tag==2){
			name = "saveCenterIpPort";
		}else if(tag==3){
			name = "saveUpgrade";
		}
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		if (sp.contains("ip") && sp.contains("port")) {
			String ip = sp.getString("ip", null);
			int port = sp.getInt("port", 0);
			// An empty IP, or port 0 under tags 1 and 2, counts as not configured, while tag 3
			// accepts port 0. For example, a saved host with port 0 returns null for tag 1 but a
			// two-element list ending in "0" for tag 3.
			if(ip==null||ip.equals("")||(port==0&&tag!=3)){
				list =null;  
			}else{
				list.add(ip);
				// The port is returned as its decimal string, so callers must parse it back to an
				// int.
				list.add(port+"");
			}
		} else {
			list = null;
		}
		return list;
	}
	/**
	 * 保存背景id
	 * @param id
	 */
	public void setBgResId(int id){
		SharedPreferences sp = context.getSharedPreferences("bgResId", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("id", id);
		ed.commit();	
	}
	public int getBgResId(){
		SharedPreferences sp = context.getSharedPreferences("bgResId", Context.MODE_PRIVATE);
		if (sp.contains("id")) {
			 // A stored 0 and a missing key both return 0.
			 if(sp.getInt("id", 0)==0){
				 return 0; 
			 }else{
				 return sp.getInt("id", 0);
			 } 
		}
		return 0;
	}
	/**
	 * 保存里程信息
	 */
	public void saveMileage(String oiluse,String oilprice,int corrIsAdd,String corr){
		SharedPreferences sp = context.getSharedPreferences("mileage", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("oiluse", oiluse);
		ed.putString("oilprice", oilprice);
		ed.putInt("corrIsAdd", corrIsAdd);
		ed.putString("corr", corr);
		ed.commit();
	}
	public List<String> getMileage(){
		SharedPreferences sp = context.getSharedPreferences("mileage", Context.MODE_PRIVATE);
		List<String> list = new ArrayList<String>();
		// Absent values fall back to the string "0", so the list always has four entries, in the
		// order oiluse, oilprice, corrIsAdd, corr.
		list.add(sp.getString("oiluse", "0"));
		list.add(sp.getString("oilprice", "0"));
		list.add(sp.getInt("corrIsAdd", 0)+"");
		list.add(sp.getString("corr", "0"));
		return list;
	}
	/**
	 * 生成程序错误日志
	 * @param exmsg
	 */
	public void saveException(String exmsg){
		DEBug.e("saveException", "<>"+exmsg);
		SharedPreferences sp = context.getSharedPreferences("exception", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Only the latest message is kept; each call overwrites the previous one under "ex".
		ed.putString("ex", exmsg);
		ed.commit();
	}
	public String getException(){
		SharedPreferences sp = context.getSharedPreferences("exception", Context.MODE_PRIVATE);
		// Returns the literal text "null", not a null reference, when nothing has been saved.
		String msg = sp.getString("ex", "null");
		DEBug.e("getException", "<>"+msg);
		return msg;
	}
}
