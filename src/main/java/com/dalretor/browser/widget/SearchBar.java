/*
 * A toolbar view that switches between an editable search field and a read-only page title, with
 * one action button whose meaning depends on the current UI state. setPhoneUi and setHomePage must
 * be called before tab updates or button clicks arrive, since both objects are used without null
 * checks. onHome, onEdit, onWeb and showEditButton set the state directly, while onTabDataChanged
 * copies it from PhoneUi and caches the tab and its loading flag. The button's click listener
 * reads that state and posts a message to a handler, which clears the field, stops or reloads the
 * page, or returns the home page to news.
 */
package com.dalretor.browser.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestManager;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UiHelper;
import com.dalretor.browser.view.PhoneUi;
import com.dalretor.browser.view.RotateLoading;
import com.qk.search.browser.R;

public class SearchBar extends FrameLayout {

    private AutocompleteEditText mSearchEditText;
    private TextView mTitleText;
    private ButtonIcon mTextEditButton;
    private PhoneUi mPhoneUi;
    private Tab mCurrentTab;
    // 1: home, 2: web page, 3: editing
    private int mUiState = -1;
    private HomePage mHomePage;
    private RotateLoading mRotateLoading;
    /**
     * Cached by onTabDataChanged; it decides whether a button press stops or reloads the page.
     */
    private boolean mInPageLoad;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors: inflates the layout into this view, wires the edit button
     * and picks its theme from the night-mode setting.
     */
    private void init() {
        inflate(getContext(), R.layout.search_bar, this);
        mSearchEditText = (AutocompleteEditText) findViewById(R.id.search_edit_text);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTextEditButton = (ButtonIcon) findViewById(R.id.title_text_edit_button);
        mRotateLoading = (RotateLoading) findViewById(R.id.rotate_loading);
        mTextEditButton.setOnClickListener(editButtonListener);
        mTitleText.setSelectAllOnFocus(true);

        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.nightMode()){
            mTextEditButton.setTheme("moon");
        }else{
            mTextEditButton.setTheme("day");
        }
    }

    public void setPhoneUi(PhoneUi ui){
        mPhoneUi = ui;
    }

    public void changeTheme(String theme){
        mTextEditButton.setTheme(theme);
    }

    public void setHomePage(HomePage hp) {
        mHomePage = hp;
    }

    public void startLoading(boolean loading){
        if(loading) {
            mRotateLoading.start();
        }else{
            mRotateLoading.stop();
        }
    }

    private Drawable getResourceDrable(int id){
        return getResources().getDrawable(id);
    }

    public void onTabDataChanged(Tab tab) {
        // The state comes from PhoneUi here rather than from the other setters; the update is
        // ignored unless PhoneUi reports 2, the web page state.
        mUiState = mPhoneUi.getUiState();
        if(mUiState == 2) {
            mCurrentTab = tab;
            // Saved so a later button press acts on this tab with this loading flag, even if the
            // page finishes loading before the next call.
            mInPageLoad = tab.inPageLoad();
            if (mTextEditButton.getVisibility() != View.VISIBLE) {
                mTextEditButton.setVisibility(View.VISIBLE);
            }
            // A loading page gets the stop icon, otherwise the refresh icon, matching the stop or
            // reload branch in mButtonHandler.
            if (mInPageLoad) {
                mTextEditButton.setDrawableIcon(getResourceDrable(R.mipmap.load_stop));
            } else {
                mTextEditButton.setDrawableIcon(getResourceDrable(R.mipmap.load_refresh));
            }
            BrowserSettings settings = BrowserSettings.getInstance();
            if(settings.nightMode()){
                mTextEditButton.setTheme("moon");
            }else{
                mTextEditButton.setTheme("day");
            }
            setUrlTitle(tab);
        }
    }

    /**
     * flag is a boxed Boolean, so passing null throws NullPointerException on unboxing; state is
     * stored without checks and picks the button's next action.
     */
    public  void showEditButton(Boolean flag,int state){
        mUiState = state;
        LogUtil.d("----showEditButton flag="+flag);
        if(flag){
            mTextEditButton.setVisibility(View.VISIBLE);
        }else{
            mTextEditButton.setVisibility(View.GONE);
        }
    }

    public void showSearchEditText() {
        mSearchEditText.setVisibility(VISIBLE);
        mSearchEditText.setEnabled(true);
        // Hides the button; onHome and onEdit show it again only when given a non-empty url, so
        // with an empty or null url it stays hidden and the field keeps its text.
        mTextEditButton.setVisibility(View.GONE);
        mTitleText.setVisibility(GONE);
    }

    public void showTitleBar() {
        mTitleText.setVisibility(View.VISIBLE);
        mSearchEditText.setVisibility(GONE);
        mSearchEditText.setEnabled(false);
    }

    /**
     * Changes only the state and which field is visible; the button keeps its previous visibility
     * and icon.
     */
    public void onWeb(){
        mUiState = 2;
        UiHelper.hideKeyboard(getContext(), mSearchEditText);
        showTitleBar();
    }

    /**
     * Same steps as onHome but with state 3, so a button press sets the home page to the news
     * state, clears the field, calls showHomepage(false) and reopens the keyboard.
     */
    public void onEdit(String url){
        mUiState = 3;
        showSearchEditText();
        if(!TextUtils.isEmpty(url)) {
            mTextEditButton.setVisibility(View.VISIBLE);
            mSearchEditText.setText(url);
            mSearchEditText.setSelected(true);
            mSearchEditText.requestFocus();
        }
        LogUtil.d("Search bar onHome");
        mTextEditButton.setDrawableIcon(getResourceDrable(R.mipmap.edit_del));
        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.nightMode()){
            mTextEditButton.setTheme("moon");
        }else{
            mTextEditButton.setTheme("day");
        }
    }

    /**
     * In state 1, a button press clears a non-empty field, or, when the field is already empty,
     * hides the keyboard and returns the home page to news.
     */
    public void onHome(String url) {
        mUiState = 1;
        showSearchEditText();
        if(!TextUtils.isEmpty(url)) {
            mTextEditButton.setVisibility(View.VISIBLE);
            mSearchEditText.setText(url);
            mSearchEditText.setSelected(true);
            mSearchEditText.requestFocus();
        }
        LogUtil.d("Search bar onHome");
        mTextEditButton.setDrawableIcon(getResourceDrable(R.mipmap.edit_del));
        BrowserSettings settings = BrowserSettings.getInstance();
        if(settings.nightMode()){
            mTextEditButton.setTheme("moon");
        }else{
            mTextEditButton.setTheme("day");
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view, and each action runs after the click callback has returned. The message codes
     * equal the UI state that sent them.
     */
    private Handler mButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 3){
                mHomePage.setHomeState(HomePage.STATE_NEWS);
                mSearchEditText.setText("");
                mPhoneUi.showHomepage(false);
                mSearchEditText.requestFocus();
                UiHelper.showKeyboard(getContext(), mSearchEditText);
            }else if (msg.what == 1){
                // The first press on a field with text clears it; a second press on the now empty
                // field leaves search for the news list.
                if(mSearchEditText.getText().toString().isEmpty()){
                    UiHelper.hideKeyboard(getContext(), mSearchEditText);
                    mHomePage.toHomeNews();
                }else {
                    mSearchEditText.setText("");
                }
            }else if (msg.what == 2){
                // Needs mCurrentTab from an earlier onTabDataChanged call in state 2; without it
                // this throws NullPointerException.
                if(mInPageLoad) {
                    mCurrentTab.getWebView().stopLoading();
                }else{
                    mCurrentTab.getWebView().reload();
                }
            }
        }
    };

    private View.OnClickListener editButtonListener= new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            LogUtil.d("----SearchBar editButtonListener mUiState="+mUiState+" mInPageLoad="+mInPageLoad);
            // The state is read at click time, so the action follows whichever of onHome, onEdit,
            // onWeb, showEditButton or onTabDataChanged last set it.
            switch (mUiState){
                // The spinner is stopped and the search cancelled only while the home page reports
                // a search in progress; message 1 is posted in either case.
                case 1:
                    //取消搜索，终止新闻请求
                    if(mHomePage.getHomeState()== HomePage.STATE_SEARCHING){
                        //设置菊花为停止状态
                        startLoading(false);
                        RequestManager.getInstance(mPhoneUi.getActivity()).cancelSearch();
                    }
                    mButtonHandler.sendEmptyMessage(1);
                    break;
                case 2:
                    mButtonHandler.sendEmptyMessage(2);
                    break;
                case 3:
                    mButtonHandler.sendEmptyMessage(3);
                    break;
            }
        }
    };


    /**
     * Falls back to the url when the title is null or empty, so a tab without a title shows its
     * address instead.
     */
    protected void setUrlTitle(Tab tab) {
        String url = tab.getUrl();
        String title = tab.getTitle();
        if(TextUtils.isEmpty(title)){
            title = url;
        }
        mTitleText.setText(title);
    }

    /**
     * Sets the text as given, without the url fallback that setUrlTitle applies.
     */
    public void setTitle(String title){
        mTitleText.setText(title);
    }

}
