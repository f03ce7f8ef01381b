/*
 * Collects a worker's identity details and up to three ID photos, then posts them encrypted for
 * verification. The "sex" extra picks one of two form modes, 0 or 1, and onClick validates the
 * fields for that mode. verifyIdCard serialises the fields to JSON, encrypts them with the AES key
 * stored in SharedUtil under "careteAesKey", and sends them as request 140. Replies come back
 * through handleMsg: a 140 reply opens VerifySuccessActivity on success, and a -10 result starts a
 * key exchange whose TAG_MY_KEY reply stores the new key and session token. Photos go from
 * CameraUtil's dialog through CropActivity back into onActivityResult, which Base64-encodes them
 * into the upload fields.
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
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes network replies in handleMsg, keyed by msg.what, and user input in onClick;
 * onActivityResult feeds picker, gallery, camera and crop results back into the form fields.
 */
public class AuthDaiquActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decrypted reply to the last submission; it is set and read only inside handleMsg.
     */
    private IsLoginedEntity daiquEntity = null;
    private Bitmap login_cameraBitmap;
    /**
     * 0 selects the student form and 1 the resident form. Any other value leaves the confirm
     * button with no effect, because onClick handles only these two.
     */
    private int identity;
    private Context context;
    private String name = "";
    /**
     * Set from the picker result (request 10) and sent as district_id; it stays "" until a pick
     * comes back with data.
     */
    private String district_id = "";
    /**
     * Set to "5" or "6" at the moment the picker opens, depending on identity.
     */
    private String area_type = "";
    private String idcard = "";
    private String school = "";
    private String studentid = "";
    private String address = "";
    /**
     * Base64 data of the cropped photos. Validation treats "" as not yet uploaded.
     */
    private String paper_oss = "";
    private String idcard_oss = "";
    private String idcard_oss_hand = "";
    //初始化AESkey的键
    private String careteAesKey;
    /**
     * Base64 ciphertext built by verifyIdCard; only read within that method.
     */
    private String aesPostData;

    //控件
    private EditText daiqu_name;    //代驱姓名
    private EditText daiqu_idcard;  //代驱身份证号
    private TextView daiqu_school;  //所在学校
    private EditText daiqu_student; //学号
    private EditText daiqu_address; //住址

    private ImageView sCard_photo;          //学生证照片
    private ImageView idCard_photo;         //身份证照片
    private ImageView with_hand_photo;      //手持身份证照片
    private ImageView img_daiqu_back;       //返回键

    private TextView daiqu_sure;            //确认信息按钮
    /**
     * Hidden in resident mode together with the student number field.
     */
    private AutoRelativeLayout rl_gun;

    /**
     * Created on first use and reused for every later submission.
     */
    private ProgressDialog progDialog = null;


    /**
     * Dispatches on msg.what. TAG_MY_KEY carries the key-exchange reply, and 140 carries the reply
     * to verifyIdCard's POST.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case TagConfig.TAG_MY_KEY:
                AesEntity aEntity = GsonUtils.json2bean(msg.getData().getString("json"), AesEntity.class);
                try {
                    if (aEntity != null && aEntity.getResult() == 1) {
                        String json = aEntity.getAes();
                        // Decrypts with the careteAesKey field, not the stored value, because the
                        // new key is written to SharedUtil only after this reply succeeds.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), careteAesKey);
                        AesTokenEntity atEntity = GsonUtils.json2bean(new String(jsonByte, "UTF-8").trim(), AesTokenEntity.class);
                        if (atEntity != null && atEntity.getResult() == 1) {
                            // On result 1 the session cookie and the new key are persisted; later
                            // requests read both from SharedUtil.
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                            SharedUtil.setString(context, "careteAesKey", careteAesKey);
                        } else if (atEntity != null) {
                            NetWorkUtils.showMessage(context, atEntity.getMsg());
                            SharedUtil.setString(context, "token", atEntity.cookie.name);
                            SharedUtil.setString(context, "tokenValues", atEntity.cookie.token);
                        }
                    } else if (aEntity != null && aEntity.getResult() == 0) {
                        NetWorkUtils.showMessage(context, aEntity.getMsg());
                    }
                } catch (Exception e) {
                    // Decryption or parse failures are only printed; no token or key is changed.
                    e.printStackTrace();
                }
                break;
            case 140:        //上传认证信息
                // Dismissed before parsing, so the spinner closes even when the reply cannot be
                // read.
                dissmissProgressDialog();
                BaseEntity baseEntity = GsonUtils.json2bean(msg.getData().getString("json"), BaseEntity.class);
                Log.i("\u65e0\u594822", msg.getData().getString("json"));
                if (baseEntity != null && baseEntity.getResult() == 1) {
                    String json = baseEntity.getAes();
                    try {
                        // The reply is decrypted with the key from SharedUtil, the same key
                        // verifyIdCard used for the request.
                        byte[] jsonByte = AESFive.decrypt(Base64.decode(json), SharedUtil.getString(context, "careteAesKey"));
                        // AESFive.filter is applied to the decrypted text before it is parsed as
                        // JSON.
                        daiquEntity = GsonUtils.json2bean(AESFive.filter(new String(jsonByte, "UTF-8").trim()), IsLoginedEntity.class);
                        if (daiquEntity != null) {
                            // The token is refreshed whatever the verification result is.
                            SharedUtil.setString(context, "token", daiquEntity.getCookie().getName());
                            SharedUtil.setString(context, "tokenValues", daiquEntity.getCookie().getToken());
                            // For example, result 1 opens the success screen with no transition
                            // animation; result 0 shows the server's message as a toast.
                            if (daiquEntity.getResult() == 1) {
                                startActivity(new Intent(context, VerifySuccessActivity.class));
                                overridePendingTransition(0, 0);
                            } else {
                                ToastUtil.showMessages(context, daiquEntity.getMsg());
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
            default:
                break;
        }
    }

    @Override
    protected void setView() {
        // context is set here, and every toast and SharedUtil call in this class uses it.
        setContentView(R.layout.activity_auth_daiqu);
        context = AuthDaiquActivity.this;
    }

    @Override
    protected void setDate() {
        // Reads the mode from the "sex" extra; it defaults to 0, the student form.
        identity = this.getIntent().getIntExtra("sex", 0);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        daiqu_name = (EditText) findViewById(R.id.daiqu_name);
        daiqu_idcard = (EditText) findViewById(R.id.daiqu_idcard);
        daiqu_school = (TextView) findViewById(R.id.daiqu_school);
        daiqu_school.setOnClickListener(this);
        daiqu_student = (EditText) findViewById(R.id.daiqu_student);
        daiqu_address = (EditText) findViewById(R.id.daiqu_address);
        //学生证照片
        sCard_photo = (ImageView) findViewById(R.id.sCard_photo);
        sCard_photo.setOnClickListener(this);
        //身份证照片
        idCard_photo = (ImageView) findViewById(R.id.idCard_photo);
        idCard_photo.setOnClickListener(this);
        //手持身份证照片
        with_hand_photo = (ImageView) findViewById(R.id.with_hand_photo);
        with_hand_photo.setOnClickListener(this);

        daiqu_sure = (TextView) findViewById(R.id.daiqu_sure);
        daiqu_sure.setOnClickListener(this);

        img_daiqu_back = (ImageView) findViewById(R.id.img_daiqu_back);
        img_daiqu_back.setOnClickListener(this);

        rl_gun = (AutoRelativeLayout) findViewById(R.id.rl_gun);
        // Resident mode hides the student-only views and changes the hints to residence area and
        // home address.
        if (identity == 1) {
            rl_gun.setVisibility(View.GONE);
            daiqu_student.setVisibility(View.GONE);
            daiqu_school.setHint("请选择住所区域");
            daiqu_address.setHint("请输入居住地址");
        }
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_daiqu_back:
                finish();
                break;
            // area_type is set before any result comes back, so it keeps the new value even if the
            // picker returns no data.
            case R.id.daiqu_school:
                //所在学校
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), XuanQuyuActivity.class);
                if (identity == 1) {
                    intent.putExtra("type", "6");
                    area_type = "6";
                } else {
                    intent.putExtra("type", "5");
                    area_type = "5";
                }
                // The picker result returns as request 10.
                startActivityForResult(intent, 10);
                break;
            case R.id.sCard_photo:
                //学生证照片
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Permissions are requested, but the dialog below still opens in the same
                    // click, whatever the user answers.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                // The dialog is skipped when ButtonUtils reports a fast repeat click.
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    // The marker "1" tells the 1103 crop handler which photo slot the next image
                    // fills; "2" and "3" below do the same.
                    SharedUtil.setString(context, "card_photo", "1");
                    CameraUtil.cameraDialog(AuthDaiquActivity.this);
                }
                break;
            case R.id.idCard_photo:
                //身份证照片
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context, "card_photo", "2");
                    CameraUtil.cameraDialog(AuthDaiquActivity.this);
                }
                break;
            case R.id.with_hand_photo:
                //手持身份证照片
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
                if (!ButtonUtils.isFastDoubleClick(R.id.my_img_head)) {
                    SharedUtil.setString(context, "card_photo", "3");
                    CameraUtil.cameraDialog(AuthDaiquActivity.this);
                }
                break;
            case R.id.daiqu_sure:
                // Student mode checks the fields in order, and the first failure shows a toast and
                // returns. An empty ID number, or one that StringUtil.isIDCard rejects, fails the
                // second check.
                if (identity == 0) {
                    name = daiqu_name.getText().toString().trim();
                    idcard = daiqu_idcard.getText().toString().trim();
                    school = daiqu_school.getText().toString().trim();
                    studentid = daiqu_student.getText().toString().trim();
                    address = daiqu_address.getText().toString().trim();
                    if ("".equals(name)) {
                        ToastUtil.showMessages(context, "姓名不能为空");
                        return;
                    }
                    if ("".equals(idcard) || (!StringUtil.isIDCard(idcard))) {
                        ToastUtil.showMessages(context, "身份证号格式不正确");
                        return;
                    }

                    if ("".equals(school)) {
                        ToastUtil.showMessages(context, "学校不能为空");
                        return;
                    }
                    if ("".equals(address)) {
                        ToastUtil.showMessages(context, "寝室地址或居住地址不能为空");
                        return;
                    }
                    if ("".equals(paper_oss)) {
                        ToastUtil.showMessages(context, "请上传学生证照片");
                        return;
                    }
                    if ("".equals(idcard_oss)) {
                        ToastUtil.showMessages(context, "请上传身份证照片");
                        return;
                    }
                    if ("".equals(idcard_oss_hand)) {
                        ToastUtil.showMessages(context, "请上传手持身份证照片");
                        return;
                    }

                    // verifyIdCard checks the network again itself and shows a toast when offline.
                    verifyIdCard();
                    // The dialog is dismissed when the 140 reply reaches handleMsg; offline no
                    // request goes out, so none is shown.
                    if (NetWorkUtils.isNetworkAvailable(context))
                        showProgressDialog();
                } else if (identity == 1) {
                    name = daiqu_name.getText().toString().trim();
                    idcard = daiqu_idcard.getText().toString().trim();
                    school = daiqu_school.getText().toString().trim();
                    address = daiqu_address.getText().toString().trim();
                    // Resident mode reuses the ID card photo as paper_oss and sends "1" as
                    // contact, so the request keeps the same fields. If idcard_oss is still empty,
                    // the check below rejects the form anyway.
                    paper_oss = idcard_oss;
                    studentid = "1";
                    if ("".equals(name)) {
                        ToastUtil.showMessages(context, "姓名不能为空");
                        return;
                    }
                    if ("".equals(idcard) || (!StringUtil.isIDCard(idcard))) {
                        ToastUtil.showMessages(context, "身份证号格式不正确");
                        return;
                    }

                    if ("".equals(school)) {
                        ToastUtil.showMessages(context, "小区名称不能为空");
                        return;
                    }
                    if ("".equals(address)) {
                        ToastUtil.showMessages(context, "居住地址不能为空");
                        return;
                    }

                    if ("".equals(idcard_oss)) {
                        ToastUtil.showMessages(context, "请上传身份证照片");
                        return;
                    }
                    if ("".equals(idcard_oss_hand)) {
                        ToastUtil.showMessages(context, "请上传手持身份证照片");
                        return;
                    }

                    verifyIdCard();
                    if (NetWorkUtils.isNetworkAvailable(context))
                        showProgressDialog();
                }

                break;
        }
    }

    private void showProgressDialog() {
        // Created on first use and reused, so its style and message are set again on each show.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // Back can dismiss the spinner; nothing here cancels the request when it does.
        progDialog.setCancelable(true);
        progDialog.setMessage("正在提交");
        progDialog.show();
    }

    private void dissmissProgressDialog() {
        // The null check covers a reply that arrives before any dialog has been created.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    private void verifyIdCard() {
        // When offline, no request is built and only a toast is shown.
        if (NetWorkUtils.isNetworkAvailable(context)) {
            String urlLogin = getResources().getString(R.string.biandi_verifyIdCard_url);
            String timeDate = TimeUtils.TimeData();
            Map<String, String> map = new HashMap<String, String>();
            map.put("realname", name);
            map.put("district_id", district_id);
            map.put("area_type", area_type);

            map.put("idcard", idcard);
            // The school or community text is sent as "subsidiary", and the student number as
            // "contact".
            map.put("subsidiary", school);
            map.put("contact", studentid);

            map.put("adress", address);
            map.put("type", "0");
            map.put("paper_oss", paper_oss);

            map.put("idcard_oss", idcard_oss);
            map.put("idcard_oss_hand", idcard_oss_hand);

            // The timestamp from TimeUtils goes inside the encrypted payload.
            map.put("time", timeDate);
            try {
                // The JSON is encrypted with the key stored in SharedUtil.
                byte[] encryUser = AESFive.encrypt(JSONObject.toJSONString(map), SharedUtil.getString(context, "careteAesKey"));
                aesPostData = Base64.encode(encryUser);
                // If AESFive gives empty output, the same JSON is encrypted with AESUtil instead.
                if (aesPostData == null || "".equals(aesPostData)) {
                    byte[] encryUser2 = AESUtil.encrypt(JSONObject.toJSONString(map).getBytes(), SharedUtil.getString(context, "careteAesKey"));
                    aesPostData = Base64.encode(encryUser2);
                }
                TCParameters param = new TCParameters();
                param.add("aes", aesPostData);
                param.add("verApp", "1.0");
                param.add("app", "com.solvenex.worker");
                param.add("platform", "Android");
                // The stored token name is the parameter key, and the stored token value is its
                // value.
                param.add(SharedUtil.getString(context, "token"), SharedUtil.getString(context, "tokenValues"));
                // The reply is handled in handleMsg under msg.what 140.
                getData(140, urlLogin, param, "POST");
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

        // Request 10 is the area picker, 1102 a gallery pick, 1103 the crop result and 1104 a
        // camera result.
        switch (requestCode) {
            // 1102 is an image picked from the gallery. Its file path is read through MediaStore
            // into CameraUtil.path and passed to CropActivity, whose result returns as 1103.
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
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
            // Loads the cropped file from "dstPath" and chooses the slot from the card_photo
            // marker. For example, marker "2" shows the image in idCard_photo and stores its
            // Base64 in idcard_oss.
            case 1103:
                try {
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    login_cameraBitmap = CameraUtil.getBitmap(file);

                    if ("1".equals(SharedUtil.getString(context, "card_photo"))) {
                        sCard_photo.setImageBitmap(login_cameraBitmap);
                        paper_oss = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);

                    } else if ("2".equals(SharedUtil.getString(context, "card_photo"))) {
                        idCard_photo.setImageBitmap(login_cameraBitmap);
                        idcard_oss = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);

                    } else if ("3".equals(SharedUtil.getString(context, "card_photo"))) {
                        with_hand_photo.setImageBitmap(login_cameraBitmap);
                        idcard_oss_hand = CameraUtil.BitmapChangeBase64Code(login_cameraBitmap);

                    }

                    // The marker is cleared, so a later crop result with no new photo tap fills no
                    // slot.
                    SharedUtil.setString(context, "card_photo", "");
                } catch (Exception e) {
                    // A null Intent or an unreadable file ends up here. The slot keeps its old
                    // image, and the marker is not cleared.
                    e.printStackTrace();
                }
                break;
            // Handled like a gallery pick, except that it uses CameraUtil.path as it already
            // stands, with no MediaStore lookup.
            case 1104:
                // Only a successful result with a non-empty path goes on to cropping.
                if (resultCode == RESULT_OK && !CameraUtil.path.equals("")) {
                    CameraUtil.saveBitMap();
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("id", "1");
                    intent.putExtra("path", CameraUtil.path);
                    startActivityForResult(intent, 1103);

                }
                break;
            case 10:
                // Null data leaves the previous district name and id in place.
                if (data != null) {//获取所在学校
                    Bundle bundle = data.getExtras();
                    String districtname = bundle.getString("districtname");
                    // The id sent as district_id in the next submission comes from here.
                    district_id = bundle.getString("districtid");
                    daiqu_school.setText(districtname);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Only the first grant result decides the toast; that is READ_EXTERNAL_STORAGE,
                // the first permission in the requested array.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showMessages(context, "获取权限失败，请手动开启");
                }
                break;
            default:
                break;
        }
    }

}
