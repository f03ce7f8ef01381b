/*
 * Collects a logistics courier's identity details and three photos, then submits them as one
 * AES-encrypted request and handles the reply. Company choices come from the stored "kdArray" list
 * in setDate, the district comes back from XuanQuyuActivity, and each photo goes through a pick or
 * capture step, then CropActivity, and then into a Base64 field. Submitting validates the form,
 * calls verifyIdCard, and waits for the reply with what 150 in handleMsg. A -10 reply starts a key
 * exchange whose TAG_MY_KEY reply stores the new session key and token in SharedUtil for the next
 * submit.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.solvenex.worker.entity.KDEntity;
import com.solvenex.worker.utils.AESFive;
import com.solvenex.worker.utils.AESUtil;
import com.solvenex.worker.utils.Base64;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.CameraUtil;
import com.solvenex.worker.utils.GetKetUtils;
import com.solvenex.worker.utils.GsonUtils;
import com.solvenex.worker.utils.NetWorkUtils;
import com.solvenex.worker.utils.RSAUtils;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.StringUtil;
import com.solvenex.worker.utils.TCParameters;
import com.solvenex.worker.utils.TimeUtils;
import com.solvenex.worker.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form state lives in the fields below and is read only when submit is tapped, so every picker or
 * result callback must write its value here before the user submits.
 */
public class AuthWuliuActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_youji_back;//返回
    private EditText youji_name;//姓名
    private EditText youji_idcard;//身份证号码
    private EditText youji_company;//公司名称
    private EditText youji_company_phone;//公司电话
    private EditText youji_area;//负责区域
    private EditText youji_quyu;//区域
    private TextView youji_sure;//提交按钮

    private ImageView car_photo;//车辆照片
    private ImageView idCard_photo1;//身份证照片
    private ImageView with_hand_photo1; //手持身份证照片

    private Bitmap login_cameraBitmap;
    private Context context;
    private String name = "";
    /**
     * Filled from the "districtid" extra of the request-10 result and sent unchanged as
     * "district_id"; it stays empty until a district is chosen.
     */
    private String district_id = "";
    /**
     * Set to "4" in setView and used twice, as the "type" extra for the district picker and as
     * "area_type" in the request.
     */
    private String area_type = "";
    private String idcard = "";
    private String company = "";
    private String company_phone = "";
    private String area = "";
    /**
     * Base64 of the cropped vehicle photo, written in the 1103 result; an empty value means no
     * photo yet and blocks submit.
     */
    private String paper_oss = "";
    /**
     * Base64 of the cropped ID card photo, filled when the pending marker was "5".
     */
    private String idcard_oss = "";
    /**
     * Base64 of the hand-held ID photo, filled when the pending marker was "6".
     */
    private String idcard_oss_hand = "";
    private String aesPostData;
    private IsLoginedEntity youjiEntity = null;
    private List<KDEntity> kdEntityList;
    /**
     * nameList and idList are filled together in setDate, so index i in both refers to the same
     * company; the company dialog depends on this to map the tapped row to its id.
     */
    private List<String> nameList = new ArrayList<String>();
    private List<String> idList = new ArrayList<String>();
    private String[] companyArray;
    /**
     * Id of the company picked in the dialog, sent as "eid".
     */
    private String id;
    /**
     * Session key generated after a -10 reply; it is used to decrypt the TAG_MY_KEY answer and is
     * saved to SharedUtil only when that answer succeeds.
     */
    private String careteAesKey;
    private ProgressDialog progDialog = null;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_auth_wuliu);
        context = this;
        area_type = "4";
    }

    @Override
    protected void setDate() {
        // Reads the company list cached under "kdArray" and keeps only names containing "物流". For
        // example, entries named A快递, B物流 and C物流 give companyArray {B物流, C物流}, and idList holds
        // the ids of B and C in the same order.
        Gson gson = new Gson();
        kdEntityList = gson.fromJson(SharedUtil.getString(context, "kdArray"), new TypeToken<List<KDEntity>>() {
        }.getType());
        for (int i = 0; i < kdEntityList.size(); i++) {
            if(kdEntityList.get(i).getName().contains("物流")) {
                idList.add(kdEntityList.get(i).getId());
                nameList.add(kdEntityList.get(i).getName());
            }
        }
        // companyArray is the array form of nameList, used directly as the dialog items, so the
        // dialog shows exactly the filtered names.
        companyArray = nameList.toArray(new String[nameList.size()]);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        youji_name = (EditText) findViewById(R.id.youji_name);
        youji_idcard = (EditText) findViewById(R.id.youji_idcard);
        youji_company = (EditText) findViewById(R.id.youji_company);
        youji_company.setOnClickListener(this);
        youji_quyu = (EditText) findViewById(R.id.youji_quyu);
        youji_quyu.setOnClickListener(this);
        youji_company_phone = (EditText) findViewById(R.id.youji_company_phone);
        youji_area = (EditText) findViewById(R.id.youji_area);
        car_photo = (ImageView) findViewById(R.id.car_photo);
        car_photo.setOnClickListener(this);
        idCard_photo1 = (ImageView) findViewById(R.id.idCard_photo1);
        idCard_photo1.setOnClickListener(this);
        with_hand_photo1 = (ImageView) findViewById(R.id.with_hand_photo1);
        with_hand_photo1.setOnClickListener(this);
        youji_sure = (TextView) findViewById(R.id.youji_sure);
        youji_sure.setOnClickListener(this);
        img_youji_back = (ImageView) findViewById(R.id.img_youji_back);
        img_youji_back.setOnClickListener(this);
    }

    @Override
    protected void setOperation() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_youji_back:
                finish();
                break;
            case R.id.youji_company:
                // The index "which" of the tapped row selects both the shown name and the id from
                // idList, which works because both lists were built in the same loop.
                new AlertDialog.Builder(context).setItems(companyArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        youji_company.setText(companyArray[which]);
                        id = idList.get(which);
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.youji_quyu:
                // The picker receives area_type as "type", and its result comes back to
                // onActivityResult under request code 10, which fills district_id and the district
                // text.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), XuanQuyuActivity.class);
                intent.putExtra("type",area_type);
                startActivityForResult(intent, 10);
                break;
            case R.id.car_photo:
                // A permission request runs asynchronously and its answer arrives in
                // onRequestPermissionsResult; the camera dialog below opens right away whether or
                // not the permissions are granted yet.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // Marker "4" records which image the next crop result belongs to; case 1103
                    // reads this value to pick the view and field and then clears it.
                    SharedUtil.setString(context, "card_photo", "4");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.idCard_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // Marker "5" sends the next crop result to the ID card photo.
                    SharedUtil.setString(context, "card_photo", "5");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.with_hand_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // Marker "6" sends the next crop result to the hand-held ID photo.
                    SharedUtil.setString(context, "card_photo", "6");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.youji_sure:

                // Values are trimmed before checking, so input made only of spaces counts as
                // empty.
                name = youji_name.getText().toString().trim();
                idcard = youji_idcard.getText().toString().trim();
                company = youji_company.getText().toString().trim();
                company_phone = youji_company_phone.getText().toString().trim();
                area = youji_area.getText().toString().trim();
                // The checks run in a fixed order and stop at the first one that fails, showing
                // one toast. For example, an empty name together with a malformed ID number shows
                // only "姓名不能为空". The district field and the chosen company id are not among these
                // checks.
                if (!("").equals(name)) {
                    if (!("").equals(idcard) && StringUtil.isIDCard(idcard)) {
                        if (!("").equals(company)) {
                            if (!("").equals(company_phone)) {
                                if (!("").equals(area)) {
                                    if (!("").equals(paper_oss)) {
                                        if (!("").equals(idcard_oss)) {
                                            if (!("").equals(idcard_oss_hand)) {
                                                // verifyIdCard repeats the network check, so when
                                                // offline it shows "请连接网络" and no progress dialog
                                                // opens.
                                                verifyIdCard();
                                                // Offline no request goes out, so no dialog waits for a reply.
                                                if (NetWorkUtils.isNetworkAvailable(context)) {
                                                    showProgressDialog();
                                                }
                                            } else {
                                                ToastUtil.showMessages(context, "请上传手持身份证照片");
                                            }
                                        } else {
                                            ToastUtil.showMessages(context, "请上传身份证照片");
                                        }
                                    } else {
                                        ToastUtil.showMessages(context, "请上传车辆照片");
                                    }
                                } else {
                                    ToastUtil.showMessages(context, "请描述您所负责的区域");
                                }
                            } else {
                                ToastUtil.showMessages(context, "公司电话不能为空");
                            }
                        } else {
                            ToastUtil.showMessages(context, "公司名称不能为空");
                        }
                    } else {
                        ToastUtil.showMessages(context, "身份证号格式不正确");
                    }
                } else {
                    ToastUtil.showMessages(context, "姓名不能为空");
                }
                break;
            default:
                break;
        }
    }


    private void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        // The same dialog is reused on each submit, and it is
        // closed when the 150 reply arrives.
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog can be cancelled, so the user can close it before the 150 reply arrives.
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在提交");
        progDialog.show();
    }

    /**
     * A null check is needed because the dialog is created lazily and a 150 reply can arrive when
     * it was never shown.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void verifyIdCard() {
        // The request body is the JSON of this map, encrypted with the session key stored under
        // "careteAesKey" and then Base64-encoded into a single "aes" parameter; only app metadata
        // and the token pair travel as plain parameters.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = this.getResources().getString(R.string.biandi_verifyIdCard_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<String, String>();
            map.put("realname", name);
            map.put("district_id", district_id);
            map.put("area_type", area_type);
            map.put("idcard", idcard);
            map.put("subsidiary", company);
            map.put("eid", id);
            map.put("contact", company_phone);
            map.put("adress", area);
            // "type" is always "1" here, while the type of area comes from area_type.
            map.put("type", "1");
            map.put("paper_oss", paper_oss);
            map.put("idcard_oss", idcard_oss);
            map.put("idcard_oss_hand", idcard_oss_hand);
            map.put("time", timeDate);
            try {

                // Any exception during encryption or request setup is caught below, only its stack
                // trace is printed, and no request is sent.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // Fall back to the other AES helper when the first one produced nothing
                if (aesPostData == null || "".equals(aesPostData)) {
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                Log.d("aes测试", aesPostData);
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored token name is used as the parameter key and its stored value as the
                // parameter value, so the pair written by handleMsg after each reply becomes one
                // parameter here.
                String token = SharedUtil.getString(context, "token");
                String tokenvalue = SharedUtil.getString(context, "tokenValues");
                param.add(token, tokenvalue);
                // Code 150 tags the reply, which reaches handleMsg as msg.what == 150.
                getData(150, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1102 resolves a content Uri from the returned Intent into a file path through the
            // MediaStore DATA column, then sends that path to CropActivity.
            case 1102:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    // No cursor or no DATA value (a provider without file paths) leaves no path.
                    CameraUtil.path = "";
                    if (c != null) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        CameraUtil.path = c.getString(columnIndex);
                        c.close();
                    }

                    if (!TextUtils.isEmpty(CameraUtil.path)) {

                        CameraUtil.saveBitMap();

                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        // CropActivity's result comes back as 1103, which is where the photo is
                        // finally assigned.
                        this.startActivityForResult(intent, 1103);
                    }
                }
                break;
            case 1103:
                // A null Intent or a missing "dstPath" throws inside this try and is caught. The
                // photo fields and the pending marker then stay unchanged.
                try {
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    login_cameraBitmap = CameraUtil.getBitmap(file);
                    // The marker set in onClick chooses the destination. If no marker is set, the
                    // bitmap is decoded but assigned nowhere.
                    if ("4".equals(SharedUtil.getString(context, "card_photo"))) {
                        car_photo.setImageBitmap(login_cameraBitmap);
                        paper_oss = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    } else if ("5".equals(SharedUtil.getString(context, "card_photo"))) {
                        idCard_photo1.setImageBitmap(login_cameraBitmap);
                        idcard_oss = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    } else if ("6".equals(SharedUtil.getString(context, "card_photo"))) {
                        with_hand_photo1.setImageBitmap(login_cameraBitmap);
                        idcard_oss_hand = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    }
                    // Clearing the marker keeps a later crop result from reaching the same field
                    // again unless a photo button sets a marker first.
                    SharedUtil.setString(context, "card_photo", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1104:
                // 1104 carries no path in its Intent and relies on CameraUtil.path already holding
                // the image file path, then follows the same crop step as 1102.
                if (resultCode == RESULT_OK && !CameraUtil.path.equals("")) {

                    CameraUtil.saveBitMap();

                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("id", "1");
                    intent.putExtra("path", CameraUtil.path);
                    this.startActivityForResult(intent, 1103);
                }
                break;
            case 10:
                // The district picker result fills both the shown name and district_id; a
                // cancelled picker returns no data and leaves both as they were.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String districtname = bundle.getString("districtname");
                    district_id = bundle.getString("districtid");
                    youji_quyu.setText(districtname);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Only the first entry is checked, which is READ_EXTERNAL_STORAGE because it comes
                // first in the request array; a refused CAMERA alone shows no toast.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showMessages(context, "获取权限失败，请手动开启");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 150:
                // The dialog is closed before parsing, so it also closes when the reply cannot be
                // parsed or has an unknown result.
                dissmissProgressDialog();
                Log.i("无kjfg奈2211", msg.getData().getString("json"));
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无kjfg奈22", msg.getData().getString("json"));
                // Result 1 means the outer reply holds an AES payload. It is decrypted with the
                // stored session key, filtered, and parsed as IsLoginedEntity, whose own result
                // decides between success and an error toast.
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String aes = baseEntity.getAes();
                    try {
                        Log.d("nima", aes);
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), SharedUtil.getString(context, "careteAesKey"));
                        youjiEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                        if (youjiEntity != null) {
                            // The token name and value are saved before the inner result is
                            // checked, so later requests use the refreshed pair even when
                            // verification fails.
                            SharedUtil.setString(context, "token", youjiEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", youjiEntity.getCookie().getToken());
                            if (youjiEntity.getResult() == 1) {
                                // overridePendingTransition(0, 0) turns off the transition
                                // animation for the success screen.
                                startActivity(new Intent(context, VerifySuccessActivity.class));
                                overridePendingTransition(0, 0);
                            } else {
                                ToastUtil.showMessages(context, youjiEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (baseEntity != null && baseEntity.getResult() == 0) {
                    NetWorkUtils.showMessage(context, baseEntity.getMsg());
                } else if (baseEntity != null && baseEntity.getResult() == -10) {
                    // No session key yet: create one and request it from the server
                    if (TextUtils.isEmpty(careteAesKey)) {
                        careteAesKey = RSAUtils.getUUID();
                        // The loop runs for i = 0, 1, 2 and 3, so getKey is called four times with
                        // the same key.
                        for (int i = 0; i <= 3; i++) {
                            GetKetUtils.getKey(this, careteAesKey);
                        }
                    }
                }
                break;
            // The key reply is decrypted with the in-memory careteAesKey, not the stored one,
            // because the new key is written to SharedUtil only after this decryption succeeds.
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String aes = aEntity.getAes();
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(aes), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // The new key is saved only on result 1, so verifyIdCard starts
                            // encrypting with it from the next submit on.
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            // On an inner failure the token pair is still updated, but the stored
                            // session key is left unchanged.
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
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
}
