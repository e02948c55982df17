/*
 * Lists saved offline pages read from OfflinesDbOperate and opens one by finishing the activity
 * with the page's local .mht file URL as its result. A long press or the select-all button puts
 * the adapter into edit mode, where check boxes collect item ids in mChecedList. Deleting removes
 * each page's file, database row and history flag. Selected pages are deleted on the UI thread
 * after a confirm dialog, while clear-all runs on a worker thread over the ids in mAllList. A
 * receiver for OUTLINE_UPDATE_UI reloads mList and leaves edit mode, and the owner must call
 * unregister to release it.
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
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OfflineLayout extends RelativeLayout {

  /**
   * Broadcast action that makes this layout reload its list from the database and leave edit mode.
   */
  public static final String OUTLINE_UPDATE_UI = "com.dalretor.browser.providers.OutlineLayout";

  private UiStateChangeReceiver mUiStateChangeReceiver;
  private Activity   mActivity;
  private Context    mContext;
  private ListView   mOutlineListview;
  private OfflineAdapter mOfflineAdapter;

  private View.OnClickListener mOnEditClickListener;
  private CompoundButton.OnCheckedChangeListener mOutlineDeleteChangeListener;
  private RelativeLayout mRelativeLayoutEmpty = null;

  /**
   * Filled by the check box listener and by select-all, and read by clickConfirmSome; each id
   * appears at most once.
   */
  private List<Long> mChecedList = null;         //save the selected ids
  /**
   * Ids of every item from the last reload, walked by OutlinesClearer when clearing all pages.
   */
  private List<Long> mAllList    = null;         //save all the ids
  /**
   * The same list object is handed to the adapter, so any change here needs notifyDataSetChanged
   * or a new setAdapter to show.
   */
  private List<OfflineItem> mList;

  /**
   * URL of the last page opened, sent with the click event.
   */
  private String  mUrlOutline = null;

  private ButtonIcon   mButtonClear;
  private ButtonIcon   mButtonClearNormal;
  private ButtonIcon   mButtonSelecteAll;
  private ButtonIcon   mButtonOk;
  /**
   * Select-all toggle: true means the next tap checks every row, false means it clears them all.
   */
  private boolean      mButtonSwitchFlag = true;
  /**
   * Holds the open confirm dialog so that the confirm listeners can dismiss it.
   */
  private Dialog       mConfirmDialog    = null;

  /**
   * Only calls the superclass constructor; the lists, views, adapter and receiver are set up only
   * by the Activity constructor.
   */
  public OfflineLayout(Activity activity, AttributeSet attrs) {
    super(activity, attrs);
  }

  public OfflineLayout(Activity activity) {
    super(activity);
    mActivity = activity;
    mContext = activity;

    // The lists must exist before initOutlineView, because fillDataOutlines fills them.
    mChecedList = new LinkedList<Long>();
    mAllList = new LinkedList<Long>();
    mList = new ArrayList<OfflineItem>();

    initOutlineView();
    registerBroadcast();
  }

  public View getNaviScreen() {
    return this;
  }

  /**
   * The receiver is registered on the activity and stays until unregister is called.
   */
  private void registerBroadcast() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(OUTLINE_UPDATE_UI);
    mUiStateChangeReceiver = new UiStateChangeReceiver();
    mActivity.registerReceiver(mUiStateChangeReceiver, intentFilter);
  }

  /**
   * Android throws IllegalArgumentException if this receiver is unregistered when it is not
   * registered, so call this once.
   */
  public void unregister() {
    mActivity.unregisterReceiver(mUiStateChangeReceiver);
  }

  // 长按事件
  private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // Setting the adapter again rebinds every row, so the check boxes of edit mode appear.
      mOfflineAdapter.setState(true);
      mOutlineListview.setAdapter(mOfflineAdapter);

      //显示删除按钮
      mButtonSelecteAll.setVisibility(VISIBLE);
      mButtonOk.setVisibility(VISIBLE);

      mButtonClear.setVisibility(View.VISIBLE);
      mButtonClearNormal.setVisibility(View.GONE);

      return true;
    }
  };

  /**
   * init the view
   */
  private void initOutlineView() {

    LayoutInflater.from(mContext).inflate(R.layout.offline, this);

    mRelativeLayoutEmpty = (RelativeLayout) findViewById(R.id.outline_empty_layout);
    mButtonClear = (ButtonIcon) findViewById(R.id.btn_outline_clear);
    mButtonClearNormal = (ButtonIcon) findViewById(R.id.btn_outline_clear_normal);
    mButtonSelecteAll = (ButtonIcon) findViewById(R.id.selectall);
    mButtonOk = (ButtonIcon) findViewById(R.id.ok_edit_outline);
    mOutlineListview = (ListView) findViewById(R.id.outline_listview);

    mOutlineListview.setItemsCanFocus(false);
    mOutlineListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    //when click the item, toggle its check box or open the saved page
    mOutlineListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
        // The row id is cast to an index into mList, and that item is then read again from the
        // database by its own id.
        OfflineItem offlineItem = OfflinesDbOperate.getInstance(mContext).getStockOutlineById(mList.get
            ((int) id).getId());
        // In edit mode a row tap ticks its check box as a tap on the box does (the adapter's map
        // and mOutlineDeleteChangeListener). Outside edit mode it opens the saved page.
        if (mOfflineAdapter.getState()) {
          CheckBox checkView = (CheckBox) v.findViewById(R.id.outline_check);
          checkView.performClick();
        } else {
          if (offlineItem != null) {
            mUrlOutline = offlineItem.getUrl();
          } else {
            // Fallback address when the item is no longer in the database.
            mUrlOutline = "https://www.google.com/";
          }

          doNavigateToUrl(offlineItem == null ? mUrlOutline : "file://" + FileUtil.getDownloadFolder() + File.separator + "html_file" + File.separator
              + offlineItem.getTitle() + ".mht");
          RequestEvent.event(mActivity, "click", "offline", mUrlOutline);
        }
      }
    });

    mOutlineListview.setOnItemLongClickListener(itemLongClickListener);

    //when click the button to select all the outlines
    mButtonSelecteAll.setVisibility(View.GONE);   //hide the btn
    mButtonSelecteAll.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOfflineAdapter.getState()) {
          // First tap checks every row and copies all ids of mList into mChecedList; the next tap
          // clears the adapter map and the list, and so on in turn.
          if (mButtonSwitchFlag) {
            mOfflineAdapter.selectAllOutlines();
            mChecedList.clear();
            for (OfflineItem item : mList) mChecedList.add(item.getId());
            mButtonSwitchFlag = false;
          } else {
            mOfflineAdapter.initOutlineMap();
            mChecedList.clear();
            mButtonSwitchFlag = true;
          }
        } else {
          // Outside edit mode a tap only switches edit mode on.
          mOfflineAdapter.setState(true);
          mOutlineListview.setAdapter(mOfflineAdapter);

          //show the btn
          mButtonSelecteAll.setVisibility(View.VISIBLE);
        }

        // Rebinding makes the rows show the adapter's current check state.
        mOutlineListview.setAdapter(mOfflineAdapter);
      }
    });

    //when click the button to clear all the outlines/select the btn to delete
    mButtonClear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // In edit mode it deletes the checked pages, or shows a toast if none is checked; outside
        // edit mode it asks to clear every page.
        if (mOfflineAdapter.getState()) {
          if (mChecedList.size() == 0) {
            Toast.makeText(mActivity, mActivity.getString(R.string.waring_no_selected_offline), Toast.LENGTH_SHORT)
                .show();
          } else {
            mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_selected, R.string
                .delete_selected, clickConfirmSome, false);
          }
        } else {
          mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_selected, R.string.clear_all, clickConfirm, false);
        }
      }
    });

    // 底部 btn
    mButtonClearNormal.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same behaviour as mButtonClear, so both buttons lead to the same two dialogs.
        if (mOfflineAdapter.getState()) {
          if (mChecedList.size() == 0) {
            Toast.makeText(mActivity, mActivity.getString(R.string.waring_no_selected_offline), Toast.LENGTH_SHORT)
                .show();
          } else {
            mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_selected, R.string
                .delete_selected, clickConfirmSome, false);
          }
        } else {
          mConfirmDialog = DialogWidget.showYesNoDialog(mContext, R.string.delete_selected, R.string.clear_all, clickConfirm, false);
        }
      }
    });

    //when click the button to quit the edit state
    mButtonOk.setVisibility(View.GONE);
    mButtonOk.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        resetComponent();
      }
    });

    /**
     * 记录被勾选条目的 id
     */
    mOutlineDeleteChangeListener = new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Boolean isExist = false;
        // The box's tag is read as the id of its item.
        long id = (Long) buttonView.getTag();
        if (isChecked) {
          if (mChecedList != null) {
            for (int i = 0; i < mChecedList.size(); i++) {
              // The Long is unboxed here, so the ids are compared by value.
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

    // Opens BookmarkEditActivity with the item's id, title and URL; the result comes back to the
    // activity under ACTIVITY_EDIT_BOOKMARK.
    mOnEditClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        long id = (Long) v.getTag();
        Intent i = new Intent();
        OfflineItem offlineItem = OfflinesDbOperate.getInstance(mContext).getStockOutlineById(id);
        if (offlineItem != null) {
          i.setClass(mContext, BookmarkEditActivity.class);

          i.putExtra("EXTRA_ID_BOOKMARK_ID", id);
          i.putExtra("EXTRA_ID_BOOKMARK_TITLE", offlineItem.getTitle());
          i.putExtra("EXTRA_ID_BOOKMARK_URL", offlineItem.getUrl());

          mActivity.startActivityForResult(i, TabActivity.ACTIVITY_EDIT_BOOKMARK);

          RequestEvent.event(mActivity, "edit", "offline", offlineItem.getUrl());
        }
      }
    };

    // Must run after the listeners above are created, because the adapter is built with them.
    fillDataOutlines();

    // With no pages, the empty view shows and every action button is hidden.
    if (mList.size() > 0) {
      mRelativeLayoutEmpty.setVisibility(View.GONE);
    } else {
      mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
      mButtonClear.setVisibility(View.GONE);
      mButtonClearNormal.setVisibility(View.GONE);
      mButtonOk.setVisibility(View.GONE);
      mButtonSelecteAll.setVisibility(View.GONE);
    }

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
   * Repaints the backgrounds, text and separator in night colours and switches the buttons to the
   * "moon" theme.
   */
  private void initViewStyle() {
    RelativeLayout outline = (RelativeLayout) findViewById(R.id.outline_list_layout);
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_top);
    ListView outline_listview = (ListView) findViewById(R.id.outline_listview);
    RelativeLayout bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
    TextView item_text = (TextView) findViewById(R.id.item_text);

    outline.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
    outline_listview.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
    bottom_bar.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
    item_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
    findViewById(R.id.separator).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));

    mButtonClear.setTheme("moon");
    mButtonSelecteAll.setTheme("moon");
    mButtonOk.setTheme("moon");
    mButtonClearNormal.setTheme("moon");
  }

  private View.OnClickListener clickConfirmSome = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mConfirmDialog.dismiss();
      // delete the selected one
      if (mChecedList.size() > 0) {
        // For each checked id: delete the matching page's .mht file, log it, set its history flag
        // to 0, drop it from mList, then delete the database row by id.
        for (int i = 0; i < mChecedList.size(); i++) {
          long id = mChecedList.get(i);
          for (int j = 0; j < mList.size(); j++) {
            if (mList.get(j).getId() == id) {
              FileUtil.delteFile(FileUtil.getDownloadFolder() + File.separator + "html_file/" + mList.get(j).getTitle() + ".mht");
              RequestEvent.event(mActivity, "delete", "offline", mList.get(j).getUrl());

              HistoryRecordDbOperate.getInstance(mContext).updateFlag(0, mList.get(j).getUrl());
              mList.remove(j);
            }
          }
          // The row is deleted by id even when no item in mList matched it.
          OfflinesDbOperate.getInstance(mContext).deleteOutlineById(String.valueOf(id));
        }

        // Deleting the last page switches to the empty view.
        if (mList.size() == 0) {
          mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
          mButtonClear.setVisibility(View.GONE);
          mButtonSelecteAll.setVisibility(View.GONE);
          mButtonOk.setVisibility(View.GONE);
          mButtonClearNormal.setVisibility(View.GONE);
        }

        // After a delete, the screen leaves edit mode and shows only the normal clear button, when
        // pages are left.
        mOfflineAdapter.setState(false);
        mOfflineAdapter.initOutlineMap();

        mButtonSelecteAll.setVisibility(View.GONE);
        mButtonOk.setVisibility(View.GONE);
        mButtonClear.setVisibility(View.GONE);
        mButtonClearNormal.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);

        mChecedList.clear();
      }

      // Runs even when nothing was checked; the broadcast lets the history screen refresh.
      mOfflineAdapter.notifyDataSetChanged();
      sendBroadcast();
    }
  };

  private View.OnClickListener clickConfirm = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mConfirmDialog.dismiss();
      // Creating the clearer starts its worker thread at once, so no further call is needed.
      new OutlinesClearer();
    }
  };

  public void resetComponent() {
    // Leaves edit mode: clears every selection, hides the edit buttons and shows only the normal
    // clear button, when there is something to clear.
    mButtonSwitchFlag = true;
    // Turns edit mode off and empties the adapter's check map, so rows show unchecked after the
    // rebind at the end.
    mOfflineAdapter.setState(false);
    mOfflineAdapter.initOutlineMap();
    mChecedList.clear();

    mButtonSelecteAll.setVisibility(View.GONE);
    mButtonOk.setVisibility(View.GONE);
    mButtonClearNormal.setVisibility(mList.size() > 0 ? View.VISIBLE : View.GONE);
    mButtonClear.setVisibility(View.GONE);

    mOutlineListview.setAdapter(mOfflineAdapter);
  }

  /**
   * Rebuilds mList and mAllList from the database and binds a new adapter, which drops any earlier
   * check state.
   */
  public void fillDataOutlines() {
    mList.clear();
    mAllList.clear();

    List<OfflineItem> list = new ArrayList<OfflineItem>();
    // The empty list made above is replaced by the database result.
    list = OfflinesDbOperate.getInstance(mContext).getAllOutlines();
    for (OfflineItem temp : list) {
      mList.add(temp);
    }

    if (mList != null && mList.size() > 0) {
      for (int i = 0; i < mList.size(); i++) {
        // Collects ids for the clear-all pass; each reload starts the list afresh.
        mAllList.add(mList.get(i).getId());
      }
    }

    mOfflineAdapter = new OfflineAdapter(mContext, mList, mOutlineDeleteChangeListener, mOnEditClickListener);
    mOutlineListview.setAdapter(mOfflineAdapter);
  }

  /**
   * When the activity is hosted in a parent, the result goes to the parent; either way the
   * activity finishes, and the URL is under "extra_openoutline_url".
   */
  private void doNavigateToUrl(String url) {

    Intent results = new Intent();
    results.putExtra("extra_openoutline_url", url);
    if (mActivity.getParent() != null)
      mActivity.getParent().setResult(Activity.RESULT_OK, results);
    else
      mActivity.setResult(Activity.RESULT_OK, results);
    mActivity.finish();
  }

  private void sendBroadcast() {
    Intent intent = new Intent();
    // Action string that the history screen listens for.
    intent.setAction("com.dalretor.browser.providers.HistoryRecordLayout");
    mContext.sendBroadcast(intent);
  }

  /**
   * 管理接收广播的内部类
   */
  class UiStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Reloads like fillDataOutlines but keeps the same adapter, which already holds mList, so
      // notifyDataSetChanged is enough.
      List<OfflineItem> list = new ArrayList<OfflineItem>();
      mList.clear();
      mAllList.clear();

      list = OfflinesDbOperate.getInstance(mContext).getAllOutlines();
      for (OfflineItem temp : list) {
        mList.add(temp);
      }

      if (mList != null && mList.size() > 0) {
        for (int i = 0; i < mList.size(); i++) {
          mAllList.add(mList.get(i).getId());
        }
      }

      if (mList.size() > 0) {
        mRelativeLayoutEmpty.setVisibility(View.GONE);
        mButtonClear.setVisibility(View.VISIBLE);
      } else {
        mRelativeLayoutEmpty.setVisibility(View.VISIBLE);
        mButtonClear.setVisibility(View.GONE);
      }

      mOfflineAdapter.notifyDataSetChanged();

      // resetComponent sets the final button state: the normal clear button when pages remain, the
      // edit buttons hidden.
      resetComponent();
    }
  }

  //Asynchronous delete the offline records and their saved files
  private abstract class AbstractClearer implements Runnable {
    /**
     * Field initialisers run before this constructor body, so mHandler exists before the thread
     * starts.
     */
    public AbstractClearer() {
      new Thread(this).start();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it; built from the
     * dialog click on the UI thread, its handleMessage can update views.
     */
    protected Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Runs on the UI thread after the worker has finished, showing the empty view.
        Toast.makeText(mContext, mContext.getString(R.string.success), Toast.LENGTH_SHORT).show();
        mButtonClear.setVisibility(View.GONE);
        mButtonClearNormal.setVisibility(View.GONE);
        mRelativeLayoutEmpty.setVisibility(View.VISIBLE);

        mList.clear();
        mOfflineAdapter.notifyDataSetChanged();
      }
    };
  }

  private class OutlinesClearer extends AbstractClearer {
    /**
     * Runs on the worker thread: for each id, delete its database row, then the matching page's
     * file, history flag and event, using mList as it was when the clear started.
     */
    public void run() {
      if (mAllList.size() > 0) {
        for (int i = 0; i < mAllList.size(); i++) {
          long id = mAllList.get(i);
          OfflinesDbOperate.getInstance(mContext).deleteOutlineById(String.valueOf(id));
          for (int j = 0; j < mList.size(); j++) {
            if (mList.get(j).getId() == id) {
              FileUtil.delteFile(FileUtil.getDownloadFolder() + File.separator + "html_file/" + mList.get(j).getTitle() + ".mht");
              HistoryRecordDbOperate.getInstance(mContext).updateFlag(0, mList.get(j).getUrl());
              RequestEvent.event(mActivity, "clear", "offline", mList.get(j).getUrl());
            }
          }

        }

        // Emptied only after a full clear-all pass; until then it keeps the ids of the last reload.
        mAllList.clear();
      }

      // Hands the view updates to the UI thread; the broadcast is sent from the worker thread.
      mHandler.sendEmptyMessage(0);
      sendBroadcast();
    }
  }
}
