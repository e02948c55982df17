/*
 * Displays an article in reader form: a view inflated into this LinearLayout with one text view
 * for the title and one for the body.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretor.browser.reading.Article;
import com.dalretor.browser.utilitys.LogUtil;
import com.qk.search.browser.R;

public class ReadingView extends LinearLayout {
	
    private TextView mTitle;
    private TextView mBody;
    private Context mContext;

    public ReadingView(Context ctx) {
        super(ctx, null);
        mContext=ctx;
        initLayout(mContext);
    }

    private void initLayout(Context context) {
    	// The layout is inflated with this view as its parent, so its children are added directly
    	// under it.
    	LayoutInflater.from(context).inflate(R.layout.reading_view, this);
        mTitle = (TextView) findViewById(R.id.reading_text_title);
        mBody = (TextView) findViewById(R.id.reading_text_body);
    }
    public void display(Article article) {
        article.mUrl.toString();
        mTitle.setText(article.mTitle);
        // The page HTML is handed to the body text view as it is.
        mBody.setText(article.mPageHtml);
        LogUtil.d("Article.display() -  url:"+article.mUrl.toString());
    }
}
