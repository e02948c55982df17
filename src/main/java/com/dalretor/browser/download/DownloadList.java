package com.dalretor.browser.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.qk.search.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The download list: unfinished and failed downloads (group 0) above finished ones (group 1). A
 * long press on a row starts edit mode, where rows are selected and deleted; a tap on a finished
 * row opens its file.
 */
public class DownloadList extends Activity implements DownloadExpandableListAdapter.DownloadSelectListener
{
	private DownloadManager mDownloadManager;
	private Cursor mCursor;
	private DownloadExpandableListAdapter mAdapter;
	private View mBottomBar;
	/** Ids of the selected rows; it exists before the adapter first asks for it. */
	private final Set<Long> mSelectedIds = new LinkedHashSet<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_expendlist);

		mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());
		mDownloadManager.setAccessAllDownloads(true);
		mCursor = mDownloadManager.query(new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true));
		mAdapter = new DownloadExpandableListAdapter(this, mCursor);
		mAdapter.setOnDownloadSelectListener(this);

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.download_expandlist);
		listView.setAdapter(mAdapter);
		// Group headers are hidden, so both groups stay open.
		for (int i = 0; i < mAdapter.getGroupCount(); i++)
		{
			listView.expandGroup(i);
		}
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id)
			{
				if (mAdapter.getEditState())
				{
					((CheckBox) v.findViewById(R.id.download_check)).toggle();
				}
				else if (groupPosition == 1)
				{
					openFile(mAdapter.getDownloadedItem(childPosition));
				}
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				PositionObj positionObj = (PositionObj) view.getTag();
				if (mAdapter.getEditState() || positionObj == null || positionObj.child < 0)
				{
					return false;
				}
				DownloadAdaptItem item = (DownloadAdaptItem) mAdapter.getChild(positionObj.group, positionObj.child);
				onDownloadSelectionChanged(item.getId(), true);
				setEditState(true);
				return true;
			}
		});

		mBottomBar = findViewById(R.id.bottom_bar);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setEditState(false);
			}
		});
		findViewById(R.id.edit_delete).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteSelected();
			}
		});

		if (BrowserSettings.getInstance().nightMode())
		{
			int font = getResources().getColor(R.color.theme_night_mode_color_font);
			findViewById(R.id.download_expandlist_layout).setBackgroundColor(
					getResources().getColor(R.color.theme_night_mode_color));
			((TextView) findViewById(R.id.back)).setTextColor(font);
			((TextView) findViewById(R.id.title_text)).setTextColor(font);
			((TextView) findViewById(R.id.cancel)).setTextColor(font);
			((TextView) findViewById(R.id.edit_delete)).setTextColor(font);
		}
	}

	@Override
	protected void onDestroy()
	{
		mCursor.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (mAdapter.getEditState())
		{
			setEditState(false);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * The ids of the selected rows, never null.
	 */
	public long[] getSelectionAsArray()
	{
		long[] ids = new long[mSelectedIds.size()];
		int i = 0;
		for (Long id : mSelectedIds)
		{
			ids[i++] = id;
		}
		return ids;
	}

	@Override
	public boolean onDownloadSelectionChanged(long id, boolean selected)
	{
		return selected ? mSelectedIds.add(id) : mSelectedIds.remove(id);
	}

	/**
	 * Shows or hides the rows' check boxes and the delete bar; leaving edit mode drops the
	 * selection.
	 */
	private void setEditState(boolean editState)
	{
		mAdapter.setEditState(editState);
		if (!editState)
		{
			mSelectedIds.clear();
		}
		mBottomBar.setVisibility(editState ? View.VISIBLE : View.GONE);
		mAdapter.refreshData();
	}

	/**
	 * Removes the selected downloads from the download service and their files from the disk.
	 */
	private void deleteSelected()
	{
		long[] ids = getSelectionAsArray();
		if (ids.length == 0)
		{
			Toast.makeText(this, R.string.download_select_none, Toast.LENGTH_SHORT).show();
			return;
		}
		List<DownloadAdaptItem> items = new ArrayList<DownloadAdaptItem>(mAdapter.getDownloadingList());
		items.addAll(mAdapter.getDownloadedList());
		for (DownloadAdaptItem item : items)
		{
			// A download not started yet has no file.
			if (mSelectedIds.contains(item.getId()) && item.getLocalUrl() != null)
			{
				new File(item.getLocalUrl()).delete();
			}
		}
		mDownloadManager.remove(ids);
		setEditState(false);
	}

	/**
	 * Hands a finished file to a viewer for its type, through the download service's uri.
	 */
	private void openFile(DownloadAdaptItem item)
	{
		String path = item.getLocalUrl();
		String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(mDownloadManager.getUriForDownloadedFile(item.getId()),
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
		}
	}
}
