/*
 * A lazily created singleton that tracks views to restyle for day or moon mode and runs the
 * animated switch between the two. Each add method passes its listener to ThemeController and
 * records the view's current background in a weak map, so dayModel can put it back later. change()
 * rebuilds a two-image ViewSwitcher over the given FrameLayout and flips it toward the mode being
 * entered. When the in-animation ends, it calls BrowserSettings.setNightMode and has
 * ThemeController broadcast whatever mode the settings then report.
 */
package com.dalretor.browser.nightmode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.dalretor.browser.manager.BrowserSettings;
import com.qk.search.browser.R;

import java.util.Map;
import java.util.WeakHashMap;

public class ThemeManager {

    private Context mContext;
    private ViewSwitcher mViewSwitcher;

    public final static String DAY_MODE = "day";

    public final static String MOON_MODE = "moon";

    private static ThemeManager mInstance = null;

    /**
     * Keyed by view identity; registering the same view again replaces its stored background.
     * Keys are weak, so a view of a closed screen is let go with its entry.
     */
    private static Map<View,Drawable> mDayMode = new WeakHashMap<View,Drawable>();
    private static Map<View,Drawable> mMoonMode = new WeakHashMap<View,Drawable>();

    private ThemeManager(Context ctx) {
        mContext = ctx;
    }

    //load the view
    private void initSwitcher(FrameLayout frameLayout) {

        mViewSwitcher = new ViewSwitcher(mContext);
        FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mViewSwitcher.setLayoutParams(params);

        // change() hooks this in animation to finish the switch, so the length of
        // R.anim.theme_change_in decides when the setting changes and listeners are notified.
        Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.theme_change_in);
        mViewSwitcher.setInAnimation(animationIn);

        // Load the out animation from the resources
        Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.theme_change_out);
        mViewSwitcher.setOutAnimation(animationOut);

        //day mode view
        ImageView dayImageView = new ImageView(mContext);

        @SuppressWarnings("deprecation")
        LinearLayout.LayoutParams layoutparamsDay = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        dayImageView.setImageResource(R.mipmap.theme_day);
        dayImageView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        dayImageView.setScaleType(ImageView.ScaleType.CENTER);
        dayImageView.setLayoutParams(layoutparamsDay);

        //moon mode view
        ImageView moonImageView = new ImageView(mContext);

        @SuppressWarnings("deprecation")
        LinearLayout.LayoutParams layoutparamsMoon = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        moonImageView.setImageResource(R.mipmap.theme_moon);
        moonImageView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        moonImageView.setScaleType(ImageView.ScaleType.CENTER);
        moonImageView.setLayoutParams(layoutparamsMoon);

        //add in the viewswitcher
        mViewSwitcher.addView(dayImageView);
        // Order matters: the day image is child 0 and the moon image is child 1. change() relies
        // on the switcher starting on child 0, so that getNextView returns the moon image.
        mViewSwitcher.addView(moonImageView);

        //add the viewswitcher in the parent layout
        frameLayout.addView(mViewSwitcher);
    }

    //create the ThemeManager
    public static ThemeManager getInstance(Context ctx) {
        // The context from the first call is kept for the life of the instance, and a ctx passed
        // to later calls is ignored.
        if (mInstance == null) {
            mInstance= new ThemeManager(ctx);
        }

        return mInstance;
    }
    //add ThemeListerner in ThemeController
    public void addListener(ThemeListener listener) {
        ThemeController.getInstance().addModeChangeListener(listener);
    }

    // register the view and apply moon mode if it is active
    public void addView(View v,ThemeListener listener) {
        // ThemeController skips a listener it already holds, so registering several views with one
        // listener still gives one callback per mode change.
        ThemeController.getInstance().addModeChangeListener(listener);

        // The background is captured here and is what dayModel restores, so the view must be
        // registered before any moon styling is applied to it.
        Drawable background = v.getBackground();

        mDayMode.put(v, background);

        if(BrowserSettings.getInstance().nightMode()){
            moonModel(v);
        }
    }

    public void addPopWindow(View v, ThemeListener listener) {
        ThemeController.getInstance().addModeChangeListener(listener);

        Drawable background = v.getBackground();

        mDayMode.put(v, background);

        if(BrowserSettings.getInstance().nightMode()){
            setWindow(v);
        }
    }

    public void setWindow(View v) {

    }

    public void addBar(View v, ThemeListener listener) {
        ThemeController.getInstance().addModeChangeListener(listener);

        Drawable background = v.getBackground();

        mDayMode.put(v, background);

        if(BrowserSettings.getInstance().nightMode()){
            barMoonModel(v);
        }
    }

    public void moonModel(View v){

    }

    public void barMoonModel(View v){

    }

    public static void dayModel(View v){

        // A view never passed to addView, addPopWindow or addBar has no entry, so its background
        // is set to null here.
        v.setBackgroundDrawable(mDayMode.get(v));
    }

    //play the switch animation, then toggle between day and moon mode
    public void change(FrameLayout frameLayout) {
        // A new switcher is built and added to frameLayout on every call, in place of the last
        // one; mViewSwitcher then refers to the newest one.
        frameLayout.removeView(mViewSwitcher);
        this.initSwitcher(frameLayout);
        // Even with a null listener, View.setOnClickListener marks the switcher clickable, so
        // while it is visible it takes taps meant for views beneath it.
        mViewSwitcher.setOnClickListener(null);

        // Right after initSwitcher the displayed child is the day image, so the next view is the
        // moon image.
        ImageView im = (ImageView) mViewSwitcher.getNextView();

        if(BrowserSettings.getInstance().nightMode()) {

            // Trace in night mode: the next view is the moon image, so this showNext moves the
            // display to moon, and the showNext in the else branch then wraps back to day,
            // animating from moon to day. In day mode only the later showNext runs, animating from
            // day to moon.
            if(im.getDrawable().getConstantState().equals(mContext.getResources().getDrawable(R.mipmap.theme_moon).getConstantState())){

                mViewSwitcher.showNext();
            }
        }

        mViewSwitcher.setVisibility(View.VISIBLE);

        if(!BrowserSettings.getInstance().nightMode()) {

            mViewSwitcher.showNext();

            // The setting changes and listeners are notified only when the in-animation ends, not
            // when change() returns.
            mViewSwitcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    BrowserSettings browSettings = BrowserSettings.getInstance();
                    browSettings.setNightMode();

                    ThemeController.getInstance().notifyModeChange();

                    // The switcher is hidden but stays in frameLayout until the next change()
                    // removes it.
                    mViewSwitcher.setVisibility(View.INVISIBLE);
                }
            });
        }

        else{

            mViewSwitcher.showNext();

            mViewSwitcher.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    BrowserSettings browSettings = BrowserSettings.getInstance();
                    browSettings.setNightMode();

                    ThemeController.getInstance().notifyModeChange();

                    mViewSwitcher.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
