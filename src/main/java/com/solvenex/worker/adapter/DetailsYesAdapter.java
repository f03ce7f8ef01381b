/*
 * Backs a list of sender details, one row per DetailEntity, showing the sender's name, phone,
 * address and order number, and loading the head image from its URL. getView inflates
 * item_dispose_yes only when no recycled view is offered, and keeps the child views in a
 * ViewHolder stored as the view's tag. Tapping the phone text passes that entity's phone number to
 * CallUtil.testCall together with the hosting Activity.
 */
package com.solvenex.worker.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.biz.CircleImageView;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.utils.CallUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 寄件人信息
 */

public class DetailsYesAdapter extends BaseAdapter{
    /**
     * Kept as an Activity rather than a plain Context because the phone click hands it to
     * CallUtil.testCall; it is also used to inflate rows.
     */
    private Activity context;
    private List<DetailEntity> entities;
    public DetailsYesAdapter(Activity context, List<DetailEntity> entities){
        this.context = context;
        this.entities = entities;
    }
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the DetailEntity, so callers get back the
        // number they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and cache the child lookups only for a brand-new row; a recycled row brings back
        // the holder set in its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dispose_yes, null);
            viewHolder = new ViewHolder();
            viewHolder.img_details_yes_head = (CircleImageView) convertView.findViewById(R.id.img_details_yes_head);
            viewHolder.txt_details_yes_name = (TextView) convertView.findViewById(R.id.txt_details_yes_name);
            viewHolder.txt_details_yes_phone = (TextView) convertView.findViewById(R.id.txt_details_yes_phone);
            viewHolder.txt_details_yes_address = (TextView) convertView.findViewById(R.id.txt_details_yes_address);
            viewHolder.txt_details_yes_number = (TextView) convertView.findViewById(R.id.txt_details_yes_number);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DetailEntity entity = entities.get(position);
        viewHolder.txt_details_yes_name.setText("姓名："+entity.getName_sender());
        viewHolder.txt_details_yes_address.setText("详细地址："+entity.getAddress_sender());
        viewHolder.txt_details_yes_phone.setText("电话："+entity.getPhone_sender());
        // A new listener is set on every bind, because a recycled row would otherwise keep the
        // phone number of the row it showed last.
        viewHolder.txt_details_yes_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("BaseActivity", "********************************"+entity.getPhone_sender());
                CallUtil.testCall(v,context,entity.getPhone_sender());
            }
        });
        viewHolder.txt_details_yes_number.setText("单号："+entity.getEx_order());
        // Any exception from the image load, such as from an ImageLoader that was never
        // initialised, is only printed, so the row is still returned with its text filled in.
        try {
            ImageLoader.getInstance().displayImage(entity.getHead_oss(),viewHolder.img_details_yes_head);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    public class ViewHolder{
        CircleImageView img_details_yes_head;
        TextView txt_details_yes_name;
        TextView txt_details_yes_phone;
        TextView txt_details_yes_address;
        TextView txt_details_yes_number;
    }
}
