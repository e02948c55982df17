/*
 * Builds a pinned-section list of browsing history grouped by an interval type derived from each
 * record's time, and passes the record behind a tapped row to the listener set in setBase.
 * fillDataHistory first writes any changed types back to the database and then reads the records
 * again. It then collects the distinct types and adds one row of type 1 for each group, holding
 * the group number as text, followed by a row of type 0 for each matching record. mList is the
 * adapter's data and the click handler's lookup table, so the two stay aligned by position.
 */
package com.dalretor.browser.homepage.add;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.providers.HistoryRecordAdapter;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.providers.PinnedListViewItem;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.view.PinnedSectionListView;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HistoryPage {


    private BrowserActivity mMainActivity = null;
    private Context mContext;

    private View.OnClickListener mOnAddClickListener;
    private HistoryRecordAdapter mHistoryAdapter;

    private OnHistoryItemClickListener onHistoryItemClickListener;

    private List<PinnedListViewItem> mList;
    /**
     * mTypeSet holds each distinct record type once, and mTypeData holds the same values as
     * strings in the set's iteration order.
     */
    private Set<Integer> mTypeSet;
    private List<String> mTypeData;

    public HistoryPage(Context context){
        mContext = context;
        mList = new ArrayList<PinnedListViewItem>();
        mTypeSet = new HashSet<Integer>();
        mTypeData = new ArrayList<String>();
    }

    public interface OnHistoryItemClickListener{
        void onHistoryItemClick(final HistoryRecordItem historyRecordItem);
    }

    public void setBase(BrowserActivity activity, OnHistoryItemClickListener listener){
        this.mMainActivity = activity;
        this.onHistoryItemClickListener = listener;
    }

    public View create(int pageIndex) {
        LinearLayout listParent = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        PinnedSectionListView historyList = new PinnedSectionListView(mContext, null);
        historyList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.seperator)));
        historyList.setDividerHeight(1);
        fillDataHistory();
        historyList.setAdapter(mHistoryAdapter);
        historyList.setLayoutParams(layoutParams);
        historyList.setFadingEdgeLength(0);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // pos indexes mList, which holds group rows and record rows in the same order the
                // adapter shows them.
                onHistoryItemClickListener.onHistoryItemClick(mList.get(pos).getItemList());
            }
        });
        if (BrowserSettings.getInstance().nightMode()) {
        	historyList.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.theme_night_mode_color_border)));
        } 
        
        listParent.addView(historyList);
        return listParent;
    }

    private void fillDataHistory(){
        mList.clear();
        mTypeSet.clear();
        mTypeData.clear();

        // Refresh each record's interval type before grouping
        List<HistoryRecordItem> historyRecordItems = HistoryRecordDbOperate.getInstance(mContext).getAllHistoryRecords();
        // Only records whose stored type differs from the recomputed one are written back, so
        // unchanged rows cost no update.
        for(int i=0;i<historyRecordItems.size();i++){
            int type = UrlStrUtil.getIntervalTime(historyRecordItems.get(i).getTime());
            if(historyRecordItems.get(i).getType() != type){
                HistoryRecordDbOperate.getInstance(mContext).updateType(type,historyRecordItems.get(i).getId());
            }
        }
        // The records are read again so the grouping below sees the types just written, not the
        // stale ones.
        historyRecordItems = HistoryRecordDbOperate.getInstance(mContext).getAllHistoryRecords();
        for(HistoryRecordItem historyRecordItem:historyRecordItems){
            mTypeSet.add(historyRecordItem.getType());
        }

        // HashSet iteration order is not specified, so the groups do not come out sorted by type.
        Iterator<Integer> iterator = mTypeSet.iterator();
        while (iterator.hasNext()){
            mTypeData.add(String.valueOf(iterator.next()));
        }

        // mListItems is only a local copy used to set each group row's text; nothing reads it
        // after the loop.
        String[] mListItems = new String[mTypeData.size()];
        for (int i = 0; i < mTypeData.size(); i++){
            mListItems[i] = mTypeData.get(i);
            PinnedListViewItem item = new PinnedListViewItem();
            item.type = 1;
            item.text = mListItems[i];
            mList.add(item);

            // Every record is scanned once per group, and records titled "quick-search-title" are
            // left out. Example: if the groups iterate as 0 then 2 and the records are r0 (type
            // 0), r1 (type 2) and r2 (type 0), mList becomes [group "0", r0, r2, group "2", r1].
            for(int j=0;j<historyRecordItems.size();j++){
                HistoryRecordItem historyRecordItem = historyRecordItems.get(j);
                // item.text is parsed back to a number and compared with the record's int type, so
                // the group text has to stay a plain integer string.
                if(historyRecordItem.getType() == Integer.valueOf(item.text) && !historyRecordItem.getTitle().equals("quick-search-title")){
                    PinnedListViewItem child = new PinnedListViewItem();
                    child.type = 0;
                    // A record row's text is "000" followed by the record's index in the list, so
                    // index 12 gives "00012".
                    child.text = "000" + j;
                    child.setItemList(historyRecordItem);
                    mList.add(child);
                }
            }
        }
        mHistoryAdapter = new HistoryRecordAdapter(mContext, mList, false);
    }
}
