package com.dalretor.browser.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.qk.search.browser.R;

/**
 * The small ball that floats over the page for a moment after a download starts, then leaves
 * towards the menu (style DownloadBallAnimation).
 */
public class DownloadBall
{
	/** How long the ball stays, in milliseconds. */
	private static final int SHOW_TIME = 800;

	public static void createFloatView(Activity activity)
	{
		View ball = View.inflate(activity, R.layout.download_ball, null);
		final PopupWindow window = new PopupWindow(ball, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		window.setAnimationStyle(R.style.DownloadBallAnimation);
		window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		ball.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				window.dismiss();
			}
		}, SHOW_TIME);
	}
}
