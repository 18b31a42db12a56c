/*
 * Feeds a list view in which each entry is a JSON string describing an item. getView parses the
 * entry with ItemObj on every bind and shows its count with a Followers or Likers label, plus its
 * coin price. Rows are recycled and their child views cached in a ViewHolder tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.evvolin.sche.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvolin.sche.R;
import com.evvolin.sche.model.ItemObj;
import com.evvolin.sche.util.Constant;

import java.util.List;

public class GetFollowersAdapter extends ArrayAdapter<String> {

	private List<String> mItemArray;
	private Activity mContext;
	
	static class ViewHolder {
		public RelativeLayout itemButton;
		public TextView itemTitleTextView;
		public TextView itemCoinNumTextView;
	}
	
	public GetFollowersAdapter(Context context, List<String> aryObjects) {
		super(context, R.layout.listitem_getfollowers, aryObjects);
		mItemArray = aryObjects;
		// Because of this cast, the adapter must be built with an Activity, whose layout inflater
		// getView uses.
		mContext = (Activity) context;
	}
	
	@Override
	public String getItem(int position) {
		return mItemArray.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listitem_getfollowers, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemButton= (RelativeLayout)rowView.findViewById(R.id.rl_listitem_getfollowers_item_button);
			viewHolder.itemTitleTextView = (TextView) rowView.findViewById(R.id.txt_listitem_getfollowers_item);
			viewHolder.itemCoinNumTextView = (TextView) rowView.findViewById(R.id.txt_listitem_getfollowers_coin_num);
			rowView.setTag(viewHolder);
		}

		// A negative position or an empty list returns the row unfilled, so a recycled row may
		// keep its previous text.
		if (position < 0 || mItemArray.size() <= 0) { return rowView; }
		ItemObj itemObj = ItemObj.initWithJSONString(mItemArray.get(position));

		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Any item_type other than KEY_ITEM_TYPE_FOLLOWERS is labelled Likers. For example, an
		// item_count of 50 gives "50 Followers" for the followers type and "50 Likers" for
		// anything else.
		Log.i("item title", itemObj.item_type.equals(Constant.KEY_ITEM_TYPE_FOLLOWERS)? itemObj.item_count.toString() + " Followers" : itemObj.item_count.toString() + " Likers");
		holder.itemTitleTextView.setText(itemObj.item_type.equals(Constant.KEY_ITEM_TYPE_FOLLOWERS)? itemObj.item_count.toString() + " Followers" : itemObj.item_count.toString() + " Likers");
		holder.itemCoinNumTextView.setText(itemObj.item_coins.toString());
		return rowView;
	}
	
}
