/*
 * Collects the details for a courier's real-name verification, encrypts them and posts them, then
 * handles the encrypted reply. The form takes a name, an ID number, a delivery company picked from
 * a list cached in shared preferences, a company phone, a described area, a district from a picker
 * screen and three photos. Each photo goes through a camera or gallery dialog, then a crop screen;
 * the chosen slot is remembered under the "card_photo" preference until the crop result arrives.
 * The reply comes back to handleMsg as code 150, and a result of -10 starts a key exchange whose
 * reply arrives as TAG_MY_KEY. The AES key, the token cookie name and its value are shared with
 * other screens through SharedUtil.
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
 * 实名认证--优纪
 * */

public class AuthYoujiActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Form values read on submit; the three *_oss fields hold Base64 photo text, and an empty
     * value means that photo has not been cropped yet, which blocks submitting.
     */
    private String name = "",
            district_id = "",
            area_type = "", idcard = "", company = "",
            company_phone = "", area = "", paper_oss = "", idcard_oss = "", idcard_oss_hand = "";
    /**
     * Decrypted reply to the submit request; its cookie replaces the stored token whatever its
     * result.
     */
    private IsLoginedEntity youjiEntity = null;
    private String id;
    /**
     * Key generated in this activity only after a -10 reply; until then it is null, so the first
     * -10 reply always starts a key request.
     */
    private String careteAesKey;
    private String aesPostData;
    private EditText youji_name,
            youji_idcard,
            youji_company, youji_quyu,
            youji_company_phone,
            youji_area;
    private TextView youji_sure;
    private ImageView car_photo,
            idCard_photo1,
            with_hand_photo1;
    private Bitmap login_cameraBitmap;
    private ImageView img_youji_back;
    /**
     * Companies parsed from the cached "kdArray" JSON; idList and nameList are filled in step so a
     * dialog index maps straight to a company id.
     */
    private List<KDEntity> kdEntityList;
    private List<String> nameList = new ArrayList<String>();
    private List<String> idList = new ArrayList<String>();
    /**
     * Names shown by the company dialog, in the same order as idList.
     */
    private String[] companyArray;


    /**
     * Handles network replies by message code: 150 is the verification submit, TAG_MY_KEY is the
     * key exchange.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // The progress dialog is closed first, so it goes away on every reply, even one that
            // fails to parse.
            case 150:
                dissmissProgressDialog();
                Log.i("无kjfg奈2211", msg.getData().getString("json"));
                BaseEntity baseEntity1 = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("无kjfg奈22", msg.getData().getString("json"));
                // Result 1 carries an AES payload that is Base64 text encrypted with the key
                // stored under "careteAesKey".
                if(baseEntity1 != null && baseEntity1.getResult() == 1){
                    String json = baseEntity1.getAes();
                    try {
                        Log.d("nima",json);
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));
                        // The decrypted bytes are read as UTF-8, trimmed and passed through
                        // AESFive.filter before JSON parsing; any failure lands in the catch and
                        // only prints the stack trace.
                        youjiEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                        if(youjiEntity != null){
                            // The new cookie is saved before the inner result is checked, so later
                            // requests use it even when verification was refused.
                            SharedUtil.setString(context, "token", youjiEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", youjiEntity.getCookie().getToken());
                            // Only an inner result of 1 opens the success screen; this activity
                            // stays open behind it.
                            if(youjiEntity.getResult() == 1  ){
                                startActivity(new Intent(context,VerifySuccessActivity.class));
                                overridePendingTransition(0,0);
                            }else {
                                ToastUtil.showMessages(context,youjiEntity.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(baseEntity1 != null && baseEntity1.getResult() == 0){
                    NetWorkUtils.showMessage(context, baseEntity1.getMsg());
                }else if(baseEntity1 != null && baseEntity1.getResult() == -10 && TextUtils.isEmpty(careteAesKey)){
                    careteAesKey = RSAUtils.getUUID();
                    // The loop runs for i = 0, 1, 2 and 3, sending four key requests with the same
                    // key.
                    for (int i = 0; i <= 3; i++) {
                        GetKetUtils.getKey(AuthYoujiActivity.this,careteAesKey);
                    }
                }
                break;
            // Reply to a key request; nothing here resends the verification, so the user must
            // press submit again.
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try{
                    if(aEntity != null && aEntity.getResult() == 1){
                        String json = aEntity.getAes();
                        // Decrypts with the key held in this activity, not the stored one, since
                        // it is persisted only below.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json),careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if(atEntity != null && atEntity.getResult() == 1){
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            // Only a successful exchange stores the key, which verifyIdCard then
                            // reads for encryption and handleMsg for decryption.
                            SharedUtil.setString(context,"careteAesKey",careteAesKey);
                        }else if(atEntity != null){
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    }else if(aEntity != null && aEntity.getResult() == 0){
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Sets the layout and the area type "3", which the submit request sends as area_type.
     */
    @Override
    protected void setView() {
        setContentView(R.layout.activity_auth_youji);
        context = this;
        area_type = "3";
    }

    /**
     * Builds the company lists from "kdArray", which must hold a JSON list of KDEntity, since its
     * size is read without a null check.
     */
    @Override
    protected void setDate() {
        Gson gson = new Gson();
        kdEntityList = gson.fromJson(SharedUtil.getString(context,"kdArray"), new TypeToken<List<KDEntity>>() {}.getType());
        for (int i = 0; i < kdEntityList.size(); i++) {
            // Entries whose name contains "物流" are left out of both lists.
            if(!kdEntityList.get(i).getName().contains("物流")){
                idList.add(kdEntityList.get(i).getId());
                nameList.add(kdEntityList.get(i).getName());
            }
        }
        // The array is sized from nameList, so its indexes match idList.
        companyArray = nameList.toArray(new String[nameList.size()]);
    }

    /**
     * Binds the views and makes the company field, the district field, the three photo views,
     * submit and back clickable.
     */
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

    /**
     * Routes taps: pickers fill the company and district, photo views start a capture, and submit
     * validates before sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_youji_back:
                finish();
                break;
            case R.id.youji_company:
                new AlertDialog.Builder(context)
                .setItems(companyArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        youji_company.setText(companyArray[which]);
                        // Keeps the company id for the "eid" field of the request; it is set only
                        // through this dialog.
                        id = idList.get(which);
                        dialog.dismiss();
                    }
                })
                .show();
                break;
            case R.id.youji_quyu:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), XuanQuyuActivity.class);
                // Opens the district picker with type "3"; its answer arrives in onActivityResult
                // as request 10.
                intent.putExtra("type", "3");
                startActivityForResult(intent, 10);
                break;
            case R.id.car_photo:
                // Permission requests are asynchronous, so the camera dialog below opens in the
                // same tap whether or not the request was just shown.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // Marks the car photo slot as "4"; the crop result reads this to decide which
                    // view and field to fill, as "5" and "6" do below.
                    SharedUtil.setString(context,"card_photo","4");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.idCard_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context,"card_photo","5");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.with_hand_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context,"card_photo","6");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.youji_sure:
                name = youji_name.getText().toString().trim();
                idcard = youji_idcard.getText().toString().trim();
                company = youji_company.getText().toString().trim();
                company_phone = youji_company_phone.getText().toString().trim();
                area = youji_area.getText().toString().trim();

                // Checks run in order and only the first failure shows a toast; for example an
                // empty name hides a bad ID number until the name is filled.
                if ("".equals(name)) {
                    ToastUtil.showMessages(context, "姓名不能为空");
                } else if ("".equals(idcard) || !(StringUtil.isIDCard(idcard))) {
                    ToastUtil.showMessages(context, "身份证号格式不正确");
                } else if ("".equals(company)) {
                    ToastUtil.showMessages(context, "公司名称不能为空");
                } else if ("".equals(company_phone)) {
                    ToastUtil.showMessages(context, "公司电话不能为空");
                } else if ("".equals(area)) {
                    ToastUtil.showMessages(context, "请描述您所负责的区域");
                } else if ("".equals(paper_oss)) {
                    ToastUtil.showMessages(context, "请上传车辆照片");
                } else if ("".equals(idcard_oss)) {
                    ToastUtil.showMessages(context, "请上传身份证照片");
                } else if ("".equals(idcard_oss_hand)) {
                    ToastUtil.showMessages(context, "请上传手持身份证照片");
                } else {
                    // verifyIdCard checks the network itself and shows its own toast when offline.
                    verifyIdCard();
                    // Offline no request goes out, so no dialog waits for a reply.
                    if (NetWorkUtils.isNetworkAvailable(context))
                        showProgressDialog();
                }
                break;
        }
    }

    //进度条
    private ProgressDialog progDialog = null;

    /**
     * Reuses one dialog instance across submits; it can be cancelled by the user and is otherwise
     * closed when reply 150 arrives.
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在提交");
        progDialog.show();
    }

    /**
     * Safe to call before any dialog was made, since it only dismisses an existing one.
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 实名认证-优纪
     * */
    private void verifyIdCard() {
        // Sends the form as one AES-encrypted, Base64 JSON string under "aes", plus plain app
        // fields and the stored token pair.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_verifyIdCard_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<String, String>();
            map.put("realname", name);//姓名
            // Filled only by the district picker; sent as is, empty if no district was chosen.
            map.put("district_id", district_id);
            map.put("area_type", area_type);
            map.put("idcard", idcard);//身份证
            map.put("subsidiary", company);//公司名称
            // The company id from the dialog, not the typed company text, which goes as
            // "subsidiary".
            map.put("eid", id);//配送公司id
            map.put("contact", company_phone);//公司电话
            map.put("adress", area);//所负责的区域
            map.put("type", "1");
            map.put("paper_oss", paper_oss);//车辆图片- 图片为base64加密之后的字符串
            map.put("idcard_oss", idcard_oss);// 身份证图片-图片为base64加密之后的字符串
            map.put("idcard_oss_hand", idcard_oss_hand);// 手持身份证图片-图片为base64加密之后的字符串
            map.put("time", timeDate);
            try {
                // Encrypts with the key stored by a successful key exchange.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map),SharedUtil.getString(context,"careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If AESFive gives empty output, the same JSON bytes are encrypted with AESUtil
                // and the same key instead.
                if(aesPostData == null || "".equals(aesPostData)){
                    encryUser = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(),SharedUtil.getString(context,"careteAesKey"));
                    aesPostData = Base64.encode(encryUser);
                }
                TCParameters param = new TCParameters();
                Log.d("aes测试", aesPostData);
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored cookie name is the parameter name and its token is the value.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // The reply is handled in handleMsg under code 150.
                getData(150, urlLogin, param, "POST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showMessages(context, "请连接网络");
        }
    }


    /**
     * Handles the gallery pick (1102), the camera capture (1104), the crop result (1103) and the
     * district picker (10).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery pick: the file path is read from the MediaStore DATA column of the returned
            // Uri and kept in the shared CameraUtil.path.
            case 1102:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    // Cleared first so a failed query cannot leave the path of an earlier photo.
                    CameraUtil.path = "";
                    if (c != null) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        CameraUtil.path = c.getString(columnIndex);
                        c.close();
                    }
                    // No cursor or an empty or missing path (a provider without file paths) skips
                    // cropping, so nothing is shown or uploaded.
                    if (!TextUtils.isEmpty(CameraUtil.path)) {
                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
            // Camera capture returns no Uri here; it depends on CameraUtil.path already naming the
            // captured file.
            case 1104:
                if (resultCode == RESULT_OK && !CameraUtil.path.equals("")) {
                    CameraUtil.saveBitMap();
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("id", "1");
                    intent.putExtra("path", CameraUtil.path);
                    startActivityForResult(intent, 1103);
                }
                break;
            // Crop result: the cropped file from "dstPath" is loaded, shown and turned into Base64
            // for the slot chosen by "card_photo"; for example, after tapping the ID card view the
            // value is "5", so idCard_photo1 and idcard_oss are filled.
            case 1103:
                try {
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    login_cameraBitmap = CameraUtil.getBitmap(file);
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
                    // Clearing the slot means a later crop result with no new choice fills
                    // nothing.
                    SharedUtil.setString(context,"card_photo","");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // District picker answer: both the shown name and the id sent as district_id come from
            // its extras.
            case 10:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String districtname = bundle.getString("districtname");
                    district_id = bundle.getString("districtid");
                    youji_quyu.setText(districtname);
                }
                break;
        }
    }
    /**
     * Reports a refused permission from request code 100, made by the three photo taps.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is read, which with the order requested is the storage
                    // permission.
                    ToastUtil.showMessages(context, "获取权限失败，请手动开启");
                }
                break;
            default:
                break;
        }
    }
}
