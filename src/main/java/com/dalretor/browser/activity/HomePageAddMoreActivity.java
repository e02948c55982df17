/*
 * Lets the user add a home-grid shortcut, either by typing a title and URL or by picking an entry
 * from a history or bookmark page. Those two pages sit side by side in a swipeable WorkSpace, with
 * tab and underline indicators above. When the add button is pressed, the input is checked and the
 * URL gets a scheme if it has none. HomePageBuilder.canAddItem then decides whether the item can
 * go in; on success the item is stored, a background task posts the title and URL to a handler,
 * and the activity finishes with a result flag. The handler holds the activity only weakly and
 * hands the label and URL to HomeLoadFavicon.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.homepage.HomeLoadFavicon;
import com.dalretor.browser.homepage.HomePageBuilder;
import com.dalretor.browser.homepage.add.BookmarkPage;
import com.dalretor.browser.homepage.add.HistoryPage;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.SystemBarManager;
import com.dalretor.browser.manager.ThreadManager;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.providers.BookmarkItem;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.view.TabPageIndicator;
import com.dalretor.browser.view.TickPlusDrawable;
import com.dalretor.browser.view.UnderlinePageIndicator;
import com.dalretor.browser.view.WorkSpace;
import com.dalretor.browser.widget.ButtonIcon;
import com.qk.search.browser.R;

import java.lang.ref.WeakReference;

public class HomePageAddMoreActivity extends Activity implements
        WorkSpace.OnScreenSwitchListener, BookmarkPage.OnBookmarksItemClickListener, HistoryPage.OnHistoryItemClickListener {
    private Activity mActivity;
    private RelativeLayout mRelativeLayout;
    private ButtonIcon mAddButton;
    private EditText mUrlEditText;
    private WorkSpace mWorkspace;
    private TabPageIndicator mTabPageIndicator;
    private UnderlinePageIndicator mUnderlinePageIndicator;
    private ButtonIcon mBackButton;
    private EditText mTitleEditText;
    private View mTitleLine;
    private View mUrlLine;
    private LinearLayout mEditArea;
    private TickPlusDrawable tickPlusDrawable;

    /**
     * Key of the boolean extra, set to true in the result intent after an item is added.
     */
    public static final String EXTRA_ID_HOME_ADD = "EXTRA_ID_HOME_ADD";
    /**
     * Passed to setResult as the result code, not as a request code, so the caller must compare
     * resultCode against 6.
     */
    public static final int HOMEPAGE_ADD_ACTIVITY = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_item_from);
        mActivity = this;
        mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_top);
        mTitleLine = findViewById(R.id.title_line);
        mTitleEditText = (EditText) findViewById(R.id.txv_bookmark_title);
        mTitleLine.setBackgroundColor(getResources().getColor(R.color.title));
        mTitleEditText.setOnFocusChangeListener(onFocusChangeListener);
        mTitleEditText.setHintTextColor(Color.BLACK);
        mUrlEditText = (EditText) findViewById(R.id.txv_bookmark_url);
        mUrlEditText.setOnFocusChangeListener(onFocusChangeListener);
        mUrlEditText.setHintTextColor(Color.BLACK);
        mAddButton = (ButtonIcon) findViewById(R.id.btn_ok);
        mAddButton.setOnClickListener(btnOnClickListener);
        mBackButton = (ButtonIcon) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(btnOnClickListener);
        mEditArea = (LinearLayout) findViewById(R.id.center_layout);
        mWorkspace = (WorkSpace) findViewById(R.id.workspace);
        mWorkspace.addOnScreenSwitchListener(this);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator2);

        // Create history view
        HistoryPage historyPage = new HistoryPage(this);
        // The second argument is this activity, which implements both OnHistoryItemClickListener
        // and OnBookmarksItemClickListener, whose callbacks fill the title and URL fields.
        historyPage.setBase(BrowserActivity.getInstance(), this);
        View historyView = historyPage.create(0);
        // History is added first, so it is workspace screen 0, and bookmarks become screen 1.
        mWorkspace.addView(historyView);
        // Create bookmark view
        BookmarkPage bookmarkPage = new BookmarkPage(this);
        bookmarkPage.setBase(BrowserActivity.getInstance(), this);
        View bookamrkView = bookmarkPage.create(0);
        mWorkspace.addView(bookamrkView);

        mTabPageIndicator.setWorkSpace(mWorkspace);
        mUnderlinePageIndicator.setWorkSpace(mWorkspace);
        // Tab indexes must match the order the pages were added to the workspace (0 history, 1
        // bookmark), or a tab would switch to the wrong page.
        mTabPageIndicator.addTab(0, getString(R.string.history));
        mTabPageIndicator.addTab(1, getString(R.string.bookmark));
        if (BrowserSettings.getInstance().nightMode()) {
            findViewById(R.id.bookmark_edit_layout).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            findViewById(R.id.tab_layout).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            mTabPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            findViewById(R.id.center_layout).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            mTitleEditText.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            mUrlEditText.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            mTitleEditText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
            mTitleEditText.setHintTextColor(getResources().getColor(R.color.tab_text_color));
            mUrlEditText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
            mUrlEditText.setHintTextColor(getResources().getColor(R.color.tab_text_color));
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_top);
            layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
            mTitleLine.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.v1).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.v2).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.v3).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            mBackButton.setTheme("moon");
            mAddButton.setTheme("moon");
        } else {
            mBackButton.setTheme("day");
            mAddButton.setTheme("day");

        }

        // The cast assumes layout_top's parent is a LinearLayout; any other parent type makes this
        // throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRelativeLayout.getLayoutParams();
        SystemBarManager.setStatusBarBackground(this, mRelativeLayout, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so a favicon message still
        // queued when the activity is destroyed is dropped.
        handler.removeCallbacksAndMessages(null);
    }

    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mAddButton == v) { // add home grid item
                // when url input is empty, return
                if (TextUtils.isEmpty(mUrlEditText.getText().toString()) || mUrlEditText.getText().toString().startsWith(" ")) {
                    // This only makes the field focusable; it does not move focus to it.
                    mUrlEditText.setFocusable(true);
                    Toast.makeText(HomePageAddMoreActivity.this, getString(R.string.url_input_null), Toast.LENGTH_SHORT).show();
                    return;
                }

                // when title input is empty, return
                if (TextUtils.isEmpty(mTitleEditText.getText().toString()) || mTitleEditText.getText().toString().startsWith(" ")) {
                    mTitleEditText.setFocusable(true);
                    Toast.makeText(HomePageAddMoreActivity.this, getString(R.string.title_input_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                String url = mUrlEditText.getText().toString().trim();
                HomePageBuilder builder = new HomePageBuilder(mActivity);
                // default to https when no scheme is given
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
                // Only 0 lets the add go ahead; -1 and -2 show their toasts, and any other value
                // returns silently without adding or finishing.
                int ret = builder.canAddItem(url, mTitleEditText.getText().toString().trim());
                if (ret == -1) {
                    Toast.makeText(HomePageAddMoreActivity.this, getString(R.string.url_alread_exist),
                            Toast.LENGTH_SHORT).show();
                } else if (ret == -2) {
                    Toast.makeText(HomePageAddMoreActivity.this, getString(R.string.homepage_url_to_max),
                            Toast.LENGTH_SHORT).show();
                }

                if (ret == 0) {
                    // The item is stored at once with the icon name "app_default.png"; the favicon
                    // work happens later through the handler.
                    builder.addNewItem(mTitleEditText.getText().toString().trim(), url, "app_default.png");
                    /***********add task*******************/
                    final String url2 = url;
                    // The task only builds and posts a message; handleMessage runs on the looper
                    // the handler was created on, the thread that constructed the activity.
                    ThreadManager.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Message msg = Message.obtain();
                                // 0 is the only what value AddHomeGridHandler handles; any other
                                // value is ignored.
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                HomeGridItem homeGridItem = new HomeGridItem();
                                homeGridItem.setClick(url2);
                                // The title is read from the edit text again when the task runs,
                                // not when the button was pressed.
                                homeGridItem.setLabel(mTitleEditText.getText().toString().trim());
                                // putSerializable compiles here only because HomeGridItem
                                // implements Serializable.
                                bundle.putSerializable("homeGridItem", homeGridItem);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    /***********add task end**************/
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ID_HOME_ADD, true);
                    setResult(HOMEPAGE_ADD_ACTIVITY, intent);
                    // finish does not stop this method, so the transition and the event call below
                    // still run.
                    mActivity.finish();
                    overridePendingTransition(R.anim.push_right_in,R.anim.action_out);
                    RequestEvent.event(mActivity, "add", "home_grid", url);
                }
            } else  if (mBackButton == v){//back
                mActivity.finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.action_out);
            }
        }
    };
    /**
     * Created while the activity is constructed; it refers to the activity only through a weak
     * reference, so queued messages do not keep the activity alive.
     */
    private AddHomeGridHandler handler = new AddHomeGridHandler(this);

    @Override
    public void onScreenSwitched(int screen) {

    }

    @Override
    public void onBookmarksItemClick(BookmarkItem bookmarkItem) {
        // Picking a bookmark overwrites anything already typed in both fields; nothing is added
        // until the add button is pressed.
        mTitleEditText.setText(bookmarkItem.getTitle());
        mUrlEditText.setText(bookmarkItem.getUrl());
    }

    @Override
    public void onHistoryItemClick(HistoryRecordItem historyRecordItem) {
        mTitleEditText.setText(historyRecordItem.getTitle());
        mUrlEditText.setText(historyRecordItem.getUrl());
    }


    /**
     * Attached to both edit texts but does nothing on focus changes.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Static, so it has no hidden reference to the outer activity; its weak reference is the only
     * link.
     */
    private static class AddHomeGridHandler extends Handler {
        private WeakReference<Context> reference;

        public AddHomeGridHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected, and the cast assumes the
            // stored Context is an Activity.
            Activity activity = (Activity) reference.get();
            switch (msg.what) {
                case 0:
                    //添加数据
                    HomeGridItem homeGridItem = (HomeGridItem) msg.getData()
                            .getSerializable("homeGridItem");
                    // Passes the application context, so the favicon loading is not tied to the
                    // activity's lifetime.
                    HomeLoadFavicon.getInstance().initView(activity.getApplicationContext(),
                            homeGridItem.getLabel(), homeGridItem.getClick());
                    break;

            }
        }
    }


}
