/*
 * Binds a list of offline items to list rows that show each item's title and url plus a check box.
 * Rows are inflated from one of two layouts, chosen by a flag set at construction. They are
 * repainted for night mode when first inflated and reused through a ViewHolder tag. Check state is
 * kept per row position in a map, which initOutlineMap resets and selectAllOutlines fills. Each
 * getView pushes that state into the row's box and reports it to the shared checked-change
 * listener, while setState decides whether the boxes are shown at all.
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

public class OfflineAdapter extends BaseAdapter {

    private List<OfflineItem> mList;
    private Context mContext;
    private boolean mIsPinnedSectionView;
    private boolean mStateEditFlag = false;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    private View.OnClickListener mOnEditClickListener  = null;
    private View.OnClickListener mOnAddClickListener  = null;
    /**
     * Maps row position to checked state, so entries follow positions rather than items; a list of
     * 3 items gets keys 0, 1 and 2.
     */
    private Map<Integer,Boolean> mIsSelected;

    /**
     * Wires the check and edit listeners and builds the selection map, so rows made through this
     * constructor restore their check state; the pinned flag stays false, so rows use
     * offline_item.
     */
    public OfflineAdapter(Context context,List<OfflineItem> list,CompoundButton.OnCheckedChangeListener onChange,View.OnClickListener onClick){
        this.mList = list;
        this.mContext = context;
        this.mOnCheckedChangeListener = onChange;
        this.mOnEditClickListener = onClick;
        initOutlineMap();
    }

    /**
     * Sets only the layout choice; without a selection map, getView skips restoring and reporting
     * check state.
     */
    public OfflineAdapter(Context context,List<OfflineItem> list,boolean isPinnedSectionView){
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
        // Returns the position itself rather than the OfflineItem, so callers read the item from
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child lookups so reused rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder{
        ImageView outline_favicon;
        TextView outline_item_title;
        TextView outline_item_url;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final View v;
        // Night styling happens only when a row is first inflated, so recycled rows keep the
        // colors they were made with.
        if(convertView == null){
            viewHolder = new ViewHolder();
            if(mIsPinnedSectionView){
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offlinepage_item, null);
                if(BrowserSettings.getInstance().nightMode()){
                    initViewStyle(v);
                }
            }else{
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_item, null);
                if(BrowserSettings.getInstance().nightMode()){
                    initViewStyle(v);
                }
            }
            viewHolder.outline_favicon = (ImageView)v.findViewById(R.id.outline_favicon);
            viewHolder.outline_item_title = (TextView)v.findViewById(R.id.outline_title);
            viewHolder.outline_item_url = (TextView)v.findViewById(R.id.outline_url);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        viewHolder.outline_item_title.setText(mList.get(position).getTitle());
        viewHolder.outline_item_url.setText(mList.get(position).getUrl());
        final long id = mList.get(position).getId();

        final CheckBox checkView = (CheckBox)v.findViewById(R.id.outline_check);
        // The listener is attached before setChecked below, so restoring a recycled box's state
        // can fire it; the explicit call after setChecked then reports the state even when it did
        // not change.
        checkView.setOnCheckedChangeListener(null);
        checkView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The box's tag carries the item id, so the shared listener can tell which item changed
        // from the button it receives.
        checkView.setTag(id);
        if(mOnAddClickListener != null){
            v.setOnClickListener(mOnAddClickListener);
            v.setTag(id);
        }
        if(mIsSelected != null){
            checkView.setChecked(mIsSelected.get(position));
            mOnCheckedChangeListener.onCheckedChanged(checkView,checkView.isChecked());
        }
        // A click stores the new state under this row's position, so it survives recycling, then
        // passes it to the listener; both branches do the same.
        checkView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(checkView.isChecked()){
                    mIsSelected.put(position, checkView.isChecked());
                    mOnCheckedChangeListener.onCheckedChanged(checkView,checkView.isChecked());
                }else{
                    mIsSelected.put(position, checkView.isChecked());
                    mOnCheckedChangeListener.onCheckedChanged(checkView,checkView.isChecked());
                }
            }
        });

        // Edit mode from setState is applied on each bind, so a change shows only as rows are
        // bound again.
        if (mStateEditFlag) {
            checkView.setVisibility(View.VISIBLE);
        } else {
            checkView.setVisibility(View.GONE);
        }
        return v;

    }

    public boolean getState() {
        return mStateEditFlag;
    }

    public void setState(boolean b) {
        mStateEditFlag = b;
    }

    /**
     * Resets every current position to unchecked; for example, a list of 3 gives {0: false, 1:
     * false, 2: false}.
     */
    public void initOutlineMap(){
        mIsSelected = new HashMap<Integer, Boolean>();
        for(int i = 0;i < mList.size(); i++){
            mIsSelected.put(i, false);
        }
    }

    /**
     * Marks every current position checked; rows show this and report it to the listener the next
     * time they are bound.
     */
    public void selectAllOutlines(){
        for(int i = 0;i < mList.size(); i++){
            mIsSelected.put(i, true);
        }
    }

    /**
     * Paints the three containers with the night background and both texts with the night font
     * color; both layouts must hold these five ids.
     */
    private void initViewStyle(View v){
        LinearLayout outline_item_layout = (LinearLayout) v.findViewById(R.id.outline_item_layout);
        LinearLayout outline_item_linear = (LinearLayout) v.findViewById(R.id.outline_item_linear);
        LinearLayout outline_item_title_url = (LinearLayout) v.findViewById(R.id.outline_item_title_url);
        TextView outline_title = (TextView) v.findViewById(R.id.outline_title);
        TextView outline_url = (TextView) v.findViewById(R.id.outline_url);
        outline_item_layout.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        outline_item_linear.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        outline_item_title_url.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        outline_title.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        outline_url.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
    }
}
