/*
 * Builds the history screen from stored records. It loads every record, recomputes each record's
 * time bucket from its time with UrlStrUtil.getIntervalTime, writes back any that changed, then
 * flattens the records into section headers and rows for a PinnedSectionListView. Tapping a row
 * hands its url back to the calling activity as the open_url result extra and finishes; a long
 * press opens HistoryEditActivity for the row's section and asks for a TabActivity.REFRESH_HISTORY
 * result. The clear button asks for confirmation, deletes every record and hands redrawing to the
 * RefreshHistoryLayout callback. Only the Activity constructor builds the screen.
 */
package com.dalretor.browser.providers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretor.browser.activity.TabActivity;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.view.PinnedSectionListView;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The Class HistoryRecordLayout is the history interface.
 */
public class HistoryRecordLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	/** The m list. */
	private List<PinnedListViewItem> mList;

	/** The m type data. */
	private List<String> mTypeData;

	/** The history list view. */
	private PinnedSectionListView mHistoryListView;

	/** The m relative layout empty. */
	private RelativeLayout mRelativeLayoutEmpty = null;

	/** The clear button. */
	private ButtonIcon mButtonClear;

	/** The m image return. */
	private ButtonIcon mImageReturn;

	/** The history record adapter. */
	private HistoryRecordAdapter mHistoryRecordAdapter;

	/** The m confirm dialog. */
	private Dialog mConfirmDialog = null;

	public static final String HISTORY_UPDATE_UI = "com.dalretor.browser.providers.HistoryRecordLayout";

	/**
	 * Intent extra key that carries a section's type string to HistoryEditActivity.
	 */
	public static final String EDIT_TYPE_DATA = "edit_type_data";

	/**
	 * Sorted set of the type buckets present, so sections come out in ascending type order with no
	 * duplicates.
	 */
	private TreeSet<Integer> mTypeSet;

	private RefreshHistoryLayout mRefresh;
	private Activity mActivity;

	/**
	 * Supplied by the host so it can rebuild the screen after all history is cleared.
	 */
	public interface RefreshHistoryLayout {
		public void refresh();
	}

	/**
	 * Instantiates a new history record layout.
	 * 
	 * @param context
	 *            connection context.
	 * 
	 * @param attrs
	 *            attrs.
	 */
	public HistoryRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The activity serves as the context and as the target for results and finish; the whole view
	 * tree is built here.
	 */
	public HistoryRecordLayout(Activity activity, RefreshHistoryLayout refresh) {
		super(activity);
		mContext = activity;
		mActivity = activity;
		this.mRefresh = refresh;
		initHistoryRecordView();
	}

	/** The m context. */
	private Context mContext;

	/**
	 * Gets the navigation screen.
	 * 
	 * @return this layout
	 */
	public View getNaviScreen() {
		return this;
	}

	/**
	 * Inits the history record view.
	 * 
	 */
	public void initHistoryRecordView() {
		// Inflating with this layout as root attaches the history views to it, so the findViewById
		// calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.history, this);
		mRelativeLayoutEmpty = (RelativeLayout) findViewById(R.id.history_empty_layout);
		mButtonClear = (ButtonIcon) findViewById(R.id.btn_clear);
		mImageReturn = (ButtonIcon) findViewById(R.id.image_return);
		mHistoryListView = (PinnedSectionListView) findViewById(R.id.history_listview);
		mList = new ArrayList<PinnedListViewItem>();
		mTypeSet = new TreeSet<Integer>();
		mTypeData = new ArrayList<String>();
		// Data must be loaded before the adapter is made, because the adapter receives mList and
		// the emptiness check below reads it.
		getHistoryData();
		mHistoryRecordAdapter = new HistoryRecordAdapter(mContext, mList, true);
		mHistoryListView.setAdapter(mHistoryRecordAdapter);
		mButtonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.clear_history, R.string.clear_all,
						clickConfirm, false);
			}
		});
		mImageReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		mHistoryListView.setOnItemClickListener(this);
		mHistoryListView.setOnItemLongClickListener(itemLongClickListener);

		// With no history, the empty notice replaces the list, and the clear button is both hidden
		// and disabled.
		if (mList.size() > 0) {
			mRelativeLayoutEmpty.setVisibility(View.GONE);
			mButtonClear.setEnabled(true);
		} else {
			mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
			mHistoryListView.setVisibility(View.GONE);
			mButtonClear.setVisibility(View.GONE);
			mButtonClear.setEnabled(false);
		}
		// Night mode recolors backgrounds, divider and text; day mode only sets the two button
		// themes.
		if (BrowserSettings.getInstance().nightMode()) {
			initViewStyle();
		} else {
			mButtonClear.setTheme("day");
			mImageReturn.setTheme("day");
		}
	}

	private void initViewStyle() {
		RelativeLayout history_list_layout = (RelativeLayout) findViewById(R.id.history_list_layout);
		RelativeLayout history_empty_layout = (RelativeLayout) findViewById(R.id.history_empty_layout);
		TextView item_text = (TextView) findViewById(R.id.item_text);
		PinnedSectionListView history_listview = (PinnedSectionListView) findViewById(R.id.history_listview);
		RelativeLayout bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
		history_list_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		history_empty_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		bottom_bar.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		history_listview.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		history_listview.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_night_mode_color)));
		// Divider height is given in pixels.
		history_listview.setDividerHeight(15);
		item_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		findViewById(R.id.separator).setBackgroundColor(
				getResources().getColor(R.color.theme_night_mode_color_border));
		mButtonClear.setTheme("moon");
		mImageReturn.setTheme("moon");
	}

	/**
	 * get history data from database.
	 * 
	 */
	private void getHistoryData() {
		mList.clear();
		List<HistoryRecordItem> list = HistoryRecordDbOperate.getInstance(mContext).getAllHistoryRecords();
		for (int i = 0; i < list.size(); i++) {
			// Stored types go stale as records age, so each bucket is recomputed from the record's
			// time and saved when it differs; the list is then read again so grouping uses the
			// saved values.
			int type = UrlStrUtil.getIntervalTime(list.get(i).getTime());
			if (list.get(i).getType() != type) {
				HistoryRecordDbOperate.getInstance(mContext).updateType(type, list.get(i).getId());
			}
		}
		list = HistoryRecordDbOperate.getInstance(mContext).getAllHistoryRecords();
		for (HistoryRecordItem item : list) {
			mTypeSet.add(item.getType());
		}
		Iterator<Integer> itr = mTypeSet.iterator();
		while (itr.hasNext()) {
			mTypeData.add(String.valueOf(itr.next()));
		}
		String[] typeStr = new String[mTypeData.size()];
		// Each type gets a header row (type 1) followed by its records (type 0) in newest-first
		// order: stored types 2, 0, 0 give header 0, two rows, then header 2, one row.
		for (int i = 0; i < mTypeData.size(); i++) {
			typeStr[i] = mTypeData.get(i).toString();
			// section header for this type
			PinnedListViewItem itemType = new PinnedListViewItem();
			itemType.type = 1;
			itemType.text = typeStr[i];
			mList.add(itemType);
			for (int j = 0; j < list.size(); j++) {
				HistoryRecordItem item = list.get(j);
				// The header text is parsed back to an int to match records; the section strings
				// come from String.valueOf on integers, so this parse succeeds.
				if (item.getType() == Integer.valueOf(itemType.text)) {
					PinnedListViewItem itemContent = new PinnedListViewItem();
					itemContent.type = 0;
					itemContent.text = typeStr[i];
					itemContent.setItemList(item);
					mList.add(itemContent);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PinnedListViewItem item;
		try {
			// Position indexes mList directly, matching the adapter's rows; any exception while
			// reading the row or navigating is only logged.
			item = mList.get(position);
			String url = item.getItemList().getUrl();
			doNavigateToUrl(url);
			RequestEvent.event(mActivity, "click", "history", url);
		} catch (Exception e) {
			LogUtil.d("onItemClick======>:" + e.toString());
		}
	}

	/**
	 * Navigates the browser to the specified URL.
	 * 
	 * @param url
	 *            the URL to navigate to
	 */
	private void doNavigateToUrl(String url) {
		Intent intent = new Intent();
		intent.putExtra("open_url", url);
		// When this activity runs inside a parent, the result is set on the parent, since that is
		// the activity whose starter receives it.
		if (mActivity.getParent() != null) {
			mActivity.getParent().setResult(Activity.RESULT_OK, intent);
		} else {
			mActivity.setResult(Activity.RESULT_OK, intent);
		}
		mActivity.finish();
	}

	/**
	 * Confirms clearing all history records.
	 */
	private OnClickListener clickConfirm = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			// Deletes every row, bookmarked ones included, then clears the in-memory list and
			// calls the host's refresh callback, which must be non-null here.
			HistoryRecordDbOperate.getInstance(mContext).deleteAllHistoryRecords();
			mList.clear();
			mRefresh.refresh();
		}
	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {
			// The row view carries its section's type string under tag_first, passed on unchanged
			// as EDIT_TYPE_DATA; returning true consumes the long press so no normal click
			// follows.
			String type = (String) v.getTag(R.id.tag_first);
			Intent intent = new Intent(mContext, HistoryEditActivity.class);
			intent.putExtra(EDIT_TYPE_DATA, type);
			mActivity.startActivityForResult(intent, TabActivity.REFRESH_HISTORY);
			return true;
		}
	};

}
