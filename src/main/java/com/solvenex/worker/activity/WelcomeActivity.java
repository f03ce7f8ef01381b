/*
 * Runs the launch screen: when the device is online it asks the server for version info and an RSA
 * public key, then sends a freshly generated AES key wrapped in RSA to get a session cookie, then
 * checks the login state and opens WorkActivity. Each request goes out through getData with a code
 * (102, 103, 104), and handleMsg sends each reply to analyticMethod, getCreate or isLoginJson,
 * each of which starts the next request, so the steps form a fixed chain. The steps share state
 * through the careteAesKey field and through SharedUtil keys such as "verRsa", "keyRsa",
 * "careteAesKey", "token" and "tokenValues". When there is no network, the no-network layout is
 * shown, and tapping it starts the chain again.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.base.BaseWelcomeActivity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.GetVerRsaEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.solvenex.worker.utils.UpdateManager;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseWelcomeActivity {
	/**
	 * Static so that getHashMap can read it without an instance; analyticMethod replaces it with
	 * each parsed init reply.
	 */
	private static GetVerRsaEntity getVerRsaEntity=new GetVerRsaEntity();
	private AutoLinearLayout ll_no_inter;
	private Context context;
	private String phone;
	private String createAes;
	/**
	 * Random key from getDatas; replies to codes 103, 104 and TAG_MY_KEY are decrypted with it, so
	 * it must not change between sending the key and decrypting a reply.
	 */
	private  String careteAesKey;
	/**
	 * Set by isLogin; if encryption throws there, it keeps its previous value, which is null on
	 * the first call.
	 */
	private String aesPostData=null;
	private IsLoginedEntity isLoginedEntity=null;
	private String initApp;
	private UpdateManager manager=new UpdateManager(this);
	@Override
	public void handleMsg(Message msg) {
		// Dispatches on the request code that was passed to getData, so 102 is the init reply, 103
		// the key-exchange reply and 104 the login check.
		switch (msg.what) {

			case 103:
				String jsons103 = msg.getData().getString("json");
				getCreate(jsons103);
				Log.i("json103", "cxone" + msg.getData().getString("json"));
				break;
			case 102:
				String json = msg.getData().getString("json");
				Log.i("json", "json" + json);
				analyticMethod(json);
				break;
			case 104:
				String json104 = msg.getData().getString("json");
				isLoginJson(json104);
				break;
			// Decodes the same way as getCreate, but it also saves careteAesKey and does not go on
			// to isLogin.
			case TagConfig.TAG_MY_KEY:
				String jsonaes = msg.getData().getString("json");
				AesEntity aEntity= GsonUtils.json2bean(jsonaes,AesEntity.class);
				try {
					if (aEntity!=null&&aEntity.getResult()==1) {
						String aes=aEntity.getAes();
						// The "aes" field is Base64 text; its decoded bytes are AES-decrypted with
						// the current key, then read as UTF-8 and trimmed before JSON parsing.
						byte[] jsonByte= AESFive.decrypt(Base64.decode(aes),careteAesKey);
						AesTokenEntity atEntity= GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(),AesTokenEntity.class);
						if (atEntity != null && atEntity.getResult()==1) {
							SharedUtil.setString(context,"token",atEntity.cookie.name);
							SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
							SharedUtil.setString(context,"careteAesKey",careteAesKey);
						}else if (atEntity != null) {
							NetWorkUtils.showMessage(context,atEntity.getMsg());
							SharedUtil.setString(context,"token",atEntity.cookie.name);
							SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
						}
					}else if (aEntity!=null&&aEntity.getResult()==0){
						NetWorkUtils.showMessage(context,aEntity.getMsg());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void setView() {
			//去掉Activity上面的状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 已运行的任务被带到前台时直接关闭启动页
			if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
				finish();
			}else{
				setContentView(R.layout.activity_welcome);
				context=WelcomeActivity.this;
				// Stores the Android ID once the layout is in place.
				SharedUtil.setString(context, "androidID", StringUtil.getAndroidID(context));
				ll_no_inter=(AutoLinearLayout) findViewById(R.id.ll_no_inter);
			}

	}

	@Override
	protected void setDate() {
		boolean noNet=!NetWorkUtils.isNetworkAvailable(context);
		if(!noNet){
			//第一步：获取版本号与公钥
			threadWelcome();
		}else{
			// Nothing else runs until the user taps this layout.
			ll_no_inter.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		//没连接网络点击事件
		ll_no_inter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Debounces repeated taps so that a fast double tap does not start two init
				// requests.
				if (!ButtonUtils.isFastDoubleClick(R.id.ll_no_inter)) {
					// These fields must be set before getVarResData, because it posts to initApp.
					initApp= getResources().getString(R.string.biandi_init_url);
					createAes=getResources().getString(R.string.biandi_createAes_url);
					context=WelcomeActivity.this;
					//第一步：获取版本号与公钥
					getVarResData();
				}
			}
		});
	}

	@Override
	protected void setOperation() {

	}

	/**
	 * Builds a map with keys version, url and name from the most recent init reply.
	 */
	public static HashMap<String,String> getHashMap(){
		HashMap<String,String> map=new HashMap<>();
		map.put("version",getVerRsaEntity.getVerApp());
		map.put("url",getVerRsaEntity.getAppUrl());
		map.put("name",getVerRsaEntity.getAppInfo());
		return map;
	}
	public void threadWelcome(){
		new Thread(){
			public void run(){
				try {
					// Waits 100 ms on a background thread before starting the chain.
					Thread.sleep(100);
					initApp= getResources().getString(R.string.biandi_init_url);
					createAes=getResources().getString(R.string.biandi_createAes_url);
					context=WelcomeActivity.this;
					//第一步：获取版本号与公钥
					getVarResData();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}

	// 第一步：获取版本号与公钥
	private void getVarResData() {
		// When offline this does nothing, so no reply arrives and the chain stops.
		if (NetWorkUtils.isNetworkAvailable(context)) {
			TCParameters tc = new TCParameters();
			tc.add("verApp", "1.0");
			tc.add("app", "com.solvenex.worker");
			tc.add("platform", "Android");
			tc.add("verRsa", "0");
			// The reply comes back through handleMsg under code 102.
			getData(102, initApp, tc, "POST");
		}
	}

	/**
	 * Shows a toast asking the user to turn on the network, then closes the activity after 1000 ms
	 * using a Timer.
	 */
	private void timeSleep(){
		ToastUtil.showMessages(context,"请您开启网络并再次启动！！");
		Timer timer=new Timer();
		TimerTask timerTask=new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		};
		timer.schedule(timerTask,1000);
	}
	private void getDatas(){
		String token= SharedUtil.getString(this,"token");
		String tokenValuse=SharedUtil.getString(this,"tokenValues");
		// A new key is made on every call and saved at once, so isLogin later encrypts with this
		// same value.
		careteAesKey=RSAUtils.getUUID();
		//保存key
		SharedUtil.setString(context,"careteAesKey",careteAesKey);
		String keychecks= SharedUtil.getString(context,"careteAesKey");
		String timeDate=TimeUtils.TimeData();
		TCParameters createKey=new TCParameters();
		try {
		// Both branches build the same parameters; the only difference is that a stored cookie
		// name/value pair is appended when both parts are non-empty.
		if (token == null || "".equals(token) || tokenValuse==null || "".equals(tokenValuse)){

				Map<String, String> mapRsa = new HashMap<>();
				mapRsa.put("key", careteAesKey);
				mapRsa.put("time", timeDate);
				// The payload is the JSON object {"key": key, "time": timestamp}, encrypted with
				// the keyRsa value saved by analyticMethod and then Base64-encoded.
				byte[] encrptRsa = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(mapRsa).getBytes(), SharedUtil.getString(context, "keyRsa"));
				String finalKey = Base64.encode(encrptRsa);
				createKey.add("verRsa", SharedUtil.getString(context, "verRsa"));
				createKey.add("rsa", finalKey);
				createKey.add("verApp", "1.0");
				createKey.add("app", "com.solvenex.worker");
				createKey.add("platform", "Android");
		}else{
				Map<String, String> mapRsa = new HashMap<>();
				mapRsa.put("key", careteAesKey);
				mapRsa.put("time", timeDate);
				byte[] encrptRsa = RSAUtils.encryptByPublicKey(JSONObject.toJSONString(mapRsa).getBytes(), SharedUtil.getString(context, "keyRsa"));
				String finalKey = Base64.encode(encrptRsa);
				createKey.add("verRsa", SharedUtil.getString(context, "verRsa"));
				createKey.add("rsa", finalKey);
				createKey.add("verApp", "1.0");
				createKey.add("app", "com.solvenex.worker");
				createKey.add("platform", "Android");
            	createKey.add(token,tokenValuse);
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		// The reply is handled by getCreate through code 103.
		getData(103, createAes, createKey, "POST");
	}

	private void getCreate(String jsons103){
			AesEntity aEntity= GsonUtils.json2bean(jsons103,AesEntity.class);
			try {
				if (aEntity!=null&&aEntity.getResult()==1) {
					String json=aEntity.getAes();
					byte[] jsonByte= AESFive.decrypt(Base64.decode(json),careteAesKey);
					AesTokenEntity atEntity= GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(),AesTokenEntity.class);
					if (atEntity != null && atEntity.getResult()==1) {
						SharedUtil.setString(context,"token",atEntity.cookie.name);
						Log.d("测试name",atEntity.cookie.name);
						SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
						// Only result 1 moves on to the login check; any other result ends the
						// chain here.
						isLogin();
					}else if (atEntity != null) {
						NetWorkUtils.showMessage(context,atEntity.getMsg());
						SharedUtil.setString(context,"token",atEntity.cookie.name);
						SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
					}
				}else if (aEntity!=null&&aEntity.getResult()==0){
					NetWorkUtils.showMessage(context,aEntity.getMsg());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	private void analyticMethod(String json)  {
			// Tracks whether getDatas was handed to checkUpdate as a callback, so that it is not
			// also called directly below.
			boolean updateOffered = false;
			// Removes the PEM header and footer and the literal two-character sequences
			// backslash-n from the raw reply, so keyRsa is stored as bare Base64.
			String s = json.trim().replace("-----BEGIN PUBLIC KEY-----","").replace("-----END PUBLIC KEY-----","").replace("\\n","");
			Log.i("BaseActivity","****************************************初始化 返回数据"+s);
			getVerRsaEntity = GsonUtils.json2bean(s, GetVerRsaEntity.class);
			if(getVerRsaEntity!=null) {
				if (getVerRsaEntity.getResult() == 1) {
					//成功
					String updateSay = getVerRsaEntity.getAppInfo();
					Log.i("BaseActivity","****************************************版本更新的数据  是"+updateSay+getVerRsaEntity.getVerApp());

					// The update check runs only when appInfo is non-empty and manager.isUpdate()
					// returns true.
					if (updateSay != null && !"".equals(updateSay)) {
						if (manager.isUpdate()) {
							//调用版本更新 类，去判断，是否有新版本需要更新
							manager.setInfo(phone, this);
							manager.checkUpdate(new Runnable() {
								@Override
								public void run() {
									getDatas();
								}
							});
							updateOffered = true;

						}
					}
				}else if(getVerRsaEntity.getResult()==0){
					NetWorkUtils.showMessage(context,getVerRsaEntity.getMsg());
				}
				// The key and its version are saved whenever parsing succeeded, whatever the
				// result code.
				SharedUtil.setString(context, "verRsa", getVerRsaEntity.verRsa);
				SharedUtil.setString(context, "keyRsa", getVerRsaEntity.keyRsa);
			}
		// This also runs when parsing failed, in which case getDatas uses whatever keyRsa was
		// stored earlier.
		if (!updateOffered) {
			getDatas();
		}

	}

	/**
	 * Encrypts {"time": timestamp} with the careteAesKey stored in SharedUtil, not the field, and
	 * posts it under code 104.
	 */
	private void isLogin(){
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String url=getResources().getString(R.string.biandi_isLogined_url);
			try{
				String timeDate = TimeUtils.TimeData();
				Map<String, String> map = new HashMap<>();
					map.put("time", timeDate);
				byte[] encryTime = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context,"careteAesKey"));
				aesPostData = Base64.encode(encryTime);
			}catch(Exception e){
				e.printStackTrace();
			}
			TCParameters tcParameters = new TCParameters();
			tcParameters.add("aes",aesPostData);
			tcParameters.add("verApp", "1.0");
			tcParameters.add("app", "com.solvenex.worker");
			tcParameters.add("platform", "Android");
			// The cookie name is used as the parameter name, with the token as its value.
			tcParameters.add(SharedUtil.getString(context,"token"),SharedUtil.getString(context,"tokenValues"));
			getData(104, url, tcParameters, "POST");
		} else {
			ToastUtil.showMessages(context,"请连接网络");
		}
	}

	private void isLoginJson(String json){
		Log.i("BaseActivity","启动页 获取 结果是  isLoginJson="+json);
		if(!JsonUtils.isGoodJson(json)){
			ToastUtil.showMessages(context,"数据异常");
		}else{
			BaseEntity baseEntity=GsonUtils.json2bean(json, BaseEntity.class);
			Log.i("BaseActivity","baseEntity="+baseEntity);
			try{
				if(baseEntity!=null && baseEntity.getResult()==1){
					String strJson= baseEntity.getAes();
					byte[] jsonByte= AESFive.decrypt(Base64.decode(strJson),careteAesKey);
					isLoginedEntity=GsonUtils.json2bean(new String(jsonByte,"UTF-8").trim(), IsLoginedEntity.class);
					if(isLoginedEntity != null){
						// The cookie is saved before the result is checked, so it is refreshed
						// even when result is 0.
						SharedUtil.setString(context, "token", isLoginedEntity.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", isLoginedEntity.getCookie().getToken());

						if(isLoginedEntity.getResult()==1){
							SharedUtil.setString(context, "kdArray", isLoginedEntity.getKd().toString());
							SharedUtil.setString(context,"price",isLoginedEntity.getPrice());
							SharedUtil.setString(context,"alipay",isLoginedEntity.getAlipay());
							SharedUtil.setString(context,"verify",isLoginedEntity.getVerify());
							SharedUtil.setString(context,"state",isLoginedEntity.getType());
							SharedUtil.setBoolean(context, "islogined", true);
							SharedUtil.setString(context,"head_photo",isLoginedEntity.getHead_oss());
							SharedUtil.setString(context,"worker_state",isLoginedEntity.getWorker_state());
							SharedUtil.setString(context,"workerId",isLoginedEntity.getWorker_id());

							// A worker_state of "0" asks through a dialog whether to start taking
							// orders; any other state opens WorkActivity at once with an empty
							// "kaiqigongzuo" extra.
							if(isLoginedEntity.getWorker_state().equals("0")){
								showisKaiqiDialog();
							}else{
								Intent intent = new Intent(context, WorkActivity.class);
								intent.putExtra("kaiqigongzuo","");
								startActivity(intent);
								WelcomeActivity.this.overridePendingTransition(0,0);
								finish();
							}

						}else if(isLoginedEntity.getResult()==0){
							// Result 0 opens WorkActivity with no extra.
							startActivity(new Intent(context, WorkActivity.class));
							WelcomeActivity.this.overridePendingTransition(0,0);
							finish();
						}
					}
				}else if(baseEntity!=null && baseEntity.getResult()==0){
					NetWorkUtils.showMessage(context,baseEntity.getMsg());}
				else if (baseEntity!=null&&baseEntity.getResult()==-10&&TextUtils.isEmpty(careteAesKey)){
					careteAesKey=RSAUtils.getUUID();
					for (int i=0;i<=3;i++){
						GetKetUtils.getKey(this,careteAesKey);
					}

				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 是否开启工作
	 */
	private void showisKaiqiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("您当前处于暂停接单状态，是否开启接单？");
		builder.setPositiveButton("马上开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, WorkActivity.class);
				intent.putExtra("kaiqigongzuo","1");
				startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(0,0);
				finish();
			}
		});
		builder.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, WorkActivity.class);
				intent.putExtra("kaiqigongzuo","");
				startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(0,0);
				finish();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}


}
