/*
 * Turns horizontal edge swipes over the current tab into back and forward navigation, unless a
 * selection mode read from Configure is on. In that mode a lift runs a JavaScript element
 * selection at the touch point and every event is consumed. Otherwise a down in the left or right
 * edge strip starts a ripple, detaches the neighbouring WebView and shows its snapshot half
 * transparent behind the content wrapper. Moves slide the wrapper with the finger, and the lift
 * either navigates or animates the wrapper back and clears the snapshot. mStartDownX carries the
 * start of the gesture from down to lift.
 */
package com.dalretor.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.widget.RippleBackground;
import com.qk.search.browser.R;

public class SlideView extends FrameLayout{
	private Context mContext;
	private TabControl mTabControl;
	private PhoneUi mPhoneUi;
	private int mSlop;
	private float mStartDownX = 0;
	private WebView mPreWebView = null;
	private WebView mForwardWebView = null;
	private View mContainer = null;
	private FrameLayout mWrapper = null;
	private ImageView mImageWrapper = null;
	RippleBackground mRippleBackground = null;
	
	private void init(Context context, PhoneUi phoneUi, TabControl tabControl) {
		// Edge strip width in pixels on each side that starts a swipe.
		mSlop = 50;
		mContext = context;
		mTabControl = tabControl;
		mPhoneUi = phoneUi;
	}

	public SlideView(Context context,PhoneUi phoneUi, TabControl tabControl) {
		super(context);
		init(context, phoneUi, tabControl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
				final float y = event.getY();
		int action = event.getActionMasked();
		LogUtil.d(">>SlideView==>Configure.getCommitTrue(mContext,false):"+Configure.getCommitTrue(mContext,false));
		// With the mode on, the touch coordinates and the current WebView's size go to the page
		// script, and returning true for every event keeps the gesture from reaching the swipe
		// code below.
		if (Configure.getCommitTrue(mContext,false)) {
			if(MotionEvent.ACTION_UP == event.getAction()) {
				int x_d = (int) event.getX();
				int y_d = (int) event.getY();
				mTabControl.getCurrentTab().executeJS("javascript:selectElement(" + x_d + "," + y_d + "," + mTabControl.getCurrentWebView().getHeight() + "," + mTabControl.getCurrentWebView().getWidth() + ")");
			}
		    return true; 
		}
		// The neighbours and container views are looked up again on every event, so they follow
		// tab changes between gestures.
		mPreWebView = mTabControl.getPreWebView();
		mForwardWebView = mTabControl.getForWebView();
		mContainer = mTabControl.getCurrentTab().getViewContainer();
		mWrapper = (FrameLayout)mContainer.findViewById(R.id.webview_wrapper);
		mImageWrapper = (ImageView)mContainer.findViewById(R.id.image_wrapper);
		mRippleBackground = (RippleBackground) mContainer.findViewById(R.id.ripple_background);
		if (action == MotionEvent.ACTION_DOWN) {
			mImageWrapper.setImageBitmap(null);
			// Only a down in the edge strip and below the top 100 pixels starts a swipe; returning
			// true there is what makes the view receive the following move and lift events.
			if(x > getWidth() - mSlop && y > 100) {
				mRippleBackground.addRippleViews(event.getRawX(), event.getRawY());
				mRippleBackground.startRippleAnimation();
				mStartDownX = event.getRawX();
				// The forward WebView is removed from the wrapper and shown only as a
				// half-transparent drawing cache image while the finger moves.
				if (mForwardWebView != null) {
					mWrapper.removeView(mForwardWebView);
					mForwardWebView.buildDrawingCache();
					mImageWrapper.setImageBitmap(mForwardWebView.getDrawingCache()); 
					mImageWrapper.setAlpha(0.5f);									   
				} else {
					mImageWrapper.setImageBitmap(null); 
				}
				return true;
			}else if(x < mSlop && y > 100) {
				mRippleBackground.addRippleViews(event.getRawX(), event.getRawY());
				mRippleBackground.startRippleAnimation();
				mStartDownX = event.getRawX();
				if (mPreWebView != null) {
					mWrapper.removeView(mPreWebView);
					mPreWebView.buildDrawingCache();
					mImageWrapper.setImageBitmap(mPreWebView.getDrawingCache()); 
					mImageWrapper.setAlpha(0.5f);									
				} else {
					mImageWrapper.setImageBitmap(null); 
				}
				return true;
			}
		}else if(MotionEvent.ACTION_UP == action) {
			if(mRippleBackground != null) {
				mRippleBackground.stopRippleAnimation();
			}
			
			float up_x = event.getRawX();
			Tab tab = mTabControl.getCurrentTab();
			// A start beyond 200 raw pixels means the swipe began at the right edge; it goes
			// forward only when the finger is lifted on the left half, otherwise the wrapper
			// slides back over 500 ms and the snapshot and caches are released.
			if(mStartDownX>200) {
				if(tab.canGoForward() && up_x < getWidth()/2) {
					tab.goForward();
				} else {
					mWrapper.animate().translationX(0).setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mImageWrapper.setImageBitmap(null); 
						if (mPreWebView != null && mPreWebView.getDrawingCache() != null) {
							mPreWebView.destroyDrawingCache();
						}
						if (mForwardWebView != null && mForwardWebView.getDrawingCache() != null) {
							mForwardWebView.destroyDrawingCache();
						}
					}
					});
				}
			}else {
				// A left-edge swipe goes back only if there is history, the page is not
				// about:blank and the lift is on the right half; with no back history, a lift on
				// the right half shows the homepage and the wrapper still slides back.
				if(tab.canGoBack() && !mTabControl.isAboutBlankUrl(tab) && up_x > getWidth()/2) {
					tab.goBack();
				}else {
					if(!tab.canGoBack() && up_x > getWidth()/2) {
						mPhoneUi.showHomepage(false);
					}
					mWrapper.animate().translationX(0).setDuration(500)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mImageWrapper.setImageBitmap(null); 
							if (mPreWebView != null && mPreWebView.getDrawingCache() != null) {
								mPreWebView.destroyDrawingCache();
							}
							if (mForwardWebView != null && mForwardWebView.getDrawingCache() != null) {
								mForwardWebView.destroyDrawingCache();
							}
						}
					});
				}
			}
			mStartDownX = 0;
		}else if (MotionEvent.ACTION_MOVE == action) {
			if(mRippleBackground != null) {
				mRippleBackground.setDirection(event.getRawX(), event.getRawY());
			}
			float transX = 0;
			// A left-edge swipe moves the wrapper right to the finger's raw X; a right-edge swipe
			// moves it left by the distance from the right edge, e.g. width 1080 with the finger
			// at 400 gives -680.
			if(mStartDownX < 200) {
				transX = event.getRawX();
				mWrapper.setTranslationX(transX);
			}else {
				transX = getWidth() - event.getRawX();
				mWrapper.setTranslationX(-transX);
			}
			
			return true;
		}
		// A down outside the edge strips and any other action are not consumed.
		return false;
	}
}
