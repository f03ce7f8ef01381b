/*
 * Binds DetailEntity rows for an order list, choosing the layout and behaviour from the "state"
 * preference, which is read on every getView call. With "0" a row shows the sender's details, a
 * timer label and a tap-to-expand remark line, and its button opens DetailsDaiquActivity. With "1"
 * or "3" the row adds the courier company to the time label, its button opens
 * DetailsYoujiActivity, and a second button hands the whole entity to WorkActivity. In both
 * layouts an entity state of "2" marks the order as awaiting payment, so the button reads 待付款 and
 * only shows a toast. Tapping the phone number passes the sender's number to CallUtil.testCall.
 */
package com.solvenex.worker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.solvenex.worker.activity.DetailsDaiquActivity;
import com.solvenex.worker.activity.DetailsYoujiActivity;
import com.solvenex.worker.activity.WorkActivity;
import com.solvenex.worker.biz.CircleImageView;
import com.solvenex.worker.entity.DetailEntity;
import com.solvenex.worker.listener.DetailsListener;
import com.solvenex.worker.utils.CallUtil;
import com.solvenex.worker.utils.SharedUtil;
import com.solvenex.worker.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

/**
 * 物品详情列表
 */
public class DetailsDaiquNoAdapter extends BaseAdapter 
{	
	public static final String TAG = "BaseActivity";
	private Activity context;
	private List<DetailEntity> entities;
	private DetailsListener listener;

	public DetailsDaiquNoAdapter(Activity context,List<DetailEntity> entities,DetailsListener listener)
	{
		this.context = context;
		this.entities = entities;
		this.listener = listener;
	}
	@Override
	public int getCount() 
	{
		return entities.size();
	}
	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the DetailEntity, so callers must read entities
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
        ViewHolder holder = null;
		// A new holder is filled only for the current state's layout: btn_order_details_go exists
		// only in the youji layout, and ll_get_order_message, txt_padding, img_set_list and
		// list_pop only in the daiqu layout, so the other layout's fields stay null.
		if (convertView == null) 
		{
			holder = new ViewHolder();		
			
			  if ("0".equals(SharedUtil.getString(context, "state")))
			   {
				   convertView = LayoutInflater.from(context).inflate(R.layout.item_dispose_daiqu, null);
				   holder.img_order_details_head=(CircleImageView) convertView.findViewById(R.id.img_order_details_head);
				   holder.txt_order_details_name=(TextView) convertView.findViewById(R.id.txt_order_details_name);
				   holder.txt_order_details_phone=(TextView) convertView.findViewById(R.id.txt_order_details_phone);
				   holder.txt_order_details_address=(TextView) convertView.findViewById(R.id.txt_order_details_address);
				   holder.btn_order_details=(Button) convertView.findViewById(R.id.btn_order_details);				
				   holder.txt_padding=(TextView) convertView.findViewById(R.id.txt_padding);				   
				   holder.img_set_list=(ImageView) convertView.findViewById(R.id.img_set_list);
				   holder.txt_order_details_time=(TextView) convertView.findViewById(R.id.txt_order_details_time);
				   holder.list_pop=(TextView) convertView.findViewById(R.id.list_pop);
				   holder.ll_get_order_message=(AutoLinearLayout) convertView.findViewById(R.id.ll_get_order_message);
			   	}
			   else if ("1".equals(SharedUtil.getString(context, "state"))||"3".equals(SharedUtil.getString(context, "state")))
		    	{
				   convertView = LayoutInflater.from(context).inflate(R.layout.item_dispose_youji, null);
				   holder.img_order_details_head=(CircleImageView) convertView.findViewById(R.id.img_order_details_head);
				   holder.txt_order_details_name=(TextView) convertView.findViewById(R.id.txt_order_details_name);
				   holder.txt_order_details_phone=(TextView) convertView.findViewById(R.id.txt_order_details_phone);
				   holder.txt_order_details_address=(TextView) convertView.findViewById(R.id.txt_order_details_address);
				   holder.btn_order_details_go=(Button) convertView.findViewById(R.id.btn_order_details_go);
				   holder.txt_order_details_time=(TextView) convertView.findViewById(R.id.txt_order_details_time);
				   holder.btn_order_details=(Button) convertView.findViewById(R.id.btn_order_details);				
			    }
			 
			      convertView.setTag(holder);
		     }
	          else 
	        {
		
		    // A recycled row reuses the holder stored in its tag, whose layout is the one chosen
		    // when that row was first inflated.
		    holder = (ViewHolder) convertView.getTag();
	        }

		        final DetailEntity entity = entities.get(position);
		        // flag is allocated fresh on every getView call with all entries false, so each
		        // bind starts collapsed, and the click listener below toggles only the array
		        // captured for this bind.
		        final boolean[] flag = new boolean[entities.size()];
			    // State "2" applies to both layouts and is checked again when the button is
			    // clicked.
			    if (TextUtils.equals("2", entity.getStates()))
				{				
					holder.btn_order_details.setText("待付款");
					holder.btn_order_details.setTextColor(Color.parseColor("#ffcc0000"));
					
				}
				else
				{
					holder.btn_order_details.setText("处理");
				}
			    if ("0".equals(SharedUtil.getString(context, "state"))) 
		        {
			        
			        holder.txt_order_details_name.setText(entity.getName_sender()); 
				    holder.txt_order_details_address.setText("详细地址："+entity.getAddress_sender());
				    holder.txt_order_details_phone.setText(entity.getPhone_sender()); 
				    String timeState = getShowTimeState(entity.getTime_add());
				    holder.txt_order_details_time.setText(timeState);
				    
				    holder.txt_order_details_phone.setOnClickListener(new View.OnClickListener()
				    {

						@Override
						public void onClick(View v) 
						{
							CallUtil.testCall(v, context, entity.getPhone_sender());					
							
						}
					});
				    try {
			            ImageLoader.getInstance().displayImage(entity.getHead_oss(), holder.img_order_details_head);
		            }
		            catch (Exception e) 
		            {
		            	e.printStackTrace();
		            }
				    holder.btn_order_details.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
						    if (TextUtils.equals("2", entity.getStates()))
							{						
							      ToastUtil.showMessages(context,"当前订单已处理，请等待客户付款");
							 }
							else
							{
								Intent intent = new Intent(context,DetailsDaiquActivity.class) ;
								intent.putExtra("orderid", entity.getId());
		  	 	        		context.startActivity(intent);
							}
						}
					});
				    // The anonymous listener needs a final copy of the holder; each toggle swaps
				    // the msg1/msg2 icon and shows or hides the remark and the padding together.
				    final ViewHolder finalViewHolder = holder;
				    if(!flag[position]){
						finalViewHolder.img_set_list.setImageResource(R.drawable.msg1);
						finalViewHolder.list_pop.setVisibility(View.GONE);
						finalViewHolder.txt_padding.setVisibility(View.GONE);
					}
			        holder.ll_get_order_message.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(flag[position]){
								flag[position] = false;
								finalViewHolder.img_set_list.setImageResource(R.drawable.msg1);
								finalViewHolder.list_pop.setVisibility(View.GONE);
								finalViewHolder.txt_padding.setVisibility(View.GONE);
							}else{
								flag[position] = true;
								finalViewHolder.img_set_list.setImageResource(R.drawable.msg2);
								finalViewHolder.list_pop.setVisibility(View.VISIBLE);
								finalViewHolder.txt_padding.setVisibility(View.VISIBLE);
							}
						}
					});
			        
				    // The entity's remark is shown under the pickup-address label.
				    holder.list_pop.setText("取件地址："+entity.getRemark());
				    
				    
			     }
			    else if ("1".equals(SharedUtil.getString(context, "state"))||"3".equals(SharedUtil.getString(context, "state")))
		    	 {
			        String type = entity.getExpress_type();
			        // Codes 1 to 5 become company names; any other code is shown as the raw
			        // string.
			        if (type.equals("1")) {
						type = "顺丰快递";
					} else if (type.equals("2")) {
						type = "三通一达";
					} else if (type.equals("3")) {
						type = "优速快递";
					} else if (type.equals("4")) {
						type = "德邦物流";
					} else if (type.equals("5")) {
						type = "百世物流";
					}
			        holder.txt_order_details_name.setText(entity.getName_sender()); 
				    holder.txt_order_details_address.setText("详细地址："+entity.getAddress_sender());
		            holder.txt_order_details_phone.setText(entity.getPhone_sender()); 
		            holder.txt_order_details_phone.setOnClickListener(new View.OnClickListener()
				    {

						@Override
						public void onClick(View v) 
						{
							CallUtil.testCall(v, context, entity.getPhone_sender());					
							
						}
					});
		            String timeState = getShowTimeState(entity.getTime_add());
				    holder.txt_order_details_time.setText(timeState+"          公司："+type);							    
				    
				    try {
			            ImageLoader.getInstance().displayImage(entity.getHead_oss(), holder.img_order_details_head);
		            }
		            catch (Exception e) 
		            {
		            	e.printStackTrace();
		            }

		            holder.btn_order_details.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
						    if (TextUtils.equals("2", entity.getStates()))
							{						
							      ToastUtil.showMessages(context,"当前订单已处理，请等待客户付款");
							 }
							else
							{
								Intent intent=new Intent(context,DetailsYoujiActivity.class);
								intent.putExtra("orderid", entity.getId());
								context.startActivity(intent);
							}
						}
					});
		            holder.btn_order_details_go.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{	
		 	        		Intent intent = new Intent(context,WorkActivity.class);
		 	        		Bundle bundle = new Bundle() ;
	  	 	        		// putSerializable requires DetailEntity to be Serializable; this
	  	 	        		// button passes the whole entity, while the other button passes only
	  	 	        		// its id.
	  	 	        		bundle.putSerializable("entity", entity);
	  	 	        		intent.putExtras(bundle);	  	 	        		
		    		        // order_state is set to "1" before WorkActivity starts.
		    		        SharedUtil.setString(context, "order_state", "1");
		 	        		context.startActivity(intent);
						}
					});
				   			
			   }
		
		return convertView;
	}
	public class ViewHolder
	{
	  CircleImageView img_order_details_head;
	  TextView txt_order_details_name;
	  TextView txt_order_details_phone;
	  TextView txt_order_details_address;
	  TextView txt_order_details_time;
	  Button btn_order_details;
	  Button btn_order_details_go;
	  AutoLinearLayout ll_get_order_message;
	  TextView txt_padding;
	  TextView list_pop;
	  ImageView img_set_list;
	}
	/**
	 * time_add is a Unix time in seconds, given as a decimal string; null or empty returns "",
	 * while non-numeric text makes Long.parseLong throw NumberFormatException.
	 */
	private String getShowTimeState(String time_add) {
		String str = "";
		if(!TextUtils.isEmpty(time_add)){
			long nowtime = System.currentTimeMillis()/1000;
			// Elapsed seconds are split into whole days, hours and minutes; for example, 4000 s
			// gives 0 days, 1 hour and 6 minutes.
			long time = nowtime - Long.parseLong(time_add);
            //天数（时间差以秒计）
            long day= time/(24*60*60); 
            //小时数
            long hour=(time-day*24*60*60)/3600;  
            //分钟数
            long minute=(time-day*24*60*60-hour*60*60)/60;  
            // minute is always below 60, so this branch covers any elapsed time under an hour:
            // 1500 s gives 25 minutes and "倒计时:35分钟". From 60 to 89 minutes the label counts up
            // (4000 s gives "正计时:6分钟"), and from 90 minutes on it reads 已超时, e.g. 5400 s gives
            // "已超时:0天1小时30分". For a future time_add every part truncates toward zero, so -100 s
            // gives minute -1 and "倒计时:61分钟".
            if(day==0&&hour==0&&minute<60){
            	// 倒计时
            	str="倒计时:" + (60-minute) + "分钟";
            }else if (day==0&&hour==1&&minute<30) {
            	// 正计时
            	str="正计时:" + minute + "分钟";
			}else{
				// 超时
				str="已超时:" + day + "天" + hour + "小时" + minute + "分";
			}
            // Prints the split to standard output on each call with a non-empty time.
            System.out.println(day+"天"+hour+"小时"+minute+"分");
		}
		return str;
	}
}
