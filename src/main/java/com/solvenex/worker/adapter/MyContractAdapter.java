/*
 * Lists RHaoyou friend requests for FriendsRequstActivity. Each row shows the real name, the time
 * and the subsidiary value, plus an agree button and a refuse button. Both buttons call the
 * activity's agreeContract with the request id and initiator, passing true for agree and false for
 * refuse. The agree label and the refuse visibility are chosen by comparing string constants, not
 * by any field of the item.
 */
package com.solvenex.worker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.FriendsRequstActivity;
import com.solvenex.worker.entity.RHaoyou;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MyContractAdapter extends BaseAdapter {
	private List<RHaoyou> listitem = new ArrayList<>();
	/**
	 * Typed as FriendsRequstActivity because the button clicks call its agreeContract method.
	 */
	private FriendsRequstActivity context = null;
	private BitmapUtils bitmapUtils;

	public MyContractAdapter(FriendsRequstActivity context, List<RHaoyou> listitem) {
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
					R.layout.contract_request_item, null);
			viewHolder.iv_uimg = (ImageView) convertView.findViewById(R.id.iv_uimg);
			viewHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			viewHolder.tv_com_date = (TextView) convertView.findViewById(R.id.tv_com_date);
			viewHolder.tv_cost_day = (TextView) convertView.findViewById(R.id.tv_cost_day);
			viewHolder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
			viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			viewHolder.tv_user_id = (TextView) convertView.findViewById(R.id.tv_user_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final RHaoyou item = listitem.get(position);
		// The id and initiator are captured as finals so the listeners below send this row's
		// values, even after the view is reused for another position.
		final String guanxiid = item.getId();
		final String initiator = item.getInitiator();

		viewHolder.tv_uname.setText(item.getRealname());
		viewHolder.tv_com_date.setText(item.getTime());
		viewHolder.tv_cost_day.setText(item.getSubsidiary());

		// "0".equals("1") is false and "0".equals("0") is true, so every row takes the middle
		// branch: the common_button background, the 同意 label and a visible refuse button.
		if ("0".equals("1")) {
			viewHolder.tv_agree.setBackgroundResource(R.color.white);
			viewHolder.tv_agree.setTextColor(context.getResources().getColor(
					R.color.Grey));
			viewHolder.tv_agree.setText("已同意");
			viewHolder.tv_refuse.setVisibility(View.GONE);
		} else if ("0".equals("0")) {
			viewHolder.tv_agree.setBackgroundResource(R.drawable.common_button);
			viewHolder.tv_agree.setText("同意");
			viewHolder.tv_refuse.setVisibility(View.VISIBLE);
		} else if ("0".equals("2")){
			viewHolder.tv_agree.setBackgroundResource(R.color.white);
			viewHolder.tv_agree.setTextColor(context.getResources().getColor(
					R.color.Grey));
			viewHolder.tv_agree.setText("已拒绝");
			viewHolder.tv_refuse.setVisibility(View.GONE);
		}

			// Both listeners are set on every bind and their guards compare equal constants, so
			// each tap calls agreeContract; the boolean alone tells agree (true) from refuse
			// (false).
			viewHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("0".equals("0")) {
						context.agreeContract(guanxiid,initiator, true);
					}
				}
			});

			viewHolder.tv_refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("0".equals("0")) {
						context.agreeContract(guanxiid,initiator, false);
					}
				}
			});


		 return convertView;
	}

	static class ViewHolder {
		 ImageView iv_uimg;
		TextView tv_uname,tv_com_date,tv_cost_day,tv_agree,tv_refuse,tv_user_id;

	}

}
