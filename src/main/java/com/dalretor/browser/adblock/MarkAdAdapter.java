/*
 * Backs the list of ad-block rule rows, showing each row's origin site and hit count and, in edit
 * mode, a checkbox per row. Checkbox state is kept in two places: a map by position that getView
 * reads to restore recycled rows, and a list of rule hashes that the hosting activity reads to
 * decide what to delete. initBookmarkMap and selectAllData rewrite both of them together. setState
 * only sets whether checkboxes are shown, and the rows change once the list is redrawn.
 */
package com.dalretor.browser.adblock;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.widget.ButtonIcon;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkAdAdapter extends BaseAdapter {

    private Context mContext;
    private List<AdRuleItem> mListItems = null;
    private boolean mStateEditFlag = false;
    /**
     * Checked flag per row position, keyed 0 to size-1; initBookmarkMap builds it from the list
     * size at that moment, so setList alone does not resize it.
     */
    private Map<Integer, Boolean> mIsSelected;
    /**
     * Rule hashes of checked rows; the check path never adds the same hash twice, and this same
     * object is what getChecedList hands out.
     */
    private List<String> mCheckedList = null;

    public MarkAdAdapter(Context context, List<AdRuleItem> list) {
        this.mContext = context;
        this.mListItems = list;
        // Runs before mCheckedList is created, so its null check skips the clear on this first
        // call; the list is then made empty just below.
        initBookmarkMap();
        mCheckedList = new ArrayList<String>();
    }

    public void setList(List<AdRuleItem> list) {
        this.mListItems = list;
    }

    /**
     * Returns the live list rather than a copy, so later checks, clears and select-all by the
     * adapter show up in whatever the caller holds.
     */
    public List<String> getChecedList() {
        return mCheckedList;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rows are removed from the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AdRuleItem ad = (AdRuleItem) getItem(position);
        ViewHolder vh;
        // A fresh row is inflated once and its child views cached in a ViewHolder tag; recycled
        // rows reuse the tag instead of searching again.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.marking_ad_item, null);
            vh.title = (ImageView) convertView.findViewById(R.id.origin_site);
            vh.hittimes = (TextView) convertView.findViewById(R.id.hit_times);
            vh.site = (TextView) convertView.findViewById(R.id.te_block_site);
            vh.conut = (TextView) convertView.findViewById(R.id.te_block_count);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        convertView.setBackgroundColor(Color.TRANSPARENT);

        String hitTime = mContext.getResources().getString(R.string.hit_times);
        // The hit_times string is formatted with an empty argument, so only its fixed label shows;
        // the actual count is written into conut.
        vh.hittimes.setText(String.format(hitTime, ""));
        vh.site.setText(String.valueOf(ad.getOrigin_site()));
        vh.conut.setText(String.valueOf(ad.getHit_times()));

        final int pos = position;
        String id = mListItems.get(pos).getRule_hash();
        final CheckBox checkView = (CheckBox) convertView.findViewById(R.id.ad_check);
        // Dropping the old listener first keeps the setChecked call below, which restores this
        // row's state, from firing the listener of whatever row this view showed before.
        checkView.setOnCheckedChangeListener(null);

        checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean isExist = false;
                String id = mListItems.get(pos).getRule_hash();
                // Writes under pos, the position captured for this bind, so the map entry follows
                // the data row rather than the recycled view.
                mIsSelected.put(pos, checkView.isChecked());
                // Adds the hash only if it is not already listed; for example, a check event for
                // an already checked row leaves a single entry.
                if (isChecked == true) {
                    if (mCheckedList != null) {
                        for (int i = 0; i < mCheckedList.size(); i++) {
                            if (mCheckedList.get(i).equals(id)) {
                                isExist = true;
                            }
                        }
                    }
                    if (!isExist) {
                        mCheckedList.add(id);
                    }

                } else {
                    if (mCheckedList != null) {
                        for (int i = 0; i < mCheckedList.size(); i++) {
                            if (mCheckedList.get(i).equals(id)) {
                                mCheckedList.remove(i);
                            }
                        }
                    }
                }
            }
        });

        checkView.setTag(id);

        // Unboxes the map value, so it relies on an entry existing for this position, which
        // initBookmarkMap provides for every index below the list size it saw.
        if (mIsSelected != null)
            checkView.setChecked(mIsSelected.get(position));

        // Checkboxes appear only in edit mode; in normal mode they are GONE and take no space.
        if (mStateEditFlag)
            checkView.setVisibility(View.VISIBLE);
        else
            checkView.setVisibility(View.GONE);

        // Only the night-mode branch recolors the row, through initViewStyle.
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle(convertView);
        }
        return convertView;
    }

    public boolean getState() {
        return mStateEditFlag;
    }

    public void setState(boolean state) {
        mStateEditFlag = state;
    }

    /**
     * Marks every position unchecked and empties the hash list; used both at construction and to
     * deselect everything or leave edit mode.
     */
    public void initBookmarkMap() {
        mIsSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mListItems.size(); i++) {
            mIsSelected.put(i, false);
        }
        if (mCheckedList != null)
            mCheckedList.clear();

    }

    /**
     * Marks every position checked and rebuilds the hash list in list order; for three rows the
     * map becomes {0:true, 1:true, 2:true} with three hashes listed.
     */
    public void selectAllData() {
        if (mCheckedList != null)
            mCheckedList.clear();
        for (int i = 0; i < mListItems.size(); i++) {
            mIsSelected.put(i, true);
            if (mCheckedList != null) {
                mCheckedList.add(mListItems.get(i).getRule_hash());
            }
        }
    }

    /**
     * Recolors one row with the night-mode font, background and border colors and tints the
     * default site icon with the night icon color.
     */
    private void initViewStyle(View view) {
        RelativeLayout LinearLayout_Item = (RelativeLayout) view.findViewById(R.id.LinearLayout_Item);
        RelativeLayout ad_title_layout = (RelativeLayout) view.findViewById(R.id.ad_title_layout);
        ImageView origin_site = (ImageView) view.findViewById(R.id.origin_site);
        TextView hit_times = (TextView) view.findViewById(R.id.hit_times);
        TextView site = (TextView) view.findViewById(R.id.te_block_site);

        TextView count = (TextView) view.findViewById(R.id.te_block_count);

        count.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        site.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        origin_site.setImageDrawable(BitmapUtil.setFilter(mContext,
                mContext.getResources().getDrawable(R.mipmap.fav_icn_unknown),
                mContext.getResources().getColor(R.color.theme_night_mode_color_icon)));
        LinearLayout_Item.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        ad_title_layout.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));

        hit_times.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        view.findViewById(R.id.separator).setBackgroundColor(
                mContext.getResources().getColor(R.color.theme_night_mode_color_border));
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        ImageView title;
        TextView hittimes;
        TextView site;
        TextView conut;
        ButtonIcon removeButton;
    }
}
