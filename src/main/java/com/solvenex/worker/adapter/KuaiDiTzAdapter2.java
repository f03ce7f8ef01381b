/*
 * Shows one row per KuaiDiTZ: the order number with the first three characters of its code, then
 * the phone and the time. The item's id and full code are also written into tv_id and tv_code.
 * Rows are reused through a ViewHolder kept in the view's tag.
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

public class KuaiDiTzAdapter2 extends BaseAdapter {
	private List<KuaiDiTZ> listitem = new ArrayList<KuaiDiTZ>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public KuaiDiTzAdapter2(Context context, List<KuaiDiTZ> listitem) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kuaiditz_item2, null);
			viewHolder.tv_danhao = (TextView) convertView.findViewById(R.id.tv_danhao);
			viewHolder.tv_dianhua = (TextView) convertView.findViewById(R.id.tv_dianhua);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final KuaiDiTZ item = listitem.get(position);
		String id = item.getId();
		// substring(0,3) needs a code of at least three characters. For a code of 482917 the row
		// reads 前三位验证码：482, while a shorter or null code throws and the row fails to bind.
		viewHolder.tv_danhao.setText("单号："+item.getExpress_id()+"    前三位验证码："+item.getCode().substring(0,3));
		viewHolder.tv_dianhua.setText("电话："+item.getPhone());
		viewHolder.tv_date.setText("时间："+item.getDate());
		viewHolder.tv_id.setText(id);
		// The full code goes into tv_code, even though the visible label above shows only its
		// first three characters.
		viewHolder.tv_code.setText(item.getCode());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_danhao,tv_dianhua,tv_date,tv_code,tv_id;

	}

}
