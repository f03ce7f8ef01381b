/*
 * Lists Haoyou entries for GeiZhandianActivity. Each row shows the real name and phone on one
 * line, and the subsidiary value as the station address on another. The entry's uid goes into
 * tv_haoyou_id. Tapping the delete text calls the activity's deleteFriend with the entry's id,
 * captured per row so that a recycled view deletes the entry it currently shows.
 */
package com.solvenex.worker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.GeiZhandianActivity;
import com.solvenex.worker.entity.Haoyou;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友
 */
public class HaoyouAdapterZhand extends BaseAdapter {
	private List<Haoyou> listitem = new ArrayList<Haoyou>();
	private GeiZhandianActivity context = null;
	private BitmapUtils bitmapUtils;

	public HaoyouAdapterZhand(GeiZhandianActivity context, List<Haoyou> listitem) {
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
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder = null;
		// Inflation and findViewById happen only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.haoyou_zhand_item, null);
			viewHolder.iv_uimg = (ImageView) convertView.findViewById(R.id.iv_uimg);
			viewHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			viewHolder.tv_zhandian = (TextView) convertView.findViewById(R.id.tv_zhandian);
			viewHolder.tv_haoyou_id = (TextView) convertView.findViewById(R.id.tv_haoyou_id);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Haoyou item = listitem.get(position);
		final String guanxiid = item.getId();
		// Name and phone share a single TextView, separated by four spaces, so a long name pushes
		// the phone further right on the same line.
		viewHolder.tv_uname.setText("站点员："+item.getRealname()+"    电话："+item.getPhone());
		viewHolder.tv_zhandian.setText("站点地址："+item.getSubsidiary());

		viewHolder.tv_haoyou_id.setText(item.getUid());
		// A fresh listener replaces whatever a recycled row had, so the id passed to deleteFriend
		// always matches this position.
		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					context.deleteFriend(guanxiid);

			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_uimg;
		TextView tv_uname, tv_zhandian, tv_haoyou_id,tv_delete;
	}
}
