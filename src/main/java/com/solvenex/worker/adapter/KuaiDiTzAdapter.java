/*
 * Adapts a list of KuaiDiTZ records for a ListView. Each row view is inflated once, and its four
 * TextViews are cached in a ViewHolder stored as the view's tag. Recycled rows therefore skip
 * findViewById and only have their text replaced.
 */
package com.solvenex.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.KuaiDiTZ;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists parcels whose customers are not notified yet (no code). tv_id keeps the notice id for the
 * row click.
 */
public class KuaiDiTzAdapter extends BaseAdapter {
    private List<KuaiDiTZ> listitem = new ArrayList<KuaiDiTZ>();
    private Context context = null;

    /**
     * The list is used as given, not copied, and must not be null; getCount and getView read it on
     * every call.
     */
    public KuaiDiTzAdapter(Context context, List<KuaiDiTZ> listitem) {
        this.context = context;
        this.listitem = listitem;
    }

    @Override
    public int getCount() {
        return listitem.size();
    }

    @Override
    public Object getItem(int position) {
        return listitem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.kuaiditz_item, null);
            viewHolder.tv_danhao = (TextView) convertView.findViewById(R.id.tv_danhao);
            viewHolder.tv_dianhua = (TextView) convertView.findViewById(R.id.tv_dianhua);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final KuaiDiTZ item = listitem.get(position);
        // Labels are prefixed to each value, for example 单号： before express_id; a null value shows
        // as the text null.
        viewHolder.tv_danhao.setText("单号：" + item.getExpress_id());
        viewHolder.tv_dianhua.setText("电话：" + item.getPhone());
        viewHolder.tv_date.setText("时间：" + item.getDate());
        viewHolder.tv_id.setText(item.getId());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_danhao, tv_dianhua, tv_date, tv_id;
    }

}
