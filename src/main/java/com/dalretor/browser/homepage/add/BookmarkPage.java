/*
 * Builds a full-size list of every stored bookmark and passes taps to a listener. Each call to
 * create reloads the bookmarks from the database into the shared mList and makes a new adapter
 * over that same list, so a row position is also its index in mList. The click handler calls the
 * listener stored by setBase without a null check, so setBase has to run before any row is tapped.
 * In night mode the day divider color is replaced after the adapter has been set.
 */
package com.dalretor.browser.homepage.add;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.providers.BookmarkAdapter;
import com.dalretor.browser.providers.BookmarkItem;
import com.dalretor.browser.providers.BookmarksDbOperate;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPage {


    private BrowserActivity mMainActivity = null;
    private Context mContext;

    private View.OnClickListener mOnAddClickListener;
    private BookmarkAdapter mBookmarkAdapter = null;

    private OnBookmarksItemClickListener onBookmarksItemClickListener;

    /**
     * The adapter and the click handler share this list; it is cleared and refilled rather than
     * replaced, so both always see the same rows in the same order.
     */
    private List<BookmarkItem> mList;

    public BookmarkPage(Context context){
        mContext = context;
        mList = new ArrayList<BookmarkItem>();
    }

    public interface OnBookmarksItemClickListener{
        void onBookmarksItemClick(final BookmarkItem bookmarkItem);
    }

    public void setBase(BrowserActivity activity, OnBookmarksItemClickListener listener){
        this.mMainActivity = activity;
        this.onBookmarksItemClickListener = listener;
    }

    public View create(final int pageIndex) {
        LinearLayout listParent = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        ListView bookmarkList = new ListView(mContext);
        // The list gets a 1-pixel divider in the day color here; the night-mode branch below
        // replaces only the color.
        bookmarkList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.seperator)));
        bookmarkList.setDividerHeight(1);
        // This must run before setAdapter because it is what creates mBookmarkAdapter; on the
        // first call the field is still null.
        fillDataBookmarks();
        bookmarkList.setAdapter(mBookmarkAdapter);
        bookmarkList.setLayoutParams(layoutParams);
        bookmarkList.setFadingEdgeLength(0);
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // pos maps straight onto mList because the adapter was built over that list and
                // the view adds no header rows.
                onBookmarksItemClickListener.onBookmarksItemClick(mList.get(pos));
            }
        });
        if (BrowserSettings.getInstance().nightMode()) {
        	bookmarkList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.theme_night_mode_color_border)));
        } 
        
        listParent.addView(bookmarkList);
        return listParent;
    }


    private void fillDataBookmarks() {
        // Clearing first stops a second call to create from listing every bookmark twice.
        mList.clear();
        List<BookmarkItem> bookmarkItems = BookmarksDbOperate.getInstance(mContext).getAllBookmarks();
        for(BookmarkItem bookmarkItem:bookmarkItems){
            mList.add(bookmarkItem);
        }
        mBookmarkAdapter = new BookmarkAdapter(mContext, mList, true);
    }

}
