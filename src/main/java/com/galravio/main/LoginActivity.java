/*
 * Runs a login screen that first offers a choice between account login and plate login, then
 * slides in the credential form for the chosen mode. The login button checks both fields, shows a
 * progress dialog and starts a new NomalServerAsyncTask with this activity as its callback.
 * Results come back either through NomalServerCallback or as messages to the handler registered
 * under key 2 in Handlerhelp. On success, both paths dismiss the dialog, store credentials in the
 * shared SouceModel and open MainView. The field type selects which saved credentials
 * LoginSaveTools loads and saves, and a popup edits two stored IP/port entries.
 */
package com.galravio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.ca50.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.MyImageView;
import com.galravio.main.panel.MyPopupWindow;
import com.galravio.main.panel.MyTextView;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SendData;
import com.galravio.model.SouceModel;
import com.galravio.tool.CheckNetWorkInfo;
import com.galravio.tool.CheckUpdateApp;
import com.galravio.tool.DEBug;
import com.galravio.tool.InitpopupWindow;
import com.galravio.tool.LoginSaveTools;

import java.util.List;

/**
 * Serves as the click listener for the chooser images, the settings image and the clear button,
 * and as the server task's result callback.
 */
@SuppressLint("ParserError")
public class LoginActivity extends Activity implements OnClickListener,NomalServerImpl{
	private EditText userText;// 用户账户 
	private EditText passText;// 用户密码
	private Button loginBut; // 登录按钮
	private CheckBox savePwd;// 记住密码
	private CheckBox  autoLogin;//自动登录
	private ImageButton imageButton; // 清空
	String TAG="LoginActivity";
	/**
	 * Login mode, 1 for account and 2 for plate, set in onClick; it is the key for every
	 * LoginSaveTools credential and auto-login save, and it stays 1 until the user picks a mode.
	 */
	int type=1;
	 InitpopupWindow  init;
	 PopupWindow pw;
	 SouceModel   soucemodel;
	 public Handler  handler;
	 Dialog dialog_progress;
	 LoginSaveTools  ltool;
	 TextView    dialog_text;
	 MyPopupWindow  mypw;
	  CheckNetWorkInfo checkNetInfo;
	  View			v1;
	  View			v2;
	  View			v3;
	  MyImageView		nomalLoginImage;//账号登录
	  MyImageView		vehLoginImage;//车牌登录
	  MyImageView		setImage;//系统设置
	  MyImageView		bottomImage;//底部显示
	  TextView			login_text;//点击后的提示下
	  RelativeLayout	r1,r3,r4;//r1:登录内容布局   r3:默认登录界面的 底部公司界面
	  LinearLayout		r2;//第一次打开的选择登录界面
	  TranslateAnimation   mShowAnimation=null;
	  TranslateAnimation   mHideAnimation=null;
	  /**
	   * True while the credential form r1 is shown instead of the chooser r2; back_Parent uses it
	   * to choose between returning to the chooser and exiting the process.
	   */
	  Boolean			isShowLoginText=false;
	  TextView			bottom_text,bottom_t2,bottom_t3;//底部提示信息
	  MyTextView		bottom_t1;
	  SendData		sendData;
	  Display 		dis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dis=this.getWindowManager().getDefaultDisplay();
		setContentView(R.layout.login);
		CheckUpdateApp   checkApp=new CheckUpdateApp(this);
	    String version=checkApp.getVersionName();
		setTitle(getString(R.string.app_name)+"_"+version);
		//获取全局变量
		soucemodel=(SouceModel)getApplication();
		//用来缓存用户名和密码
		ltool=new LoginSaveTools(this);	
		//弹出框
		init=new InitpopupWindow(this);
		//得到网络状态
		checkNetInfo=new CheckNetWorkInfo(this);
		// 如果得到的网络是不可用的
		if (!checkNetInfo.check()) {
			checkNetInfo.setNetWork();
		}		
		// 获取界面控件
		initView();	
		// The IP/port popup is built once here, so the menu item and the settings image only have
		// to show or dismiss it later.
		initAnimation();
		showIpPort();
	    //用于显示底部信息	
		if(this.getIntent().getBooleanExtra("isShowBottom", false)){
			initBottomView();
		}
		initShowProgressDialog();
		// 设置用户编辑框监听器.
		userText.addTextChangedListener(new TextWatcher() {
			// Holds the text from before each edit, so any real change to the account clears the
			// password; setting the same text again leaves it untouched.
			String str = "";
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				str = s.toString(); // 获取编辑框变化的原内容
			}

			// 当前内容的改变
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// 编辑后的状态
			public void afterTextChanged(Editable s) {
				// 如果编辑后的内容与原内容不一样,说明编辑已经有变化,那么清空密码
				if (!s.toString().equals(str))
					passText.setText("");
			}
		});
		// Runs before the checkbox listeners below are attached, so restoring the saved state does
		// not trigger saveAutoLogin or the savePwd pairing rule.
		checkAutologin();
		loginBut.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 登录之前先检查输入的账号和密码
				if (checkLogin()) {
					// 弹出登录loading
					if(!dialog_progress.isShowing()){
						dialog_text.setText(R.string.logining);
						dialog_progress.show();
					}
					// The handler is registered again under key 2 before each attempt, so messages
					// produced by this attempt reach this activity's handler.
					if(handler!=null){
						Handlerhelp.instance.saveHandler(2, handler);
					}				
					// 调用登陆接口
					toLoginByNomal();			
				}
			}
		});
		// Handles results posted as messages: 101 and 1 mean success, 102 failure, 113 plate login
		// succeeded, 121/122 group info fetched or not, and 110/123 connection or network errors.
		// Every ending case dismisses the progress dialog.
		handler=new Handler(){
			@SuppressLint("ParserError")
			@Override
			public void handleMessage(Message msg) {
				// On success the trimmed fields go into soucemodel, are saved under the current
				// type if savePwd is checked, and MainView opens with flag=true; finish() removes
				// this screen from the back stack.
				if(msg.what==101){
					//登录成功
					dialog_text.setText(getResources().getString(R.string.loginSucced));
					// 保存用户名和密码
					soucemodel.sUserName=userText.getText().toString().trim();
					soucemodel.sUserPassWord=passText.getText().toString().trim();
					if (savePwd.isChecked()) {
						ltool.savePwd(type, userText
								.getText().toString().trim(),
								passText.getText().toString().trim());
					}
					if(dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
					Intent   in=new Intent();
					in.putExtra("flag", true);
					in.setClass(LoginActivity.this, MainView.class);
					startActivity(in);
					LoginActivity.this.finish();
					Log.i(TAG, "登录成功！");
				}else if(msg.what==102){
					//登录失败
					dialog_text.setText(getResources().getString(R.string.login_check_3));
					if (dialog_progress.isShowing()) {
						dialog_progress.dismiss();
					}
					if(sendData!=null){
						sendData.onDestroy();
					}					
					Toast.makeText(LoginActivity.this, R.string.login_check_3,
							Toast.LENGTH_LONG).show();
				}else if(msg.what==113){					
					Log.e("LoginSucByVeh","车牌号登录成功");
					//车牌号登录成功,然后取回车组软件信息
					soucemodel.nomalServerAsyncTask.onSendData(-1610612725L, new String[]{String.valueOf(soucemodel.vehGroupId)});				
				}else if(msg.what==121){
					//获取到车组通用软件信息了.
					if(dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
					if(sendData!=null){
						sendData.onDestroy();
					}	
					if (savePwd.isChecked()) {
					ltool.savePwd(type, userText
								.getText().toString().trim(),
						passText.getText().toString().trim());
					}	
					// Unlike the 101 branch, this path records isLoginByVehGetUserSuc=true and
					// starts MainView without the flag extra.
					soucemodel.isLoginByVehGetUserSuc=true;			
					Intent   in=new Intent();
					in.setClass(LoginActivity.this, MainView.class);
					startActivity(in);	
					LoginActivity.this.finish();
				}else if(msg.what==122){
					//获取到车组通用软件信息失败了.
					dialog_text.setText(getResources().getString(R.string.login_check_3));
					if (dialog_progress.isShowing()) {
						dialog_progress.dismiss();
					}
					if(sendData!=null){
						sendData.onDestroy();
					}
					// Sets the flag to false and lets showMessageDialogLoginByVeh ask whether to
					// continue into MainView anyway.
					soucemodel.isLoginByVehGetUserSuc=false;
					showMessageDialogLoginByVeh();
				}else if(msg.what==110){
					//连接服务器失败
					if(dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
					if(sendData!=null){
						sendData.onDestroy();
					}
					Toast.makeText(LoginActivity.this,R.string.connect_error,Toast.LENGTH_LONG).show();
				}else if(msg.what==123){
					if(dialog_progress.isShowing()){
						dialog_progress.dismiss();
					}
					if(sendData!=null){
						sendData.onDestroy();
					}
					Toast.makeText(LoginActivity.this,R.string.network_error,1500).show();
					Log.i(TAG, "网络连接错误..");
				}
		   else		

				if(msg.what==1){
					//登录成功了
					dialog_text.setText(getResources()
							.getString(R.string.loginSucced));
					// 保存用户名和密码
					soucemodel.sUserName=userText.getText().toString().trim();
					soucemodel.sUserPassWord=passText.getText().toString().trim();
					if (savePwd.isChecked()) {
						ltool.savePwd(type, userText
								.getText().toString().trim(),
								passText.getText().toString().trim());
					}				
					if (dialog_progress.isShowing()) {
						dialog_progress.dismiss();
					}				
					// 开启一个新的Activity
					Intent in=new Intent();
					in.putExtra("flag", true);
					in.setClass(LoginActivity.this, MainView.class);
					startActivity(in);
					LoginActivity.this.finish();// 自己销毁
				}
			}
		};
	// Registered once the handler exists; onDestroy removes key 2 again.
	Handlerhelp.instance.saveHandler(2, handler);	
		// 设置保存密码
		savePwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking savePwd also unchecks autoLogin, whose own listener then persists
				// false for the current type.
				if(!isChecked){
					if(autoLogin.isChecked()){
						//如果自动登录是勾选的，则不勾选自动登录
						autoLogin.setChecked(false);
					}
				}
			}
		});
		// 设置自动登录
		autoLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {		
				// Checking autoLogin forces savePwd on, since auto-login needs stored credentials;
				// either way the new state is saved under the current type.
				if(isChecked){
					//如果是自动登录点击为勾选，则把记住密码设置为勾选
					if(!savePwd.isChecked())
						savePwd.setChecked(true);
				}
				ltool.saveAutoLogin(isChecked,type);

			}
		});
	}

	// 获取控件
	void initView() {
		userText = (EditText) findViewById(R.id.login_edit_account);
		passText = (EditText) findViewById(R.id.login_edit_pwd);
		loginBut = (Button) findViewById(R.id.login_btn_login);
		savePwd = (CheckBox) findViewById(R.id.login_cb_savepwd);
		autoLogin=(CheckBox)findViewById(R.id.login_cb_auto);
		imageButton = (ImageButton) findViewById(R.id.ImageButton02);
		bottom_text=(TextView)findViewById(R.id.login_bottom_text);
		r1=(RelativeLayout)findViewById(R.id.RelativeLayout02);
		r2=(LinearLayout)findViewById(R.id.login_selects);
		r3=(RelativeLayout)findViewById(R.id.login_bottom_relat);
		nomalLoginImage=(MyImageView)findViewById(R.id.nomallogin);
		vehLoginImage=(MyImageView)findViewById(R.id.vehlogin);
		setImage=(MyImageView)findViewById(R.id.set);
		bottomImage=(MyImageView)findViewById(R.id.login_bottom);
		// These clicks all go to this activity's onClick, which branches on the view id.
		nomalLoginImage.setOnClickListener(this);
		vehLoginImage.setOnClickListener(this);
		setImage.setOnClickListener(this);
		bottomImage.setOnClickListener(this);
		imageButton.setOnClickListener(this);
	}
	//显示底部提示信息
	void initBottomView(){
		r4=(RelativeLayout)findViewById(R.id.login_bottom_log);
		bottom_t1=(MyTextView)findViewById(R.id.login_bottom_log_text1);
		bottom_t1.setText("示例电子科技有限公司   咨询电话：400-000-0000  公司网址： www.company.example");
		r4.setVisibility(View.VISIBLE);
		bottom_t1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initBottomPopup();
				// 3秒后自动关闭弹出框
				handler.postDelayed(new Runnable() {			
					@Override
					public void run() {
						if(pw!=null&&pw.isShowing()){
							pw.dismiss();
						}
					}
				}, 3000);
			}
		});
	}
	/**
	 * Builds a new popup on every call and stores it in pw, centred in the window that holds
	 * bottom_t1.
	 */
	void	initBottomPopup(){
		View   vi=LayoutInflater.from(this).inflate(R.layout.login_bottom_text, null);
		pw=init.initPopup(vi);
		pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.rounded_corners_button1));
		pw.showAtLocation(bottom_t1, Gravity.CENTER, 0, 0);
	}
	/**
	 * Builds the progress dialog once; dialog_text is kept so the handler and callback can change
	 * its message. Cancelling the dialog cancels the task stored in soucemodel.
	 */
	void initShowProgressDialog(){
		MyDialog.Builder  builder = new MyDialog.Builder(this);
		View   view=getView(R.layout.dialog_progress);
		builder.setContentView(view);
		dialog_progress = builder.create();
		dialog_text=(TextView)view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.logining);

		dialog_progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消对话框时取消登录任务
				if(soucemodel.nomalServerAsyncTask!=null){
					soucemodel.nomalServerAsyncTask.CancelAsync();
				}
			}
			
		});
	}
	/**
	 * Shown when the group info fetch fails (122). Continue saves credentials if savePwd is
	 * checked and opens MainView without the flag extra; the other button only dismisses, leaving
	 * the user on the login screen.
	 */
	void showMessageDialogLoginByVeh(){
		MyDialog.Builder  builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi)
		.setMessage("抱歉，当前车牌未关联车组资料，请联系供应商，继续访问部分功能可能无法正常使用！")
		.setPositiveButton(R.drawable.dialog_button_bg, "继续", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (savePwd.isChecked()) {
					ltool.savePwd(type, userText
							.getText().toString().trim(), passText.getText()
							.toString().trim());
				}
				Intent   in=new Intent();
				in.setClass(LoginActivity.this, MainView.class);
				startActivity(in);
				LoginActivity.this.finish();
			}
		})
		.setNegativeButton( R.drawable.dialog_button_bg,R.string.exit, new android.content.DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface  dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	View getView(int src){
		// Inflates with a null parent, so the root view gets no layout params from a container.
		return getLayoutInflater().inflate(src, null);
	}
	
	// 登录操作
	void toLoginByNomal() {
		// The trimmed credentials are stored in soucemodel before the task starts, and the handler
		// reads them back from the fields on success.
		soucemodel.sUserName=userText.getText().toString().trim();
		soucemodel.sUserPassWord=passText.getText().toString().trim();
		// A new task is created for each attempt and kept in soucemodel, so the progress dialog's
		// cancel listener and the callback cases can reach it. The previous attempt's task is
		// cancelled first: AsyncTask runs one task at a time, so a live one would block this one.
		soucemodel.dismissNomalServer();
		soucemodel.nomalServerAsyncTask=new NomalServerAsyncTask(this,this,false);	
		soucemodel.nomalServerAsyncTask.execute("");
	}
	@Override
	protected void onDestroy() {
		// Unregistering key 2 keeps Handlerhelp from holding this activity's handler after it is
		// destroyed.
		Handlerhelp.instance.removeHandler(2);
		super.onDestroy();
	}
	//判断是不是加载账号密码
	void initpwd(int tag){
		// Index 0 is the account and 1 the password. The order matters: setting userText fires the
		// watcher, which clears passText, so the password must be set second.
		if(ltool.checkSavePwd(tag)){				
			userText.setText(ltool.getPwd(tag).get(0));
			passText.setText(ltool.getPwd(tag).get(1));
		}else{
			userText.setText("");
			passText.setText("");
		}
	}
	//判断是不是自动登录
	void checkAutologin(){
		autoLogin.setChecked(ltool.checkAutoLogin());
	}
	// 登录账号状态验证
	boolean checkLogin() {
		// Fields are trimmed first, so "  " counts as empty. An empty account shows login_check_1;
		// an account with an empty password shows login_check_2. Only one toast appears, and the
		// result is true only when both are non-empty.
		boolean temp = false;
		// 得到用户界面的姓名
		String name = userText.getText().toString().trim();
		// 得到用户界面的密码
		String password = passText.getText().toString().trim();

		if (name == null || name.equals("")) {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.login_check_1),
					Toast.LENGTH_SHORT).show();
		} else if (password == null || password.equals("")) {
			Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_check_2),
					Toast.LENGTH_SHORT).show();
		} else {
			temp = true;
		}
		return temp;
	}

	void showIpPort(){
		// One popup holds two option pages, v1 for server entry 1 and v2 for entry 2, each wired
		// by setSystemIpPort with its own key.
		mypw=new MyPopupWindow(this,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mypw.setAnimationStyle(R.style.DialogAnimation);
		// 设置PopupWindow其他属性
		mypw.setTouchable(true);
		mypw.setFocusable(true);
		mypw.update();
		
		v1=mypw.getOption(R.id.pw_ip_11);
		v2=mypw.getOption(R.id.pw_ip_22);	
	
		setSystemIpPort(v1,1);
		setSystemIpPort(v2,2);
	}
	
	/**
	 * Loads and saves the IP/port stored under this type. OK on page 1 saves and moves to the next
	 * page; OK on page 2 saves and closes the popup.
	 */
	void setSystemIpPort(View vw,final int type){
		Button ok_b=(Button)vw.findViewById(R.id.login_menu_saveb);
		Button cancel=(Button)vw.findViewById(R.id.login_menu_exitb);
		final EditText	ipText=(EditText)vw.findViewById(R.id.login_menu_ip);
		final EditText	portText=(EditText)vw.findViewById(R.id.login_menu_port);
		List<String>	list=new LoginSaveTools(this).getIpPort(type);
		if(list!=null){
			String		ip=list.get(0).trim();
			// A stored port of 0 stands for "no port", so the field is left blank rather than
			// showing 0.
			int			port=Integer.parseInt(list.get(1).trim());
			ipText.setText(ip);
			if(port!=0){
				portText.setText(String.valueOf(port));
			}
		}
		
		ok_b.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				String	ip=ipText.getText().toString();
				String	port=portText.getText().toString();
				if(ip!=null&&port!=null){
					// The port is saved through Integer.parseInt, so the field must hold digits. A
					// blank field is stored as 0, which the loader above shows blank again, e.g.
					// "" → 0 → "".
					if(port.equals("")){
						port="0";
					}
					new LoginSaveTools(LoginActivity.this).saveIpPort(type, ip, Integer.parseInt(port));
				}
				if(type!=2){
					mypw.setNextPage();
					mypw.update();
				}else{
					mypw.dismiss();
				}	
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mypw.dismiss();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater  inf=new MenuInflater(this);
		inf.inflate(R.menu.loginmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The same toggle as the settings image: show the popup centred over the login button if
		// it is hidden, dismiss it otherwise.
		if(item.getItemId()==R.id.log_sys){		
			if(mypw!=null&&!mypw.isShowing()){
				mypw.showAtLocation(loginBut, Gravity.CENTER, 0, 0);
			}else{
				mypw.dismiss();
			}
		}else if(item.getItemId()==R.id.log_user){
			//清空登录信息
			new LoginSaveTools(this).removepwd(type);
			userText.setText("");
			passText.setText("");
			if(autoLogin.isChecked()){
				autoLogin.setChecked(false);
			}
		}else if(item.getItemId()==R.id.log_exit){
			// Ends the whole process rather than just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return super.onOptionsItemSelected(item);
	}

	private void initAnimation() {
		// mShowAnimation moves a view from its place down by its own height; mHideAnimation moves
		// it from one height below up into place. onClick brings r1 in with mHideAnimation while
		// r2 leaves with mShowAnimation, and back_Parent swaps them; both last 400 ms.
		mShowAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);

		mHideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		mShowAnimation.setDuration(400);
		mHideAnimation.setDuration(400);
	}
	void  back_Parent(){
		// While the form is shown, back returns to the chooser, resets the bottom text to
		// login_type_1, sets isLoginByVeh to true and restores r4 if it exists; from the chooser
		// it ends the process.
		if(isShowLoginText){
			isShowLoginText=false;
			r1.setVisibility(View.GONE);
			r1.startAnimation(mShowAnimation);
			r2.setVisibility(View.VISIBLE);
			r2.startAnimation(mHideAnimation);
			r3.setVisibility(View.GONE);
			bottom_text.setText(R.string.login_type_1);
			soucemodel.isLoginByVeh=true;
			//如果不为空，则代表在显示的
			if(r4!=null){
				r4.setVisibility(View.VISIBLE);
			}
		}else{
			// 退出程序
			if(sendData!=null){
				sendData.onDestroy();
			}
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is always consumed here, so the default finish never runs and back_Parent alone
	// decides.
	if(keyCode==KeyEvent.KEYCODE_BACK){
		back_Parent();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
@Override
public void onClick(View v) {
	if(v.getId()==R.id.set){
		if(mypw!=null&&!mypw.isShowing()){
			mypw.showAtLocation(loginBut, Gravity.CENTER, 0, 0);
		}else{
			mypw.dismiss();
		}
	}else if(v.getId()==R.id.nomallogin){
		isShowLoginText=true;
		r1.setVisibility(View.VISIBLE);
		r1.startAnimation(mHideAnimation);
		r2.setVisibility(View.GONE);
		r2.startAnimation(mShowAnimation);
		r3.setVisibility(View.VISIBLE);	
		userText.setHint(R.string.strInputAccHint);
		soucemodel.isLoginByVeh=false;
		soucemodel.sendData_Center = null;
		if(r4!=null){
			r4.setVisibility(View.GONE);
		}
		type=1;
		initpwd(type);	
	}else if(v.getId()==R.id.vehlogin){
		isShowLoginText=true;
		r1.setVisibility(View.VISIBLE);
		r1.startAnimation(mHideAnimation);		
		r2.setVisibility(View.GONE);
		r2.startAnimation(mShowAnimation);
		r3.setVisibility(View.VISIBLE);
		bottom_text.setText(R.string.login_type_2);
		userText.setHint(R.string.strInputAccHint_2);
		soucemodel.isLoginByVeh=true;
		soucemodel.sendData_Center = null;
		if(r4!=null){
			r4.setVisibility(View.GONE);
		}
		type=2;
		initpwd(type);	
	}else if(v.getId()==R.id.login_bottom){
		back_Parent();
	}else if(v.getId()==R.id.ImageButton02){
		//清空登录信息
		userText.setText("");
		passText.setText("");
	}
	
}
@Override
public void NomalServerCallback(int result, Object object) {
	switch (result) {
	case 101:
		//登录成功了
		Log.e("login","登录成功..........");
		if(handler!=null)
		 handler.sendMessage(handler.obtainMessage(1));
		break;
	case 102:
	case 114:
		//登录失败
		dialog_text.setText(getResources().getString(R.string.login_check_3));
		if (dialog_progress.isShowing()) {
			dialog_progress.dismiss();
		}
		Toast.makeText(LoginActivity.this, R.string.login_check_3,
				Toast.LENGTH_LONG).show();
		break;
	// On network (123) or connection (110) errors the task is cancelled and its reference cleared
	// before the dialog closes and a toast is shown.
	case 123:
		Log.e("login","网络异常..........");
		soucemodel.nomalServerAsyncTask.cancel(true);
		soucemodel.nomalServerAsyncTask=null;
		if(dialog_progress.isShowing()){
			dialog_progress.dismiss();
		}
		Toast.makeText(LoginActivity.this,R.string.network_error,1500).show();
		break;
	case 110:
		Log.e("login","ConnServerFaile.11.........");
		soucemodel.nomalServerAsyncTask.cancel(true);
		soucemodel.nomalServerAsyncTask=null;
		
		if(dialog_progress.isShowing()){
			dialog_progress.dismiss();
		}
		Toast.makeText(LoginActivity.this,R.string.connect_error,Toast.LENGTH_LONG).show();
		break;	
	// After a plate login the group info is requested by vehGroupId on the same task; the outcome
	// comes back here as 121 or 122.
	case 113:
		DEBug.i("车牌后啊...", "0..........");
		//按车组id取回车组信息
		soucemodel.nomalServerAsyncTask.onSendData(-1610612725L, new String[]{String.valueOf(soucemodel.vehGroupId)});
		break;
	// Same outcome as the handler's 121 branch: credentials are saved if savePwd is checked, the
	// flag is set to true, and MainView opens with this screen finished.
	case 121:
		//获取到车组通用软件信息了.
		if(dialog_progress.isShowing()){
			dialog_progress.dismiss();
		}
		if (savePwd.isChecked()) {
			ltool.savePwd(type, userText.getText().toString().trim(),
					passText.getText().toString().trim());
		}
		soucemodel.isLoginByVehGetUserSuc=true;
		Intent   in=new Intent();
		in.setClass(this, MainView.class);
		startActivity(in);
		finish();
		break;
	case 122:
		//获取到车组通用软件信息失败了.
		dialog_text.setText(getResources().getString(R.string.login_check_3));
		if (dialog_progress.isShowing()) {
			dialog_progress.dismiss();
		}
		soucemodel.isLoginByVehGetUserSuc=false;
		showMessageDialogLoginByVeh();
		break;
	default:
		break;
	}
}

}
