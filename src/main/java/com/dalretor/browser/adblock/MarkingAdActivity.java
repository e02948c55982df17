/*
 * Screen that lists sites whose type-2 ad-block rules were recorded, with their hit counts, a
 * total over the rule table, and an edit mode for deleting rows or resetting all counts. The rows
 * come from the database, and rows sharing a main domain are merged into one whose count is the
 * sum. The merged-away rows are kept in mRemoveList, so deleting a visible row also deletes its
 * hidden siblings. A long press enters edit mode, row taps toggle checkboxes whose hashes the
 * adapter collects, and the clear button asks for confirmation before deleting from the database
 * and from mLocalList. The count reset runs on a worker thread and posts back through a Handler to
 * refresh the views.
 */
package com.dalretor.browser.adblock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MarkingAdActivity extends Activity {
	/**
	 * Request code handled in onActivityResult, where an OK result redraws the list.
	 */
	public static final int ACTIVITY_EDIT_BOOKMARK = 1;

	private ListView mListADMarks;
	/**
	 * After a clear or delete, this points at the adapter's own checked list, so clearing it also
	 * clears the adapter's selection.
	 */
	private List<String> mCheckedList = null;
	private List<String> mAllList = null;
	private MarkAdAdapter mMarkAdAdapter = null;
	private ButtonIcon mButtonOk;
	private ButtonIcon mButtonClear;
	private ButtonIcon mButtonSelectAll;
	private ButtonIcon mPrevious;
	private ButtonIcon mResetZero;

	private TextView mTotalCount;
	private boolean mButtonSwitchFlag = true;
	private Dialog mConfirmDialog = null;
	/**
	 * Merged rows on screen; getMarkingAdBlockRules returns this same object to the adapter, so
	 * removing from it removes adapter rows.
	 */
	private List<AdRuleItem> mLocalList = null;
	/**
	 * Rows dropped during merging, kept so deleting their visible sibling can delete them from the
	 * database too.
	 */
	private List<AdRuleItem> mRemoveList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.block_ad_list_activity);
		// These lists must exist before initAdMarkView, because loading the rows fills mAllList
		// and mRemoveList and may return mLocalList.
		mLocalList = new ArrayList<AdRuleItem>();
		mRemoveList = new ArrayList<AdRuleItem>();
		mCheckedList = new LinkedList<String>();
		mAllList = new LinkedList<String>();
		initAdMarkView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			MobclickAgent.onPause(this);
		} catch (Exception excp) {
			// Rethrows any failure from the lifecycle or analytics call as an AssertionError, so
			// it stops the app rather than passing unnoticed.
			throw new AssertionError(excp);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			MobclickAgent.onResume(this);
		} catch (Exception excp) {
			throw new AssertionError(excp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; it finishes with the same slide animation the
		// on-screen back button uses.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		MarkingAdActivity.this.finish();
		MarkingAdActivity.this
				.overridePendingTransition(R.anim.push_right_in,
						R.anim.action_out);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {

		case ACTIVITY_EDIT_BOOKMARK:
			if (resultCode == RESULT_OK) {
				mMarkAdAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 初始化控件，处理事件
	private void initAdMarkView() {
		mListADMarks = (ListView) findViewById(R.id.mark_ad_list);
		mListADMarks.setItemsCanFocus(false);
		mListADMarks.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListADMarks.setOnItemLongClickListener(mListADMarksListener);
		mListADMarks.setOnItemClickListener(listViewOnItemClickListener);

		mTotalCount = (TextView) findViewById(R.id.total_count);
		// The total comes from its own query and does not depend on the list loaded below.
		mTotalCount.setText(getTotalAdCount());
		mButtonOk = (ButtonIcon) findViewById(R.id.ok_edit_ad);
		mButtonClear = (ButtonIcon) findViewById(R.id.btn_ad_clear);
		mButtonSelectAll = (ButtonIcon) findViewById(R.id.select_all);
		mPrevious = (ButtonIcon) findViewById(R.id.previous);
		mResetZero = (ButtonIcon) findViewById(R.id.adblock_title);
		mButtonOk.setOnClickListener(okClickListener);
		mButtonClear.setOnClickListener(clearClickListener);
		mButtonSelectAll.setOnClickListener(selectAllClickListener);
		mPrevious.setOnClickListener(returnClickListener);
		mResetZero.setOnClickListener(resetCountClickListener);
		// Assigned before any listener can run, since the long-press, done and delete paths all
		// change the bottom bar.
		mButtomBar = (RelativeLayout) findViewById(R.id.ad_bottom_bar);
		fillDataAdBlock();

		if (BrowserSettings.getInstance().nightMode()) {
			initStyleView();
		} else {
			mButtonOk.setTheme("day");
			mButtonClear.setTheme("day");
			mButtonSelectAll.setTheme("day");
			mResetZero.setTheme("day")
			;
		}
	}

	private void initStyleView() {
		RelativeLayout bookmark_list_layout = (RelativeLayout) findViewById(R.id.bookmark_list_layout);
		TextView view = (TextView) findViewById(R.id.ad_total);
		RelativeLayout ad_bottom_bar = (RelativeLayout) findViewById(R.id.ad_bottom_bar);
		LinearLayout adblock_layout_detail = (LinearLayout) findViewById(R.id.adblock_layout_detail);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_liner1);
		bookmark_list_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		ad_bottom_bar.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		adblock_layout_detail.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mListADMarks.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		findViewById(R.id.separator).setBackgroundColor(
				getResources().getColor(R.color.theme_night_mode_color_border));
		mButtonOk.setTheme("moon");
		mButtonClear.setTheme("moon");
		mButtonSelectAll.setTheme("moon");
		mResetZero.setTheme("moon");

	}

	// 加载广告过滤信息列表
	private void fillDataAdBlock() {
		mMarkAdAdapter = new MarkAdAdapter(MarkingAdActivity.this,
				getMarkingAdBlockRules());
		mListADMarks.setAdapter(mMarkAdAdapter);
	}

	public List<AdRuleItem> getMarkingAdBlockRules() {
		List<AdRuleItem> arry = new ArrayList<AdRuleItem>();
		Cursor cursor = null;
		int times;
		try {
			String[] projection = AdRuleItem.AD_RULE_PROJECTION;
			// Bound parameter so only rows of rule type 2 are read.
			String selection = "rule_type = ?";
			String[] selectionArgs = { "2" };
			cursor = AdDbOperate.getInstance(
					MarkingAdActivity.this.getApplicationContext()).queryAD(
					projection, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// The extra column holds the origin URL; the shown site is its main domain
						// as parsed by PatternUtils.
						String originUrl = cursor.getString(cursor
								.getColumnIndex("extra"));
						times = cursor.getInt(cursor
								.getColumnIndex("hit_times"));
						AdRuleItem item = new AdRuleItem();
						item.setRule_hash((cursor.getString(cursor
								.getColumnIndex("rule_hash"))));
						item.setOrigin_url(originUrl);
						item.setOrigin_site(PatternUtils
								.parseMainDomainByUrl(originUrl));
						item.setHit_times(times);
						arry.add(item);
						mAllList.add(cursor.getString(cursor
								.getColumnIndex("rule_hash")));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Merges rows by site and keeps the result in mLocalList, which later deletes and
			// resets edit in place.
			mLocalList = removeDuplicate(arry);
			return mLocalList;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			// On failure returns the previous mLocalList, on first load the empty list from
			// onCreate, so the adapter still gets a non-null list.
			return mLocalList;
		}
	}

	/**
	 * Merges in place: for each i it scans j from the end down to i+1, so removing row j never
	 * shifts an index still to be checked. Example: sites [a, b, a] with counts [2, 5, 3]; j=2
	 * matches i=0, so a becomes 5, the third row goes to mRemoveList and the result is [a:5, b:5].
	 */
	public List<AdRuleItem> removeDuplicate(List<AdRuleItem> mLocalList) {
		for (int i = 0; i < mLocalList.size(); i++) {
			for (int j = mLocalList.size() - 1; j > i; j--) {
				if (mLocalList.get(i).getOrigin_site()
						.equals(mLocalList.get(j).getOrigin_site())) {
					AdRuleItem item = mLocalList.get(i);
					int hit_times = mLocalList.get(i).getHit_times();
					item.setHit_times(hit_times
							+ mLocalList.get(j).getHit_times());
					mRemoveList.add(mLocalList.get(j));
					mLocalList.remove(j);
				}
			}

		}
		return mLocalList;
	}

	public String getTotalAdCount() {
		Cursor cursor = null;
		int total = 0;
		try {
			String preSql = "select sum(";
			// Builds "select sum(hit_times)from ad_block_rule", summing over every row of the
			// table, not only type 2.
			String endSql = ")from ad_block_rule";
			String sql = preSql + "hit_times" + endSql;
			cursor = AdDbOperate.getInstance(
					MarkingAdActivity.this.getApplicationContext())
					.queryCount(sql);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// The sum query yields one row; the loop keeps the value of the last row
						// read.
						total = cursor.getInt(0);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return String.valueOf(total);
		} catch (Exception ex) {
			ex.printStackTrace();
			return String.valueOf(total);
		}
	}

	// 根据编辑状态，处理界面事件
	private AdapterView.OnItemLongClickListener mListADMarksListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press on any row enters edit mode: checkboxes appear and the bottom bar is
			// shown.
			mMarkAdAdapter.setState(true);
			mButtomBar.setVisibility(View.VISIBLE);
			mMarkAdAdapter.notifyDataSetChanged();
			return true;
		}
	};

	private RelativeLayout mButtomBar;
	// 单击切换List的Check状态
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps only matter in edit mode; flipping the checkbox fires the adapter's listener,
			// which updates its map and hash list.
			if (mMarkAdAdapter.getState()) {
				CheckBox checkView = (CheckBox) view
						.findViewById(R.id.ad_check);
				if (checkView.isChecked()) {
					checkView.setChecked(false);
				} else {
					checkView.setChecked(true);
				}
			}
		}
	};

	// 清空计数按钮通知事件
	private View.OnClickListener resetCountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Kept in mConfirmDialog so the confirm listener can dismiss it before starting the
			// reset.
			mConfirmDialog = DialogWidget.showYesNoDialog(
					MarkingAdActivity.this, R.string.confirm, R.string.clear,
					clickResetConfirm, false);
		}
	};

	// 返回按钮通知事件
	private View.OnClickListener returnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MarkingAdActivity.this.finish();
			MarkingAdActivity.this
					.overridePendingTransition(R.anim.push_right_in,
							R.anim.action_out);
		}
	};

	// 完成按钮通知事件
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaving edit mode also hides the bottom bar and unchecks every row through editStyle
			// before the redraw.
			mMarkAdAdapter.setState(false);
			editStyle();
			mMarkAdAdapter.notifyDataSetChanged();
		}
	};

	// 清除按钮通知事件
	private View.OnClickListener clearClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirmation dialog is shown only in edit mode with at least one row checked;
			// with none checked a toast is shown instead.
			mCheckedList = mMarkAdAdapter.getChecedList();
			if (mMarkAdAdapter.getState()) {
				if (mCheckedList.size() == 0) {
					Toast.makeText(MarkingAdActivity.this,
							getString(R.string.download_select_none),
							Toast.LENGTH_SHORT).show();
				} else {
					mConfirmDialog = DialogWidget.showYesNoDialog(
							MarkingAdActivity.this, R.string.confirm,
							R.string.delete, clickConfirm, false);
				}
			}
		}
	};

	// 全选按钮通知事件
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMarkAdAdapter.getState()) {
				// The flag starts true, so the first press in edit mode selects all, the next
				// deselects all, and so on.
				if (mButtonSwitchFlag) {
					mMarkAdAdapter.selectAllData();
					mButtonSwitchFlag = false;
				} else {
					mMarkAdAdapter.initBookmarkMap();
					mCheckedList.clear();
					mButtonSwitchFlag = true;
				}
			} else {
				// Outside edit mode a press only turns on the checkboxes without selecting
				// anything.
				mMarkAdAdapter.setState(true);
				mListADMarks.setAdapter(mMarkAdAdapter);
			}
			// Resetting the adapter rebinds every visible row so new check states and visibility
			// show.
			mListADMarks.setAdapter(mMarkAdAdapter);
		}
	};

	// 完成编辑状态，恢复界面初始状态
	private void editStyle() {
		// Hides the bar and unchecks every row; the adapter's hash list is emptied by
		// initBookmarkMap.
		mButtomBar.setVisibility(View.GONE);
		mMarkAdAdapter.initBookmarkMap();
		mCheckedList.clear();
	}

	// 多选删除确认
	private View.OnClickListener clickConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			clickConfirmSome();
		}
	};

	// 重置计数按钮点击确认事件
	private View.OnClickListener clickResetConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			// ResetCount starts its own thread from its constructor, so creating it is enough.
			new ResetCount();
		}
	};

	// 多选-删除事件实现函数
	private void clickConfirmSome() {
		String id;
		try {

			// For each checked hash, finds its row in mLocalList, deletes any hidden rows in
			// mRemoveList that share its site, removes the row, and deletes the hash itself from
			// the database.
			mCheckedList = mMarkAdAdapter.getChecedList();
			if (mCheckedList.size() > 0) {
				for (int i = 0; i < mCheckedList.size(); i++) {
					id = mCheckedList.get(i);
					for (int j = 0; j < mLocalList.size(); j++) {
						if (mLocalList.get(j).getRule_hash().equals(id)) {
							// Example: row a (hash h1) absorbed a hidden row a (hash h3); checking
							// h1 deletes h3 here and h1 below.
							for (int k = 0; k < mRemoveList.size(); k++) {
								if (mRemoveList
										.get(k)
										.getOrigin_site()
										.equals(mLocalList.get(j)
												.getOrigin_site())) {
									AdDbOperate.getInstance(
											getApplicationContext()).deleteAD(
											"rule_hash = ?",
											new String[] { mRemoveList.get(k)
													.getRule_hash() });
								}
							}
							mLocalList.remove(j);
						}
						mListADMarks.setAdapter(mMarkAdAdapter);

						AdDbOperate.getInstance(getApplicationContext())
								.deleteAD("rule_hash = ?",
										new String[] { id });
						Configure.setFetchAdTime(getApplicationContext(), true);
					}
				}
				// With no rows left, the edit controls are hidden and the clear button disabled.
				if (mLocalList.size() == 0) {
					mButtomBar.setVisibility(View.GONE);
					mButtonSelectAll.setVisibility(View.GONE);
					mButtonClear.setEnabled(false);
					mButtonClear.setVisibility(View.GONE);
				}
				// Clears the selection and re-queries the total, since deleted rows no longer
				// count.
				mMarkAdAdapter.initBookmarkMap();
				mCheckedList.clear();
				mTotalCount.setText(getTotalAdCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets counts through AdBlockManager, zeroes the in-memory rows, then messages the handler
	 * to refresh the screen.
	 */
	private class ResetCount extends AbstractClearer {
		@Override
		public void run() {
			AdBlockManager.getInstance().resetCount();
			for (int i = 0; i < mLocalList.size(); i++) {
				mLocalList.get(i).setHit_times(0);
			}
			// Toast and view updates go through the handler.
			mHandler.sendEmptyMessage(0);
		}
	}

	private abstract class AbstractClearer implements Runnable {
		/**
		 * Created without a Looper argument, so it binds to the constructing thread; ResetCount is
		 * constructed from a click listener, so handleMessage runs on the UI thread.
		 */
		protected Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(MarkingAdActivity.this,
						getString(R.string.success), Toast.LENGTH_SHORT).show();
				mTotalCount.setText("0");
				mMarkAdAdapter.notifyDataSetChanged();
				mListADMarks.setAdapter(mMarkAdAdapter);
			}
		};

		/**
		 * Field initializers run before this body, so mHandler exists before the worker thread can
		 * send to it.
		 */
		public AbstractClearer() {
			new Thread(this).start();
		}

	}
}
