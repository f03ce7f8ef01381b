/*
 * Collects what is needed to hand over a parcel for an order: a tracking number that is typed in
 * or scanned, a weight standard with its fixed price picked from a bottom dialog, and a photo. The
 * photo comes from the gallery or the camera, is cropped, and is kept as a Base64 string. The
 * order id comes from the "orderid" extra. Gallery (1102) and camera (1104) results both go
 * through CropActivity under request 1103, and the file it returns becomes the photo; the static
 * CameraUtil.path carries the image path between these steps. Submit checks each field in turn
 * and, once all are present, passes a filled PostDetailsEntity to DetailsListActivity and closes.
 */
package com.solvenex.worker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 详情页面
 */
public class DetailsDaiquActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_dispose_daiqu_back;//返回
    private Context context;
    private EditText edt_order_number;//单号
    private EditText txt_input_money;//金额
    /**
     * Stays "" until a cropped photo is loaded in the 1103 result; submit refuses while it is
     * empty.
     */
    private String thing_photo = "";
    private AutoLinearLayout click_take_photo;//显示物品照片的图片框
    private TextView btn_details_submit;//提交
    private ImageView img_camera_1;
    private TextView txt_camera_1;
    private Bitmap cameraBitmap;

    private EditText txt_selector_stander;//请选择标准

    private String order_number = "";//快递单号
    private String orderId = "";
    /**
     * money and standard are set only by the standard dialog, never from what is typed into
     * txt_input_money.
     */
    private String money = "";
    private String standard = "";


    /**
     * A single instance reused by submit; its fields are overwritten just before it is serialized.
     */
    private PostDetailsEntity entity = new PostDetailsEntity();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_dispose_daiqu);
        context = this;
    }

    @Override
    protected void setDate() {
        orderId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_dispose_daiqu_back = (ImageView) findViewById(R.id.img_dispose_daiqu_back);
        img_dispose_daiqu_back.setOnClickListener(this);

        edt_order_number = (EditText) findViewById(R.id.edt_order_number);
        edt_order_number.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; without one the
                // field behaves as a plain EditText.
                Drawable drawable = edt_order_number.getCompoundDrawables()[2];

                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Only a release inside the drawable's area counts. With a width of 600, right
                // padding of 20 and a 48-pixel icon, x must exceed 532.
                if (event.getX() > edt_order_number.getWidth() - edt_order_number.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    Intent intent = new Intent(context, ScanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 4 brings the scanned text back in onActivityResult.
                    startActivityForResult(intent, 4);
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        txt_input_money = (EditText) findViewById(R.id.txt_input_money);

        click_take_photo = (AutoLinearLayout) findViewById(R.id.click_take_photo);
        click_take_photo.setOnClickListener(this);
        img_camera_1 = (ImageView) findViewById(R.id.img_camera_1);
        txt_camera_1 = (TextView) findViewById(R.id.txt_camera_1);
        edt_order_number = (EditText) findViewById(R.id.edt_order_number);

        txt_selector_stander = (EditText) findViewById(R.id.txt_selector_stander);

        txt_selector_stander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standerDialog();
            }
        });
        btn_details_submit = (TextView) findViewById(R.id.btn_details_submit);
        btn_details_submit.setOnClickListener(this);
    }

    @Override
    protected void setOperation() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dispose_daiqu_back:
                finish();
                break;
            // Needs both storage read and camera permission before the photo dialog opens; request
            // code 100 is matched in onRequestPermissionsResult.
            case R.id.click_take_photo:
                //权限申请
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The permission request is asynchronous. The camera dialog opens on a tap once
                    // both are granted.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                } else if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo)) {
                    CameraUtil.cameraDialog(DetailsDaiquActivity.this);
                }
                break;
            case R.id.btn_details_submit:
                if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo)) {
                    // The number is read from the field at submit time, so a scanned value and a
                    // typed one are treated alike.
                    order_number = edt_order_number.getText().toString().trim();
                    // Checks run in a fixed order (number, standard, money, photo), and only the
                    // first missing item is reported.
                    if (!"".equals(order_number)) {
                        if (!"".equals(standard)) {
                            if (!"".equals(money)) {
                                if (!"".equals(thing_photo)) {
                                    entity.setId(orderId);
                                    entity.setEx_order(order_number);
                                    entity.setPath_oss(thing_photo);
                                    entity.setStandard(standard);
                                    entity.setPrice(money);
                                    // The entity travels as a Serializable extra under
                                    // "post_entity". This screen then finishes, so going back from
                                    // the list does not return here.
                                    Intent intent = new Intent(context, DetailsListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("post_entity", entity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtil.showMessages(context, "请上传物品照片");
                                }
                            } else {
                                ToastUtil.showMessages(context, "请输入金额");
                            }

                        } else {
                            ToastUtil.showMessages(context, "请选择标准");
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
            case 4:
                if (resultCode == RESULT_OK) {

                    Bundle bundle = data.getExtras();
                    // The scanner puts its text under "result" in the result extras.
                    edt_order_number.setText(bundle.getString("result"));
                }
                break;
            case 1102:
                if (resultCode == RESULT_OK && null != data) {      // 相册--接收相册传过来的图片

                    // The picked Uri is resolved to a file path through the MediaStore DATA
                    // column, because CropActivity needs a path it can decode and overwrite.
                    Uri selectedImage = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    // Cleared first so that a path left from an earlier pick is not reused when
                    // the query yields no cursor.
                    CameraUtil.path = "";
                    if (c != null) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        CameraUtil.path = c.getString(columnIndex);
                        c.close();
                    }
                    // An empty or missing path (no DATA, no cursor) skips cropping entirely.
                    if (!TextUtils.isEmpty(CameraUtil.path)) {
                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(this, CropActivity.class);
                        // "1" selects free-form cropping in CropActivity.
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
            case 1103:
                // resultCode is not checked here. Any exception while loading, such as from
                // missing result data, is printed and leaves the photo as it was.
                try {
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    cameraBitmap = CameraUtil.getBitmap(file);
                    click_take_photo.setBackground(new BitmapDrawable(context.getResources(), cameraBitmap));
                    // The Base64 form is what submit stores through setPath_oss, and it being
                    // non-empty is what allows submitting.
                    thing_photo = CameraUtil.BitmapChangeBase64Code(cameraBitmap);
                    //隐藏加号和提示文字
                    img_camera_1.setVisibility(View.GONE);
                    txt_camera_1.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1104:
                if (resultCode == RESULT_OK) {
                    // The camera result carries no path, so this uses whatever CameraUtil.path
                    // already holds; an empty path skips cropping.
                    if (!CameraUtil.path.equals("")) {
                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
        }
    }

    //弹出底部框
    private void standerDialog() {
        // A new dialog is built on every tap; it spans the full screen width and slides in at the
        // bottom.
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView txt_selector_one = (TextView) contentView.findViewById(R.id.txt_selector_one);
        TextView txt_selector_two = (TextView) contentView.findViewById(R.id.txt_selector_two);

        //0---5公斤
        txt_selector_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_selector_stander.setText("0---5公斤（3元）");
                standard = "1";//标准为1
                txt_input_money.setText("3元");
                // money holds the bare number shown in txt_input_money: 3 here, 5 for the second
                // choice.
                money = "3";
                bottomDialog.dismiss();
            }
        });

        //5---10公斤
        txt_selector_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_selector_stander.setText("5---10公斤（5元）");
                standard = "2";//标准为2
                txt_input_money.setText("5元");
                money = "5";
                bottomDialog.dismiss();
            }
        });

        //点击外边取消
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // an interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Only the first result, storage, is checked, so a denied camera permission
                    // alone shows no toast.
                    ToastUtil.showMessages(context, "获取权限失败，请手动开启");
                }
                break;
        }
    }
}
