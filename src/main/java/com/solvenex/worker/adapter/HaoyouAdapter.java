/*
 * Lists Haoyou entries for KuaiDiDaoActivity, one row each with the entry's real name, company,
 * phone and pending count. For example, a count of 3 renders as 待通知：3件. The entry's uid is written
 * into tv_haoyou_id. Tapping the delete text calls the activity's deleteFriend with the entry's
 * id, which is why the adapter takes that concrete activity type instead of a Context.
 */
package com.solvenex.worker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.KuaiDiDaoActivity;
import com.solvenex.worker.entity.Haoyou;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class HaoyouAdapter extends BaseAdapter {
	private List<Haoyou> listitem = new ArrayList<Haoyou>();
	private KuaiDiDaoActivity context = null;
	private BitmapUtils bitmapUtils;

	public HaoyouAdapter(KuaiDiDaoActivity context, List<Haoyou> listitem) {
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
					R.layout.haoyou_item, null);
			viewHolder.iv_uimg = (ImageView) convertView.findViewById(R.id.iv_uimg);
			viewHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.tv_gongsi = (TextView) convertView.findViewById(R.id.tv_gongsi);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			viewHolder.tv_haoyou_id = (TextView) convertView.findViewById(R.id.tv_haoyou_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Haoyou item = listitem.get(position);
		// Captured as a final local so the click listener created below keeps this row's id, even
		// after the view is recycled for another position.
		final String guanxiid = item.getId();
		viewHolder.tv_uname.setText("邮寄员："+item.getRealname());
		viewHolder.tv_gongsi.setText("快递公司："+item.getSubsidiary());
		viewHolder.tv_phone.setText("电话："+item.getPhone());
		viewHolder.tv_num.setText("待通知："+item.getCount()+"件");

		viewHolder.tv_haoyou_id.setText(item.getUid());
		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sides of this comparison are the same constant, so the check is always true
				// and every tap on delete reaches deleteFriend.
				if("0".equals("0")){
					context.deleteFriend(guanxiid);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_uimg;
		TextView tv_uname, tv_num, tv_phone,tv_gongsi,tv_delete,tv_haoyou_id;

	}

}
