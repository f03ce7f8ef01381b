/*
 * Shows a worker's profile and lets them change sex and birthday. getInfo posts an encrypted
 * request tagged 209; handleMsg decrypts the reply with the key stored under careteAesKey, and
 * showView fills the views from the first returned record. Sex and birthday edits go through
 * checkSex (tag 210) and checkBirthday (tag 220). Their replies refresh the token pair in
 * SharedUtil and update the labels from the fields sex, birthdayDate and lunarBirthday, which are
 * set before each request. The birthday picker is a popup of three WheelViews built by
 * getTimePick, and initDay rebuilds the day range whenever the year or month wheel stops
 * scrolling.
 */
package com.solvenex.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.R;
import com.solvenex.worker.adapter.NumericWheelAdapter;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.base.BaseEntity;
import com.solvenex.worker.biz.CircleImageView;
import com.solvenex.worker.config.TagConfig;
import com.solvenex.worker.entity.AesEntity;
import com.solvenex.worker.entity.AesTokenEntity;
import com.solvenex.worker.entity.IsLoginedEntity;
import com.solvenex.worker.entity.PersonalEntity;
import com.solvenex.worker.listener.OnWheelScrollListener;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.AgeUtils;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.ProgressDialogUtil;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.solvenex.worker.view.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {
	private CircleImageView img_personal_head;
	private TextView txt_personal_name, txt_personal_area_name, txt_check_sex,
			txt_personal_phone, txt_personal_idcard, txt_personal_sex,
			txt_personal_age, txt_personal_area,txt_check_birthday,txt_personal_real_birthday;
	private Context context;
	private ImageView img_personal_back,img_birthday_select;
	private AutoLinearLayout ll_check_phone;
	private AutoRelativeLayout ll_birthday_check;
	/**
	 * Index order matters: the chosen index is sent as the sex code, so index 0 goes out as "0",
	 * which showView displays as 女.
	 */
	private String[] sexArray = { "女", "男" };
	/**
	 * Index order matters here too: the chosen index becomes birthdayt, with 0 for 阳历 and 1 for
	 * 农历.
	 */
	private String[] birthArray = { "阳历", "农历" };
	/**
	 * sex holds the label picked in the dialog until the 210 reply shows it. birthdayDate holds
	 * the picked yyyyMMdd string, and real_birthday receives it only after the 220 reply succeeds.
	 * aesPostData is overwritten by every request.
	 */
	private String sex, careteAesKey, aesPostData, real_birthday,birthdayDate;
	private PersonalEntity personalEntity;
	private IsLoginedEntity headEntity,infoEntity;
	/**
	 * age is never read; the displayed age is computed directly from the birthday string.
	 */
	private int age = 0;
	/**
	 * Tracks the birthday type shown by the img_birthday_select icon: false for 阳历, true for 农历.
	 */
	private boolean lunarBirthday = false;
	private LayoutInflater inflater = null;
	/**
	 * Holds the open birthday popup; the dismiss listener sets it back to null.
	 */
	private PopupWindow menuWindow;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * mMonth and mDay hold the zero-padded month and day built when the picker's confirm button is
	 * pressed.
	 */
	private String mMonth;
	private String mDay;
	
	@Override
	public void handleMsg(Message msg) {
		// Each case matches the tag passed to getData by a request method; the raw reply arrives
		// under the bundle key "json".
		switch (msg.what) {
		case 209:
			// The dialog shown by getInfo is closed first, so it goes away whatever the reply
			// contains.
			ProgressDialogUtil.dismiss();
			BaseEntity infoBase = GsonUtils.json2bean(
					msg.getData().getString("json"), BaseEntity.class);
			if (infoBase != null && infoBase.getResult() == 1) {
				String json = infoBase.getAes();
				try {
					// The reply's aes field is Base64 text; it is decrypted with the persisted
					// key, not the careteAesKey field.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					Log.i("BaseActivity",
							"***************************获取个人信息");
					infoEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8")
									.trim()), IsLoginedEntity.class);
					if (infoEntity != null) {
						if (infoEntity.getResult() == 1) {
							// Only the first worker record is used, so the list must be non-empty;
							// otherwise the exception is caught below and nothing is shown.
							personalEntity = infoEntity.getWorkerd().get(0);
							showView() ;
						}else if(infoEntity.getResult() != 2){
							ToastUtil.showMessages(context,
									infoEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 210:
			// Clears the "resume" flag as soon as the reply arrives, before any parsing.
			SharedUtil.setString(context, "resume", "0");
			BaseEntity sexBase = GsonUtils.json2bean(
					msg.getData().getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			if (sexBase != null && sexBase.getResult() == 1) {
				String json = sexBase.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					headEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8")
									.trim()), IsLoginedEntity.class);
					if (headEntity != null) {
						// The token name and value are saved before the result is checked, so even
						// a failed update refreshes the stored cookie. A null cookie throws and is
						// caught, skipping the rest.
						SharedUtil.setString(context, "token", headEntity
								.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", headEntity
								.getCookie().getToken());
						if (headEntity.getResult() == 1) {
							//获取成功
							txt_personal_sex.setText("性别：" + sex);
						} else {
							ToastUtil.showMessages(context,
									headEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (sexBase != null && sexBase.getResult() == 0) {
				NetWorkUtils.showMessage(context, sexBase.getMsg());
			} else if (sexBase != null && sexBase.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;
		case 220:
			SharedUtil.setString(context, "resume", "0");
			BaseEntity baseEntity = GsonUtils.json2bean(
					msg.getData().getString("json"), BaseEntity.class);
			Log.i("无奈22", msg.getData().getString("json"));
			if (baseEntity != null && baseEntity.getResult() == 1) {
				String json = baseEntity.getAes();
				try {
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							SharedUtil.getString(context, "careteAesKey"));
					headEntity = GsonUtils.json2bean(
							AESFive.filter(new String(jsonByte, "UTF-8")
									.trim()), IsLoginedEntity.class);
					if (headEntity != null) {
						SharedUtil.setString(context, "token", headEntity
								.getCookie().getName());
						SharedUtil.setString(context, "tokenValues", headEntity
								.getCookie().getToken());
						if (headEntity.getResult() == 1) {
							//获取成功
							real_birthday = birthdayDate;
							// Both branches show the same date; only the icon differs by birthday
							// type.
							if(!lunarBirthday){
								img_birthday_select.setImageResource(R.drawable.birthday_select);
								txt_personal_real_birthday.setText("真实生日："+StringUtil.getBirthday(real_birthday));
							}else{
								img_birthday_select.setImageResource(R.drawable.birthday_selected);
								txt_personal_real_birthday.setText("真实生日："+StringUtil.getBirthday(birthdayDate));
							}
							// Age is derived from the newly confirmed date, for example 19900305
							// as formatted by StringUtil.getBirthday.
							txt_personal_age.setText("年龄："+ AgeUtils.getAgeFromBirthTime(StringUtil.getBirthday(real_birthday)));
						} else {
							ToastUtil.showMessages(context,
									headEntity.getMsg());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (baseEntity != null && baseEntity.getResult() == 0) {
				NetWorkUtils.showMessage(context, baseEntity.getMsg());
			} else if (baseEntity != null && baseEntity.getResult() == -10) {
				if (TextUtils.isEmpty(careteAesKey)) {
					careteAesKey = RSAUtils.getUUID();
					for (int i = 0; i <= 3; i++) {
						GetKetUtils.getKey(this, careteAesKey);
					}
				}
			}
			break;	
		case TagConfig.TAG_MY_KEY:
			AesEntity aEntity = GsonUtils.json2bean(
					msg.getData().getString("json"), AesEntity.class);
			try {
				if (aEntity != null && aEntity.getResult() == 1) {
					String json = aEntity.getAes();
					// This reply is decrypted with the freshly generated careteAesKey field,
					// because the stored key is not replaced until the exchange succeeds.
					byte[] jsonByte = AESFive.decrypt(Base64.decode(json),
							careteAesKey);
					// 获取成功
					AesTokenEntity atEntity = GsonUtils.json2bean(
							new String(jsonByte, "UTF-8").trim(),
							AesTokenEntity.class);
					if (atEntity != null && atEntity.getResult() == 1) {
						SharedUtil.setString(context, "token",
								atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues",
								atEntity.cookie.token);
						// The new key is persisted only on success, so later requests encrypt with
						// it. On failure the cookie is still saved but the old key stays.
						SharedUtil.setString(context, "careteAesKey",
								careteAesKey);

					} else if (atEntity != null) {
						NetWorkUtils.showMessage(context, atEntity.getMsg());
						SharedUtil.setString(context, "token",
								atEntity.cookie.name);
						SharedUtil.setString(context, "tokenValues",
								atEntity.cookie.token);
					}
				} else if (aEntity != null && aEntity.getResult() == 0) {
					NetWorkUtils.showMessage(context, aEntity.getMsg());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void setView() {
		// Sets context and inflater, which getInfo and getTimePick use later, so this must run
		// before them.
		setContentView(R.layout.activity_personal_infromation);
		context = this;
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void setDate() {
		// Loads the profile; the views are filled only when the 209 reply arrives.
		getInfo();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		txt_personal_area_name = (TextView) findViewById(R.id.txt_personal_area_name);
		ll_check_phone = (AutoLinearLayout) findViewById(R.id.ll_check_phone);
		ll_check_phone.setOnClickListener(this);
		img_personal_head = (CircleImageView) findViewById(R.id.img_personal_head);
		img_personal_back = (ImageView) findViewById(R.id.img_personal_back);
		img_personal_back.setOnClickListener(this);

		// ll_birthday_check is looked up but gets no click listener; the birthday picker opens
		// from txt_check_birthday.
		ll_birthday_check = (AutoRelativeLayout) findViewById(R.id.ll_birthday_check);
		img_birthday_select = (ImageView) findViewById(R.id.img_birthday_select);
		
		txt_personal_name = (TextView) findViewById(R.id.txt_personal_name);
		txt_personal_phone = (TextView) findViewById(R.id.txt_personal_phone);
		txt_personal_idcard = (TextView) findViewById(R.id.txt_personal_idcard);
		txt_personal_age = (TextView) findViewById(R.id.txt_personal_age);
		txt_personal_sex = (TextView) findViewById(R.id.txt_personal_sex);
		txt_personal_real_birthday = (TextView) findViewById(R.id.txt_personal_real_birthday);
		txt_check_sex = (TextView) findViewById(R.id.txt_check_sex);
		txt_check_sex.setOnClickListener(this);
		txt_personal_area = (TextView) findViewById(R.id.txt_personal_area);
		txt_check_birthday = (TextView) findViewById(R.id.txt_check_birthday);
		txt_check_birthday.setOnClickListener(this);
	}

	@Override
	protected void setOperation() {

	}

	protected void showView() {
		try {
			// The head photo URL comes from the "head_photo" entry in SharedUtil, not from
			// personalEntity. Loading errors are printed and do not stop the rest of the method.
			ImageLoader.getInstance().displayImage(
					SharedUtil.getString(context, "head_photo"), img_personal_head);
		} catch (Exception e) {
			e.printStackTrace();
		}
		txt_personal_name.setText(personalEntity.getRealname());
		txt_personal_phone.setText("电话："+ personalEntity.getPhone());
		txt_personal_idcard.setText("身份证号码：" + personalEntity.getIdcard());
		
		// A birthdayt of "0" is the first birthArray entry and "1" the second. Any other value
		// leaves lunarBirthday and the icon unchanged.
		if("0".equals(personalEntity.getBirthdayt())){
			lunarBirthday = false;
			img_birthday_select.setImageResource(R.drawable.birthday_select);
		}else if("1".equals(personalEntity.getBirthdayt())){
			lunarBirthday = true;
			img_birthday_select.setImageResource(R.drawable.birthday_selected);
		}
		
		if("0".equals(personalEntity.getSex())){
			txt_personal_sex.setText("性别："+"女");
		}else if("1".equals(personalEntity.getSex())){
			txt_personal_sex.setText("性别："+"男");
		}else{
			// Any sex code other than "0" or "1" falls back to a value StringUtil.getSex derives
			// from the ID card number, set without the "性别：" prefix.
			txt_personal_sex.setText(StringUtil.getSex(personalEntity.getIdcard()));
		}
		
		txt_personal_real_birthday.setText("真实生日："+StringUtil.getBirthday(personalEntity.getBirthday()));
		
		txt_personal_age.setText("年龄："
				+ AgeUtils.getAgeFromBirthTime(StringUtil
						.getBirthday(personalEntity.getBirthday())));
		// The area label depends on the stored "state" value; any other value leaves the layout's
		// own label.
		if ("0".equals(SharedUtil.getString(context, "state"))) {
			txt_personal_area_name.setText("居住地址：");
		} else if ("1".equals(SharedUtil.getString(context, "state"))) {
			txt_personal_area_name.setText("负责区域：");
		}
		txt_personal_area.setText(personalEntity.getAdress());
	}

	@Override
	protected void onPause() {
		// Passing 0 for both animations turns off the transition animation when this screen
		// leaves.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_personal_back:
			// ButtonUtils.isFastDoubleClick filters repeated taps keyed by view id, so a rapid
			// second tap does not finish twice or open a second dialog.
			if (!ButtonUtils.isFastDoubleClick(R.id.img_personal_back)) {
				finish();
			}
			break;
		case R.id.ll_check_phone:
			Intent intent = new Intent(context, ChangePhoneWindowActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_check_sex:
			if (!ButtonUtils.isFastDoubleClick(R.id.txt_check_sex)) {
				new AlertDialog.Builder(context).setItems(sexArray,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The label is stored first, because the 210 handler reads sex to
								// update the text.
								sex = sexArray[which];
								checkSex("" + which);
								dialog.dismiss();
							}
						}).show();
			}
			break;
		case R.id.txt_check_birthday:
			showPopwindow(getTimePick());
			break;
		}
	}

	/**
	 * Sends the new sex code as a field in the encrypted payload together with the current time.
	 * The reply is handled under tag 210.
	 */
	private void checkSex(String sex) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(
					R.string.biandi_infoupdate_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sex", sex);
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map),
						SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				// If AESFive produced no output, the same JSON is encrypted again with AESUtil
				// under the same stored key.
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map)
							.getBytes(), SharedUtil.getString(context,
							"careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				// The stored token name is used as the parameter key and tokenValues as its value,
				// so the cookie rides along as a form field.
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(210,
						urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	
	/**
	 * Same request shape as checkSex, but carries birthday (yyyyMMdd) and birthdayt ("0" or "1").
	 * The reply comes back under tag 220.
	 */
	private void checkBirthday(String birthday,String birthdayType) {
		if (NetWorkUtils.isNetworkAvailable(context)) {
			String urlLogin = getResources().getString(
					R.string.biandi_infoupdate_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("birthday", birthday);
			map.put("birthdayt", birthdayType);
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map),
						SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map)
							.getBytes(), SharedUtil.getString(context,
							"careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(220,
						urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessages(context, "请连接网络");
		}
	}
	
	/**
	 * 显示选择生日的窗口
	 */
	private void showPopwindow(View view) {
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		// A background drawable is set so that the focusable popup can be closed by touching
		// outside it or pressing back.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored to the picker view itself and aligned to the bottom of the window
		// at full width.
		menuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				menuWindow = null;
			}
		});
	}
	
	
	

	/**
	 * Shared by the year and month wheels so that the day range follows the chosen month, for
	 * example 28 days for February 2023.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Wheel index 0 maps to 1950 because the year adapter starts there, so index 74 is
			// 2024.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
		}
	};

	private View getTimePick() {
		View view = inflater.inflate(R.layout.timepick, null);
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		year = (WheelView) view.findViewById(R.id.year);
		// The year range runs from 1950 up to the current year. setCurrentItem below uses the same
		// 1950 offset to preselect today.
		year.setAdapter(new NumericWheelAdapter(1950, curYear));
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) view.findViewById(R.id.day);
		// The day adapter must be built before day.setCurrentItem, which selects today's date as
		// index curDate - 1.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		year.setCurrentItem(curYear - 1950);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		
		Button bt = (Button) view.findViewById(R.id.set);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth = String.valueOf(month.getCurrentItem() + 1);
				mDay = String.valueOf(day.getCurrentItem() + 1);
				if (mMonth.length() == 1) {
					mMonth = "0" + mMonth;
				}
				if (mDay.length() == 1) {
					mDay = "0" + mDay;
				}
				// The year sum is computed first as an int, then the padded strings are appended:
				// index 40, month index 2 and day index 4 give "19900305".
				birthdayDate = year.getCurrentItem() + 1950 + mMonth + mDay;
				// compareTo compares character by character, so a positive result means the picked
				// string sorts after getNowTime and is rejected.
				if (birthdayDate.compareTo(TimeUtils.getNowTime()) > 0) {
					ToastUtil.showMessages(context ,
							"真实生日不能大于当前日期");
				} else {
					Log.d("time++", birthdayDate);
					// The popup closes before the type dialog opens; the date stays in
					// birthdayDate until the reply confirms it.
					menuWindow.dismiss();
					new AlertDialog.Builder(context).setTitle("请选择生日类型")
							.setItems(birthArray,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// lunarBirthday is set before the request goes out, so the
										// 220 handler picks the icon from the chosen type.
										if(which == 0){
											lunarBirthday = false;
										}else if(which == 1){
											lunarBirthday = true;
										}
										// The birthArray index is sent as birthdayt. showView
										// reads "0" as lunarBirthday false and "1" as lunarBirthday true.
										checkBirthday(birthdayDate,""+which);
										dialog.dismiss();
									}
								}).show();;
				}
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup; birthdayDate and the shown birthday stay as they
				// were.
				menuWindow.dismiss();
			}
		});
		return view;
	}

	/**
	 * 按年月重新设置日的选择范围
	 */
	private void initDay(int year, int month) {
		// A new adapter replaces the old one each time. The "%02d" format pads days to two digits,
		// so the list reads 01 to 31.
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
	}

	/**
	 * 获取用户个人信息
	 */
	private void getInfo() {
		// The progress dialog is shown before the network check. Case 209 dismisses it when the
		// reply arrives; when no request goes out, it is dismissed here.
		ProgressDialogUtil.showProgressDialogWithStatus(context, "正在加载");
		if (NetWorkUtils.isNetworkAvailable(context)) {
			// The profile is fetched from a separate URL, with a body that carries only the
			// current time.
			String urlLogin = getResources().getString(
					R.string.biandi_getInfo_url);
			String timeDate = TimeUtils.TimeData();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", timeDate);
			try {
				byte[] encryUser = AESFive.encrypt(
						JSONObject.toJSONString(map),
						SharedUtil.getString(context, "careteAesKey"));
				aesPostData = Base64.encode(encryUser);
				if (aesPostData == null || "".equals(aesPostData)) {
					encryUser = AESUtil.encrypt(JSONObject.toJSONString(map)
							.getBytes(), SharedUtil.getString(context,
							"careteAesKey"));
					aesPostData = Base64.encode(encryUser);
				}
				TCParameters param = new TCParameters();
				param.add("aes", aesPostData);
				param.add("verApp", "1.0");
				param.add("app", "com.solvenex.worker");
				param.add("platform", "Android");
				param.add(SharedUtil.getString(context, "token"),
						SharedUtil.getString(context, "tokenValues"));
				getData(209,
						urlLogin, param, "POST");
			} catch (Exception e) {
				e.printStackTrace();
				// No request went out, so the dialog shown above is closed here instead of in case
				// 209.
				ProgressDialogUtil.dismiss();
			}

		} else {
			ProgressDialogUtil.dismiss();
			ToastUtil.showMessages(context, "请连接网络");
		}
	}

	/**
	 * 返回某年某月的天数（年份能被4整除视为闰年）
	 */
	private int getDay(int year, int month) {
		// Months fall into three groups, and February alone depends on the leap-year flag:
		// getDay(2024, 2) gives 29, and getDay(2023, 2) gives 28.
		int day = 30;
		boolean leapYear = false;
		// Only year % 4 is checked; within the picker's 1950 to current-year range this matches
		// the calendar.
		switch (year % 4) {
		case 0:
			leapYear = true;
			break;
		default:
			leapYear = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = leapYear ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
}
