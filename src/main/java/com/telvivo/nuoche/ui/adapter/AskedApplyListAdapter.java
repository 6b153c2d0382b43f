/*
 * Lists ApplyRecordInfo rows with a car-type icon, number, message, part of the creation time and
 * a badge for an unread reply, with an optional delete button per row. A delete tap posts the row
 * position to handler. The handler runs DeleteMoveCarRecord with "2" through AsyncUtil and, on
 * success, drops the record from the list and calls notifyDataSetChanged.
 */
package com.telvivo.nuoche.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.ApplyRecordInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;
import com.telvivo.nuoche.util.AsyncUtil;
import com.telvivo.nuoche.util.MsgUtil;

import java.util.List;

public class AskedApplyListAdapter extends BaseAdapter{
	private Context context;
	private List<ApplyRecordInfo> list;
	private boolean isDelete;
	private INuoChe mINuoChe = AccessFactory.getINuoChe();
	/**
	 * Points at this instance so the delete callback can refresh the list.
	 */
	private AskedApplyListAdapter adapter;
	public AskedApplyListAdapter(){
		
	}
	
	/**
	 * Holds the caller's list by reference, so successful deletes shrink it for the caller too.
	 */
	public AskedApplyListAdapter(Context context, List<ApplyRecordInfo> list,boolean isDelete) {
		super();
		this.context = context;
		this.list = list;	
		this.isDelete = isDelete;
		this.adapter=this;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when an earlier row is removed.
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and looked up; recycled rows reuse the ViewHolder kept in
		// their tag.
		if(convertView ==null){
			viewHolder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.askedlist_adapter, null);
			viewHolder.delete=(ImageView) convertView.findViewById(R.id.delete);
			viewHolder.typeicon=(ImageView)convertView.findViewById(R.id.typeicon);
			viewHolder.chepaihao=(TextView)convertView.findViewById(R.id.chepaihao);
			viewHolder.liuyan=(TextView)convertView.findViewById(R.id.liuyan);
			viewHolder.createTime=(TextView)convertView.findViewById(R.id.createTime);
			viewHolder.newicon=(TextView)convertView.findViewById(R.id.newicon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// Reset on every bind because a recycled view may now stand for a different position.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=position;
				handler.sendMessage(msg);
			}
		});
		// Both branches set visibility since a recycled view keeps the previous row's state.
		if(isDelete==true){
			viewHolder.delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.delete.setVisibility(View.GONE);
		}
		
		// "02" maps to smalltype, "01" to largetype, anything else to other; getCarType must not
		// be null.
		if(list.get(position).getCarType().equals("02")){
			viewHolder.typeicon.setImageResource(R.drawable.smalltype);	
		}else if(list.get(position).getCarType().equals("01")){
			viewHolder.typeicon.setImageResource(R.drawable.largetype);
		}else{
			viewHolder.typeicon.setImageResource(R.drawable.other);
		}
		// Unlike ApplyListAdapter, the badge depends only on getReplyIsRead being "0", whatever
		// the reply text is.
		if(list.get(position).getReplyIsRead().equals("0")){		
		viewHolder.newicon.setVisibility(View.VISIBLE);
				
		}else{
			viewHolder.newicon.setVisibility(View.GONE);
		}
		viewHolder.chepaihao.setText(list.get(position).getCarNO());
		viewHolder.liuyan.setText(list.get(position).getMsgContent());
		// Takes characters at indexes 5 through 10; a time under 11 characters throws
		// StringIndexOutOfBoundsException.
		viewHolder.createTime.setText(list.get(position).getCreateTime().substring(5,11));
		
		return convertView;
	}
	class ViewHolder{
		ImageView delete;
		ImageView typeicon;
		TextView chepaihao;
		TextView liuyan;
		TextView createTime;
		TextView newicon;
		
	}
	// Deletes the record at the position carried in msg.what
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The record is taken now: another deletion may shift the positions before this one ends.
			final ApplyRecordInfo	record=list.get(msg.what);
			AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			@Override
			public void work() throws Exception {
			    mINuoChe.DeleteMoveCarRecord(record.getId(), "2");
				
			}
			@Override
			public void onTaskComplete() {	
				// A record that is already gone does no harm, because remove just returns false
				// and the refresh still runs.
				if(list.size()>0){
				list.remove(record);
				}
				adapter.notifyDataSetChanged();
			}			
			// On failure the row stays in the list and the network error is shown.
			@Override
			public void onError(Exception ex) {
				MsgUtil.ToastNetErr(context);
			}
		});

	
		}
	};
}
