/*
 * Gathers one order's details: an order number typed or scanned, a weight, an amount and a photo.
 * The photo comes from the camera or the gallery, is cropped in CropActivity and is stored as a
 * Base64 string. Photo and scan results return through onActivityResult: 1102 (gallery) and 1104
 * (camera) both lead to the crop request 1103, and 5 is the scanner. The static CameraUtil.path
 * carries the chosen file between these steps. Submit checks each field in turn, fills a
 * PostDetailsEntity with the intent's order id and opens DetailsListActivity with it under
 * "post_entity".
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.scan.core.scanactivity.ScanActivity;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.CameraUtil;
import com.solvenex.worker.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;

public class DetailsYoujiActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_dispose_youji_back;
    private EditText edt_order_number1;
    private EditText txt_input_money1;
    private AutoLinearLayout click_take_photo1;
    private ImageView img_camera_2;
    private TextView txt_camera_2;
    private Bitmap cameraBitmap;
    private TextView btn_details_submit1;
    private Context context;
    private EditText txt_selector_weight;
    /**
     * Base64 of the cropped photo; it stays empty until a crop result arrives, and submit refuses
     * to continue while it is empty.
     */
    private String thing_photo = "";
    private String order_number = "";
    /**
     * Order id from the intent; it becomes the entity id.
     */
    private String orderId = "";
    private String money = "";
    private String weight = "";
    /**
     * One instance is reused, with its fields overwritten on each submit.
     */
    private PostDetailsEntity entity = new PostDetailsEntity();


    @Override
    protected void setView() {
        setContentView(R.layout.activity_dispose_youji);
        context = this;
    }

    @Override
    protected void setDate() {
        Intent intent = getIntent();
        // If the intent has no "orderid" extra this is null, and that null is what the entity
        // receives.
        orderId = intent.getStringExtra("orderid");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_dispose_youji_back = (ImageView) findViewById(R.id.img_dispose_youji_back);
        img_dispose_youji_back.setOnClickListener(this);
        edt_order_number1 = (EditText) findViewById(R.id.edt_order_number1);
        // Makes the field's right compound drawable act as a scan button.
        edt_order_number1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //扫描
                Drawable drawable = edt_order_number1.getCompoundDrawables()[2];

                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A release only counts inside the drawable area: with width 600, right padding 20
                // and a 48 px icon, x must exceed 532.
                if (event.getX() > edt_order_number1.getWidth() - edt_order_number1.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    Intent intent = new Intent(context, ScanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 5 is read back in onActivityResult to fill this field.
                    startActivityForResult(intent, 5);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        txt_input_money1 = (EditText) findViewById(R.id.txt_input_money1);
        click_take_photo1 = (AutoLinearLayout) findViewById(R.id.click_take_photo1);
        click_take_photo1.setOnClickListener(this);
        img_camera_2 = (ImageView) findViewById(R.id.img_camera_2);

        txt_camera_2 = (TextView) findViewById(R.id.txt_camera_2);

        edt_order_number1 = (EditText) findViewById(R.id.edt_order_number1);
        txt_selector_weight = (EditText) findViewById(R.id.txt_selector_weight);
        btn_details_submit1 = (TextView) findViewById(R.id.btn_details_submit1);
        btn_details_submit1.setOnClickListener(this);

    }

    @Override
    protected void setOperation() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dispose_youji_back:
                finish();
                break;

            case R.id.click_take_photo1:
                // The permission request is asynchronous. The camera dialog opens on a tap once
                // both are granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            100);
                } else if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo1)) {
                    CameraUtil.cameraDialog(this);

                }
                break;

            case R.id.btn_details_submit1:

                if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo1)) {
                    order_number = edt_order_number1.getText().toString().trim();
                    money = txt_input_money1.getText().toString().trim();
                    weight = txt_selector_weight.getText().toString().trim();

                    // Fields are checked in the order number, weight, amount, photo; the first
                    // empty one shows its prompt and nothing is sent.
                    if (!"".equals(order_number)) {
                        if (!"".equals(weight)) {


                            if (!"".equals(money)) {
                                if (!"".equals(thing_photo)) {
                                    entity.setId(orderId);
                                    entity.setEx_order(order_number);
                                    entity.setPath_oss(thing_photo);
                                    entity.setWeight(weight);
                                    entity.setPrice(money);


                                    Intent intent = new Intent(context, DetailsListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("post_entity", entity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    // Finishing here means backing out of the list screen does not
                                    // return to this form.
                                    finish();
                                } else {
                                    ToastUtil.showMessages(context, "请上传物品照片");
                                }
                            } else {
                                ToastUtil.showMessages(context, "请输入金额");
                            }
                        } else {
                            ToastUtil.showMessages(context, "请输入重量");
                        }
                    } else {
                        ToastUtil.showMessages(context, "请输入单号");
                    }
                }
                break;
        }
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1102:
                if (resultCode == RESULT_OK) { //选择相册
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        // Looks up the file path of the picked image in the MediaStore DATA
                        // column.
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        // Cleared first so a path left over from an earlier pick is never cropped.
                        CameraUtil.path = "";
                        if (c != null) {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            CameraUtil.path = c.getString(columnIndex);
                            c.close();
                        }
                        // An empty or missing path (no DATA, no cursor) skips cropping.
                        if (!TextUtils.isEmpty(CameraUtil.path)) {
                            // The picked image is saved before cropping starts; the crop result
                            // comes back as 1103.
                            CameraUtil.saveBitMap();

                            Intent intent = new Intent(this, CropActivity.class);
                            intent.putExtra("id", "1");
                            intent.putExtra("path", CameraUtil.path);
                            startActivityForResult(intent, 1103);
                        }
                    }

                }
                break;

            case 1103: //裁剪之后的图片
                // resultCode is not checked here. If the crop screen returns no intent or path, a
                // call throws and the catch leaves the previous photo in place.
                try {
                    String path = data.getStringExtra("dstPath");    // 将裁剪后的图片保存到这个路径下面了
                    File file = new File(path);
                    cameraBitmap = CameraUtil.getBitmap(file);
                    // The cropped image becomes the tap area's background, and the placeholder
                    // icon and text are hidden.
                    click_take_photo1.setBackground(new BitmapDrawable(context.getResources(), cameraBitmap));

                    // This Base64 string is what submit puts into the entity's path_oss.
                    thing_photo = CameraUtil.BitmapChangeBase64Code(cameraBitmap);
                    img_camera_2.setVisibility(View.GONE);
                    txt_camera_2.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1104:
                if (resultCode == RESULT_OK) {// 如果拍照成功
                    // CameraUtil.path has to be set before the camera opens; an empty path skips
                    // cropping.
                    if (!CameraUtil.path.equals("")) {

                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        startActivityForResult(intent, 1103);
                    }
                }
                break;

            case 5:
                if (resultCode == RESULT_OK) {//扫描二维码返回成功
                    Bundle bundle = data.getExtras();
                    // The scanner returns its text under "result", which replaces the order
                    // number.
                    edt_order_number1.setText(bundle.getString("result"));
                }
                break;
        }
    }
}
