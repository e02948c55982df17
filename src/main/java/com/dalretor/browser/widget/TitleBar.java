/*
 * Builds the browser's top bar from the title_bar layout and wires its search field, title text,
 * tab-count, more-menu and reading buttons and page progress view to the PhoneUi and UiController.
 * Clicks on the title text and the three buttons go through one listener that forwards to PhoneUi
 * screens. Pressing Enter in the search field turns its text, or the current tab's URL, into a URL
 * and loads it through the controller. Colours come from the night-mode setting at inflation and
 * can be switched later, and load progress is shown and hidden through the mInLoad flag.
 */
package com.dalretor.browser.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.UiController;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.nightmode.ThemeUtil;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UiHelper;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.view.PageProgressView;
import com.dalretor.browser.view.PhoneUi;
import com.qk.search.browser.R;

/**
 * The title bar view which contains the search bar, the page progress view,
 * the tab count button, the more menu button and the reading mode button.
 */
public class TitleBar extends RelativeLayout{

    private SearchBar mSearchBar;
    private AutocompleteEditText mSearchEditText;

    private TextView mTitleText;

    private Animator mTitleBarAnimator;

    private UiController mUiController;
    private PhoneUi mPhoneUi;

    private PageProgressView mProgress;
    private ButtonTabCount mButtonTabCount;
    private ButtonIcon mButtonMore;
    private ButtonIcon mButtonReading;

    private static final float ANIM_TITLEBAR_DECELERATE = 2.5f;

    private FrameLayout mContentView;

    /**
     * True while a page load is in progress and the progress view is shown.
     */
    private boolean mInLoad;

    /**
     * Set to true only by the four-argument constructor and never changed in this class.
     */
    private boolean mShowing;
    /**
     * Upper bound of the progress values passed to setProgress, which rescales them before handing
     * them to the progress view.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * Construct a new TitleBar.
     *
     * @param context The Context for this TitleBar.
     * @param uiController The UI Controller.
     * @param phoneUi The PhoneUi associated with this TitleBar.
     */
    public TitleBar(Context context, UiController uiController,
                    PhoneUi phoneUi, FrameLayout contentView) {
        super(context, null);
        // Only this constructor stores the controller, PhoneUi and content view. It assigns them
        // before initLayout runs, so the mPhoneUi passed to the search bar there is already set.
        mUiController = uiController;
        mPhoneUi = phoneUi;
        mContentView = contentView;
        mShowing = true;
        ViewConfiguration.get(mUiController
                .getActivity());

        initLayout(context);
    }

    public TitleBar(Context context) {
        super(context);
        initLayout(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void setUpTitleBar() {
    }

    /**
     * One listener serves every clickable child and picks the action by comparing the view's
     * identity. Only the views registered in initLayout can reach it, and any other view does
     * nothing.
     */
    private View.OnClickListener viewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d("TitleBar->viewOnClickListener v="+v);
            if (v == mButtonTabCount) {
                mPhoneUi.showNaviScreen(null);
            } else if (v == mButtonMore) {
                mPhoneUi.showMoreMenu();
            } else if (v == mButtonReading) {
                mPhoneUi.showReadingView();
            }else if (v == mTitleText){
                mPhoneUi.TitleBarOnEdit();
            }
        }
    };

    private View.OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // a tap on the delete icon at the right edge clears the text
            if (view == mSearchEditText&&
                    motionEvent.getAction() == MotionEvent.ACTION_UP){
                // The hit area is as wide as the ic_delete drawable that setStyle places at the
                // right edge of the field.
                int w = getContext().getResources().getDrawable(R.mipmap.ic_delete).getIntrinsicWidth();
                // The tap must land in the icon's strip left of the right padding. For a 600 px
                // wide field with 20 px right padding and a 48 px icon, only x above 532 clears
                // the text.
                if (motionEvent.getX() >(view.getWidth() - view.getPaddingRight() -w)){
                    mSearchEditText.setText("");
                }
            }

            // Returning false leaves the touch to the EditText itself, so focus and cursor
            // placement still happen.
            return false;
        }
    };

    /**
     * initalize the layout, load the components from res layout file.
     * @param context
     */
    private void initLayout(Context context) {
        // Passing this as the root attaches the inflated children to the bar, which the
        // findViewById calls below depend on.
        View.inflate(context, R.layout.title_bar, this);

        mSearchBar = (SearchBar) findViewById(R.id.search_bar);
        mSearchEditText = (AutocompleteEditText) findViewById(R.id.search_edit_text);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mButtonTabCount = (ButtonTabCount) findViewById(R.id.tab_overview);
        mButtonMore = (ButtonIcon) findViewById(R.id.more_menu);
        mButtonReading = (ButtonIcon) findViewById(R.id.reading_mode);
        mProgress = (PageProgressView) findViewById(R.id.progress);

        mSearchEditText.setOnTouchListener(onTouchListener);
        mButtonMore.setOnClickListener(viewOnClickListener);
        mButtonTabCount.setOnClickListener(viewOnClickListener);
        mButtonReading.setOnClickListener(viewOnClickListener);
        mTitleText.setOnClickListener(viewOnClickListener);
        mSearchBar.setPhoneUi(mPhoneUi);
        mSearchEditText.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("TextEditControl->mTitleText keyCode="+keyCode);
                // Only ACTION_UP is acted on, so one key press runs one search, and returning
                // true consumes it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    searchTextOnEnter();
                    return true;
                }

                return false;
            }
        });
        // 根据设置页面配置初始化模式
        if (BrowserSettings.getInstance().nightMode()){
            change2MoonMode();
        }else {
            change2DayMode();
        }
    }

    private void searchTextOnEnter(){
        String key = null;
        int uiState = mPhoneUi.getUiState();
        // In UI state 3 the query is the current tab's URL rather than the typed text.
        if (uiState == 3){
            key = mUiController.getCurrentTab().getUrl();
        }else{
            key = mSearchEditText.getText().toString();
        }
        if(!TextUtils.isEmpty(key)){
            String url;
            // A search term is joined to the engine site with "&q=", form-encoded
            // (BrowserSettings.getSearchUrl). Anything else goes through UrlStrUtil.checkUrl.
            if(UrlStrUtil.isSearch(key)){
                url = BrowserSettings.getInstance().getSearchUrl(key);
            }else{
                url = UrlStrUtil.checkUrl(key);
            }
            // Only states 3 and 1 load anything. In any other state the URL is still built and the
            // event is still recorded, but no page loads.
            if (uiState == 3){
                mUiController.loadUrl(url);

            }else if (uiState == 1) {
                mUiController.loadHomeUrl(url);
            }
            // The event records the raw key, not the resolved URL.
            RequestEvent.event(this.getContext(), "enter", "search", key);
        }else{
            Toast.makeText(getContext(), R.string.input_null,
                    Toast.LENGTH_SHORT).show();
        }
        // Runs on both the empty and the non-empty path, so the keyboard is always dismissed after
        // Enter.
        mUiController.getCurrentTab().getWebView().requestFocus();
        UiHelper.hideKeyboard(getContext(),mSearchEditText);
    }

    /**
     * Applies the night colours to the same set of views that change2DayMode recolours. The two
     * methods need to stay in step, or some views would keep the other theme's colour.
     */
    public void change2MoonMode() {
        mSearchEditText.setTextColor(getResources()
                .getColor(R.color.theme_night_mode_color_font));
        mSearchEditText.setBackgroundColor(getResources()
                .getColor(R.color.theme_night_mode_color_title));
        findViewById(R.id.title_bar_inner).setBackgroundColor(getResources()
                .getColor(R.color.theme_night_mode_color_title));
        findViewById(R.id.title_text_edit_button).setBackgroundColor(getResources()
                .getColor(R.color.theme_night_mode_color_title));
        mTitleText.setTextColor(getResources()
                .getColor(R.color.theme_night_mode_color_font));
        mTitleText.setBackgroundColor(getResources()
                .getColor(R.color.theme_night_mode_color_title));
        mProgress.setBackgroundColor(getResources().getColor(
                R.color.theme_night_mode_color_title));
        findViewById(R.id.search_bar_ll).setBackgroundColor(getResources().getColor(
                R.color.theme_night_mode_color_title));
        mButtonMore.setTheme("moon");
        mButtonTabCount.setTheme("moon");
        mButtonReading.setTheme("moon");
    }

    public void change2DayMode() {
        mSearchEditText.setTextColor(getResources().getColor(R.color.black));
        mSearchEditText.setBackgroundColor(getResources().getColor(R.color.color_primary));
        findViewById(R.id.title_bar_inner).setBackgroundColor(getResources().getColor(R.color.color_primary));
        findViewById(R.id.title_text_edit_button).setBackgroundColor(getResources().getColor(R.color.color_primary));
        mTitleText.setTextColor(getResources().getColor(R.color.black));
        mTitleText.setBackgroundColor(getResources()
                .getColor(R.color.color_primary));
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_primary));
        findViewById(R.id.search_bar_ll).setBackgroundColor(getResources().getColor(R.color.color_primary));
        mButtonMore.setTheme("day");
        mButtonTabCount.setTheme("day");
        mButtonReading.setTheme("day");
    }

    /**
     * pass the home page on to the search bar.
     * @param homePage
     */
    public void setHomePage(HomePage homePage){
        mSearchBar.setHomePage(homePage);
    }

    /**
     * focus the search edit text and move the cursor to the end.
     */
    public void focusSearchBar(){
        mSearchEditText.requestFocus();
        mSearchEditText.setSelection(mSearchEditText.getText().length());
        LogUtil.d("focusSearchBar UiHelper.imeIsActive(getContext())="+UiHelper.imeIsActive(getContext()));
    }

    /**
     * change the color theme of the title bar.
     *
     * @param theme
     */
    public void changeTheme(String theme) {
        // Any value other than "moon", including "day", selects the day colours. A null theme
        // throws here.
        if (theme.equals("moon")) {
            change2MoonMode();
        } else {
            change2DayMode();
        }
        // The buttons then receive the raw string, which overrides the "moon" or "day" value that
        // the change2 methods just set. Unlike those methods, this one also passes the theme on to
        // the search bar.
        mButtonMore.setTheme(theme);
        mButtonTabCount.setTheme(theme);
        mButtonReading.setTheme(theme);
        mSearchBar.changeTheme(theme);
    }

    /**
     * pass the edit button visibility and state on to the search bar.
     *
     * @param showEdit
     * @param backEdit
     */
    public void showEditButton(Boolean showEdit, int backEdit) {
        mSearchBar.showEditButton(showEdit, backEdit);
    }

    /**
     * the tab data changed, search bar should be refreshed.
     *
     * @param tab
     */
    public void onTabDataChanged(Tab tab) {
        mSearchBar.onTabDataChanged(tab);
    }

    /**
     * Hiding the whole search bar leaves the progress view as the only visible part when progress
     * is true.
     */
    public void setShowProgressOnly(boolean progress) {
        if (progress) {
            mSearchBar.setVisibility(View.GONE);
        } else {
            mSearchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set whether the reading mode button is visible.
     * @param isVisible
     */
    public void setReadViewVisible(boolean isVisible) {
        if (isVisible) {
            mButtonReading.setVisibility(View.VISIBLE);
        } else {
            mButtonReading.setVisibility(View.GONE);
        }
    }

    public void onWeb() {
        mSearchBar.onWeb();
        // The web state always starts with the reading button hidden, and something else must show
        // it again.
        setReadViewVisible(false);
    }

    public void onEdit(String url) {
        setVisibility(VISIBLE);
        // The progress view is hidden here, so the next progress of a load shows it again.
        mProgress.setVisibility(GONE);
        mInLoad = false;

        // The reading button is hidden for editing without going through setReadViewVisible, which
        // has the same effect.
        mButtonReading.setVisibility(View.GONE);
        mSearchBar.onEdit(url);
    }

    public void onHome(String url) {
        setVisibility(VISIBLE);
        // Passing PROGRESS_MAX hides the progress view and clears mInLoad in one step.
        setProgress(PROGRESS_MAX);
        setReadViewVisible(false);
        mSearchBar.onHome(url);
    }

    public void startLoading(boolean isClearEdit) {
        mSearchBar.startLoading(isClearEdit);
    }

    public void hideProgressBar() {
        mProgress.setVisibility(View.GONE);
    }

    public void searchEditClear() {
        mSearchEditText.setText("");
    }

    public boolean isEditingUrl() {
        return mSearchEditText.isEditingUrl();
    }

    public boolean isReadySearch() {
        // True only while the field is in URL-editing mode and holds no text.
        return mSearchEditText.isEditingUrl() && TextUtils.isEmpty(mSearchEditText.getText());
    }

    public void onResume() {
        setUpTitleBar();
    }

    public void setProgress(int newProgress) {
        // A value of 100 or more ends the load: the view is reset to 0, hidden, and mInLoad is
        // cleared so that the next partial value shows it again.
        if (newProgress >= PROGRESS_MAX) {
            mProgress.setProgress(0);
            mProgress.setVisibility(GONE);
            mInLoad = false;
        } else {
            // mInLoad makes the view visible only on the first partial update of each load.
            if (!mInLoad) {
                mProgress.setVisibility(VISIBLE);
                mInLoad = true;
            }
            // Scales 0–100 onto 0–10000. For example, 45 becomes 4500. Values below zero are
            // scaled as they are and are not clamped.
            mProgress.setProgress(newProgress * 10000 / PROGRESS_MAX);
        }
    }

    public void clearEditText() {
        mSearchEditText.setText("");
    }

    /**
     * pass the tab to the search bar to update its title.
     * @param tab
     */
    public void onTitleTextChanged(Tab tab) {
        mSearchBar.setUrlTitle(tab);
    }

    public void showSearchEditText() {
        mSearchBar.showSearchEditText();
    }

    public void showTitleBar() {
        mSearchBar.showTitleBar();
    }


    /**
     * Returns the search edit text.
     */
    public AutocompleteEditText getSearchEditText() {
        return mSearchEditText;
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }
    public void setTabCount(String title) {
        mButtonTabCount.setText(title);
    }
    public void setTabCountVisible(boolean isShow){
        if(isShow){
            mButtonTabCount.setVisibility(VISIBLE);
        }else{
            mButtonTabCount.setVisibility(GONE);
        }
    }
    public void tabCountAnim(){
        // The fade_reverse animation is loaded fresh on every call and runs on the tab-count
        // button only.
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_reverse);
        mButtonTabCount.startAnimation(anim);
    }

    public int getTitleBarHeight(){
        // Reports the search bar's height, not the height of the whole TitleBar including
        // progress. Like any view height, it is 0 before the first layout pass.
        return mSearchBar.getHeight();
    }

    public void setStyle(boolean isIncognito) {
        // The same themed delete icon becomes the right-hand drawable of both the search field and
        // the title text. The touch listener measures R.mipmap.ic_delete to size its clear-tap
        // area, so changing this icon also moves that area.
        final Drawable clearEditText = ThemeUtil.getThemedDrawable(getContext(), R.mipmap.ic_delete, true);
        mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(null,null, clearEditText, null);
        mTitleText.setCompoundDrawablesWithIntrinsicBounds(null,null, clearEditText, null);
    }

    public boolean isShowing() {
        LogUtil.d("TitleBar->isShowing="+mShowing);
        // Bars created through the one-, two- or three-argument constructors leave mShowing at its
        // default, so they report false.
        return mShowing;
    }
}
