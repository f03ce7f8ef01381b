/*
 * Shows one row per Fenpei, with its order number, phone and time, each prefixed with a Chinese
 * label. It uses the usual inflate-once ViewHolder reuse, keyed on convertView. getItem returns
 * the Fenpei itself, while getItemId is just the position.
 */
package com.solvenex.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.Fenpei;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class FenpeiAdapter extends BaseAdapter {
	private List<Fenpei> listitem = new ArrayList<Fenpei>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public FenpeiAdapter(Context context, List<Fenpei> listitem) {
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
		// Inflate and cache the child lookups only when no recycled row is offered; a reused row
		// carries its ViewHolder in the tag set here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fenpei_item, null);
			viewHolder.tv_danhao = (TextView) convertView.findViewById(R.id.tv_danhao);
			viewHolder.tv_dianhua = (TextView) convertView.findViewById(R.id.tv_dianhua);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_haoyou_id = (TextView) convertView.findViewById(R.id.tv_haoyou_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Fenpei item = listitem.get(position);
		item.getId();
		// The labels are joined by string concatenation, so a null field appears as the text null;
		// for example, a missing phone renders as 电话：null.
		viewHolder.tv_danhao.setText("单号："+item.getExpress_id());
		viewHolder.tv_dianhua.setText("电话："+item.getPhone());
		viewHolder.tv_date.setText("时间："+item.getDate());

		return convertView;
	}

	static class ViewHolder {
		TextView tv_danhao,tv_dianhua,tv_date,tv_haoyou_id;

	}

}
