/*
 * Shows the saved bookmarks as a list inside an Activity and lets the user open, edit or delete
 * them. Bookmarks are read from BookmarksDbOperate into mList, which backs a BookmarkAdapter. In
 * the normal state a tap hands the row's URL back to the calling activity and finishes it. A long
 * press or the select-all button turns on edit state, where ticked rows collect their ids in
 * mChecedList for deletion. Selected rows are deleted on the UI thread after a yes/no dialog;
 * clearing all bookmarks runs on a new thread that reports back through a Handler. A receiver for
 * BOOKMARK_UPDATE_UI reloads the list, and it stays registered on the activity until unregister is
 * called.
 */
package com.dalretor.browser.providers;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.activity.TabActivity;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The layout itself is the screen returned by getNaviScreen, so the host adds this object directly
 * to its view tree.
 */
public class BookmarkLayout extends RelativeLayout{

	private RelativeLayout mRelativeLayoutEmpty = null;
	private ButtonIcon mButtonClear, mButtonClearNormal;
	private ButtonIcon mButtonSelecteAll;
	private ButtonIcon mButtonOk;
	
	private Activity mActivity;
	private Context mContext;
	
	private ListView mBookmarkListview;
	private BookmarkAdapter mBookmarkAdapter;
	private List<BookmarkItem> mList;
	
	/**
	 * mChecedList holds the ids ticked in edit state, while mAllList holds the ids of the last
	 * load from the database, which clear-all deletes.
	 */
	private List<Long> mChecedList = null,mAllList=null;
	private String mUrlBookMark = null;
	
	/**
	 * Broadcast action that makes UiStateChangeReceiver reload the list from the database.
	 */
	public final static String BOOKMARK_UPDATE_UI ="com.dalretor.browser.providers.BookmarkLayout";
	private UiStateChangeReceiver mUiStateChangeReceiver;
	
	/**
	 * True means the next select-all press in edit state ticks every row; false means it unticks
	 * them. resetComponent sets it back to true.
	 */
	private boolean mButtonSwitchFlag = true;
	
	private OnClickListener mOnEditClickListener;
	
	/**
	 * Set just before a confirm dialog is shown, so the confirm listeners can dismiss it when they
	 * run.
	 */
	private Dialog mConfirmDialog = null;
	
	private CompoundButton.OnCheckedChangeListener mBookmarkDeleteChangeListener;
	
	/**
	 * The lists must exist before initBookmarkView, because fillDataBookmarks clears and fills
	 * them. Registering the receiver here means the owner must later call unregister.
	 */
	public BookmarkLayout(Activity context) {
		super(context);
		mActivity = context;
		mContext = context;
		mChecedList = new LinkedList<Long>();
		mAllList = new LinkedList<Long>();
		mList = new ArrayList<BookmarkItem>();
        initBookmarkView();
        registerBroadcast();
	}

	/**
	 * Only calls the superclass, so the lists, views and receiver set up by the single-argument
	 * constructor are not created here.
	 */
	public BookmarkLayout(Activity context, AttributeSet set) {
		super(context, set);
	}
	
	public View getNaviScreen(){
        return this;
    }
	
	private void registerBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BOOKMARK_UPDATE_UI);
		mUiStateChangeReceiver = new UiStateChangeReceiver();
		mActivity.registerReceiver(mUiStateChangeReceiver, intentFilter);
	}
	
	public void unregister(){
		mActivity.unregisterReceiver(mUiStateChangeReceiver);	
	}

	private void initBookmarkView() {
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.bookmark, this);
		mRelativeLayoutEmpty = (RelativeLayout)findViewById(R.id.bookmark_empty_layout);

		mButtonClear = (ButtonIcon)findViewById(R.id.btn_bookmark_clear);
		mButtonClearNormal = (ButtonIcon)findViewById(R.id.btn_bookmark_clear_normal);
		
		mButtonSelecteAll = (ButtonIcon)findViewById(R.id.selectall);
		mButtonOk = (ButtonIcon)findViewById(R.id.ok_edit_bookmark);

		mBookmarkListview = (ListView)findViewById(R.id.bookmark_listview);
		
		// Rows hold a checkbox, so rows must not take focus; otherwise taps could stop reaching
		// the item click listener.
		mBookmarkListview.setItemsCanFocus(false);
		mBookmarkListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		mBookmarkListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// The row id is used as an index into mList, and that bookmark is then read again
				// from the database by its id. The result is null when no stored bookmark has that
				// id.
				BookmarkItem item = BookmarksDbOperate.getInstance(mContext).getStockBookmarkById(mList.get((int)id).getId());
				
				// In edit state a tap ticks the row's checkbox as a tap on the box does (the
				// adapter's map and mBookmarkDeleteChangeListener); outside edit state it opens the bookmark.
				if (mBookmarkAdapter.getState()) {
					CheckBox checkView = (CheckBox)v.findViewById(R.id.bookmark_check);
					
					checkView.performClick();
				} else {
				    if(item != null){
				     mUrlBookMark = item.getUrl();
				    }
				    else{
				         // Fallback URL, used when the tapped bookmark is no longer in the
				         // database.
				         mUrlBookMark = "https://www.google.com/";
				    }
					doNavigateToUrl(mUrlBookMark);
					RequestEvent.event(mActivity, "click", "book_mark", mUrlBookMark);
				}
			}
		});
		
		mBookmarkListview.setOnItemLongClickListener(itemLongClickListener);
		
		mButtonSelecteAll.setVisibility(View.GONE);
		// In edit state the button toggles: with bookmarks of ids 4, 7 and 9, the first press
		// makes mChecedList [4, 7, 9] and sets the flag to false, and the next press empties it.
		// Outside edit state the button only turns edit state on.
		mButtonSelecteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBookmarkAdapter.getState()) {
					if (mButtonSwitchFlag) {
						mBookmarkAdapter.selectAllBoomarks();
						mChecedList.clear();
						for (BookmarkItem item : mList) mChecedList.add(item.getId());
						mButtonSwitchFlag = false;
					} else {
						mBookmarkAdapter.initBookmarkMap();
						mChecedList.clear();
						mButtonSwitchFlag = true;
					}
				} else {
					mBookmarkAdapter.setState(true);
					mBookmarkListview.setAdapter(mBookmarkAdapter);
					mButtonSelecteAll.setVisibility(View.VISIBLE);
				}
				
				// Setting the same adapter again makes the list rebuild every row, so the
				// checkboxes show the adapter's new state.
				mBookmarkListview.setAdapter(mBookmarkAdapter);
			}
		});
		
		// In edit state this deletes only the ticked rows, with a toast when none are ticked;
		// outside edit state it asks before clearing every bookmark.
		mButtonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBookmarkAdapter.getState()) {
					if (mChecedList.size() == 0) {
						Toast.makeText(mActivity, mActivity.getString(R.string.waring_no_selected), Toast.LENGTH_SHORT).show();
					} else {
						mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_bookmark, R.string.delete_selected, clickConfirmSome, false);
					}
				} else {
					mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_bookmark, R.string.clear_all, clickConfirm, false);
				}
			}
		});
		
		// Same choice as mButtonClear. This is the button left visible in the normal state.
		mButtonClearNormal.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            if (mBookmarkAdapter.getState()) {
                    if (mChecedList.size() == 0) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.waring_no_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_bookmark, R.string.delete_selected, clickConfirmSome, false);
                    }
                } else {
                    mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_bookmark, R.string.clear_all, clickConfirm, false);
                }
	        }
		});
		
		mButtonOk.setVisibility(View.GONE);
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetComponent();
			}
		});
		
		// Keeps mChecedList in step with the checkboxes, using the bookmark id stored in each
		// box's tag. The == comparison unboxes the stored Long, so ids are compared by value. A
		// checked id is added only if it is absent, so each id is stored at most once, and a
		// single removal on uncheck is enough.
		mBookmarkDeleteChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Boolean isExist = false;
				
				long id = (Long) buttonView.getTag();
				
				if (isChecked) {
					if (mChecedList != null) {
						for (int i = 0; i < mChecedList.size(); i++) {
							if (mChecedList.get(i) == id) {
								isExist = true;
							}
						}
					}
					
					if (!isExist) {
						mChecedList.add(id);
					}
				} else {
					if (mChecedList != null) {
						for (int i = 0; i < mChecedList.size(); i++) {
							if (mChecedList.get(i) == id) {
								mChecedList.remove(i);
							}
						}
					}
				}
			}
		};
		
		// Reads the bookmark by the id in the clicked view's tag and opens BookmarkEditActivity
		// for a result, passing its id, title and URL. Nothing happens if the bookmark is no
		// longer stored.
		mOnEditClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long id = (Long) v.getTag();
				Intent i = new Intent();
				BookmarkItem bookmarkItem = BookmarksDbOperate.getInstance(mContext).getStockBookmarkById(id);
				if (bookmarkItem != null) {
					i.setClass(mContext, BookmarkEditActivity.class);
					i.putExtra("EXTRA_ID_BOOKMARK_ID", id);
					i.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmarkItem.getTitle());
					i.putExtra("EXTRA_ID_BOOKMARK_URL", bookmarkItem.getUrl());
					mActivity.startActivityForResult(i, TabActivity.ACTIVITY_EDIT_BOOKMARK);
					RequestEvent.event(mActivity, "edit", "book_mark", bookmarkItem.getUrl());
				}
			}
		};
		
		// This must run after both listeners above are assigned, because the adapter built here
		// receives them.
		fillDataBookmarks();
		
		// With no bookmarks, only the empty-state layout is shown and every action button is
		// hidden.
		if (mList.size() > 0) {
			mRelativeLayoutEmpty.setVisibility(View.GONE);
		} else {
			mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
			mButtonClear.setVisibility(View.GONE);
			mButtonClearNormal.setVisibility(View.GONE);
			mButtonOk.setVisibility(View.GONE);
			mButtonSelecteAll.setVisibility(View.GONE);
		}
		  
		// Night mode recolours the views and uses the "moon" button theme; otherwise the buttons
		// get the "day" theme.
		if (BrowserSettings.getInstance().nightMode()) {
		    initViewStyle();
		} else {
		    mButtonClear.setTheme("day");
            mButtonSelecteAll.setTheme("day");
            mButtonOk.setTheme("day");
            mButtonClearNormal.setTheme("day");
		}
	}
	
	/**
	 * Sets the night-mode colours on the list, the bottom bar, the item text and the separator.
	 */
	private void initViewStyle() {
        RelativeLayout bookmark=(RelativeLayout)findViewById(R.id.bookmark_list_layout);
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_top);
        
        ListView bookmark_listview=(ListView)findViewById(R.id.bookmark_listview);
        RelativeLayout bottom_bar=(RelativeLayout)findViewById(R.id.bottom_bar);
        TextView item_text=(TextView)findViewById(R.id.item_text);
        
        bookmark.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        
        bookmark_listview.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        bottom_bar.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));

        item_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        
        View separator = (View)findViewById(R.id.separator);
        separator.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
        
        mButtonClear.setTheme("moon");
        mButtonSelecteAll.setTheme("moon");
        mButtonOk.setTheme("moon");
        mButtonClearNormal.setTheme("moon");
	}

	/**recover all the state of components*/
	public void resetComponent(){
		// Leaves edit state and drops every selection. The normal clear button is shown only when
		// there are bookmarks left to clear.
		mButtonSwitchFlag = true;
		mBookmarkAdapter.setState(false);
		mBookmarkAdapter.initBookmarkMap();
		mChecedList.clear();
		mButtonSelecteAll.setVisibility(View.GONE);
		mButtonOk.setVisibility(View.GONE);
		mButtonClearNormal.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
		
		mButtonClear.setVisibility(View.GONE);
		mBookmarkListview.setAdapter(mBookmarkAdapter);
	}
	
	
	/**
	 * Reloads from the database into the same mList instance and rebuilds mAllList from it. A new
	 * adapter then replaces the old one, so any edit state held by the old adapter is lost.
	 */
	public void  fillDataBookmarks(){
		mList.clear();
		mAllList.clear();
		List<BookmarkItem> listBook = new ArrayList<BookmarkItem>();
		listBook = BookmarksDbOperate.getInstance(mContext).getAllBookmarks();
		
		Iterator it = listBook.iterator();
		while(it.hasNext()){
			BookmarkItem x = (BookmarkItem)it.next();
			mList.add(x);
		}
		
		if(mList != null && mList.size()>0){
			for(int i=0;i<mList.size();i++){
				mAllList.add(mList.get(i).getId());
			}
		}
		
		mBookmarkAdapter = new BookmarkAdapter(mContext, mList, mBookmarkDeleteChangeListener, mOnEditClickListener);			
		mBookmarkListview.setAdapter(mBookmarkAdapter);
	}
	
	/**
	 * Long press turns on edit state and swaps the normal clear button for the edit-state buttons.
	 * Returning true marks the long press as handled.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mBookmarkAdapter.setState(true);
			mBookmarkListview.setAdapter(mBookmarkAdapter);
			mButtonSelecteAll.setVisibility(View.VISIBLE);
			mButtonOk.setVisibility(View.VISIBLE);
			mButtonClear.setVisibility(View.VISIBLE);
			mButtonClearNormal.setVisibility(View.GONE);
			return true;
		}
	};
	
	/**
	 * For each ticked id, matching rows are logged, their URL's history flag is set to 0, and the
	 * rows are removed from mList; the id is then deleted from the database. Example: rows [4, 7,
	 * 9] with 7 ticked leave mList as [4, 9], delete bookmark 7 and return the screen to the
	 * normal state.
	 */
	private OnClickListener clickConfirmSome = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			if (mChecedList.size() > 0) {
				for (int i = 0; i < mChecedList.size(); i++) {
					long id = mChecedList.get(i);
					for(int j=0;j<mList.size();j++){
						if(mList.get(j).getId()==id){
						     RequestEvent.event(mActivity,
                                    "delete",
                                    "book_mark",
                                    mList.get(j).getUrl());
						    HistoryRecordDbOperate.getInstance(mContext).updateFlag(0, mList.get(j).getUrl());
							mList.remove(j);
						}
					}
					BookmarksDbOperate.getInstance(mContext).deleteBookmarkById(String.valueOf(id));
				}
				
				// Deleting the last row shows the empty-state layout and hides every button.
				if(mList.size()==0){
				    mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
					mButtonClear.setVisibility(View.GONE);
					mButtonSelecteAll.setVisibility(View.GONE);
					mButtonOk.setVisibility(View.GONE);
					mButtonClearNormal.setVisibility(View.GONE);
				}

				mBookmarkAdapter.setState(false);
				mBookmarkAdapter.initBookmarkMap();
				mButtonSelecteAll.setVisibility(View.GONE);
				mButtonOk.setVisibility(View.GONE);
				mButtonClear.setVisibility(View.GONE);
				mButtonClearNormal.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);

				mChecedList.clear();
			}
			// The list is redrawn even when nothing was ticked, and the history screen is told
			// that bookmarks changed.
			mBookmarkAdapter.notifyDataSetChanged();
			sendBroadcast();
		}
	};

	/**
	 * Dismisses the dialog, then creates a BookmarksClearer, whose constructor starts the deletion
	 * thread.
	 */
	private OnClickListener clickConfirm = new OnClickListener(){
  	    @Override
		public void onClick(View v){
  	    mConfirmDialog.dismiss();
        new BookmarksClearer();	    
    }};


	/**
	 * Refills mList in place, so the adapter that already holds it shows the new rows after
	 * notifyDataSetChanged. resetComponent then leaves edit state.
	 */
	class UiStateChangeReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	mList.clear();
        	mAllList.clear();
        	List<BookmarkItem> listBook = new ArrayList<BookmarkItem>();
        	listBook = BookmarksDbOperate.getInstance(mContext).getAllBookmarks();
    		
    		Iterator it = listBook.iterator();
    		while(it.hasNext()){
    			BookmarkItem x = (BookmarkItem)it.next();
    			mList.add(x);
    		}
			
			if(mList != null && mList.size() > 0){
				for(int i=0;i<mList.size();i++){
					mAllList.add(mList.get(i).getId());
				}
			}
    		
    		if(mList.size()>0){
			    mRelativeLayoutEmpty.setVisibility(View.GONE);
			    mButtonClear.setVisibility(View.VISIBLE);
			}else{
				mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
				mButtonClear.setVisibility(View.GONE);
			}
    		
    		mBookmarkAdapter.notifyDataSetChanged();
			resetComponent();
        }  
    }
	
    /**
     * Field initializers run before the constructor body, so mHandler exists before the thread
     * starts. The Handler is bound to the thread that creates it (the UI thread when built from
     * the click listener), so handleMessage can update views and mList.
     */
    private abstract class AbstractClearer implements Runnable {
		protected Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(mContext,mContext.getString(R.string.success),Toast.LENGTH_SHORT).show();
				mButtonClear.setVisibility(View.GONE);
				mButtonClearNormal.setVisibility(View.GONE);
				mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
				mList.clear();
				mBookmarkAdapter.notifyDataSetChanged();
			}
		};

		/** Allocates a AbstaractClearer object and starts execution. */
		public AbstractClearer() {
			// Starting the thread in the constructor means creating a subclass instance is enough
			// to run its run method.
			new Thread(this).start();
		}
	}

	private class BookmarksClearer extends AbstractClearer {

		/** Allocates a BookmarkClearer object and starts execution. */
		public BookmarksClearer() {
			super();
		}

		/**
		 * Runs on the worker thread. Each id is deleted from the database, and each matching row's
		 * URL has its history flag reset and a clear event logged.
		 */
		@Override
		public void run() {

			// mAllList holds the ids of the last load of the list and is emptied once all of them
			// are deleted.
			if(mAllList.size()>0){
				for(int i=0;i<mAllList.size();i++){
					long id = mAllList.get(i);
					
					BookmarksDbOperate.getInstance(mContext).deleteBookmarkById(String.valueOf(id));
					for(int j=0;j<mList.size();j++){
						if(mList.get(j).getId()==id){
                            HistoryRecordDbOperate.getInstance(mContext).updateFlag(0, mList.get(j).getUrl());
                            RequestEvent.event(mActivity, "clear", "book_mark", mList.get(j).getUrl());
						}
					}
				}
				mAllList.clear();
			}
			// View changes are posted to the Handler rather than made here, because this thread
			// cannot touch the views.
			mHandler.sendEmptyMessage(0);
			sendBroadcast();
		}
	}
	
	/**
	 * When the activity is hosted inside a parent activity, the result is set on the parent so it
	 * reaches the parent's caller. finish then closes the bookmarks screen.
	 */
	private void doNavigateToUrl(String url){
		Intent i = new Intent();
		i.putExtra("open_url", url);
		if (mActivity.getParent() != null) {
			mActivity.getParent().setResult(Activity.RESULT_OK, i);
		} else {
			mActivity.setResult(Activity.RESULT_OK, i);
		}
		mActivity.finish();

	}
	
	/**
	 * Sends the history layout's action, not BOOKMARK_UPDATE_UI, so this layout's own receiver is
	 * not triggered by its own deletions.
	 */
	private void sendBroadcast(){
		 Intent intent = new Intent();  
		 intent.setAction("com.dalretor.browser.providers.HistoryRecordLayout"); 
	     mContext.sendBroadcast(intent);  
	}

}
