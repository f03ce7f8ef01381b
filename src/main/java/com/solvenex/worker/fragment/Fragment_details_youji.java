/*
 * Collects one item's order number, weight, amount and photo, checks that none is empty, and
 * appends them as a PostDetailsEntity to the list held by DetailsActivity before swapping in that
 * activity's list fragment. The order number can be typed or filled from ScanActivity by tapping
 * the icon on the right of its field. The photo comes from gallery or camera results that are
 * passed to CropActivity; the cropped file is decoded, shown as the tap area's background and kept
 * as a string in thing_photo. setView must run before setDate and onClick, since it caches the
 * activity, the transaction and the shared list they use.
 */
package com.solvenex.worker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.CropActivity;
import com.solvenex.worker.activity.DetailsActivity;
import com.solvenex.worker.base.BaseFragment;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.scan.core.scanactivity.ScanActivity;
import com.solvenex.worker.utils.ButtonUtils;
import com.solvenex.worker.utils.CameraUtil;
import com.solvenex.worker.utils.ToastUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;
import java.util.List;

public class Fragment_details_youji extends BaseFragment implements View.OnClickListener{
    private AutoLinearLayout click_take_photo1;
    private ImageView img_camera_2;
    private TextView txt_camera_2;
    /**
     * Filled in by the submit branch of onClick and then appended to entityList.
     */
    private PostDetailsEntity entity=new PostDetailsEntity();
    private TextView btn_details_submit1;
    private View view;
    private Context context;
    private DetailsActivity detailsActivity;
    /**
     * Begun in setView on the activity's fragment manager and committed only after a submit passes
     * every check in onClick.
     */
    private FragmentTransaction transaction;
    private Fragment_details_list fragment_details_list;
    /**
     * List obtained from DetailsActivity.getEntityList(); submit appends the filled entity to it.
     */
    private List<PostDetailsEntity> entityList;
    private EditText edt_order_number1;
    private Bitmap cameraBitmap;
    /**
     * Stays empty until a crop result under request code 1103 is processed, and submit will not
     * proceed while it is empty.
     */
    private String thing_photo="";//物品照片
    private String order_number="";//单号
    /**
     * Taken from DetailsActivity in setDate and written as the entity id on submit.
     */
    private String orderId="";//id
    private String money="";//金额
    private String weight="";//重量
    private EditText txt_input_money1;
    private EditText txt_selector_weight;

    //创建view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the layout that setView stored in view, so setView must already have run during
        // the super call or this returns null.
        return view;
    }

    //初始化布局
    @Override
    protected View setView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_dispose_youji, container, false);
        detailsActivity = (DetailsActivity) getActivity();
        // The transaction is opened here but stays uncommitted until onClick swaps in
        // fragment_details_list.
        transaction = detailsActivity.getSupportFragmentManager().beginTransaction();
        fragment_details_list= detailsActivity.getFragmentList();
        entityList=detailsActivity.getEntityList();
        return view;
    }

    //加载数据
    @Override
    protected void setDate() {
        context = getActivity();
        // Relies on detailsActivity having been set in setView.
        orderId=detailsActivity.getOrderId();
    }

    //初始化控件
    @Override
    protected void init(View rootView) {
        edt_order_number1 = (EditText) rootView.findViewById(R.id.edt_order_number1);
        edt_order_number1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom), so a field without one never opens the scanner.
                Drawable drawable = edt_order_number1.getCompoundDrawables()[2];//drawableRight
                // Only a finger lift whose x falls on the right icon counts: with width 600, right
                // padding 20 and a 48-pixel icon, x must exceed 532.
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // 这里要注意一下，getWitdh在onCreate里面调用返回的是0--因为执行onCre时，组件还没绘制
                    if (event.getX() > edt_order_number1.getWidth()
                            - edt_order_number1.getPaddingRight() - drawable.getIntrinsicWidth()) {
                        Intent intent= new Intent(context, ScanActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // 0x05 is request code 5, handled by case 5 in onActivityResult, which
                        // writes the scanned text into this field.
                        startActivityForResult(intent, 0x05);

                    }
                }
                // Returning false leaves the touch to the EditText itself, so normal focus and
                // cursor placement still happen.
                return false;
            }

        });
        txt_input_money1 = (EditText) rootView.findViewById(R.id.txt_input_money1);
        click_take_photo1 = (AutoLinearLayout) rootView.findViewById(R.id.click_take_photo1);
        // The fragment is the click listener for both the photo area and the submit button, and
        // onClick tells them apart by view id.
        click_take_photo1.setOnClickListener(this);
        img_camera_2 = (ImageView) rootView.findViewById(R.id.img_camera_2);
        txt_camera_2 = (TextView) rootView.findViewById(R.id.txt_camera_2);
        edt_order_number1 = (EditText) rootView.findViewById(R.id.edt_order_number1);
        txt_selector_weight = (EditText) rootView.findViewById(R.id.txt_selector_weight);
        btn_details_submit1 = (TextView) rootView.findViewById(R.id.btn_details_submit1);
        btn_details_submit1.setOnClickListener(this);
    }
    //控件事件处理
    @Override
    protected void setOperation() {

    }

    //消息机制处理
    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_take_photo1:
                if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo1)) {
                    // ButtonUtils.isFastDoubleClick gates the call, so a quick second tap does not
                    // open a second dialog.
                    CameraUtil.cameraDialog(getActivity());
                }
                break;
            case R.id.btn_details_submit1:
                if (!ButtonUtils.isFastDoubleClick(R.id.click_take_photo1)) {
                    // The fields are trimmed, so input made only of spaces counts as empty.
                    order_number=edt_order_number1.getText().toString().trim();
                    money=txt_input_money1.getText().toString().trim();
                    weight=txt_selector_weight.getText().toString().trim();
                    // Checks run in the order: number, weight, amount, photo, and only the first
                    // empty one is reported; a filled number with a blank weight shows just the
                    // weight prompt.
                    if(!"".equals(order_number)){
                        if(!"".equals(weight)){
                            if(!"".equals(money)){
                                if(!"".equals(thing_photo)){
                                    // The weight is stored through setStandard and the amount
                                    // through setPrice.
                                    entity.setId(orderId);
                                    entity.setEx_order(order_number);
                                    entity.setPath_oss(thing_photo);
                                    entity.setStandard(weight);
                                    entity.setPrice(money);
                                    entityList.add(entity);
                                    // Puts the list fragment into R.id.content using the
                                    // transaction opened in setView.
                                    transaction.replace(R.id.content,fragment_details_list);
                                    transaction.commit();
                                }else{
                                    ToastUtil.showMessages(context,"请上传物品照片");
                                }
                            }else{
                                ToastUtil.showMessages(context,"请输入金额");
                            }
                        }else{
                            ToastUtil.showMessages(context,"请输入重量");
                        }
                    }else {
                        ToastUtil.showMessages(context,"请输入单号");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * setBackground(Drawable), used in the crop case, exists only from API 16 (Jelly Bean).
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("camera测试",requestCode+"");
        switch (requestCode) {
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The "result" extra of the scan reply becomes the order number text.
                    edt_order_number1.setText(bundle.getString("result"));
                }
                break;
            case 1102:// 打开相册
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column.
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    // Cleared first so that a path left in the static CameraUtil.path by an
                    // earlier pick or photo is not reused when the query returns no cursor.
                    CameraUtil.path = "";
                    if (c != null) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        CameraUtil.path = c.getString(columnIndex);
                        c.close();
                    }
                    // An empty or missing path (no DATA, no cursor) skips cropping, so no photo is
                    // set.
                    if (!TextUtils.isEmpty(CameraUtil.path)) {
                        CameraUtil.saveBitMap();
                        Intent intent = new Intent(getActivity(), CropActivity.class);
                        intent.putExtra("id", "1");
                        intent.putExtra("path", CameraUtil.path);
                        // The gallery and camera branches both end here, and the crop reply is
                        // handled under 1103 with the cropped file path.
                        startActivityForResult(intent, 1103);
                    }
                }
                break;
            case 1103:
                // resultCode is not checked here; if data is null or has no dstPath, the exception
                // is caught and logged, so the earlier photo and thing_photo stay as they were.
                try {
                    String path = data.getStringExtra("dstPath");
                    File file = new File(path);
                    cameraBitmap = CameraUtil.getBitmap(file);
                    // The cropped bitmap becomes the tap area's background, and the placeholder
                    // icon and text are hidden below.
                    click_take_photo1.setBackground(new BitmapDrawable(context.getResources(), cameraBitmap));
                    // This string is what submit checks for emptiness and stores through
                    // setPath_oss.
                    thing_photo = CameraUtil.BitmapChangeBase64Code(cameraBitmap);
                    img_camera_2.setVisibility(View.GONE);
                    txt_camera_2.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1104:// 拍照
                // CameraUtil.path must already hold the capture path; an empty path skips
                // cropping, as in the gallery case.
                if (resultCode == Activity.RESULT_OK && !(CameraUtil.path.equals(""))) {
                    CameraUtil.saveBitMap();
                    Intent intent = new Intent(getActivity(), CropActivity.class);
                    intent.putExtra("id", "1");
                    intent.putExtra("path", CameraUtil.path);
                    startActivityForResult(intent, 1103);
                }
                break;
            default:
                break;
        }
    }
}
