/*
 * Shows one row per KuaiDiTZ: the order number and the full pickup code on one line, then the
 * phone and the time. Rows are reused through a ViewHolder kept in the view's tag. Unlike
 * KuaiDiTzAdapter2, the code is shown whole, so it has no length requirement.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class KuaiDiTzAdapter3 extends BaseAdapter {
	private List<KuaiDiTZ> listitem = new ArrayList<KuaiDiTZ>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public KuaiDiTzAdapter3(Context context, List<KuaiDiTZ> listitem) {
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a new row is inflated; reused rows supply their ViewHolder from the tag set when
		// they were first created.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kuaiditz_item3, null);
			viewHolder.tv_danhao = (TextView) convertView.findViewById(R.id.tv_danhao);
			viewHolder.tv_dianhua = (TextView) convertView.findViewById(R.id.tv_dianhua);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_haoyou_id = (TextView) convertView.findViewById(R.id.tv_haoyou_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final KuaiDiTZ item = listitem.get(position);
		item.getId();
		// The order number and the code are joined with four spaces; a null code shows as the text
		// null rather than throwing.
		viewHolder.tv_danhao.setText("单号："+item.getExpress_id()+"    取件码："+item.getCode());
		viewHolder.tv_dianhua.setText("电话："+item.getPhone());
		viewHolder.tv_date.setText("时间："+item.getDate());

		return convertView;
	}

	static class ViewHolder {
		TextView tv_danhao,tv_dianhua,tv_date,tv_haoyou_id;

	}

}
