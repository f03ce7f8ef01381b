/*
 * Shows read-only details of one shipment order handed over by the launching Intent. setDate takes
 * a serialized ParticularsEntity from the extras, init binds the back arrow, the photo and eight
 * text views, and setOperation copies the entity's fields into those views. setOperation uses both
 * the entity and the views, so it depends on setDate and init having run before it. handleMsg is
 * empty because this screen makes no requests of its own.
 */
package com.solvenex.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.base.BaseActivity;
import com.solvenex.worker.entity.ParticularsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderDetailsYoujiActivity extends BaseActivity{

    private ImageView img_particulars_youji_back;
    private ImageView img_particulars_youji_photo;
    private TextView txt_particulars_youji_number,txt_particulars_send_phone_name,
            txt_particulars_send_address,txt_particulars_get_phone_name,
            txt_particulars_get_address,txt_particulars_type,
            txt_particulars_youji_weight,txt_particulars_youji_price;
    private Context context;
    private ParticularsEntity entity;
    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_order_details_youji);
    }

    @Override
    protected void setDate() {
        Intent intent=getIntent();
        // getExtras() is used without a null check, so the Intent must carry extras holding a
        // ParticularsEntity under "particulars"; if the key is absent, entity stays null and
        // setOperation throws a NullPointerException.
        entity=(ParticularsEntity) intent.getExtras().getSerializable("particulars");
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        img_particulars_youji_back= (ImageView) findViewById(R.id.img_particulars_youji_back);
        img_particulars_youji_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailsYoujiActivity.this.finish();
            }
        });
        img_particulars_youji_photo=(ImageView) findViewById(R.id.img_particulars_youji_photo);
        txt_particulars_youji_number=(TextView) findViewById(R.id.txt_particulars_youji_number);
        txt_particulars_send_phone_name=(TextView) findViewById(R.id.txt_particulars_send_phone_name);
        txt_particulars_send_address=(TextView) findViewById(R.id.txt_particulars_send_address);
        txt_particulars_get_phone_name=(TextView) findViewById(R.id.txt_particulars_get_phone_name);
        txt_particulars_get_address=(TextView) findViewById(R.id.txt_particulars_get_address);
        txt_particulars_type=(TextView) findViewById(R.id.txt_particulars_type);
        txt_particulars_youji_weight=(TextView) findViewById(R.id.txt_particulars_youji_weight);
        txt_particulars_youji_price=(TextView) findViewById(R.id.txt_particulars_youji_price);
    }

    @Override
    protected void setOperation() {
        // Weight and price are joined to unit suffixes by string concatenation, so a weight of 2.5
        // shows as "2.5kg" and a price of 12 as "12元"; the sender and recipient lines join name
        // and phone with one space.
        txt_particulars_youji_number.setText("单号："+entity.getEx_order());
        txt_particulars_send_phone_name.setText(entity.getName_sender()+" "+entity.getPhone_sender());
        txt_particulars_send_address.setText(entity.getAddress_sender());
        txt_particulars_get_phone_name.setText(entity.getName_recipient()+" "+entity.getPhone_recipient());
        txt_particulars_get_address.setText(entity.getAddress_recipient());
        txt_particulars_type.setText(entity.getGoods_type());
        txt_particulars_youji_weight.setText(entity.getWeight()+"kg");
        txt_particulars_youji_price.setText(entity.getPrice()+"元");
        // Any exception from the image load is only printed, so the text fields filled above stay
        // on screen even when the photo cannot be shown.
        try{
            ImageLoader.getInstance().displayImage(entity.getPath_oss(), img_particulars_youji_photo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
