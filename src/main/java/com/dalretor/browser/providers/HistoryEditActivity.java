/*
 * Lets the user delete history entries from one time group chosen by the caller. onCreate first
 * loads that group's records into mHistoryData as maps of id, favicon, title and url, then
 * initHistoryView builds the list, wires the buttons and fills the adapter, so the data must exist
 * before the view is built. The select-all button alternates between checking all rows and
 * clearing the selection. Clear takes the checked ids from the adapter and asks for confirmation;
 * confirming removes those rows from the list, deletes them from the database by id and finishes.
 * The done button finishes with result code REFRESH_HISTORY.
 */
package com.dalretor.browser.providers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 编辑（删除）历史记录的界面
 */
public class HistoryEditActivity extends Activity {
    private HistoryEditAdapter mHistoryEditAdapter = null;
    private RelativeLayout mRelativeLayoutEmpty = null;
    /**
     * True while the next select-all press should check every row; each press flips it.
     */
    private Boolean mButtonSwitchFlag = true;
    /**
     * Ids of checked rows, refreshed from the adapter when clear is pressed and again when
     * deletion is confirmed.
     */
    private List<Long> mChecedList = null;
    private ListView mListHistorys = null;
    /**
     * One map per history record, keyed id, favicon, title and url to match the from keys in
     * fillHistoryData.
     */
    private List<HashMap<String, Object>> mHistoryData = null;
    private Dialog mConfirmDialog = null;
    /**
     * Result code the done button sends back with the launching intent.
     */
    private static final int REFRESH_HISTORY = 4;
    /**
     * Time group taken from the edit_type_data extra; "0" to "3" pick the today, yesterday,
     * day-before-yesterday and long-ago titles.
     */
    private String mType;
    private TextView mHistoryDateTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_edit_activity);
        mChecedList = new LinkedList<Long>();
        mHistoryData = new ArrayList<HashMap<String, Object>>();
        // Must run before initHistoryView, which reads mType for the date title and builds the
        // adapter from mHistoryData.
        initExtraHistoryData();
        initHistoryView();

    }

    /**
     * 加载历史记录相关的界面
     */
    private void initHistoryView() {

        mHistoryDateTitle = (TextView) findViewById(R.id.history_date);
        mListHistorys = (ListView) findViewById(R.id.history_list);
        // Rows do not take focus, so a tap on a row reaches the item click listener below.
        mListHistorys.setItemsCanFocus(false);
        mListHistorys.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mRelativeLayoutEmpty = (RelativeLayout) findViewById(R.id.history_empty_layout);
        mListHistorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, final View v, final int position, final long id) {
                // A tap anywhere on the row flips that row's check box.
                CheckBox checkView = (CheckBox) v.findViewById(R.id.history_edit_row_check);
                if (checkView.isChecked()) {
                    checkView.setChecked(false);
                } else {
                    checkView.setChecked(true);
                }
            }

        });

        // A value outside "0" to "3" leaves the date title as the layout sets it.
        if (mType != null) {
            if (mType.equals("0")) {
                mHistoryDateTitle.setText(R.string.time_today);
            }
            if (mType.equals("1")) {
                mHistoryDateTitle.setText(R.string.time_yesterday);
            }
            if (mType.equals("2")) {
                mHistoryDateTitle.setText(R.string.time_before_yesterday);
            }
            if (mType.equals("3")) {
                mHistoryDateTitle.setText(R.string.time_long_before);
            }
        } else {
            mHistoryDateTitle.setText(R.string.time_today);
        }

        mButtonComplete = (ButtonIcon) findViewById(R.id.ok);
        mButtonComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes REFRESH_HISTORY back with the original intent before finishing.
                setResult(REFRESH_HISTORY, getIntent());
                finish();
            }
        });

        mButtonSelecteAll = (ButtonIcon) findViewById(R.id.selectall);
        mButtonSelecteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press checks all rows through the adapter; the next clears the
                // adapter's selection and mChecedList. Setting the adapter again redraws every row
                // with its new check state.
                if (mButtonSwitchFlag) {
                    mHistoryEditAdapter.selectAllhistorys();
                    mButtonSwitchFlag = false;
                } else {
                    mHistoryEditAdapter.initHistoryMap();
                    mChecedList.clear();
                    mButtonSwitchFlag = true;
                }
                mListHistorys.setAdapter(mHistoryEditAdapter);
            }
        });


        mButtonClear = (ButtonIcon) findViewById(R.id.clear);
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChecedList = mHistoryEditAdapter.getChecedList();
                // With nothing checked only a toast appears; otherwise the confirmation dialog
                // runs clickConfirm on yes.
                if (mChecedList.size() == 0) {
                    Toast.makeText(HistoryEditActivity.this, getString(R.string.no_selected_history), Toast.LENGTH_SHORT).show();
                } else if (mChecedList.size() > 0) {
                    mConfirmDialog = DialogWidget.showYesNoDialog(
                            HistoryEditActivity.this,
                            R.string.clear_history, R.string.delete_selected,
                            clickConfirm, false);
                }

            }
        });

        fillHistoryData();

        // Night mode restyles the whole screen; day mode only sets the day theme on the three
        // buttons.
        BrowserSettings settings = BrowserSettings.getInstance();
        if (settings.nightMode()) {
            initStyleView();
        } else {
            mButtonClear.setTheme("day");
            mButtonSelecteAll.setTheme("day");
            mButtonComplete.setTheme("day");
        }
    }

    /**
     * 加载特定时间分类的历史记录，并放入列表数据中
     */
    private void initExtraHistoryData() {
        mType = getIntent().getStringExtra("edit_type_data");
        // Integer.valueOf parses the type extra, so a missing or non-numeric extra throws here.
        List<HistoryRecordItem> listItems = HistoryRecordDbOperate.getInstance(this).getHistoryRecordByType(Integer.valueOf(mType));


        HashMap<String, Object> temp = null;
        for (int i = 0; i < listItems.size(); i++) {
            temp = new HashMap<String, Object>();
            temp.put("id", Long.valueOf(listItems.get(i).getId()));
            Bitmap bitmapTemp = listItems.get(i).getFavicon();
            // A record without a favicon gets the icon resource id instead of a Bitmap; the view
            // binder handles only Bitmaps, so that id is left to the adapter's own binding.
            if (bitmapTemp != null) {
                temp.put("favicon", bitmapTemp);
            } else {
                temp.put("favicon", R.mipmap.fav_icn_unknown);
            }
            temp.put("title", listItems.get(i).getTitle());
            temp.put("url", listItems.get(i).getUrl());
            mHistoryData.add(temp);
        }

    }

    /**
     * 触发删除动作
     */
    private void clickConfirmSome() {
        // For each checked id the matching map is removed from mHistoryData, the adapter is set
        // again to redraw, and the record is deleted from the database; e.g. checked ids 5 and 9
        // remove two maps and issue two deletes.
        mChecedList = mHistoryEditAdapter.getChecedList();
        if (mChecedList.size() > 0) {
            for (int i = 0; i < mChecedList.size(); i++) {
                long id = mChecedList.get(i);
                for (int j = 0; j < mHistoryData.size(); j++) {
                    if (((Long) mHistoryData.get(j).get("id")).longValue() == id) {
                        mHistoryData.remove(j);
                    }
                    //更新界面
                    mListHistorys.setAdapter(mHistoryEditAdapter);
                }
                HistoryRecordDbOperate.getInstance(getApplicationContext()).deleteHistoryRecordById
                        (String.valueOf(id));
            }

            // With no rows left, the empty layout is shown and select-all and clear are hidden, so
            // nothing can be selected or deleted.
            if (mHistoryData.size() == 0) {
                mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
                mButtonSelecteAll.setVisibility(View.GONE);
                mButtonClear.setEnabled(false);
                mButtonClear.setVisibility(View.GONE);
            }
            // Clears the adapter's selection and the local list so no deleted id stays checked.
            mHistoryEditAdapter.initHistoryMap();
            mChecedList.clear();
        }
    }

    /**
     * 内容填入历史记录界面
     */
    private void fillHistoryData() {
        // The favicon, title and url keys fill the thumbnail, title and url views of each row, in
        // that order.
        String[] from = new String[]{"favicon", "title", "url"};
        mHistoryEditAdapter = new HistoryEditAdapter(this, mHistoryData, R.layout.history_edit_item,
                from, new int[]{R.id.history_edit_row_thumbnail, R.id.history_edit_row_title, R.id
                .history_edit_row_url});
        mListHistorys.setAdapter(mHistoryEditAdapter);
        mHistoryEditAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean result = false;

                // Returning false for anything but a Bitmap in an ImageView hands titles, urls and
                // resource ids to the adapter's default binding.
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    result = true;
                }
                return result;
            }
        });
    }

    private ButtonIcon mButtonClear;

    private ButtonIcon mButtonSelecteAll;

    private ButtonIcon mButtonComplete;

    private View.OnClickListener clickConfirm = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the dialog, deletes the checked records, then finishes without setting a
            // result.
            mConfirmDialog.dismiss();
            clickConfirmSome();
            finish();
        }
    };

    /**
     * 如果处于夜间模式，则刷新列表使其能够适配夜间模式
     */
    private void initStyleView() {
        // Recolors backgrounds, titles, the date header, list dividers and the separator for night
        // mode, and sets the moon theme on the three buttons.
        RelativeLayout history_edit_layout = (RelativeLayout) findViewById(R.id.history_edit_layout);
        RelativeLayout layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        TextView history_edit_title_tv = (TextView) findViewById(R.id.history_edit_title_tv);
        RelativeLayout bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
        history_edit_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        layout_top.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        bottom_bar.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        history_edit_title_tv.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));

        mHistoryDateTitle.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mHistoryDateTitle.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        mListHistorys.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mListHistorys.setDivider(new ColorDrawable(getResources().getColor(R.color.theme_night_mode_color)));

        findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));

        mButtonClear.setTheme("moon");
        mButtonSelecteAll.setTheme("moon");
        mButtonComplete.setTheme("moon");
    }
}
