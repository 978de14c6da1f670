/*
 * Lists the user's feedback entries. Each row shows the question and, in a panel that is hidden
 * until the question area is tapped, the official reply. Every row's avatar is the current watch's
 * baby image, loaded through KJBitmap with R.drawable.icon as the placeholder. Tapping the
 * question opens the reply panel only when a reply exists, and closes it otherwise.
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

import com.qualazo.App;
import com.qualazo.R;
import com.qualazo.datamodel.feedback.Feedback;
import com.qualazo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;

public class HisFeedbackAdapter extends BaseAdapter {

	private Activity act = null;
	private KJBitmap kjb = new KJBitmap();
	private List<Feedback> feedbackList = new ArrayList<Feedback>();

	public HisFeedbackAdapter(Activity act, List<Feedback> feedbackList) {
		this.act = act;
		this.feedbackList = feedbackList;
	}

	@Override
	public int getCount() {
		return feedbackList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedbackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated anew on each call, so an opened reply panel returns to its inflated
		// visibility once the row is rebound, for example after scrolling.
		convertView = LayoutInflater.from(act).inflate(
				R.layout.item_hisfeedback, null);

		CircleImageView hisFeedbackCIV = (CircleImageView) convertView
				.findViewById(R.id.his_feedback_CIV);
		ImageView arrowIV = (ImageView) convertView
				.findViewById(R.id.arrow_IV);
		CircleImageView official_CIV = (CircleImageView) convertView
				.findViewById(R.id.official_CIV);
		TextView problemTV = (TextView) convertView
				.findViewById(R.id.problem_TV);
		TextView officialReplyTV = (TextView) convertView
				.findViewById(R.id.official_reply_TV);
		final LinearLayout officialReplyLL = (LinearLayout) convertView
				.findViewById(R.id.official_reply_LL);
		LinearLayout problemLL = (LinearLayout) convertView
				.findViewById(R.id.problem_LL);

		Feedback feedback = feedbackList.get(position);
		problemTV.setText(feedback.getContent());

		// Declared final so the click listener can read it, and it must not be null, or the equals
		// check in the listener throws.
		final String reply = feedback.getReply();
		officialReplyTV.setText(reply);

		// The avatar comes from App.currentWatch and not from the feedback entry, so every row
		// shows the same image.
		String header_image = App.currentWatch.getBaby_img();
		kjb.displayWithLoadBitmap(hisFeedbackCIV, header_image,
				R.drawable.icon);

		problemLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the panel only when it is hidden and the reply is non-empty, and every
				// other case hides it. For example, a hidden panel with reply "" stays hidden,
				// while an open panel closes on the next tap.
				if (officialReplyLL.getVisibility() == View.GONE && !reply.equals("")) {
					officialReplyLL.setVisibility(View.VISIBLE);
				} else {
					officialReplyLL.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

}
