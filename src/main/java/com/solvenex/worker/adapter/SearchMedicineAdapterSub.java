/*
 * Same single-selection adapter logic as the main list, inflating search_medicine_sub_item for
 * each row instead. Each row shows a ShengItem's name and id. setSelectedItem keeps one position
 * true in the selected map, unmarking the previous one, and getView styles the row from that map.
 * A selected row gets the select background, blue text and a visible left line; an unselected
 * row's background depends on isSubAdapter.
 */
package com.solvenex.worker.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.entity.ShengItem;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicineAdapterSub extends BaseAdapter {

	private List<ShengItem> listitem=new ArrayList<ShengItem>();
	private Context context=null;

	private SparseBooleanArray selected;
	private boolean isSingle=true;
	private boolean isSubAdapter=false;
	/**
	 * Last selected position, or -1 before the first selection.
	 */
	private int old=-1;

	static class ViewHolder{
		TextView tv_name;
		TextView tv_para;
		TextView tv_leftline;
	}
	
	public SearchMedicineAdapterSub(Context context,List<ShengItem> listitem){
		this.context=context;
		this.listitem=listitem;
		selected=new SparseBooleanArray();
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
		// Inflates only when the list offers no recycled view; otherwise the cached holder is
		// reused from the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_medicine_sub_item,  
                    null);  
			viewHolder.tv_leftline=(TextView) convertView.findViewById(R.id.tv_leftline);
			viewHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_para=(TextView) convertView.findViewById(R.id.tv_para);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();  
		}
		
		ShengItem si=listitem.get(position);
		// Unset positions read as false, so rows are unselected until setSelectedItem marks them.
		if(selected.get(position)){
			convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
			viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.all_blue));
			viewHolder.tv_leftline.setVisibility(View.VISIBLE);
		}else{
			
			// When true, unselected rows also use the select background, leaving colour and the
			// left line as the only difference.
			if(isSubAdapter){
				convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
			}else{
				convertView.setBackgroundResource(R.drawable.fenlei_left_background);
			}
			viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.tv_leftline.setVisibility(View.GONE);
		}
		viewHolder.tv_name.setText(si.getName());
		viewHolder.tv_para.setText(si.getId());

		return convertView;
	}
	
	public void setIsSubAdapter(boolean isTrue){
		isSubAdapter=isTrue;
	}
	
	public void setSelectedItem(int position){
		// Example: after selecting 1 then 4, position 1 is false and 4 is true; the first call
		// clears nothing because old is -1.
		isSingle = old != -1;
		if (isSingle)selected.put(old, false);
		selected.put(position, true);
		old=position;
	}

}
