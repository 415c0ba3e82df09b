/*
 * Registers a new account with a phone number, an SMS code and a password. The get-code button
 * checks the number, asks the server for a "register" code and starts a countdown. A Timer task
 * counts down once a second and posts Handler messages, because the button text and state may only
 * change on the main thread. Submitting sends the phone, the MD5 of the password and the code. On
 * success the login is saved to shared preferences, the returned UserInfo is set on the
 * application, and the screen closes.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.MD5Encrypt;
import com.torrivia.liu.utils.RegularUtils;
import com.torrivia.liu.utils.ResUtils;
import com.torrivia.liu.utils.StringUtils;
import com.torrivia.liu.utils.ToastManager;
import com.torrivia.liu.view.ResizeLayout;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseActivity {
	
	/**
	 * Seconds left before the code can be requested again. It is reset to Constant.CUNTDOWN_SECOND
	 * at each start.
	 */
	private int countdown = Constant.CUNTDOWN_SECOND;
	private Timer timer; 
	/**
	 * While true, timer ticks do nothing. reSettingSendCode sets it and getPhoneNum clears it,
	 * which pauses and restarts the single running task.
	 */
	private boolean isStopReSendCodeFlag = false; 
	/**
	 * Because of this flag only one TimerTask is ever scheduled. Later countdowns reuse it by
	 * resetting countdown and clearing the stop flag.
	 */
	private boolean initFrist = false;
	private String phone; // 手机号
	private String password;
	private int change;
	private Gson gson = new Gson();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 1 updates the label with the seconds left. 2 checks the phone again and resets
			// the count. 3 restores the button.
			switch (msg.arg1) {
			case 1: 
				sendBtn.setText(countdown + "秒后再次获取");
				break;
			case 2: 
				if (!checkPhoneNum()) {
					reSettingSendCode();
				}
				countdown = Constant.CUNTDOWN_SECOND;
				break;
			case 3: 
				reSettingSendCode();
				break;
			}
		};
	};
	private TextView sendBtn;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.reg_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.noregister).clicked(this, "finish");
		aQuery.id(R.id.reg_btn_enter).clicked(this, "doLogin");
		sendBtn = aQuery.id(R.id.login_btn_check).clicked(this, "getPhoneNum").getTextView();
		timer =new Timer();
		ResizeLayout resizeLayout =  (ResizeLayout) findViewById(R.id.login_layout_id);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() { 
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				change = 1;
				// change becomes 2 when the layout height shrinks and 1 otherwise. toFinish reads
				// it to decide whether to hide the keyboard.
				if (h < oldh){
					change = 2;
				} 
			}
		});
		
	}
	
	/**
	 * 提交注册
	 */
	public void doLogin(){  
		// phone is not read again here. It keeps the number from the last checkPhoneNum call, the
		// one the code was sent to.
		String code = aQuery.id(R.id.login_et_check).getText().toString();
		password = aQuery.id(R.id.login_et_password).getText().toString().trim(); 
		if(StringUtils.isEmpty(password)){
			showMsg("密码不能为空！");
			return;
		}
		if(StringUtils.isEmpty(code) ){
			showMsg("验证码不能为空！");
			return;
		} 
		String url = Constant.URL.URL_LOGIN_REGISTER;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ln", phone);
		// The same MD5 value is saved to shared preferences on success, so the plain password is
		// never stored.
		params.put("pw", MD5Encrypt.MD5Encode(password));
		params.put("vc", code);
		aQuery.ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				parseLoginData(json);
			}
		});
	}

	/**
	 * Only rs "0", "500" and "-2" count as failures. Any other value, even a missing one, is taken
	 * as success.
	 */
	public void parseLoginData(JSONObject json) {
		if (json == null) { 
			showMsg("连接服务器失败，请检查网络");
			return;
		} 
		UserInfo userInfo = gson.fromJson(json.toString(), UserInfo.class);
		if ("0".equals(userInfo.rs)) {
			showMsg("注册失败！");
			return;
		}else if("500".equals(userInfo.rs)){
			showMsg("服务器异常！");
			return;
		}else if("-2".equals(userInfo.rs)){
			showMsg("验证码错误！");
			return;
		}else{   
			ResUtils.setSharedPreferencesValue(this, "jrhuserName", phone);
			ResUtils.setSharedPreferencesValue(this, "jrhpassword", MD5Encrypt.MD5Encode(password)); 
			JamendoApplication.getInstance().setUserInfo(userInfo);
			finish();
		}
	}
	
	
	public void toFinish() {
		if (change==2){
			delKeyboard();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
	}

	public void getPhoneNum() { 
		if (checkPhoneNum()) {
			isStopReSendCodeFlag = false;
			countdownTime();
		}
	}

	/**
	 * Example with N starting seconds: the first tick, one second later, makes countdown N-1 and
	 * sends arg1 1. After N ticks countdown reaches 0, and arg1 3 re-enables the button and stops
	 * the ticks.
	 */
	private void countdownTime() { 
		sendBtn.setEnabled(false);  
		countdown = Constant.CUNTDOWN_SECOND;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isStopReSendCodeFlag) {
					countdown--;
					Message msg = handler.obtainMessage();
					msg.arg1 = (countdown == 0) ? 3 : 1;
					handler.sendMessage(msg);
				}
			}
		};
		//保证只执行一次
		if (!initFrist) {
			if(initFrist){
				initFrist=false;
			}else{
				initFrist=true;
			}
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	/**
	 * Setting the stop flag turns later ticks into no-ops until getPhoneNum clears it again.
	 */
	private void reSettingSendCode() { 
		sendBtn.setText("获取验证码");
		sendBtn.setEnabled(true);
		isStopReSendCodeFlag = true;
	}

	/**
	 * Stores the trimmed number in phone. A number that passes RegularUtils.isPhone starts the SMS
	 * request without waiting for it, and true is returned at once. The countdown therefore starts
	 * before the server answers, and parseCheckNumData stops it if the send fails.
	 */
	public boolean checkPhoneNum(){
		phone = aQuery.id(R.id.login_et_phone).getText().toString().trim();
		boolean flag = true;
		if (!RegularUtils.isPhone(phone)) {
			ToastManager.getInstance().show("不是有效的电话号码！");
			flag = false;
		}else{
			String url = Constant.URL.URL_DOWNLOAD_CHECK_CODE;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ln", phone);
			params.put("ic", "register");
			aQuery.ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					parseCheckNumData(json);
				}
			});
		}
		return flag;
	}

	/**
	 * rs "0" or "500" restores the button directly, and a null reply does so through handler
	 * message 3. Any other rs leaves the countdown running.
	 */
	protected void parseCheckNumData(JSONObject json) {
		try {
			if (json!=null) {
				String rs = json.getString("rs");
				if ("0".equals(rs)) {
					showMsg("短信发送失败!");
					reSettingSendCode();
				} 
				if ("500".equals(rs)) {
					showMsg("服务器异常!");
					reSettingSendCode();
				} 
			}else{
				showMsg("连接服务器失败，请检查网络!");
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				handler.sendMessage(msg);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
