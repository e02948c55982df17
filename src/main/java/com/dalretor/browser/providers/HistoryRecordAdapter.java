/*
 * Feeds a sectioned browsing-history list in which each PinnedListViewItem is either a
 * date-section header (type 1) or a history record (type 0), and getView builds the matching row.
 * In pinned mode headers are shown and reported as pinned; otherwise headers are hidden and record
 * rows are cut down to favicon and title. Each record row has a star checkbox whose shared
 * listener adds or removes a bookmark, sets the record's flag in the history store, logs an event
 * and sends a broadcast with a fixed action. getDateFromSeconds renders visit times as hours and
 * minutes.
 */
package com.dalretor.browser.providers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.view.PinnedSectionListView;
import com.qk.search.browser.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryRecordAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private List<PinnedListViewItem> mList;
	private Context mContext;
	private Map<String, Object> mViewData;
	private boolean mIsPinnedSectionView;
	
	/**
	 * One listener serves every star and finds its record through the checkbox tag, so it needs no
	 * position.
	 */
	private CompoundButton.OnCheckedChangeListener mBookmarkStarChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // getView stores the record id in the tag. It is read back as a string and parsed,
                // so a non-numeric tag throws NumberFormatException.
                String recordId = (String) buttonView.getTag();
                HistoryRecordItem historyRecordItem = HistoryRecordDbOperate.getInstance(mContext)
                                .getHistoryRecordById(Long.valueOf(recordId));
                // Checking passes the record's id, title, url and favicon to toggleBookmark and
                // sets the history flag to 1. If the record is no longer in the store, only the
                // toast is shown.
                if(isChecked){
                	if(historyRecordItem!=null){
                		long id = Long.valueOf(historyRecordItem.getId());
        				String title = historyRecordItem.getTitle();
        				String url = historyRecordItem.getUrl();
        				Bitmap bitmap = historyRecordItem.getFavicon();
        				BookmarksDbOperate.getInstance(mContext).toggleBookmark(id, title, url, bitmap);
						HistoryRecordDbOperate.getInstance(mContext).updateFlag(1, url);
                        RequestEvent.event(mContext,"add","book_mark",url);
                	}
                	Toast.makeText(mContext, R.string.add_bookmark_success,
                                Toast.LENGTH_SHORT).show();
                }else{
                	Toast.makeText(mContext, R.string.remove_bookmark_success,
                            Toast.LENGTH_SHORT).show();
					if(historyRecordItem!=null){
						BookmarksDbOperate.getInstance(mContext).deleteBookmarkByUrl(historyRecordItem.getUrl());
						HistoryRecordDbOperate.getInstance(mContext).updateFlag(0, historyRecordItem.getUrl());
						RequestEvent.event(mContext, "delete","book_mark",historyRecordItem.getUrl());
					}
                }
                // Sent after both branches, including when no record was found.
                Intent i = new Intent();
                i.setAction("com.dalretor.browser.providers.BookmarkLayout");
                mContext.sendBroadcast(i);
        }
	};
	
	public HistoryRecordAdapter(Context context, List<PinnedListViewItem> list,
			boolean isPinnedSectionView) {
		mList = list;
		mContext = context;
		mIsPinnedSectionView = isPinnedSectionView;
		mViewData = new HashMap<String, Object>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PinnedListViewItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the slot, not the record, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		PinnedListViewItem item =getItem(position);
		String section = item.text;
		HistoryRecordItem itemHis = item.getItemList();
		ViewHolder vh ;
		ViewHolder vg ;
		// Group數據
		if (type == 1) {
			// Header rows reuse convertView. The holder sits under tag_second and the section key
			// under tag_first, and the key is refreshed on every bind.
			if (convertView == null) {
				vg = new ViewHolder();
				convertView = View.inflate(parent.getContext(),
						R.layout.history_time_item_title, null);
				vg.item_title = (TextView) convertView
						.findViewById(R.id.text_item_group);
				vg.row_item_title = (LinearLayout) convertView
						.findViewById(R.id.row_item_title);
				if(BrowserSettings.getInstance().nightMode()) {
					vg.row_item_title.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dark));
					vg.item_title.setBackgroundColor(mContext.getResources().getColor(R.color.gray_dark));
					vg.item_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
				}
				// Separate tag keys let the holder and the section text share one view.
				convertView.setTag(R.id.tag_second, vg);
			} else {
				vg = (ViewHolder) convertView.getTag(R.id.tag_second);
			}
			convertView.setTag(R.id.tag_first, section);
			// Section keys "0" to "3" pick today, yesterday, the day before and earlier. Any other
			// key leaves whatever text a recycled header held.
			if(section.equals("0")){
				vg.item_title.setText(R.string.time_today);
			}if(section.equals("1")){
				vg.item_title.setText(R.string.time_yesterday);
			}if(section.equals("2")){
				vg.item_title.setText(R.string.time_before_yesterday);
			}if(section.equals("3")){
				vg.item_title.setText(R.string.time_long_before);
			}

			// Outside pinned mode, headers stay in the list but are hidden.
			if(!mIsPinnedSectionView){
				convertView.setVisibility(View.GONE);
				vg.item_title.setVisibility(View.GONE);
			}
		}
		// Child数据
		if (type == 0) {
			// Quick-search records get their own layout that shows the url as the title plus the
			// visit time, with no favicon or star.
			if (itemHis.getTitle().equals("quick-search-title")) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.history_item_seek, null);
				vh.history_item_title = (TextView) convertView
						.findViewById(R.id.history_item_seek_title);
				vh.row_item_time = (TextView) convertView.findViewById(R.id.seek_visit_time);
				convertView.setTag(R.id.tag_first, section);
				vh.history_item_title.setText(itemHis.getUrl());
				vh.row_item_time.setText(getDateFromSeconds(String.valueOf(itemHis.getTime())));
				if(!mIsPinnedSectionView){
					vh.history_item_title.setPadding(10, 15, 10, 15);
				}
				if(BrowserSettings.getInstance().nightMode()) {
					LinearLayout history_seek_linear = (LinearLayout) convertView.findViewById(R.id.history_seek_linear);
					history_seek_linear.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
					vh.history_item_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
					vh.row_item_time.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
				}
			}
			else {
				// A new view is inflated for every record row whatever convertView holds, so the
				// holder is always filled from a fresh layout.
				vh = new ViewHolder();
				// The non-pinned layout is historypage_item, and night mode here only recolors the
				// title.
				if (!mIsPinnedSectionView) {
					convertView = View.inflate(parent.getContext(),
							R.layout.historypage_item, null);
					if(BrowserSettings.getInstance().nightMode()){
						vh.history_item_title = (TextView) convertView
								.findViewById(R.id.history_item_title);
						vh.history_item_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
					}
				}else{
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.history_item, null);
					if(BrowserSettings.getInstance().nightMode()) {
						View history_item_rela = convertView.findViewById(R.id.history_item_rela);
						history_item_rela.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
						vh.history_item_time = (TextView) convertView
								.findViewById(R.id.visit_time);
						vh.history_item_title = (TextView) convertView
								.findViewById(R.id.history_item_title);
						vh.history_item_url = (TextView) convertView.findViewById(R.id.history_item_url);
						vh.history_item_time.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
						vh.history_item_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
						vh.history_item_url.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
					}
				}
				// These lookups run in every case and reassign the same views found in the
				// night-mode branch above.
				vh.history_favicon = (ImageView) convertView
										.findViewById(R.id.history_favicon);
				vh.history_item_time = (TextView) convertView
						.findViewById(R.id.visit_time);
				vh.history_item_title = (TextView) convertView
						.findViewById(R.id.history_item_title);
				vh.history_item_url = (TextView) convertView.findViewById(R.id.history_item_url);
				vh.history_item_star = (CheckBox) convertView.findViewById(R.id.history_item_star);
				
				convertView.setTag(R.id.tag_second, vh);
				convertView.setTag(R.id.tag_first, section);
				vh.history_favicon.setImageBitmap(itemHis.getFavicon());
				vh.history_item_title.setText(itemHis.getTitle());
				vh.history_item_url.setText(itemHis.getUrl());
				vh.history_item_time.setText(getDateFromSeconds(String
						.valueOf(itemHis.getTime())));
				vh.history_item_star.setTag(itemHis.getId());
				// Detaching the listener before setChecked keeps the binding of stored bookmark
				// state from writing to the database or showing a toast.
				vh.history_item_star.setOnCheckedChangeListener(null);
				vh.history_item_star.setChecked(itemHis.isBookmark());
				vh.history_item_star.setOnCheckedChangeListener(mBookmarkStarChangeListener);
				// Non-pinned rows keep only the favicon and the padded title.
				if(!mIsPinnedSectionView){
					vh.history_item_title.setPadding(10, 15, 10, 15);
					vh.history_item_url.setVisibility(View.GONE);
					vh.history_item_star.setVisibility(View.GONE);
					vh.history_item_time.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		switch (viewType) {
		case 0:
			return false;
		case 1:
			if (mIsPinnedSectionView == true) {
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Must be 0 or 1 to stay below the count of 2 from getViewTypeCount.
		return getItem(position).type;
	}

	/**
	 * Shared by header rows (row_item_title, item_title) and record rows, and each row type fills
	 * only its own fields.
	 */
	private class ViewHolder {
		TextView history_item_title;
		TextView history_item_time;
		TextView history_item_url;
		CheckBox history_item_star;
		ImageView history_favicon;
		LinearLayout row_item_title;
		TextView item_title;
		TextView row_item_time ;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 时间戳转换为时:分
	public String getDateFromSeconds(String seconds) {
		// The string is parsed as milliseconds since the epoch, as Date.setTime expects. Null
		// gives a single space, and a non-numeric string leaves the current time, so "abc" shows
		// the time of the call.
		if(seconds == null){
			return " ";
		}
		else{
			Date date = new Date();
			try{
				date.setTime(Long.parseLong(seconds));
			}catch(NumberFormatException e){}
			
			// HH is the 24-hour clock in the default time zone, so "0" gives "00:00" when that
			// zone is UTC.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			return sdf.format(date);
		}
	}
}
