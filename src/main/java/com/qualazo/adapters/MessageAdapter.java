/*
 * Builds the rows of a message list from a list of MessageInfo entries, reusing recycled row views
 * through a ViewHolder kept in each view's tag. Each entry's ctime is split on a space into a date
 * part and a time part. The time is shown without its last three characters, and the date bar is
 * shown only when the date differs from the entry above. The type id picks one of five icons.
 */
package com.qualazo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualazo.R;
import com.qualazo.datamodel.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	//消息界面adapter
	private List<MessageInfo> messageInfoList = new ArrayList<MessageInfo>();
	private LayoutInflater inflater;
	private Activity act;

	public MessageAdapter(Activity act, List<MessageInfo> messageInfoList) {
		this.act = act;
		this.messageInfoList = messageInfoList;
		inflater = LayoutInflater.from(act);
	}

	@Override
	public int getCount() {
		return messageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and kept in the tag; recycled rows read them back from the tag
		// instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			viewHolder = new ViewHolder();
			viewHolder.nyrLL = (LinearLayout) convertView
					.findViewById(R.id.nyr_LL);
			viewHolder.timeTV = (TextView) convertView
					.findViewById(R.id.time_TV);
			viewHolder.messageIconIV = (ImageView) convertView
					.findViewById(R.id.message_icon_IV);
			viewHolder.contentTV = (TextView) convertView
					.findViewById(R.id.content_TV);
			viewHolder.nyrTV = (TextView) convertView.findViewById(R.id.nyr_TV);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageInfo messageInfo = (MessageInfo) getItem(position);
		// Expects ctime to hold a date and a time separated by a single space; with no space,
		// ctimes[1] is out of range.
		String ctimes[] = messageInfo.getCtime().split(" ");
		String nyrStr = ctimes[0];
		String sfmStr = ctimes[1];
		// Drops the last three characters of the time part, so "08:30:15" becomes "08:30".
		sfmStr = sfmStr.substring(0, sfmStr.length() - 3);
		String time = "";
		// The first row has no previous entry, so time stays "" and the date bar is shown for it
		// unless the date part is itself empty.
		if ((position - 1) >= 0) {
			MessageInfo previousInfo = (MessageInfo) getItem(position - 1);
			time = previousInfo.getCtime().split(" ")[0];
		}
		// 与上一条消息日期不同时显示日期栏
		if (!time.equals(nyrStr)) {
			viewHolder.nyrLL.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nyrLL.setVisibility(View.GONE);
		}
		viewHolder.contentTV.setText(messageInfo.getContent().toString());
		viewHolder.timeTV.setText(sfmStr);
		viewHolder.nyrTV.setText(nyrStr);
		// Type ids "1" to "5" map to five icons; any other id sets no background here.
		String type = messageInfo.getTypeid();
		if (type.equals("1")) {
			viewHolder.messageIconIV.setBackgroundResource(R.drawable.message1);
		} else if (type.equals("2")) {
			viewHolder.messageIconIV.setBackgroundResource(R.drawable.message2);
		} else if (type.equals("3")) {
			viewHolder.messageIconIV.setBackgroundResource(R.drawable.message4);
		} else if (type.equals("4")) {
			viewHolder.messageIconIV.setBackgroundResource(R.drawable.message5);
		} else if (type.equals("5")) {
			viewHolder.messageIconIV.setBackgroundResource(R.drawable.message6);
		}
		return convertView;

	}

	private static class ViewHolder {
		LinearLayout nyrLL;
		TextView nyrTV;
		TextView timeTV;
		ImageView messageIconIV;
		TextView contentTV;
	}
}
