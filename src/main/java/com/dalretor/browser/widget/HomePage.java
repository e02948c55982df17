/*
 * Builds and drives the browser's home screen: a paged grid of shortcut icons, a news list, a
 * search web view, a history tag flow and a hot-word grid. The shortcut list is read from
 * Configure, or built by HomeUtilty when none is stored. It is split into pages of ten across a
 * WorkSpace, and each delete or edit-mode change writes it back and rebuilds the screens through
 * initGridView. Taps on grid cells, news rows and hot words all end in
 * ClickHomeGrid.loadHomeGridUrl, so setClickHomeGrid must be called before the user can tap.
 * setGridVisible hides or restores the grid with animations and fills the freed area with history
 * tags and hot words while it is hidden. When the device is online at construction, news and hot
 * words are fetched in the background; news is cached and shown at once, while hot words are only
 * cached and appear the next time the grid is hidden.
 */
package com.dalretor.browser.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.components.SearchWebView;
import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.homepage.HomeGridPage;
import com.dalretor.browser.homepage.HomeUtilty;
import com.dalretor.browser.homepage.HomeViewAdapter;
import com.dalretor.browser.homepage.NewsItem;
import com.dalretor.browser.homepage.NewsListAdapter;
import com.dalretor.browser.homepage.TagAdapter;
import com.dalretor.browser.homepage.hotword.HotWordAdapter;
import com.dalretor.browser.homepage.hotword.HotWordBean;
import com.dalretor.browser.homepage.hotword.HotWordCallback;
import com.dalretor.browser.homepage.hotword.RequestHotWord;
import com.dalretor.browser.homepage.newsdata.NewsDataCallback;
import com.dalretor.browser.homepage.newsdata.RequestNewsData;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.utilitys.ActivityUtility;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.utilitys.DeviceInfo;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UiHelper;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.view.FlowTagLayout;
import com.dalretor.browser.view.UnderlinePageIndicator;
import com.dalretor.browser.view.WorkSpace;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click and long-click listener for the first grid screen only; the second screen
 * uses its own listeners, defined at the end of the class, which add 10 to every position.
 */
public class HomePage extends LinearLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Values kept in mHomeState. Within this class only STATE_NEWS (init, setHomeData) and
     * STATE_SEARCH (setSearchData) are assigned; the others arrive through setHomeState. toHome
     * reacts only to STATE_NEWS and STATE_EDIT_URL.
     */
    public static final int STATE_NEWS = 1;
    public static final int STATE_SEARCH = 2;
    public static final int STATE_EDIT_URL = 3;
    public static final int STATE_SEARCHING = 4;

    private ImageView mEditConfirm;
    private Context mContext;
    private HomeViewAdapter mHomeViewAdapter;
    private GridView mGridView;
    private WorkSpace mWorkSpace;
    private UnderlinePageIndicator mUnderlinePageIndicator;
    /**
     * Full shortcut list as last loaded by initGridView; all click, delete and long-click
     * positions are resolved against it, directly or with an offset of 10.
     */
    private HomeGridPage mHomeGridPage = null;
    /**
     * The two halves filled by splitHomeGridPage, holding items 0 to 9 and items 10 to 19. The
     * same objects are cleared and refilled on every split.
     */
    private HomeGridPage mHomeGridPageOne = new HomeGridPage();
    private HomeGridPage mHomeGridPageTwo = new HomeGridPage();
    /**
     * Two separate inflations of the same layout, so each holds its own GridView; they become the
     * first and second screens of mWorkSpace.
     */
    private View mCardGridView, mCardGridView2;
    /**
     * Edit mode as last requested. setmCardGridView reapplies it at the end because every rebuild
     * creates new adapters.
     */
    private boolean mEditModel = false;
    private SearchWebView mSearchWebView;
    private LinearLayout mSearchWebContainer;
    private LinearLayout mHomePage;
    private LinearLayout mNewsContainer;
    private FrameLayout mGridViewContainer;
    private int mTopMarin = 0;
    /**
     * Pixel value of 140 dp, used both as the top margin and as the translation distance when the
     * grid is hidden or shown again.
     */
    private int mGridViewHeight = 0;
    private String mSearchData;
    private String mHomeData;
    private ClickHomeGrid mClickHomeGrid;
    private ListView mNewsListview;
    private NewsListAdapter mNewsListAdapter;
    /**
     * This list object is handed to the news adapter, and startRequestNewsData refills it in place
     * rather than replacing it.
     */
    private List<NewsItem> newsItems = new ArrayList<NewsItem>();
    private GridView mGridView2;
    private View mViewLine;


    public interface ClickHomeGrid {
        public void loadHomeGridUrl(String url);
    }

    private int mHomeState = STATE_NEWS;
    /**
     * Set when the add-more activity is opened from the last grid cell. On the next rebuild with
     * exactly 11 items outside edit mode, it makes the workspace open on screen two. It is cleared
     * by a workspace touch, a long click on a cell or a tap-delete in edit mode.
     */
    private boolean isAdd = false;

    public void setClickHomeGrid(ClickHomeGrid listener) {
        mClickHomeGrid = listener;
    }

    public int getHomeState() {
        return mHomeState;
    }

    /**
     * Stores the state only; no view is shown or hidden here.
     */
    public void setHomeState(int state) {
        mHomeState = state;

    }

    /**
     * Reloads the stored shortcut list and rebuilds the grid screens, adapters and page indicator.
     */
    public void onUpdateGridPage() {
        initGridView(mGridView);
    }

    public HomePage(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public HomePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private ScrollView layout_flow;
    private FlowTagLayout flow_tag_layout;
    private ImageView iv_delete_all;
    private TextView tv_his_title;

    /**
     * Callback given to each TagAdapter; when the adapter calls upData, the history title bar,
     * delete-all icon and tag flow are hidden.
     */
    TagAdapter.UpDataItem upDataItem = new TagAdapter.UpDataItem() {
        @Override
        public void upData() {
            hideHisTitle(false);
        }
    };
    private TextView mHotWordTitle;


    private void init() {
        // Inflates home_page into this layout so the findViewById calls below search it. The two
        // card grids are inflated unattached and are looked up on their own roots.
        inflate(getContext(), R.layout.home_page, this);

        mCardGridView = LayoutInflater.from(mContext).inflate(R.layout.card_gridview, null);
        mCardGridView2 = LayoutInflater.from(mContext).inflate(R.layout.card_gridview, null);
        mWorkSpace = (WorkSpace) findViewById(R.id.home_work_space);
        // Any touch on the workspace clears isAdd, so a later rebuild stays on the screen the user
        // chose instead of jumping to screen two.
        mWorkSpace.setOnTouchEvent(new WorkSpace.OnTouchEvent() {
            @Override
            public void onTouchEvent() {
                isAdd = false;
            }
        });
        mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator2);
        mSearchWebView = (SearchWebView) findViewById(R.id.search_webview);
        mNewsListview = (ListView) findViewById(R.id.news_listview);
        mViewLine = findViewById(R.id.grid_homesearch_line);
        mGridView = (GridView) mCardGridView.findViewById(R.id.card_gridview);
        mGridView2 = (GridView) mCardGridView2.findViewById(R.id.card_gridview);
        mEditConfirm = (ImageView) findViewById(R.id.edit_confirm);
        mNewsContainer = (LinearLayout) findViewById(R.id.news_container);
        mSearchWebContainer = (LinearLayout) findViewById(R.id.search_webview_container);
        mGridViewContainer = (FrameLayout) findViewById(R.id.gridview_container);
        mHomePage = (LinearLayout) findViewById(R.id.ll_home_page);
        // Returning true for ACTION_MOVE consumes move events so the grid itself does not scroll;
        // down and up events still pass through, which keeps clicks and long clicks working.
        mGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        mGridView2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // Builds the grid screens as soon as the grid views and workspace have been found, before
        // the night-mode block below.
        initGridView(mGridView);
        initNewsList();

        mEditConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditMode();
            }
        });
        mTopMarin = (int) mContext.getResources().getDimension(R.dimen.title_height);
        mGridViewHeight = UiHelper.dip2px(mContext, 120 + 20);
        mHomeState = STATE_NEWS;


        LogUtil.d("Homepage->mTopMarin =" + mTopMarin + " mGridViewHeight=" + mGridViewHeight);

        iv_delete_all = (ImageView) findViewById(R.id.iv_delete_all);
        tv_his_title = (TextView) findViewById(R.id.tv_his_title);
        mHotWordTitle = (TextView) findViewById(R.id.tv_hot_word_title);
        // Night styling here repeats the "moon" branch of changeTheme, and the two must be kept in
        // step when colors change.
        if (BrowserSettings.getInstance().nightMode()) {
            mHomePage.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            findViewById(R.id.grid_homesearch_line).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.title_bottom_line).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            mSearchWebView.notifySetting("theme", "moon");
            mNewsListview.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            tv_his_title.setTextColor(getResources().getColor(R.color.white));
            mHotWordTitle.setTextColor(getResources().getColor(R.color.white));
            iv_delete_all.setImageDrawable(BitmapUtil.setFilter(mContext, mContext.getResources().getDrawable(R.mipmap.delete_all), mContext.getResources().getColor(R.color.theme_night_mode_color_icon)));
        }
        layout_flow = (ScrollView) findViewById(R.id.layout_flow);
        flow_tag_layout = (FlowTagLayout) findViewById(R.id.flow_tag_layout);


        /**
         * 热词查询
         */
        mHotTitleRL = (RelativeLayout) findViewById(R.id.hot_word_title_rl);
        mHistoryTitleRL = (RelativeLayout) findViewById(R.id.history_title_rl);
        mHotView = (GridView) findViewById(R.id.gridview_hot);
        // Reads the tapped HotWordBean back from the adapter set by showHotWordView and passes its
        // click URL to the URL listener.
        mHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = ((HotWordBean) mHotView.getAdapter().getItem(position)).getClickUrl();
                mClickHomeGrid.loadHomeGridUrl(url);
            }
        });

        // Deletes the stored quick-search titles and hides the history section, then sets the news
        // and search containers' heights to the home page layout's current height.
        iv_delete_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHisTitle(false);
                HistoryRecordDbOperate.getInstance(mContext).deleteQuickSearchTitle();
                LinearLayout.LayoutParams lp = (LayoutParams) mNewsContainer.getLayoutParams();
                lp.height = mHomePage.getHeight();
                mNewsContainer.setLayoutParams(lp);

                HistoryRecordDbOperate.getInstance(mContext).deleteQuickSearchTitle();
                LinearLayout.LayoutParams lp2 = (LayoutParams) mSearchWebContainer.getLayoutParams();
                lp2.height = mHomePage.getHeight();
                mSearchWebContainer.setLayoutParams(lp2);

            }
        });

        // Fetches start only if the network is up at construction. Offline, the cached news shown
        // by initNewsList stays, and hot words are not fetched here.
        if (DeviceInfo.isNetOn(mContext)) {
            startRequestNewsData();
            startRequestHotData();
        }

    }

    private GridView mHotView;
    private RelativeLayout mHotTitleRL;
    private RelativeLayout mHistoryTitleRL;

    /**
     * Falls back to the default page when nothing is stored or the stored list has no items, so
     * the grid is never built from an empty list. Configure is read again on every call, so
     * callers must save changes there first.
     */
    private void initGridView(GridView gridView) {

        if (Configure.getHomeGridPage(mContext) == null || Configure.getHomeGridPage(mContext).getItemCount() == 0) {
            mHomeGridPage = HomeUtilty.buildHomeGridPage(mContext);
        } else {
            mHomeGridPage = Configure.getHomeGridPage(mContext);
        }

        setmCardGridView(gridView);
    }

    /**
     * Shows cached news first, if there is any; init then requests fresh data when online.
     */
    private void initNewsList() {
        newsItems = Configure.getNewsCacheList(mContext);
        // With no cache, newsItems may be null or empty and no adapter is set here;
        // startRequestNewsData creates the adapter in that case.
        if (newsItems != null && newsItems.size() > 0) {
            mNewsListAdapter = new NewsListAdapter(mContext, newsItems);
            mNewsListAdapter.setNewsClickistener(newsClickistener);
            mNewsListview.setAdapter(mNewsListAdapter);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Accepts positions 0 to count-2, so the last cell, which opens the add-more activity,
        // never starts edit mode. With 8 items, positions 0 to 6 enter edit mode and position 7
        // does nothing. The grid is rebuilt because an 11-item list is shown as a single screen
        // while editing.
        if (-1 < position && position < mHomeGridPage.getItemCount() - 1) {
            mEditConfirm.setVisibility(View.VISIBLE);
            isAdd = false;
            setEditMode(true);
            initGridView(mGridView);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position indexes mHomeGridPage directly, which holds because this listener is attached
        // only to the first screen. That screen shows items 0 to 9, or all 11 items when an
        // 11-item list is edited as one screen.
        HomeGridItem item = mHomeGridPage.getItem(position);
        String url = item.getClick();

        if (mHomeViewAdapter.getEditMode()) {
            // Only user items (T_APP_USR) are removed; system items get a failure toast, and other
            // types are ignored. The list is saved before initGridView because the rebuild reads
            // it back from Configure.
            if (item.getType() == HomeGridItem.T_APP_USR) {
                isAdd = false;
                mHomeGridPage.removeItem(position);
                Log.d("------------", "-------------1111122222mHomeGridPage.count=" + mHomeGridPage.getItemCount());
                Configure.setHomeGridPage(mContext, mHomeGridPage);
                initGridView(mGridView);
            } else if (item.getType() == HomeGridItem.T_APP_SYS) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_homepage_icon_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Outside edit mode the last cell opens the add-more activity and sets isAdd; every
            // other cell passes its click URL to the listener.
            if (position == mHomeGridPage.getItemCount() - 1) {
                if (mHomeViewAdapter.getEditMode()) {
                    mHomeViewAdapter.setEditMode(false);
                } else {
                    ActivityUtility.openLauncherAddMoreActivity(BrowserActivity.INSTANCE, 6);
                    isAdd = true;
                }
            } else {
                mClickHomeGrid.loadHomeGridUrl(url);
            }
        }
    }

    /**
     * 删除
     */
    private HomeViewAdapter.ClickDeleteListener listener = new HomeViewAdapter.ClickDeleteListener() {
        // Delete-button callback for the first screen, whose positions equal indexes in
        // mHomeGridPage. It removes the item without a type check, saves, then rebuilds from the
        // saved list.
        @Override
        public void onClick(int position) {
            Log.d("---------------", "-------------------1111111221" + position + "sssss=" + mHomeGridPage.getItemCount());
            mHomeGridPage.removeItem(position);
            Log.d("---------------", "-------------------1111111221" + position + "sssss22=" + mHomeGridPage.getItemCount());

            Configure.setHomeGridPage(mContext, mHomeGridPage);
            initGridView(mGridView);
        }
    };

    /**
     * 删除第二页图标
     */
    private HomeViewAdapter.ClickDeleteListener listenerTwo = new HomeViewAdapter.ClickDeleteListener() {
        // Second-screen positions start at index 10 of the full list, so position 2 removes item
        // 12. Saving before initGridView matters because the rebuild reloads from Configure.
        @Override
        public void onClick(int position) {
            Log.d("---------------", "-------------------1111111221" + position + "xxxxxx=" + mHomeGridPage.getItemCount());
            mHomeGridPage.removeItem(position + 10);
            Log.d("---------------", "-------------------1111111221" + position + "xxxxxx22=" + mHomeGridPage.getItemCount());
            Configure.setHomeGridPage(mContext, mHomeGridPage);
            initGridView(mGridView);
        }
    };

    private NewsListAdapter.NewsClickistener newsClickistener = new NewsListAdapter.NewsClickistener() {
        @Override
        public void onClick(String clickUrl) {
            // News rows go through the same URL listener as grid cells.
            mClickHomeGrid.loadHomeGridUrl(clickUrl);
        }
    };

    /**
     * mViewLine's visibility records whether the grid is currently shown, so a call with the same
     * flag as the current state does nothing. Showing hides the history flow; hiding shows history
     * tags and hot words, each only if its setting is on and otherwise with its title hidden.
     */
    public void setGridVisible(boolean flag) {
        if (flag) {
            if (mViewLine.getVisibility() == View.GONE) {
                showGridView();
                hideHisFlow();
                mViewLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (mViewLine.getVisibility() == View.VISIBLE) {
                hideGridView();
                if (BrowserSettings.getInstance().displayHomeHisroty()) {
                    showHisFlow();
                } else {
                    hideHisTitle(false);
                }
                if (BrowserSettings.getInstance().displayHotWord()) {
                    showHotWordView();
                } else {
                    hideHotTitle(false);
                }
                mViewLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when the grid scale animations end. With true, the top margin of mGridViewHeight
     * equals the -mGridViewHeight translation left by moveSearchView, and the height becomes the
     * news container's height plus the same amount: a 1000 px container with a 420 px grid gives
     * height 1420 and margin 420. With false, the margin is 0 and the height stays MATCH_PARENT.
     * Both containers receive the same params object.
     */
    protected void setSearchWebViewParam(boolean flag) {
        LinearLayout.LayoutParams lpHome = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (flag) {
            lpHome.topMargin = mGridViewHeight;
            lpHome.height = mNewsContainer.getHeight() + mGridViewHeight;
        } else {
            lpHome.topMargin = 0;
        }
        lpHome.gravity = Gravity.NO_GRAVITY;
        mNewsContainer.setLayoutParams(lpHome);
        mSearchWebContainer.setLayoutParams(lpHome);
    }

    /**
     * Each adapter may still be null before the first rebuild that creates it; each non-null one
     * gets the same mode, so both screens stay in step.
     */
    public void setEditMode(boolean em) {
        mEditModel = em;
        if (mHomeViewAdapter != null) {
            mHomeViewAdapter.setEditMode(mEditModel);
        }
        if (mItemHomeViewAdapter != null) {
            mItemHomeViewAdapter.setEditMode(mEditModel);
        }
    }

    public Boolean getEditMode() {
        return mEditModel;
    }

    /**
     * The rebuild is needed so an 11-item list, shown as one screen while editing, is split back
     * into two screens.
     */
    public void closeEditMode() {
        mEditConfirm.setVisibility(View.GONE);
        setEditMode(false);
        initGridView(mGridView);
    }

    /**
     * Only "moon" and "day" change colors; any other value just moves focus to the news list.
     */
    public void changeTheme(String type) {
        if (type.equals("moon")) {
            mHomePage.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            findViewById(R.id.grid_homesearch_line).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.title_bottom_line).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            mSearchWebView.notifySetting("theme", "moon");
            mNewsListview.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
            tv_his_title.setTextColor(getResources().getColor(R.color.white));
            mHotWordTitle.setTextColor(getResources().getColor(R.color.white));
            iv_delete_all.setImageDrawable(BitmapUtil.setFilter(mContext, mContext.getResources().getDrawable(R.mipmap.delete_all), mContext.getResources().getColor(R.color.theme_night_mode_color_icon)));

        } else if (type.equals("day")) {
            mHomePage.setBackgroundColor(getResources().getColor(R.color.color_primary));
            findViewById(R.id.grid_homesearch_line).setBackgroundColor(getResources().getColor(R.color.gray_light));
            mSearchWebView.notifySetting("theme", "day");
            mNewsListview.setBackgroundColor(getResources().getColor(R.color.color_primary));
            findViewById(R.id.title_bottom_line).setBackgroundColor(getResources().getColor(R.color.gray_light));
            tv_his_title.setTextColor(getResources().getColor(R.color.black));
            mHotWordTitle.setTextColor(getResources().getColor(R.color.black));
            iv_delete_all.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.delete_all));

        }

        mNewsListview.requestFocus();
    }

    /**
     * Passes the engine name to the page in the search web view as its "engine" setting.
     */
    public void changeEngine(String type) {
        mSearchWebView.notifySetting("engine", type);
    }

    public void reset() {
        // Reloads the bundled home.html asset into the search web view.
        mSearchWebView.loadUrl("file:///android_asset/home.html");
    }

    public SearchWebView getSearchWebView() {
        return mSearchWebView;
    }

    public void loadUrl(String url) {
        mSearchWebView.loadUrl(url);
    }

    /**
     * Sends the JSON to the page both as search data and for highlighting, then enters
     * STATE_SEARCH by showing the search container over the news container. showGridView later
     * reverses this visibility.
     */
    public void setSearchData(final String json) {

        mSearchData = json;
        mSearchWebView.notifyUpdate("search", json);
        mSearchWebView.notifyHighLight(json);
        mHomeState = STATE_SEARCH;
        LogUtil.d("setSearchDatam HomeState=" + mHomeState);
        mSearchWebContainer.setVisibility(View.VISIBLE);
        mNewsContainer.setVisibility(View.GONE);

    }


    /**
     * The string conversion and JSON check run on a new thread; if the result is empty or not
     * valid JSON, the page gets the no-network call instead. State, theme and focus are set on the
     * calling thread without waiting for that thread. The three focus requests run in order, so
     * the news list is asked last.
     */
    public void setHomeData(final String json) {

        mHomeData = json;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String homeJson = FileUtil.string2Json(json);
                if (!TextUtils.isEmpty(homeJson) && UrlStrUtil.isGoodJson(homeJson)) {
                    mSearchWebView.notifyUpdate("homepage", homeJson);
                } else {
                    mSearchWebView.notifyNONetWorkData("SetNoNetWorkData.setDelData()");
                }
            }
        }).start();

        mHomeState = STATE_NEWS;
        if (BrowserSettings.getInstance().nightMode()) {
            mSearchWebView.notifySetting("theme", "moon");
        } else {
            mSearchWebView.notifySetting("theme", "day");
        }
        mGridView.requestFocus();
        mGridView2.requestFocus();
        mNewsListview.requestFocus();
    }

    public void toHome() {
        // Does nothing in STATE_SEARCH or STATE_SEARCHING; both handled states take the same path,
        // which toHomeNews runs unconditionally.
        if (mHomeState == STATE_NEWS) {
            setGridVisible(true);
            setHomeData(mHomeData);
        } else if (mHomeState == STATE_EDIT_URL) {
            setGridVisible(true);
            setHomeData(mHomeData);
        }
    }

    public void toHomeNews() {
        setGridVisible(true);
        setHomeData(mHomeData);
    }

    public void toHomeSearch() {
    }

    public void setStyle(boolean isIncognito) {
    }

    public AnimatorSet getAnimatorScaleIn(final View view) {
        // Forces the view visible at scale 0 before building the animators, so it grows from
        // nothing even if it was GONE. When the 500 ms animation ends, both containers go back to
        // a zero top margin.
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f)

        );
        scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleSet.setDuration(500);
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setSearchWebViewParam(false);
            }
        });
        return scaleSet;
    }

    public AnimatorSet getAnimatorScaleOut(final View view) {
        // The starting scale is captured so it can be restored once the view has shrunk to 0 and
        // been set GONE. After that, the containers get the grid-height margin through
        // setSearchWebViewParam(true).
        final float originalScaleX = view.getScaleX();
        final float originalScaleY = view.getScaleY();
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.0f)
        );
        scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleSet.setDuration(500);
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(originalScaleX);
                view.setScaleY(originalScaleY);
                view.setVisibility(View.GONE);
                setSearchWebViewParam(true);
            }
        });
        return scaleSet;
    }

    /**
     * Slides the view from 500 px above its place down to it over 500 ms. fillAfter keeps the end
     * state, and the listener clears the animation when it ends.
     */
    public AnimationSet getTranslateAnimation(final View view, boolean flag) {
        int offset = 0;
        if (flag) {
            offset = mGridViewHeight;
        } else {
            offset = -mGridViewHeight;
        }
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                0, 0,
                -500, 0);
        translate.setDuration(500);
        translate.setRepeatCount(0);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translate);
        set.setFillAfter(true);
        return set;
    }

    /**
     * With true, both containers are first reset to a zero margin and the news container's current
     * height, then translationY animates back to 0. With false, it animates to -mGridViewHeight,
     * lifting the content by the grid's height. Both take 500 ms, the same as the grid scale
     * animations.
     */
    private void moveSearchView(final View view, boolean flag) {

        int tansY = 0;

        if (flag) {
            setSearchWebViewParam();
            tansY = 0;
        } else {
            tansY = -mGridViewHeight;
        }

        view.animate().translationY(tansY).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
            }

        });
    }

    private void hideGridView() {
        // Edit mode is closed first so the grid is rebuilt as normal screens before it shrinks.
        // Both containers then slide up while the grid container scales out.
        closeEditMode();
        moveSearchView(mNewsContainer, false);
        moveSearchView(mSearchWebContainer, false);
        getAnimatorScaleOut(mGridViewContainer).start();
    }

    private void showGridView() {
        moveSearchView(mNewsContainer, true);
        moveSearchView(mSearchWebContainer, true);
        // Always returns to the news view, showing the news container and hiding the search
        // container even if a search result was on screen.
        mNewsContainer.setVisibility(View.VISIBLE);
        mSearchWebContainer.setVisibility(View.GONE);
        getAnimatorScaleIn(mGridViewContainer).start();
    }

    private void showHisFlow() {
        // Only history records whose title equals "quick-search-title" become tags; all others are
        // skipped. With none, the history section is hidden and no adapter is set.
        List<HistoryRecordItem> list = HistoryRecordDbOperate.getInstance(getContext()).getAllHistoryRecords();
        List<HistoryRecordItem> data = new ArrayList<>();
        for (HistoryRecordItem item : list) {
            if (item.getTitle().equals("quick-search-title")) {
                data.add(item);
            }
        }
        if (data.size() > 0) {
            layout_flow.setVisibility(View.VISIBLE);
            hideHisTitle(true);
            TagAdapter adapter = new TagAdapter(getContext(), data, upDataItem);
            flow_tag_layout.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            hideHisTitle(false);
        }
    }

    private void hideHisFlow() {
        layout_flow.setVisibility(View.GONE);
    }

    /**
     * true shows the tag flow, history title bar and delete-all icon; false hides all three.
     * layout_flow itself is left unchanged here.
     */
    private void hideHisTitle(boolean show) {
        if (show) {
            flow_tag_layout.setVisibility(View.VISIBLE);
            mHistoryTitleRL.setVisibility(View.VISIBLE);
            iv_delete_all.setVisibility(View.VISIBLE);
        } else {
            mHistoryTitleRL.setVisibility(View.GONE);
            iv_delete_all.setVisibility(View.GONE);
            flow_tag_layout.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the hot-word grid and its title bar; false hides both.
     */
    private void hideHotTitle(boolean show) {
        if (show) {
            mHotView.setVisibility(View.VISIBLE);
            mHotTitleRL.setVisibility(View.VISIBLE);
        } else {
            mHotView.setVisibility(View.GONE);
            mHotTitleRL.setVisibility(View.GONE);
        }
    }


    /**
     * 获取热词
     */
    private void startRequestHotData() {
        // Only stores the result in Configure and shows nothing. showHotWordView reads it back the
        // next time the grid is hidden with hot words enabled. An empty result leaves earlier
        // stored data in place.
        RequestHotWord requestHotWord = new RequestHotWord(new HotWordCallback() {
            @Override
            public void onPreExecute() {
                LogUtil.d("00000000000000 RequestHotWord start");
            }

            @Override
            public void doInBackground() {

            }

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Configure.setHotWordData(mContext, result);
                    LogUtil.d("00000000000000000 result:" + result);
                }
            }
        });
        requestHotWord.execute();
    }

    /**
     * 新闻数据
     */
    private void startRequestNewsData() {
        // Sends the device UUID with the request; onSuccess parses the reply, updates the cache
        // and refreshes the news list.
        RequestNewsData requestNewsData = new RequestNewsData(new NewsDataCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground(String uuid) {

            }

            @Override
            public void onSuccess(String result) {
                Log.d("weiwei", "onSuccess-----------");
                // newsItems is null when initNewsList found no cache, so a list is made here
                // before parsing.
                if (newsItems == null) newsItems = new ArrayList<>();
                JSONObject object = UrlStrUtil.buildJsonObject(result);
                try {
                    String data = object.getString("documents");
                    JSONArray arrayData = UrlStrUtil.buildJSONArray(data);
                    // The list is replaced only when "documents" parses to a non-empty array;
                    // entries for which fromJson returns null are dropped. Any exception thrown
                    // while parsing leaves the current items as they were.
                    if (arrayData != null && arrayData.length() > 0) {
                        List<NewsItem> parsed = new ArrayList<NewsItem>();
                        for (int i = 0; i < arrayData.length(); i++) {
                            NewsItem bean = NewsItem.fromJson(arrayData.getJSONObject(i).toString());
                            if (bean != null) parsed.add(bean);
                        }
                        // Items are parsed into a separate list first, so a failure part way
                        // leaves the shown items untouched. clear and addAll then refill the same
                        // object handed to the adapter.
                        newsItems.clear();
                        newsItems.addAll(parsed);
                    }
                } catch (Exception e) {

                }

                if (newsItems != null && newsItems.size() > 0) {
                    // The cache is written only when there are items, so an empty reply never
                    // overwrites earlier cached news.
                    Configure.setNewsCacheList(mContext, newsItems);
                }
                // The adapter already exists when initNewsList showed cached news; otherwise it is
                // created here over newsItems.
                if (mNewsListAdapter == null) {
                    mNewsListAdapter = new NewsListAdapter(mContext, newsItems);
                    mNewsListAdapter.setNewsClickistener(newsClickistener);
                    mNewsListview.setAdapter(mNewsListAdapter);
                }
                mNewsListAdapter.notifyDataSetChanged();
            }
        });
        requestNewsData.execute(DeviceInfo.getUuid(mContext));
    }

    private void showHotWordView() {
        List<HotWordBean> list = new ArrayList<>();
        // Reads the hot words stored by startRequestHotData; a null or empty array hides the
        // hot-word section.
        String data = Configure.getHotWordData(mContext);
        LogUtil.d("0000000000000000 showHotWordView data:" + data);
        JSONArray arrayData = HomeUtilty.buildJSONArray(data);
        LogUtil.d("0000000000000000 (arrayData==null):" + (arrayData == null));
        if (arrayData == null) {
            hideHotTitle(false);
        } else {
            int size = arrayData.length();
            if (size == 0) {
                hideHotTitle(false);
            } else {
                // Caps the count. With 20 words and history shown, 6 are used; with history off,
                // 15 are used. With 4 words, 4 are used either way, because 4 is not above 6 and
                // min(4, 15) is 4.
                if (arrayData.length() > 6 && BrowserSettings.getInstance().displayHomeHisroty()) {
                    size = 6;
                } else {
                    size = Math.min(size, 15);
                }
                for (int i = 0; i < size; i++) {
                    HotWordBean hotWordBean = new HotWordBean();
                    hotWordBean.setPromoted(HomeUtilty.getJsonInteger(i, arrayData, "promoted"));

                    hotWordBean.setKeyword(HomeUtilty.getJsonString(i, arrayData, "keyword"));

                    hotWordBean.setClickUrl(HomeUtilty.getJsonString(i, arrayData, "clickUrl"));

                    hotWordBean.setImageUrl(HomeUtilty.getJsonString(i, arrayData, "imageUrl"));

                    list.add(hotWordBean);

                }

                if (list.size() > 0) {
                    // layout_flow is made visible here too, so hot words appear even when there
                    // are no history tags.
                    layout_flow.setVisibility(View.VISIBLE);
                    hideHotTitle(true);
                    HotWordAdapter adapter = new HotWordAdapter(getContext(), list);
                    mHotView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    LogUtil.d("00000000000000000 list.size():" + list.size());
                } else {
                    hideHotTitle(false);
                }
            }
        }
    }

    private void setSearchWebViewParam() {
        // Sets a zero top margin and fixes the height to the news container's current pixel
        // height. It is applied to both containers just before they slide back down.
        LinearLayout.LayoutParams lpHome = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        lpHome.topMargin = 0;
        lpHome.height = mNewsContainer.getHeight();
        lpHome.gravity = Gravity.NO_GRAVITY;
        mNewsContainer.setLayoutParams(lpHome);
        mSearchWebContainer.setLayoutParams(lpHome);
    }


    private HomeViewAdapter mItemHomeViewAdapter;


    /**
     * Chooses one of three layouts. More than 11 items, or exactly 11 outside edit mode, gives two
     * screens split by splitHomeGridPage, for example 14 items as 0 to 9 and 10 to 13. Exactly 11
     * in edit mode gives one screen with all 11 items. Ten or fewer gives one screen. Workspace
     * views and adapters are recreated each time, the indicator is rebound to the current screen
     * and edit mode is reapplied.
     */
    private void setmCardGridView(GridView gridView) {
        Log.d("--------------------", "---------------1111111mHomeGridPage.getItemCount()=" + mHomeGridPage.getItemCount() + "mEditModel=" + mEditModel);
        if (mHomeGridPage.getItemCount() > 10) {
            if (mHomeGridPage.getItemCount() == 11) {
                if (mEditModel) {
                    // Only one screen remains, so the workspace is reset to screen 0 before its
                    // views are replaced.
                    mWorkSpace.setCurrentScreen(0, false);
                    mWorkSpace.removeAllViews();
                    mWorkSpace.addView(mCardGridView);
                    mHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPage);
                    gridView.setAdapter(mHomeViewAdapter);
                    gridView.setOnItemClickListener(HomePage.this);
                    gridView.setOnItemLongClickListener(HomePage.this);
                    mHomeViewAdapter.setClickDeleteListener(listener);
                } else {
                    mWorkSpace.removeAllViews();
                    mWorkSpace.addView(mCardGridView);
                    mWorkSpace.addView(mCardGridView2);
                    // After an add with exactly 11 items, the workspace opens on screen two, which
                    // then holds only item 10.
                    if (isAdd) {
                        mWorkSpace.setCurrentScreen(1, false);
                    }
                    splitHomeGridPage(mHomeGridPage);
                    Log.d("-------------", "-------------111222212mHomeGridPage=" + mHomeGridPage.getItemCount() + "mHomeGridPageitem=" + mHomeGridPageOne.getItemCount());
                    mHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPageOne);
                    gridView.setAdapter(mHomeViewAdapter);
                    gridView.setOnItemClickListener(HomePage.this);
                    gridView.setOnItemLongClickListener(HomePage.this);
                    mItemHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPageTwo);
                    mGridView2.setAdapter(mItemHomeViewAdapter);
                    // Second-screen listeners add 10 to each position, because this adapter starts
                    // at index 10 of the full list.
                    mGridView2.setOnItemClickListener(onItemClickListener);
                    mGridView2.setOnItemLongClickListener(onItemLongClickListener);
                    mHomeViewAdapter.setClickDeleteListener(listener);
                    mItemHomeViewAdapter.setClickDeleteListener(listenerTwo);
                }
            } else {
                mWorkSpace.removeAllViews();
                mWorkSpace.addView(mCardGridView);
                mWorkSpace.addView(mCardGridView2);
                splitHomeGridPage(mHomeGridPage);
                Log.d("-------------", "-------------111222212mHomeGridPage=" + mHomeGridPage.getItemCount() + "mHomeGridPageitem=" + mHomeGridPageOne.getItemCount());
                mHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPageOne);
                gridView.setAdapter(mHomeViewAdapter);
                gridView.setOnItemClickListener(HomePage.this);
                gridView.setOnItemLongClickListener(HomePage.this);
                mItemHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPageTwo);
                mGridView2.setAdapter(mItemHomeViewAdapter);
                mGridView2.setOnItemClickListener(onItemClickListener);
                mGridView2.setOnItemLongClickListener(onItemLongClickListener);
                mHomeViewAdapter.setClickDeleteListener(listener);
                mItemHomeViewAdapter.setClickDeleteListener(listenerTwo);
            }
        } else {
            Log.d("-------------", "-------------111222212mHomeGridPage=sdss" + mHomeGridPage.getItemCount());
            mWorkSpace.removeAllViews();
            mWorkSpace.addView(mCardGridView);
            mHomeViewAdapter = new HomeViewAdapter(mContext, mHomeGridPage);
            gridView.setAdapter(mHomeViewAdapter);
            gridView.setOnItemClickListener(HomePage.this);
            gridView.setOnItemLongClickListener(HomePage.this);
            mHomeViewAdapter.setClickDeleteListener(listener);
        }
        // Rebound on every rebuild, since the workspace's screens change; setCurrentItem follows
        // whichever screen the workspace is now on.
        mUnderlinePageIndicator.setWorkSpace(mWorkSpace);
        mUnderlinePageIndicator.setTypes(2);
        mUnderlinePageIndicator.setCurrentItem(mWorkSpace.getCurrentScreen());
        setEditMode(mEditModel);

    }

    /**
     * Items from index 20 on go into neither half, so a 23-item list shows only items 0 to 19
     * across the two screens.
     */
    public void splitHomeGridPage(HomeGridPage page) {
        mHomeGridPageOne.clear();
        mHomeGridPageTwo.clear();
        for (int i = 0; i < page.getItemCount(); i++) {
            {
                if (i < 10) {
                    mHomeGridPageOne.addItem(page.getItem(i));
                } else if (i >= 10 && i < 20) {
                    mHomeGridPageTwo.addItem(page.getItem(i));
                }
            }
        }
    }

    public FlowTagLayout getFlow_tag_layout() {
        return flow_tag_layout;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Screen-two position p is item p+10 of the full list.
            HomeGridItem item = mHomeGridPage.getItem(position+10);
            String url = item.getClick();
            // mItemHomeViewAdapter's mode is read here; setEditMode keeps it equal to the first
            // adapter's mode.
            if (mItemHomeViewAdapter.getEditMode()) {
                if (item.getType() == HomeGridItem.T_APP_USR) {
                    isAdd = false;
                    mHomeGridPage.removeItem(position+10);
                    Log.d("------------", "-------------1111122222mHomeGridPage.count=" + mHomeGridPage.getItemCount());
                    Configure.setHomeGridPage(mContext, mHomeGridPage);
                    initGridView(mGridView);
                } else if (item.getType() == HomeGridItem.T_APP_SYS) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_homepage_icon_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Last-cell test shifted by 10: with 15 items, the last index 14 is screen-two
                // position 4, which opens the add-more activity.
                if (position == mHomeGridPage.getItemCount() - 1-10) {
                    if (mItemHomeViewAdapter.getEditMode()) {
                        mItemHomeViewAdapter.setEditMode(false);
                    } else {
                        ActivityUtility.openLauncherAddMoreActivity(BrowserActivity.INSTANCE, 6);
                        isAdd = true;
                    }
                } else {
                    mClickHomeGrid.loadHomeGridUrl(url);
                }
            }
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Same rule as the first screen, shifted by 10: position+10 must be below count-1.
            // With 15 items, positions 0 to 3 enter edit mode and position 4, the last cell, does
            // not.
            if (-1 < position && position + 10 < mHomeGridPage.getItemCount() - 1) {
                mEditConfirm.setVisibility(View.VISIBLE);
                isAdd = false;
                setEditMode(true);
                initGridView(mGridView);
            }

            return true;
        }
    };
}
