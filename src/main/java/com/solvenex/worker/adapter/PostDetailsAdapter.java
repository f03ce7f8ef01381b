/*
 * Binds a list of PostDetailsEntity records to list rows, each showing a photo decoded from a
 * Base64 string, an order number, a weight or standard line and an amount. getView inflates
 * item_dispose_recycleview only when no recycled row is given, caches its four views in a
 * ViewHolder stored as the row's tag, then fills them from the entity at that position. The weight
 * line depends on the "state" value read through SharedUtil: "0" shows a fixed standard label
 * chosen by the entity's standard code, "1" or "3" shows the entity's weight, and any other state
 * sets no weight text.
 */
package com.solvenex.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.PostDetailsEntity;
import com.solvenex.worker.utils.CameraUtil;
import com.solvenex.worker.utils.SharedUtil;

import java.util.List;

public class PostDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<PostDetailsEntity> entities;
    public PostDetailsAdapter(Context context,List<PostDetailsEntity> entities){
        this.context=context;
        this.entities=entities;
    }
    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity, so callers wanting the record must index
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // The entity is read before the recycling branch, so position must be below
        // entities.size() or List.get throws.
        PostDetailsEntity entity = entities.get(position);
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dispose_recycleview, null);
            viewHolder.img_details_photo_item = (ImageView) convertView.findViewById(R.id.img_details_photo_item);//图片
            viewHolder.txt_details_number_item = (TextView) convertView.findViewById(R.id.txt_details_number_item);//单号
            viewHolder.txt_details_weight_item = (TextView) convertView.findViewById(R.id.txt_details_weight_item);//重量
            viewHolder.txt_details_price_item= (TextView) convertView.findViewById(R.id.txt_details_price_item);//金额
            // Keeping the holder in the tag lets recycled rows skip the four findViewById lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }

        // The bitmap is decoded from the entity's string on every bind, including rebinding a
        // recycled row.
        viewHolder.img_details_photo_item.setImageBitmap(CameraUtil.base64ToBitmap(entity.getPath_oss()));
        viewHolder.txt_details_number_item.setText("单号："+entity.getEx_order());
        // The state is re-read from shared storage for each row, so changing it changes every row
        // drawn afterwards; only standard codes "1" and "2" produce text here.
        if("0".equals(SharedUtil.getString(context,"state"))){
            if("1".equals(entity.getStandard())){
                viewHolder.txt_details_weight_item.setText("标准：0——5公斤（3元）");
            }else if("2".equals(entity.getStandard())){
                viewHolder.txt_details_weight_item.setText("标准：5——10公斤（5元）");
            }

        }else if("1".equals(SharedUtil.getString(context,"state"))||"3".equals(SharedUtil.getString(context,"state"))){
            viewHolder.txt_details_weight_item.setText("重量："+entity.getWeight()+"公斤");
        }

        // Price is concatenated as-is, so a null price prints as the text "null".
        viewHolder.txt_details_price_item.setText("金额："+entity.getPrice()+"元");

        return convertView;
    }
    public class ViewHolder{
        ImageView img_details_photo_item;//图片
        TextView txt_details_number_item;//单号
        TextView txt_details_weight_item;//重量
        TextView txt_details_price_item;//金额
    }
}
