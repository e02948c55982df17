/*
 * Binds a list of BookmarkItem objects to rows showing title and URL, with a checkbox and an edit
 * button that appear only in edit mode. The four-argument constructor wires shared check and edit
 * listeners and builds a map of checked state by position. The pinned-section constructor picks
 * the other row layout and builds no map. On each bind, the bookmark id is set as the tag of the
 * checkbox and the edit button, so the shared listeners can tell which bookmark was touched.
 */
package com.dalretor.browser.providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.qk.search.browser.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends BaseAdapter{

    private boolean mStateEditFlag = false;
    private boolean mIsPinnedSectionView;
    /**
     * Keyed by row position, not bookmark id. initBookmarkMap fills keys 0 to size-1 as of that
     * call, so it must be rerun when the list changes size for every row to find its entry.
     */
    private Map<Integer, Boolean> mIsSelected;

    private List<BookmarkItem> mList;
    private Context mContext;

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;
    private View.OnClickListener mOnEditClickListener = null;
    private View.OnClickListener mOnAddClickListener = null;

    public BookmarkAdapter(Context context, List<BookmarkItem> list, CompoundButton.OnCheckedChangeListener changeListener , View.OnClickListener onEditClickListener) {

        this.mList = list;
        this.mContext = context;
        this.mOnCheckedChangeListener = changeListener;
        this.mOnEditClickListener = onEditClickListener;

        initBookmarkMap();
    }

    public BookmarkAdapter(Context context, List<BookmarkItem> list, boolean isPinnedSectionView) {
        this.mList = list;
        this.mContext = context;
        this.mIsPinnedSectionView = isPinnedSectionView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, and the bookmark's own id reaches listeners through view tags
        // instead.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Rows are recycled: a view is inflated only when convertView is null, and the night
        // colours from initViewStyle are applied only then. A reused row therefore keeps the
        // styling it was created with.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            if(mIsPinnedSectionView){
                // Inflating with a null root drops the layout params declared on the XML root, so
                // the list supplies default row params.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmarkpage_item, null);

                if(BrowserSettings.getInstance().nightMode()) {
                    initViewStyle(convertView);
                }
            }

            else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_item, null);

                if(BrowserSettings.getInstance().nightMode()) {
                    initViewStyle(convertView);
                }
            }

            viewHolder.bookmark_favicon = (ImageView) convertView.findViewById(R.id.bookmark_favicon);
            viewHolder.bookmark_item_title = (TextView) convertView.findViewById(R.id.bookmark_title);
            viewHolder.bookmark_item_url = (TextView) convertView.findViewById(R.id.bookmark_url);

            // put this convertView that contains the new items on the cache;
            convertView.setTag(viewHolder);
       } else {
           viewHolder = (ViewHolder) convertView.getTag();
        }
        //get the name and url of the bookmark and set in the view
        viewHolder.bookmark_item_title.setText(mList.get(position).getTitle());
        viewHolder.bookmark_item_url.setText(mList.get(position).getUrl());

        final long id = mList.get(position).getId();

        //get check mark checkbox and set on the view
        final CheckBox checkView = (CheckBox)convertView.findViewById(R.id.bookmark_check);
        //set item listener
        checkView.setOnCheckedChangeListener(null);
        checkView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        checkView.setTag(id);

        if (mOnAddClickListener != null) {
            convertView.setOnClickListener(mOnAddClickListener);
            convertView.setTag(id);
        }

        if(mIsSelected != null){
            // A recycled checkbox still holds the previous row's state, so it is reset from
            // mIsSelected here. The check listener is then told the state on every bind, even when
            // nothing changed, and may hear about one row more than once.
            checkView.setChecked(mIsSelected.get(position));
            mOnCheckedChangeListener.onCheckedChanged(checkView, checkView.isChecked());
        }

        // A new click handler is made on each bind so that it captures this row's position; it
        // stores the new state under that position before calling the check listener.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkView.isChecked()){
                    mIsSelected.put(position, checkView.isChecked());
                    mOnCheckedChangeListener.onCheckedChanged(checkView , checkView.isChecked());
                }
                else {
                    mIsSelected.put(position, checkView.isChecked());
                    mOnCheckedChangeListener.onCheckedChanged(checkView , checkView.isChecked());
                }
            }
        });
        //get editView view and set listener
        LinearLayout editBtn = (LinearLayout) convertView.findViewById(R.id.Bookmark_edit);
        editBtn.setOnClickListener(mOnEditClickListener);
        editBtn.setTag(id);
        //set into edit mode, set checkboxes and edit view visibility
        if(mStateEditFlag){
            checkView.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
        }
        else{
            checkView.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    //get the edit state
    public boolean getState(){
        return mStateEditFlag;
    }

    //set the edit state
    public void setState(boolean flag){
        this.mStateEditFlag = flag;
    }

    /**
     * Resets every position to unchecked. Like selectAllBoomarks, it changes only the map, and
     * rows show the change the next time getView binds them.
     */
    public void initBookmarkMap(){
        mIsSelected = new HashMap<Integer, Boolean>();
        //initilize all into false
        for (int i = 0; i < mList.size(); i++) {
            mIsSelected.put(i, false);
        }
    }

    public void selectAllBoomarks(){
        //init all bookmark into check mode
        for (int i = 0; i < mList.size(); i++) {
            mIsSelected.put(i, true);
        }
    }

    /**
     * Recolours the row's containers and text to night colours. Nothing here turns them back, so
     * day styling depends on freshly inflated rows.
     */
    private void initViewStyle(View v){
            LinearLayout bookmark_item_layout = (LinearLayout)v.findViewById(R.id.bookmark_item_layout);
            LinearLayout bookmark_item_linear = (LinearLayout)v.findViewById(R.id.bookmark_item_linear);
            LinearLayout bookmark_item_title_url = (LinearLayout)v.findViewById(R.id.bookmark_item_title_url);
            LinearLayout Bookmark_edit = (LinearLayout)v.findViewById(R.id.Bookmark_edit);
            TextView bookmark_title = (TextView)v.findViewById(R.id.bookmark_title);
            TextView bookmark_url = (TextView)v.findViewById(R.id.bookmark_url);

            bookmark_item_layout.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
            bookmark_item_linear.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
            Bookmark_edit.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
            bookmark_item_title_url.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));

            bookmark_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
            bookmark_url.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
    }

    /**
     * Caches the favicon, title and URL lookups on the row's tag so that rebinding skips
     * findViewById for them. The checkbox and edit button are still looked up on each bind.
     */
    private class ViewHolder {
        ImageView bookmark_favicon;
        TextView bookmark_item_title;
        TextView bookmark_item_url;
    }
}
