/*
 * Collects a station applicant's name, ID number, station name, area text, a district chosen on
 * another screen and three cropped photos, then posts them as one AES-encrypted, Base64 request.
 * Photo picks and camera shots go through CropActivity, and the cropped image lands in whichever
 * slot the "card_photo" marker in shared preferences names. handleMsg processes the replies. Code
 * 150 is the submission reply: it stores the returned cookie pair and opens VerifySuccessActivity
 * on success. A -10 result starts a key exchange, whose reply in the TAG_MY_KEY branch persists
 * the new key and token that later submissions encrypt and sign with.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.solvenex.worker.utils.JsonUtils;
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

public class AuthZhanDianActivity extends  BaseActivity implements View.OnClickListener{
    private Context context;
    private EditText youji_name,youji_idcard,zhandian_quyu,youji_zhandianname,youji_area;
    private ImageView car_photo,idCard_photo1,with_hand_photo1,img_youji_back;
    private TextView youji_sure;

    /**
     * Form state. The three *_oss fields hold Base64 text of cropped photos, are set only in the
     * 1103 result branch and must be non-empty before submitting. district_id comes from the
     * request-10 result, and area_type is fixed in setView.
     */
    private String name ="",district_id="",area_type="",idcard="",zhandian_name="",area="",id,paper_oss="",idcard_oss="",idcard_oss_hand="";
    private Bitmap login_cameraBitmap;
    private ProgressDialog progDialog=null;// 进度条
    /**
     * careteAesKey is assigned only in the -10 branch and is copied to preferences only after a
     * successful TAG_MY_KEY reply.
     */
    private String aesPostData,careteAesKey;
    private IsLoginedEntity youjiEntity=null;
    /**
     * idList and nameList are filled together in setDate, so index i of each describes the same
     * entry; companyArray is nameList as an array.
     */
    private List<String> nameList = new ArrayList<String>();
    private List<String> idList = new ArrayList<String>();
    private String[] companyArray;
    private List<KDEntity> kdEntityList;


    @Override
    public void handleMsg(Message msg) {
        // Two reply kinds arrive here: 150 for the submission posted by verifyIdCard and
        // TAG_MY_KEY for a key request.
        switch(msg.what){
            case 150:
                // Dismissed before any parsing so the spinner closes on every branch, including a
                // non-JSON reply.
                dissmissProgressDialog();
                Log.i("BaseActivity","****************获取数据  解密前  "+msg.getData().getString("json"));
                if (JsonUtils.isGoodJson(msg.getData().getString("json"))) {
                    BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                    Log.i("BaseActivity","****************获取数据    解密后"+msg.getData().getString("json"));
                    if (baseEntity.getResult()==1&&baseEntity!=null){
                        String json= baseEntity.getAes();
                        //解密
                        try {
                            Log.i("BaseActivity","****************获取数据"+json);
                            // Decrypts with the key stored under "careteAesKey" in preferences,
                            // the same one verifyIdCard encrypted with, not the in-memory field.
                            byte[] jsonByte= AESFive.decrypt(Base64.decode(json),SharedUtil.getString(context,"careteAesKey"));

                            youjiEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                            if (youjiEntity!=null){
                                // The cookie name and value are stored before the inner result is
                                // checked, so the next request sends the new pair even when
                                // verification failed.
                                SharedUtil.setString(context,"token",youjiEntity.getCookie().getName());
                                SharedUtil.setString(context,"tokenValues",youjiEntity.getCookie().getToken());

                                // Inner result 1 opens the success screen with no transition
                                // animation; this activity stays on the back stack.
                                if(youjiEntity.getResult()==1){
                                    Intent i = new Intent(context,VerifySuccessActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(0,0);
                                }else {
                                    ToastUtil.showMessages(context,youjiEntity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // A decryption or parse error ends here with only a stack trace, and
                            // the user sees no message.
                            e.printStackTrace();
                        }

                    }else if (baseEntity.getResult()==0){
                        NetWorkUtils.showMessage(context,baseEntity.getMsg());
                    }else if (baseEntity.getResult()==-10){
                        //秘钥
                        if (TextUtils.isEmpty(careteAesKey)){
                            careteAesKey = RSAUtils.getUUID();
                            // i runs 0 to 3, so getKey is called four times with the same key.
                            for (int i = 0; i <=3 ; i++) {
                                GetKetUtils.getKey(this,careteAesKey);
                            }
                        }
                    }

                }else {
                    ToastUtil.showMessages(context,"提交失败请重试");
                }
                break;
            case TagConfig.TAG_MY_KEY:
                //秘钥
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity.getResult()==1&&aEntity!=null){
                        String json= aEntity.getAes();
                        byte[] jsonByte= AESFive.decrypt(Base64.decode(json),careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        // On success the token pair and the new key are persisted, so the next
                        // verifyIdCard encrypts with the key the server just accepted. On failure
                        // the message is shown and the cookie pair is still stored, but the key is
                        // not saved.
                        if (atEntity.getResult()==1&&atEntity!=null){
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                            SharedUtil.setString(context,"careteAesKey",careteAesKey);
                        }else {
                            NetWorkUtils.showMessage(context,atEntity.getMsg());
                            SharedUtil.setString(context,"token",atEntity.cookie.name);
                            SharedUtil.setString(context,"tokenValues",atEntity.cookie.token);
                        }

                    }else if (aEntity.getResult()==0){
                        NetWorkUtils.showMessage(context,aEntity.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_auth_zhandian);
        context = this;
        // "7" matches the "type" extra passed to XuanQuyuActivity and is sent as "area_type".
        area_type = "7";

    }

    @Override
    protected void setDate() {
        Gson gson = new Gson();
        // Reads the JSON list stored under "kdArray" and keeps only entries whose name contains
        // "物流", in their original order. For example, with entries A, B and C where only B and C
        // match, idList becomes [B.id, C.id] and nameList becomes [B.name, C.name].
        kdEntityList = gson.fromJson(SharedUtil.getString(context, "kdArray"),
                new TypeToken<List<KDEntity>>(){}.getType());
        for (int i = 0 ; i < kdEntityList.size();i++){
            if (kdEntityList.get(i).getName().contains("物流")){
                this.idList.add(kdEntityList.get(i).getId());
                this.nameList.add(kdEntityList.get(i).getName());
            }
        }
        companyArray = nameList
                .toArray(new String[nameList.size()]);

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        youji_name = (EditText) findViewById(R.id.youji_name);
        youji_idcard = (EditText) findViewById(R.id.youji_idcard);
        zhandian_quyu = (EditText) findViewById(R.id.zhandian_quyu);
        // The area field is used as a button; clicking it opens the district picker instead of
        // taking typed text.
        zhandian_quyu.setOnClickListener(this);
        youji_zhandianname = (EditText) findViewById(R.id.youji_zhandianname);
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_youji_back:
                this.finish();
                break;
            //车辆照片
            case R.id.car_photo:
                //获取权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 100);
                }
                // All three photo buttons share the fast-double-click guard keyed on
                // R.id.my_img_head, so a quick tap on a second photo button right after the first
                // may be ignored.
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // The marker "4", "5" or "6" is kept in preferences across the trip through
                    // the camera or gallery and CropActivity. The 1103 branch reads it to pick the
                    // target image and field.
                    SharedUtil.setString(context,"card_photo","4");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.idCard_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context,"card_photo","5");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.with_hand_photo1:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context,"card_photo","6");
                    CameraUtil.cameraDialog(this);
                }
                break;
            case R.id.youji_sure:
                // Fields are checked in a fixed order, and only the first failure shows a toast:
                // name, ID number (non-empty and passing StringUtil.isIDCard), station name, area,
                // vehicle photo, ID photo, then hand-held ID photo. district_id is not checked.
                name = youji_name.getText().toString().trim();
                idcard = youji_idcard.getText().toString().trim();
                zhandian_name = youji_zhandianname.getText().toString().trim();
                area = youji_area.getText().toString().trim();
                if(!"".equals(name)){
                    if(!"".equals(idcard)&&StringUtil.isIDCard(idcard)){
                        if(!"".equals(zhandian_name)){
                            if(!"".equals(area)){
                                if(!"".equals(paper_oss)){
                                    if(!"".equals(idcard_oss)){
                                        if(!"".equals(idcard_oss_hand)){
                                            // verifyIdCard checks the network itself and shows the
                                            // offline toast.
                                            verifyIdCard();
                                            // Offline no request goes out, so no dialog
                                            // waits for a reply.
                                            if (NetWorkUtils.isNetworkAvailable(context))
                                                showProgressDialog();
                                        }else {ToastUtil.showMessages(context,"请上传手持身份证照片");}
                                    }else {ToastUtil.showMessages(context,"请上传身份证照片");}
                                }else {ToastUtil.showMessages(context,"请上传车辆照片");}
                            }else {ToastUtil.showMessages(context,"请描述您所负责的区域");}
                        }else {ToastUtil.showMessages(context,"站点名字不能为空");}
                    }else {ToastUtil.showMessages(context,"身份证号格式不正确");}
                }else {ToastUtil.showMessages(context,"姓名不能为空");}
                break;
            case R.id.zhandian_quyu:
                Intent it = new Intent();
                it.setClass(getApplicationContext(), XuanQuyuActivity.class);
                it.putExtra("type","7");
                // Request code 10 is handled in the first case of onActivityResult.
                startActivityForResult(it,10);
                break;
        }
    }
    //显示进度条
    private void showProgressDialog() {
        // One dialog instance is created lazily and reused for every later submission.
        if(progDialog==null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // Cancelable, so the user can close the spinner with back; the reply is still processed in
        // handleMsg when it arrives.
        progDialog.setCancelable(true);
        progDialog.setMessage("正在提交");
        progDialog.show();
    }
    //隐藏进度条
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
    private void verifyIdCard() {
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_verifyIdCard_url);
            String timeDate = TimeUtils.TimeData();
            // Keys and fixed values ("contact" empty, "type" "3") form the request body. "time"
            // comes from TimeUtils, and "eid" is the id field.
            Map<String, String> map = new HashMap<String, String>();
            map.put("realname", name);
            map.put("district_id", district_id);
            map.put("area_type", area_type);
            map.put("idcard", idcard);
            map.put("subsidiary", zhandian_name);
            map.put("eid", id);
            map.put("contact", "");
            map.put("adress", area);
            map.put("type", "3");
            map.put("paper_oss", paper_oss);
            map.put("idcard_oss", idcard_oss);
            map.put("idcard_oss_hand", idcard_oss_hand);
            map.put("time", timeDate);
            try {
                // The map is serialized with fastjson, encrypted with the stored AES key and
                // Base64-encoded. If that gives null or an empty string, AESUtil encrypts the same
                // JSON bytes with the same key instead.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                if (aesPostData ==null||"".equals(aesPostData)){
                    byte[] encryUser1 = AESUtil.encrypt((JSONObject.toJSONString(map)).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser1);
                }
                TCParameters param = new TCParameters();
                Log.i("BaseActivity",aesPostData);
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The parameter name is the stored "token" string and its value is "tokenValues",
                // both written by earlier replies in handleMsg.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));

                // Code 150 is the value handleMsg switches on for this reply.
                getData(150, urlLogin,param,"POST");
            } catch (Exception e) {
                // If encryption throws, no request is sent and only a stack trace is printed.
                e.printStackTrace();
            }

        }else {
            ToastUtil.showMessages(context,"请连接网络");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 10:
                //省市区
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String districtname = bundle.getString("districtname");
                    district_id = bundle.getString("districtid");
                    zhandian_quyu.setText(districtname);
                }
                break;
            case 1102:// 取图片
                if (resultCode == RESULT_OK && null != data) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = { MediaStore.Images.Media.DATA };
                    Cursor c = getContentResolver().query(selectedImage,filePathColumns, null,null, null);
                    // The content URI is turned into a file path through the DATA column.
                    // CameraUtil.path is static, so it is shared with the camera capture branch.
                    // No cursor or no DATA value (a provider without file paths) leaves no path.
                    CameraUtil.path = "";
                    if (c != null) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        CameraUtil.path = c.getString(columnIndex);
                        c.close();
                    }
                    if (!TextUtils.isEmpty(CameraUtil.path)) {
                        // The file is saved through CameraUtil and then cropped; the cropped image
                        // returns with request code 1103.
                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path",CameraUtil.path);
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
            case 1103: // 裁剪后的结果
                try {
                    // If the crop screen returns no data, the exception is caught and printed and
                    // no photo changes.
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    login_cameraBitmap = CameraUtil.getBitmap(file);
                    // The marker chooses the slot: "4" goes to the vehicle photo, "5" to the ID
                    // photo and "6" to the hand-held ID photo. An empty or other marker assigns
                    // nothing.
                    if ("4".equals(SharedUtil.getString(context,"card_photo"))){
                        car_photo.setImageBitmap(login_cameraBitmap);
                        // The Base64 text of the cropped bitmap is what verifyIdCard posts for
                        // this photo.
                        paper_oss =CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    }else if("5".equals(SharedUtil.getString(context,"card_photo"))){
                        idCard_photo1.setImageBitmap(login_cameraBitmap);
                        idcard_oss=CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    }else if("6".equals(SharedUtil.getString(context,"card_photo"))){
                        with_hand_photo1.setImageBitmap(login_cameraBitmap);
                        idcard_oss_hand=CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);
                    }
                    // Cleared so a later crop not started by a fresh photo click does not
                    // overwrite a slot.
                    SharedUtil.setString(context,"card_photo","");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1104:
                // The camera branch relies on CameraUtil.path already holding the capture file
                // path. An empty path skips cropping.
                if (resultCode == RESULT_OK && !CameraUtil.path.equals("")) {
                    CameraUtil.saveBitMap();
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("id", "1");
                    intent.putExtra("path",CameraUtil.path);
                    startActivityForResult(intent, 1103);
                }
                break;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the order
                // the requests list it. A denial only shows a toast.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showMessages(context, "获取权限失败，请手动开启");
                }
                break;
        }
    }
}
