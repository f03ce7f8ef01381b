/*
 * Shows one picked-up order's details, namely number, recipient, address, weight band, price and
 * photo, all taken from a ParticularsEntity passed in the starting Intent. setDate reads the
 * entity, init finds the views, and setOperation fills them, so setOperation needs both of the
 * others to have run first.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.ParticularsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单详情  代取之后的界面  有地址
 */
public class OrderDetailsDaiquActivity extends BaseActivity {

    private Context context;
    private ImageView img_particulars_back, img_particulars_photo;
    private TextView txt_particulars_number, txt_particulars_phone_name, txt_particulars_address, txt_particulars_weight, txt_particulars_price;
    private ParticularsEntity entity;//订单详情上一页传过来的数据

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {

        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_order_details_daiqu);
        context = this;
    }

    @Override
    protected void setDate() {
        Intent intent = getIntent();
        // Requires the starting Intent to carry extras holding a ParticularsEntity under
        // "particulars"; setOperation reads its fields directly.
        entity = (ParticularsEntity) intent.getExtras().getSerializable("particulars");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        img_particulars_back = (ImageView) findViewById(R.id.img_particulars_back);
        // The back image only finishes this activity, returning to the previous screen.
        img_particulars_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_particulars_photo = (ImageView) findViewById(R.id.img_particulars_photo);
        txt_particulars_number = (TextView) findViewById(R.id.txt_particulars_number);//单号：
        txt_particulars_phone_name = (TextView) findViewById(R.id.txt_particulars_phone_name);//姓名电话
        txt_particulars_address = (TextView) findViewById(R.id.txt_particulars_address);//地址
        txt_particulars_weight = (TextView) findViewById(R.id.txt_particulars_weight);//重量
        txt_particulars_price = (TextView) findViewById(R.id.txt_particulars_price);//金额
    }

    @Override
    protected void setOperation() {
        txt_particulars_number.setText("单号：" + entity.getEx_order());
        txt_particulars_phone_name.setText(entity.getName_recipient() + " " + entity.getPhone_recipient());
        txt_particulars_address.setText(entity.getAddress_recipient());
        // Standard "1" and "2" map to the two weight bands; any other value leaves the weight text
        // as the layout defines it.
        if (TextUtils.equals("1", entity.getStandard())) {
            txt_particulars_weight.setText("0---5公斤（3元）");
        } else if (TextUtils.equals("2", entity.getStandard())) {
            txt_particulars_weight.setText("5---10公斤（5元）");
        }

        // The price is shown as received, with a yuan suffix and no reformatting.
        txt_particulars_price.setText(entity.getPrice() + "元");
        // Any exception from the image loader is only printed, so the text fields already set stay
        // on screen.
        try {
            ImageLoader.getInstance().displayImage(entity.getPath_oss(), img_particulars_photo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
