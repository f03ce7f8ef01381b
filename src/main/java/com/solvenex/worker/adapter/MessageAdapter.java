/*
 * Binds MessageEntity items to rows showing time, title and content. Taps on the row's clickable
 * layout are forwarded to a DetailsListener with the message's nid and content. A tap reaches the
 * listener only when ButtonUtils.isFastDoubleClick does not flag it. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.solvenex.worker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.MessageEntity;
import com.solvenex.worker.listener.DetailsListener;
import com.solvenex.worker.utils.ButtonUtils;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntity> entityList;
	/**
	 * Overwritten on every getView with the entity being bound, so after scrolling it holds
	 * whichever row was bound last rather than any particular row.
	 */
	private MessageEntity entity;
	private DetailsListener listener;

	public MessageAdapter(Context context, List<MessageEntity> entityList, DetailsListener listener) {
		this.context = context;
		this.entityList = entityList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the MessageEntity at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		entity = entityList.get(position);
		// the click listener must use this row's entity, not the last bound one
		final MessageEntity rowEntity = entity;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_message, null);
			holder.rl_order_message_read = (AutoRelativeLayout) convertView.findViewById(R.id.rl_order_message_read);
			holder.txt_order_message_time = (TextView) convertView.findViewById(R.id.txt_order_message_time);
			holder.txt_order_message_title = (TextView) convertView.findViewById(R.id.txt_order_message_title);
			holder.txt_order_message_content = (TextView) convertView.findViewById(R.id.txt_order_message_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled row never reports the message it
		// showed before.
		holder.rl_order_message_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every row passes the same id, R.id.rl_order_message_read, to the double-click
				// check.
				if (!ButtonUtils.isFastDoubleClick(R.id.rl_order_message_read)) {
					listener.showContent(view, rowEntity.getNid(), rowEntity.getContent());
				}
			}
		});
		// These three setters read the shared field, which at this point still holds the entity
		// for this position.
		holder.txt_order_message_time.setText(entity.getTime());
		holder.txt_order_message_title.setText(entity.getTitle());
		holder.txt_order_message_content.setText(entity.getContent());
		return convertView;
	}

	public class ViewHolder {
		TextView txt_order_message_time, txt_order_message_title, txt_order_message_content;
		AutoRelativeLayout rl_order_message_read;
	}
}
