/*
 * A popup offering three option labels: the constructor inflates its layout, labels the three text
 * views from the first three entries of the font_size_values array, and routes their clicks to
 * onClick. Each click forwards to the matching callback of an optional listener and then always
 * closes the popup, so callers only react to the choice. Night-mode colors are applied once, at
 * construction, so a later mode change does not restyle an existing popup.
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

public class PopSettingFont extends BasePopupWindow implements View.OnClickListener {

    private onMenuItemClickListener mMenuItemClickListener;
    private TextView mHandyTextView1;
    private TextView mHandyTextView2;
    private TextView mHandyTextView3;
    private Context mContext;

    public PopSettingFont(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_setting_font, null), width, height);
        mContext = context;
        // The array must hold at least three entries, because indexes 0 to 2 are read
        // unconditionally; a shorter array throws ArrayIndexOutOfBoundsException here.
        String[] fontarrs = mContext.getResources().getStringArray(R.array.font_size_values);
        mHandyTextView1 = (TextView) findViewById(R.id.text_view1);
        mHandyTextView1.setText(fontarrs[0]);
        mHandyTextView2 = (TextView) findViewById(R.id.text_view2);
        mHandyTextView2.setText(fontarrs[1]);
        mHandyTextView3 = (TextView) findViewById(R.id.text_view3);
        mHandyTextView3.setText(fontarrs[2]);
        mHandyTextView1.setOnClickListener(this);
        mHandyTextView2.setOnClickListener(this);
        mHandyTextView3.setOnClickListener(this);

        // Must stay after the text views are assigned above, because initViewStyle recolors them
        // and would otherwise throw NullPointerException.
        if(BrowserSettings.getInstance().nightMode()){
           initViewStyle();
        }
    }

    @Override
    public void initViews() {

    }

    /**
     * Repaints both divider lines, the popup background, the center layout and the three labels;
     * when night mode is off, the colors of the inflated layout stay as they are.
     */
    private void initViewStyle(){
        LinearLayout mBrowserTypePop = (LinearLayout) findViewById(R.id.browser_type_pop_layout);
        View vi1 = findViewById(R.id.menu_set_line1);
        View vi2 = findViewById(R.id.menu_set_line2);
        vi1.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        vi2.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        mBrowserTypePop.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        findViewById(R.id.layout_center).setBackgroundColor(mContext.getResources().getColor(R.color.color_secondary));
        //设置字体颜色
        mHandyTextView1.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView2.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView3.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View v) {
        // Maps text_view1 to onMenu1Click, text_view2 to onMenu2Click and text_view3 to
        // onMenu3Click; with no listener set, the callback is skipped.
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
        // Reached for every click, even with no listener, so the popup closes after any choice.
        this.dismiss();
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener menuItemClickListener) {
        this.mMenuItemClickListener = menuItemClickListener;
    }

    /**
     * One callback per option, in layout order; setOnMenuItemClickListener keeps only the latest
     * listener.
     */
    public interface onMenuItemClickListener {
        void onMenu1Click();

        void onMenu2Click();

        void onMenu3Click();
    }
}
