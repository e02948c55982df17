/*
 * Backs a history edit list with one checkbox per row and keeps two records of the selection in
 * step. mIsSelected maps each row position to its checked state, and mChecedList holds the "id"
 * values of checked rows for the caller to act on. Checkbox changes, selectAllhistorys and
 * initHistoryMap each write both. getView also rewrites quick-search rows and applies night-mode
 * colors to the title and url.
 */
package com.dalretor.browser.providers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.qk.search.browser.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryEditAdapter extends SimpleAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mdata;
	/**
	 * Keyed by row position rather than id, so it lines up with mdata only while that list keeps
	 * its order.
	 */
	private Map<Integer, Boolean> mIsSelected;
	/**
	 * The list is cleared and refilled rather than replaced, so a caller holding the list from
	 * getChecedList sees later changes.
	 */
	private List<Long> mChecedList = null;

	public HistoryEditAdapter(Context context,
			List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mIsSelected = new HashMap<Integer, Boolean>();
		mdata = data;
		// Runs before mChecedList is assigned, which is why initHistoryMap checks it for null.
		// Every position starts unchecked.
		initHistoryMap();
		mChecedList = new LinkedList<Long>();
	}

	public List<Long> getChecedList() {
		return mChecedList;
	}

	/**
	 * Rebuilds the id list from scratch in row order, so rows with ids 7, 9 and 4 give [7, 9, 4]
	 * with no leftovers from earlier picks.
	 */
	public void selectAllhistorys() {
		if (mChecedList != null) {
			mChecedList.clear();
		}
		for (int i = 0; i < mdata.size(); i++) {
			mIsSelected.put(i, true);
			if (mChecedList != null) {
				mChecedList.add((Long) mdata.get(i).get("id"));
			}
		}
	}

	/**
	 * Unchecks every current position and empties the id list.
	 */
	public void initHistoryMap() {
		for (int i = 0; i < mdata.size(); i++) {
			mIsSelected.put(i, false);
		}
		if (mChecedList != null) {
			mChecedList.clear();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final CheckBox checkView = (CheckBox) view
				.findViewById(R.id.history_edit_row_check);
		checkView.setOnCheckedChangeListener(null);
		checkView
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The handler captures this bind's position and looks the id up from mdata
						// rather than from the checkbox tag.
						Boolean isExist = false;
						long id = ((Long) mdata.get(position).get("id"))
								.longValue();
						mIsSelected.put(position, checkView.isChecked());
						// 选中
						if (isChecked) {
							// 判断此历史是否已经选中
							if (mChecedList != null) {
								// Scans for the id first so that a row checked twice adds its id
								// only once.
								for (int i = 0; i < mChecedList.size(); i++) {
									if (mChecedList.get(i) == id) {
										isExist = true;
									}
								}
							}
							// 如果没有选中就加入到list中去
							if (!isExist) {
								mChecedList.add(id);
							}
						} else {
							// 取消已中的元素
							if (mChecedList != null) {
								for (int i = 0; i < mChecedList.size(); i++) {
									if (mChecedList.get(i) == id) {
										mChecedList.remove(i);
									}
								}
							}
						}
					}
				});
		// The new listener is already attached, so when the stored state differs from the recycled
		// box, setChecked fires it for this position and brings the id list into line.
		checkView.setTag(((Long) mdata.get(position).get("id")));
		if (mIsSelected != null) {
			checkView.setChecked(mIsSelected.get(position));
		}

		// Quick-search rows show their url value as the title and hide the url line; other rows
		// get both back, since a recycled view may have shown a quick-search row.
		if (mdata.get(position).get("title").equals("quick-search-title")) {
			TextView history_edit_row_title = (TextView) view
					.findViewById(R.id.history_edit_row_title);
			TextView history_edit_row_url = (TextView) view
					.findViewById(R.id.history_edit_row_url);
			history_edit_row_url.setVisibility(View.GONE);
			history_edit_row_title.setText((String) mdata.get(position).get("url"));
			history_edit_row_title.setPadding(0, 20, 0, 20);
		} else {
			view.findViewById(R.id.history_edit_row_url).setVisibility(View.VISIBLE);
			view.findViewById(R.id.history_edit_row_title).setPadding(0, 0, 0, 0);
		}
		// Night mode hides the divider line and recolors both texts. Nothing here restores them
		// when night mode is off.
		if(BrowserSettings.getInstance().nightMode()) {
			view.findViewById(R.id.history_edit_row_line).setVisibility(View.GONE);
			TextView history_edit_row_title = (TextView) view
					.findViewById(R.id.history_edit_row_title);
			TextView history_edit_row_url = (TextView) view
					.findViewById(R.id.history_edit_row_url);
			history_edit_row_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
			history_edit_row_url.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));


		}
		return view;
	}

}
