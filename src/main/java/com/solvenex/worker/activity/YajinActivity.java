/*
 * Shows the deposit amount passed in the "yajin" extra and, after the user confirms, sends an
 * AES-encrypted refund request whose reply comes back to handleMsg under code 187. A successful
 * reply is decrypted with the key saved as "careteAesKey". It then refreshes the stored token
 * pair, sets "price" to "0.00" and replaces this screen with YajinWindowActivity. A -10 reply
 * starts fetching a fresh key through GetKetUtils; that reply arrives as TagConfig.TAG_MY_KEY, and
 * only a successful one saves the new key for later requests. The request builder and both reply
 * branches share the token pair and the key through SharedUtil.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.JsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 退押金详情
 * 
 */
public class YajinActivity extends BaseActivity implements View.OnClickListener
{
	private Context context;
	private TextView txt_yajin_money;
	/**
	 * Deposit amount from the launching intent, displayed unchanged by init.
	 */
	private String yajin;
	private TextView reback_yajin;
	private ImageView img_yajin_back;
	private String aesPostData;
	/**
	 * Key generated on a -10 reply, which is the only place this field is set; until then it is
	 * empty, and once set, a later -10 on the same screen sends no new key request.
	 */
	private String careteAesKey;
	private IsLoginedEntity yajinEntity;

	/**
	 * The back arrow closes the screen; the refund button only opens a confirmation dialog, and
	 * refundYajin runs only from its positive button.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.img_yajin_back:
			finish();
			break;
		case R.id.reback_yajin:
			new AlertDialog.Builder(context).setMessage("退回押金后您将不能再使用便递员进行接单\n确定要退回押金吗").
			setPositiveButton("确定",new DialogInterface.OnClickListener()
					{						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							refundYajin();							
						}
					}).
					setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					}).show();		
			break;
		}
	}

	/**
	 * The raw reply text arrives in the message bundle under "json", and msg.what tells which
	 * request it answers.
	 */
	@Override
	public void handleMsg(Message msg) 
	{
		AesEntity aEntity = null;
		switch (msg.what) 
		{
			// 187 is the request code refundYajin passes to getData, so this branch handles the
			// refund reply.
			case 187:
				// The progress dialog opened in refundYajin is closed here, whether or not the
				// reply parses.
				ProgressDialogUtil.dissmissProgressDialog();
				Log.i("BaseActivity", "******************退押金返回数据没解码前"+msg.getData().getString("json"));
				if(JsonUtils.isGoodJson(msg.getData().getString("json")))//判断返回数据是否是json格式
				{
					BaseEntity baseEntity1 = GsonUtils.json2bean(
					msg.getData().getString("json"), BaseEntity.class);
					Log.i("BaseActivity", msg.getData().getString("json"));
					if (baseEntity1.getResult() == 1 && baseEntity1!=null)
					{
						String json = baseEntity1.getAes();
						try {
							// The aes field is Base64 of data encrypted with the key stored under
							// "careteAesKey". refundYajin encrypts its request with the same key.
							byte[] jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
							// AESFive.filter is applied to the decrypted text before it is parsed
							// into an IsLoginedEntity.
							yajinEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
						if (yajinEntity != null)
			     		{
			     			// The cookie name/value pair is stored before the inner result is
			     			// checked, so a refused refund still refreshes the token that
			     			// refundYajin sends as a parameter.
			     			SharedUtil.setString(context, "token",yajinEntity.getCookie().getName());
			     			SharedUtil.setString(context, "tokenValues",yajinEntity.getCookie().getToken());
			 			    if (yajinEntity.getResult() == 1)
				     		{
			 				   // The stored "price" is set to "0.00" only when the decrypted reply
			 				   // also reports result 1.
			 				   SharedUtil.setString(context,"price", "0.00");
			 				   startActivity(new Intent(context,YajinWindowActivity.class));
			 				   finish();
			 				
				     		}
			     			else
			     			{
			     				ToastUtil.showMessages(context, yajinEntity.getMsg());
			     			}
			  				  
			     		}
						} catch (Exception e) {
							e.printStackTrace();
						}
				  
		        	}
		            // These checks run after the success block and test the same outer result: 0
		            // shows the server message, and -10 leads to fetching a new key.
		            if (baseEntity1.getResult() == 0) {
				
			       ToastUtil.showMessages(context, baseEntity1.getMsg());
			       
				     }
			        if (baseEntity1.getResult() == -10) {
			        //重新获取 aes key
			        	if(TextUtils.isEmpty(careteAesKey))/**如果本地 没有aeskey**/
			        	{
			        		careteAesKey = RSAUtils.getUUID();
			        		// i runs from 0 to 3, so four key requests are sent with the same new
			        		// key, and each reply is handled by the TAG_MY_KEY branch.
			        		for (int i = 0; i <= 3; i++)
			        		{
			        				GetKetUtils.getKey(this, careteAesKey);
			        		}
			        	}
				
				      }
				}else
				{
					// Replies that are not valid JSON only show a generic toast; the progress
					// dialog was already closed above.
					ToastUtil.showToast(getApplicationContext(), "处理异常");
				}
				break;
			case TagConfig.TAG_MY_KEY:
				  aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
				  try {
					if (aEntity.getResult() == 1 && aEntity!=null)//秘钥
					    {
							  String json = aEntity.getAes();
					          // The reply is decrypted with the field rather than the stored
					          // value, because the new key is written to preferences only after
					          // this succeeds.
					          byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
					          AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
					          if (atEntity.getResult() == 1 && atEntity!=null)
					          {
				                 SharedUtil.setString(context, "token", atEntity.cookie.name);
				                 SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
				                 // Only from here on does the generated key become the one that
				                 // refundYajin and the 187 branch read.
				                 SharedUtil.setString(context, "careteAesKey", careteAesKey);
					          }
					          else
					          {
					        	 ToastUtil.showMessages(context, atEntity.getMsg());
					        	 // On an inner failure the token pair is still stored, but the key
					        	 // is not saved.
					        	 SharedUtil.setString(context, "token", atEntity.cookie.name);
				                 SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
					          }
					         
					 	    }
					 else if (aEntity.getResult() == 0)
					 {
						ToastUtil.showMessages(context, aEntity.getMsg());
					 }
				
				} catch (Exception e) {
					e.printStackTrace();
				}	
		   break;
		}

	}

	@Override
	protected void setView() 
	{
		setContentView(R.layout.activity_yajin);
		context = this;	
	}

	@Override
	protected void setDate() 
	{
		yajin=getIntent().getStringExtra("yajin");
	}

	@Override
	protected void init(Bundle savedInstanceState) 
	{
		img_yajin_back=(ImageView) findViewById(R.id.img_yajin_back);
		img_yajin_back.setOnClickListener(this);
		txt_yajin_money=(TextView) findViewById(R.id.txt_yajin_money);
		// init uses yajin, so it depends on setDate having run before it.
		txt_yajin_money.setText(yajin);
		reback_yajin=(TextView) findViewById(R.id.reback_yajin);
		reback_yajin.setOnClickListener(this);
	}

	@Override
	protected void setOperation() {
		
	}
	//****************退押金返回信息****************
		private void refundYajin() 
		{
			// The dialog stays up until handleMsg receives 187. When no request is sent (offline or
			// the encryption fails) it is closed here.
			ProgressDialogUtil.showProgressDialogWithStatus(context, "正在处理......");
			if (NetWorkUtils.isNetworkAvailable(context)) {
				String urlLogin = getResources().getString(R.string.biandi_withdrawals_url);
				// The only payload field is the current time from TimeUtils; it is encrypted with
				// the stored key and sent Base64-encoded as "aes".
				String timeDate = TimeUtils.TimeData();
				Map<String,String> map = new HashMap<String,String>();
				map.put("time", timeDate);
				try {
					byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context,"careteAesKey"));
					aesPostData = Base64.encode(encryUser);
					// If AESFive's output encodes to null or an empty string, the same JSON is
					// encrypted again with AESUtil under the same key.
					if (aesPostData == null || "".equals(aesPostData))
					{
						byte[] encryUser1 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
						aesPostData = Base64.encode(encryUser1);
					}
					TCParameters param = new TCParameters();
					param.add("aes", aesPostData);
					param.add("verApp", "1.0");
					param.add("app", "com.solvenex.worker");
					param.add("platform", "Android");
					// The parameter name is the stored cookie name and its value is the stored
					// token; both reply branches can overwrite them.
					param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
					// Request code 187 routes the reply to the matching case in handleMsg.
					getData(187,urlLogin, param, "POST");

				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialogUtil.dissmissProgressDialog();
				}

			} else {
				ToastUtil.showMessages(context, "请连接网络");
				ProgressDialogUtil.dissmissProgressDialog();
			}
		}
	

}
