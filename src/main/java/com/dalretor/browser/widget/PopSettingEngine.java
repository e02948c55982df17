/*
 * Popup window listing five search-engine names from the search_engine_values array; tapping a row
 * calls the matching callback on the registered listener and then dismisses the popup. The
 * constructor does all setup, while the initViews, initEvents and init overrides are empty.
 * Night-mode colours are applied once, at construction.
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

public class PopSettingEngine extends BasePopupWindow implements View.OnClickListener {

    /**
     * Optional; while null, a tap only dismisses the popup.
     */
    private onMenuItemClickListener mMenuItemClickListener;
    private TextView mHandyTextView1;
    private TextView mHandyTextView2;
    private TextView mHandyTextView3;
    private TextView mHandyTextView4;
    private TextView mHandyTextView5;
    private Context mContext;


    public PopSettingEngine(Context context, int width, int height) {

        // The layout is inflated inline with a null parent because the super call must come first;
        // width and height go straight to BasePopupWindow.
        super(LayoutInflater.from(context).inflate(R.layout.pop_setting_engine, null), width, height);
        mContext =context;
        // The array needs at least five entries or indexing throws ArrayIndexOutOfBoundsException;
        // entries past the fifth are ignored.
        final String[ ]engines=mContext.getResources().getStringArray(R.array.search_engine_values);
        mHandyTextView1 = (TextView) findViewById(R.id.text_view1);
        mHandyTextView1.setText(engines[0]);
        mHandyTextView2 = (TextView) findViewById(R.id.text_view2);
        mHandyTextView2.setText(engines[1]);
        mHandyTextView3 = (TextView) findViewById(R.id.text_view3);
        mHandyTextView3.setText(engines[2]);
        mHandyTextView4 = (TextView) findViewById(R.id.text_view4);
        mHandyTextView4.setText(engines[3]);

        mHandyTextView5 = (TextView) findViewById(R.id.text_view5);
        mHandyTextView5.setText(engines[4]);

        mHandyTextView1.setOnClickListener(this);
        mHandyTextView2.setOnClickListener(this);
        mHandyTextView3.setOnClickListener(this);
        mHandyTextView4.setOnClickListener(this);
        mHandyTextView5.setOnClickListener(this);
        // Checked only here, so switching night mode later does not restyle a popup that already
        // exists.
        if (BrowserSettings.getInstance().nightMode()){
            initViewStyle();
        }
    }


    @Override
    public void initViews() {

    }

    /**
     * Recolours the four divider views, the popup background and the row text; layout_center takes
     * color_secondary rather than the night background colour.
     */
    private void initViewStyle() {
        LinearLayout mBrowserTypePop = (LinearLayout) findViewById(R.id.browser_type_pop_layout);
        View vi1 = findViewById(R.id.menu_set_line1);
        View vi2 = findViewById(R.id.menu_set_line2);
        View vi3 = findViewById(R.id.menu_set_line3);
        View vi4 = findViewById(R.id.menu_set_line4);
        vi1.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        vi2.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        vi3.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        vi4.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color_border));
        mBrowserTypePop.setBackgroundColor(mContext.getResources().getColor(R.color.theme_night_mode_color));
        findViewById(R.id.layout_center).setBackgroundColor(mContext.getResources().getColor(R.color.color_secondary ));
        mHandyTextView1.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView2.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView3.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView4.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
        mHandyTextView5.setTextColor(mContext.getResources().getColor(R.color.theme_night_mode_color_font));
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void init() {

    }

    /**
     * Switching on R.id values needs them to be compile-time constants, as in an application
     * module. Row n calls onMenunClick, and dismiss runs after every click, including ids that
     * match no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view1: {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenu1Click();
                }
                break;
            }
            case R.id.text_view2: {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenu2Click();
                }
                break;
            }
            case R.id.text_view3: {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenu3Click();
                }
                break;
            }
            case R.id.text_view4: {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenu4Click();
                }
                break;
            }
            case R.id.text_view5: {
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onMenu5Click();
                }
                break;
            }
            default:
                break;
        }
        dismiss();
    }

    /**
     * Callback n matches row n, which shows entry n-1 of search_engine_values.
     */
    public interface onMenuItemClickListener {
        public void onMenu1Click();

        public void onMenu2Click();

        public void onMenu3Click();

        public void onMenu4Click();

        public void onMenu5Click();

    }

    /**
     * Replaces any earlier listener; passing null leaves taps only dismissing the popup.
     */
    public void setOnMenuItemClickListener(onMenuItemClickListener l) {
        mMenuItemClickListener = l;
    }
}
