/*
 * Feeds an expandable list with the rows of a download cursor, split into two groups. Group 0
 * holds every row not finished successfully; group 1 holds finished rows whose local file still
 * exists. When the cursor's content changes, ChangeObserver requeries it, and the requery fires
 * MyDataSetObserver, which rebuilds both lists with buildMap and then notifies every observer the
 * list view registered. Selection marks are restored from the owning DownloadList on each rebuild
 * and reported back through DownloadSelectListener when a row's checkbox changes. Group headers
 * are never shown, and an empty group yields one hidden placeholder row.
 */
package com.dalretor.browser.download;

import static android.app.DownloadManager.STATUS_PAUSED;
import static android.app.DownloadManager.STATUS_PENDING;
import static android.app.DownloadManager.STATUS_RUNNING;
import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.qk.search.browser.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DownloadExpandableListAdapter implements ExpandableListAdapter
{
	/**
	 * The owning screen, used both as the inflation context and as the source of the saved
	 * selection ids.
	 */
	private DownloadList mContext;
	private List<DownloadAdaptItem> mDownloadingList = new ArrayList<DownloadAdaptItem>();
	private List<DownloadAdaptItem> mDownloadedList = new ArrayList<DownloadAdaptItem>();
	/**
	 * Read by getChildView: true shows checkboxes instead of the state button, while false also
	 * clears the check of each row as it is drawn.
	 */
	boolean isEditState = false;
	private DownloadSelectListener mDownloadSelectListener;
	/**
	 * Observers added by the list view; MyDataSetObserver calls each of them after rebuilding the
	 * lists.
	 */
	private Vector<DataSetObserver> mObservers;
	private Cursor mCursor;

	public DownloadExpandableListAdapter(DownloadList context, Cursor cursor)
	{
		super();
		mContext = context;         //downloadlist
		mObservers = new Vector<DataSetObserver>();
		mCursor = cursor;
		// Both observers are attached before the first buildMap, so later cursor changes keep the
		// two lists in step with the cursor.
		cursor.registerContentObserver(new ChangeObserver());
		cursor.registerDataSetObserver(new MyDataSetObserver());
		buildMap();
	}

	/**
	 * Splits the cursor rows into the downloading and downloaded lists.
	 */
	private void buildMap()
	{
		mDownloadedList.clear();
		mDownloadingList.clear();
		// Ids selected before this rebuild; any row whose id appears here starts checked, so a
		// requery keeps the user's selection.
		long[] selects = mContext.getSelectionAsArray();

		if (mCursor.moveToFirst() && mCursor.getCount() > 0)
		{
			while (!mCursor.isAfterLast())
			{
				// get the values of the element.
				long id = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
				String uri = mCursor.getString(mCursor.getColumnIndexOrThrow("uri"));
				int status = mCursor.getInt(mCursor.getColumnIndexOrThrow("status"));
				long totalBytes = mCursor.getLong(mCursor.getColumnIndexOrThrow("total_size"));
				long currentBytes = mCursor.getLong(mCursor.getColumnIndexOrThrow("bytes_so_far"));
				String title = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
				
				// A row without a title is shown under the name FileUtils derives from its URI.
				if(TextUtils.isEmpty(title)){
					title = FileUtils.getDownLoadFileName(uri);
				}
				Log.d("--------------------", "--------------DownloadExpandableListAdapter:TextUtils.isEmpty(title)="+TextUtils.isEmpty(title)+ "2:="+FileUtils.getDownLoadFileName(uri)+"3"+title);
				
				String localUrl = mCursor.getString(mCursor
						.getColumnIndexOrThrow("local_filename"));

				// Pending, running, paused and any other unfinished rows all land in group 0; only
				// successful rows are candidates for group 1.
				if (status != STATUS_SUCCESSFUL)
				{
					DownloadAdaptItem downloadAdaptItem = new DownloadAdaptItem(id, uri, status, totalBytes, currentBytes,
							title, localUrl);
					for (int i = 0; i < selects.length; i++)
					{
						if (selects[i] == id)
						{
							downloadAdaptItem.setChecked(true);
							break;
						}
					}

					mDownloadingList.add(downloadAdaptItem);
				}
				else
				{
					DownloadAdaptItem downloadAdaptItem = new DownloadAdaptItem(id, uri, status, totalBytes, currentBytes,
							title, localUrl);
					Log.d("---------------------", "++++++++++++++++131 DownloadExpandableListAdapter localUrl="+localUrl);
					for (int i = 0; i < selects.length; i++)
					{
						if (selects[i] == id)
						{
							downloadAdaptItem.setChecked(true);
							break;
						}
					}
					File file = new File(localUrl);
					// A finished row whose file is gone from disk is left out of both lists, so it
					// vanishes from the screen while still present in the cursor.
					if (file.exists())
					{
						mDownloadedList.add(downloadAdaptItem);
						Log.d("----------------", "+++++++++++++++++++++localUrl="+localUrl + "localUrl存在" );
					}else{
						Log.d("----------------", "+++++++++++++++++++++localUrl="+localUrl + "localUrl不存在" );
					}
				}

				mCursor.moveToNext();
			}
		}
	}

	public DownloadAdaptItem getDownloadingItem(int position)
	{
		// A position at or past the end returns null rather than throwing, unlike getChild.
		return position < mDownloadingList.size() ? mDownloadingList.get(position) : null;
	}

	public List<DownloadAdaptItem> getDownloadingList()
	{
		return mDownloadingList;
	}

	public List<DownloadAdaptItem> getDownloadedList()
	{
		return mDownloadedList;
	}

	public DownloadAdaptItem getDownloadedItem(int position)
	{
		return position < mDownloadedList.size() ? mDownloadedList.get(position) : null;
	}

	public void setOnDownloadSelectListener(DownloadSelectListener d)
	{
		mDownloadSelectListener = d;
	}

	public void setEditState(boolean editState)
	{
		isEditState = editState;
	}

	public boolean getEditState()
	{
		return isEditState;
	}

	Context getContext()
	{
		return mContext;
	}

	int getInt(int column)
	{
		return mCursor.getInt(column);
	}

	long getLong(int column)
	{
		return mCursor.getLong(column);
	}

	String getString(int column)
	{
		return mCursor.getString(column);
	}

	void refreshData()
	{
		// Requery is skipped on a closed cursor; on an open one it fires MyDataSetObserver, which
		// rebuilds the lists.
		if (!mCursor.isClosed())
		{
			mCursor.requery();
		}
	}

	private static class ViewHolderGroup
	{
		TextView title;
		ImageView image1;
		ImageView image2;
	}

	/**
	 * Return a view of the group; group headers are kept hidden.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			final ViewGroup parentGroupView)
	{

		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_group, null);
		}

		convertView.setVisibility(View.GONE);
		// The tag pairs the group position with -1 in the child slot; child rows are tagged with
		// their real position in getChildView.
		convertView.setTag(new PositionObj(groupPosition, -1));

		return convertView;
	}

	/**
	 * Actual size of a group, unlike getChildrenCount, which reports 1 for an empty group to hold
	 * the placeholder row.
	 */
	private int getChildrenCountReal(int groupPosition)
	{

		return groupPosition == 0 ? mDownloadingList.size() : mDownloadedList.size();
	}

	/**
	 * Return a view of the download item.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
			View convertView, final ViewGroup parentGroupView)
	{
		// A fresh view is inflated on every call and convertView is not reused; for an empty group
		// the placeholder layout is returned hidden and untagged.
		View view = null;
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (getChildrenCountReal(groupPosition) == 0)
		{
			view = layoutInflater.inflate(R.layout.download_empty, null);
			view.setVisibility(View.GONE);
		}
		else
		{
			view = layoutInflater.inflate(R.layout.download_row, null);
			if (BrowserSettings.getInstance().nightMode())
			{
				view.setBackgroundResource(R.color.theme_night_mode_color_title);
			}
		}

		if (getChildrenCountReal(groupPosition) != 0)
		{
			// getChild is reached only when this group has rows, so the placeholder position 0 of
			// an empty group never indexes an empty list.
			final DownloadAdaptItem item = (DownloadAdaptItem) getChild(groupPosition, childPosition);
			if (item == null)
			{
				return view;
			}
			LinearLayout childIteem = (LinearLayout) view.findViewById(R.id.download_child_item);
			CheckBox check = (CheckBox) view.findViewById(R.id.download_check);
			DownloadProgressBar progressBar = (DownloadProgressBar) view.findViewById(R.id.progress_bar);
			TextView fileName = (TextView) view.findViewById(R.id.file_name);
			TextView downInfor = (TextView) view.findViewById(R.id.down_infor);
			TextView downSpeed = (TextView) view.findViewById(R.id.down_speed);
			final ImageView stateBtn = (ImageView) view.findViewById(R.id.state_btn);
			ImageView fileType = (ImageView) view.findViewById(R.id.file_type);

			// The checked state is restored before the listener is attached, so restoring it does
			// not report a selection change.
			check.setChecked(item.isChecked());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					item.setChecked(isChecked);

					if (mDownloadSelectListener != null)
					{
						mDownloadSelectListener.onDownloadSelectionChanged(item.getId(), isChecked);
					}

				}
			});

			if (isEditState)
			{
				check.setVisibility(View.VISIBLE);
				stateBtn.setVisibility(View.GONE);
			}
			else
			{
				// This runs after the listener is attached, so a row checked during edit mode is
				// unchecked here and the listener reports it deselected; leaving edit mode clears
				// selections as rows are drawn.
				check.setChecked(false);
				check.setVisibility(View.GONE);
				stateBtn.setVisibility(View.VISIBLE);
			}

			fileName.setText(item.getFileName());
			switch (item.getStatus())
			{
			case STATUS_PENDING:
			case STATUS_RUNNING:
				downInfor.setText(FileUtils.sizeBKM(item.getTotalBytes()));
				progressBar.setVisibility(View.VISIBLE);
				downSpeed.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(false);
				progressBar.setMax(100);

				// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
				// 512*100/2048 = 25, whereas dividing first would give 0. An unknown (-1) or 0 size gives 0.
				int progress = item.getTotalBytes() > 0 ? (int) (item.getCurrentBytes() * 100 / item.getTotalBytes()) : 0;
				progressBar.setProgress(progress);
				downInfor.setText(FileUtils.sizeBKM(item.getCurrentBytes()) + "/"
						+ FileUtils.sizeBKM(item.getTotalBytes()));
				downSpeed.setText(String.valueOf(progress) + "%");
				stateBtn.setImageResource(R.mipmap.download_pause);
				if (BrowserSettings.getInstance().nightMode())
				{
					stateBtn.setImageDrawable(BitmapUtil.setFilter(getContext(),
							mContext.getResources().getDrawable(R.mipmap.download_pause), mContext.getResources()
									.getColor(R.color.theme_night_mode_color_icon)));
				}
				break;
			case STATUS_PAUSED:
				/**
				 * download is pause
				 */
				downInfor.setText(FileUtils.sizeBKM(item.getTotalBytes()));
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setIndeterminate(false);
				progressBar.setMax(100);
				// Same integer rounding as the running case; the speed text is emptied while
				// paused.
				progressBar.setProgress(item.getTotalBytes() > 0 ? (int) (item.getCurrentBytes() * 100 / item.getTotalBytes()) : 0);
				downSpeed.setText("");
				stateBtn.setImageResource(R.mipmap.download_start);
				if (BrowserSettings.getInstance().nightMode())
				{
					stateBtn.setImageDrawable(BitmapUtil.setFilter(getContext(),
							mContext.getResources().getDrawable(R.mipmap.download_start), mContext.getResources()
									.getColor(R.color.theme_night_mode_color_icon)));
				}
				break;
			case STATUS_SUCCESSFUL:
				downInfor.setText(FileUtils.sizeBKM(item.getTotalBytes()));
				progressBar.setVisibility(View.GONE);
				downSpeed.setVisibility(View.GONE);
				// INVISIBLE keeps the button's space in the row, so finished rows stay aligned
				// with the others.
				stateBtn.setVisibility(View.INVISIBLE);
				break;
			default:
				// Any status not matched above shows the failure string; the state button keeps
				// whatever visibility it already has.
				downInfor.setText(R.string.download_notification_download_failed);
				progressBar.setVisibility(View.INVISIBLE);
				downSpeed.setVisibility(View.INVISIBLE);
				break;
			}

			// Picks the icon from the item's type string; any type not matched here gets
			// file_type_6.
			if (item.getFileType().equals("apk"))
			{
				fileType.setImageResource(R.mipmap.file_type_1);
			}
			else if (item.getFileType().equals("video"))
			{
				fileType.setImageResource(R.mipmap.file_type_2);
			}
			else if (item.getFileType().equals("audio"))
			{
				fileType.setImageResource(R.mipmap.file_type_3);
			}
			else if (item.getFileType().equals("image"))
			{
				fileType.setImageResource(R.mipmap.file_type_4);
			}
			else if (item.getFileType().equals("docu"))
			{
				fileType.setImageResource(R.mipmap.file_type_5);
			}
			else
			{
				fileType.setImageResource(R.mipmap.file_type_6);
			}
			if (BrowserSettings.getInstance().nightMode())
			{
				fileName.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
				downInfor.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
				downSpeed.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
			}
			view.setTag(new PositionObj(groupPosition, childPosition));
		}

		return view;
	}

	/**
	 * True when c takes more than one byte in GB2312, as a Chinese character does. An ASCII letter
	 * such as 'a' encodes to one byte and gives false, and a missing charset also gives false.
	 */
	public static boolean isGB2312(char c)
	{
		Character ch = new Character(c);
		String sChar = ch.toString();
		try
		{
			byte[] bb = sChar.getBytes("gb2312");
			if (bb.length > 1)
			{
				return true;
			}

			return false;
		}
		catch (UnsupportedEncodingException e)
		{
			return false;
		}
	}

	/**
	 * Cuts the name to 24 characters, or to 12 when its first character is multi-byte in GB2312,
	 * and always appends "...". A 30-letter ASCII name becomes its first 24 letters plus "...",
	 * and a 10-letter name keeps all 10 plus "...". An empty name uses char 0, which is one byte,
	 * so the result is just "...".
	 */
	public String getCutFileName(String fileName)
	{
		String ret = fileName;
		char ch = (fileName == null || fileName.isEmpty()) ? 0 : fileName.charAt(0);

		int len = 24;
		if (isGB2312(ch))
		{
			len = 12;
		}
		if (fileName.length() > len)
		{
			ret = fileName.substring(0, len) ;
		}
		ret = ret + "...";
		return ret;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return true;
	}

	@Override
	public void onGroupExpanded(final int groupPosition)
	{
	}

	@Override
	public void onGroupCollapsed(final int groupPosition)
	{
	}

	@Override
	public long getCombinedChildId(final long groupId, final long childId)
	{
		// Child ids are positions within a group, so the same id occurs in both groups.
		return childId;
	}

	@Override
	public long getCombinedGroupId(final long groupId)
	{
		return groupId;
	}

	@Override
	public boolean isEmpty()
	{
		// Reports on the whole cursor, so a cursor whose only rows are finished downloads with
		// missing files is not empty even though neither group shows a row.
		return mCursor.isClosed() || mCursor.getCount() == 0;
	}

	/**
	 * Two groups: downloading and downloaded files.
	 */
	@Override
	public int getGroupCount()
	{
		return 2;
	}

	/**
	 * Return the number of items in the group, or 1 for the empty placeholder.
	 */
	@Override
	public int getChildrenCount(final int groupPosition)
	{
		// getChildView then finds the real size 0 and returns a hidden view, so the count of 1
		// never shows a visible row.
		return groupPosition == 0 ? (mDownloadingList.size() == 0 ? 1 : mDownloadingList.size())
				: (mDownloadedList.size() == 0 ? 1 : mDownloadedList.size());
	}

	@Override
	public Object getGroup(final int groupPosition)
	{
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// A position past the list end throws IndexOutOfBoundsException; any group other than 0
		// reads the downloaded list.
		return groupPosition == 0 ? mDownloadingList.get(childPosition) : mDownloadedList.get(childPosition);
	}

	@Override
	public long getGroupId(final int id)
	{
		return id;
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer)
	{
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer)
	{
		mObservers.remove(observer);
	}

	private class ChangeObserver extends ContentObserver
	{
		public ChangeObserver()
		{
			// The Handler binds to the looper of the thread building the adapter, so onChange runs
			// on that thread.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			// Changes made through this same cursor also trigger a requery.
			return true;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			refreshData();
		}
	}

	private class MyDataSetObserver extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			// The lists are rebuilt before observers are told, so the list view reads the new
			// sizes.
			buildMap();
			for (DataSetObserver observer : mObservers)
			{
				observer.onChanged();
			}
		}
	}

	interface DownloadSelectListener
	{
		/**
		 * Called with the row's id and its new checked state; this adapter ignores the returned
		 * boolean.
		 */
		boolean onDownloadSelectionChanged(long id, boolean selected);
	}
}
