/*
 * A popup with three selectable text options whose setup is split across the lifecycle hooks:
 * initViews looks up the three text views and initEvents registers this class as their click
 * handler. onClick forwards the choice to the matching callback of an optional listener and always
 * dismisses the popup. This class never sets the labels' text, so they show whatever the inflated
 * layout holds.
 */
package com.dalretor.browser.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.view.BasePopupWindow;
import com.qk.search.browser.R;

public class PopSettingUseragent extends BasePopupWindow implements View.OnClickListener {


    private onMenuItemClickListener mMenuItemClickListener;
    private TextView mHandyTextView1;
    private TextView mHandyTextView2;
    private TextView mHandyTextView3;
    private Context mContext;

    public PopSettingUseragent(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_setting_useragent, null), width, height);
        mContext = context;
        // initViewStyle reads the text view fields, which only initViews assigns, so initViews
        // must already have run when this line is reached, or the recoloring throws
        // NullPointerException.
        if(BrowserSettings.getInstance().nightMode()){
            initViewStyle();
        }
    }

    @Override
    public void initViews() {
        mHandyTextView1 = (TextView) findViewById(R.id.text_view1);
        mHandyTextView2 = (TextView) findViewById(R.id.text_view2);
        mHandyTextView3 = (TextView) findViewById(R.id.text_view3);
    }

    /**
     * This layout is recolored with one divider line, plus the background, the center layout and
     * the three labels.
     */
    private void initViewStyle(){
        LinearLayout mBrowserTypePop = (LinearLayout) findViewById(R.id.browser_type_pop_layout);
        View vi1 = findViewById(R.id.menu_set_line1);
        vi1.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        mBrowserTypePop.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        findViewById(R.id.layout_center).setBackgroundColor(mContext.getResources().getColor(R.color.color_secondary));
        //设置字体颜色
        mHandyTextView1.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView2.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView3.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
    }

    @Override
    public void initEvents() {
        // Until this runs, clicks on the options do nothing, since no other code here registers a
        // click listener.
        mHandyTextView1.setOnClickListener(this);
        mHandyTextView2.setOnClickListener(this);
        mHandyTextView3.setOnClickListener(this);
    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View v) {
        // Each option id maps to its numbered callback; the null checks let the popup work without
        // a listener.
        switch (v.getId()) {
            case R.id.text_view1:
                if (null != mMenuItemClickListener) {
                    mMenuItemClickListener.onMenu1Click();
                }
                break;
            case R.id.text_view2:
                if (null != mMenuItemClickListener) {
                    mMenuItemClickListener.onMenu2Click();
                }
                break;
            case R.id.text_view3:
                if (null != mMenuItemClickListener) {
                    mMenuItemClickListener.onMenu3Click();
                }
                break;
        }

        // Closes the popup after every click, whether or not a callback ran.
        this.dismiss();
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener menuItemClickListener) {
        this.mMenuItemClickListener = menuItemClickListener;
    }

    /**
     * Callbacks in layout order, one per option; the setter above replaces any earlier listener.
     */
    public interface onMenuItemClickListener {
        void onMenu1Click();

        void onMenu2Click();

        void onMenu3Click();
    }
}
