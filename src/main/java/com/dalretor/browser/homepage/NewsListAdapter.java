/*
 * Binds a list of NewsItem objects to news rows: the title, a thumbnail loaded through Picasso,
 * and a category label whose text and rounded outline share one color from DeviceInfo. Each bind
 * sets a click listener that passes the item's clickUrl to the registered NewsClickistener. When
 * the item has a visible URL, each bind also passes it to DeviceInfo.sendRequestWithHttpClient.
 * The list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.dalretor.browser.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretor.browser.homepage.newsdata.RoundTransform;
import com.dalretor.browser.utilitys.DeviceInfo;
import com.qk.search.browser.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewsItem> mNewsItemList = new ArrayList<>();
    private NewsClickistener mNewsClickistener;

    public NewsListAdapter(Context context, List<NewsItem> newsItemList) {
        mContext = context;
        mNewsItemList = newsItemList;
    }

    public void setNewsClickistener(NewsClickistener newsClickistener) {
        mNewsClickistener = newsClickistener;
    }

    @Override
    public int getCount() {
        return mNewsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsItem item = (NewsItem) getItem(position);

        ViewHolder viewHolder;
        // A new row inflates the layout and caches its views in a ViewHolder on the tag; a
        // recycled row reads the holder back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
            viewHolder.newsTitle =  (TextView) convertView.findViewById(R.id.news_title);
            viewHolder.newsCategory =  (TextView) convertView.findViewById(R.id.news_category);
            viewHolder.newsAuthor =  (TextView) convertView.findViewById(R.id.news_author);
            viewHolder.newsImg = (ImageView) convertView.findViewById(R.id.news_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder =(ViewHolder) convertView.getTag();
        }
        convertView.setTag(viewHolder);


        if (item != null) {
            String category = item.categories;
            final String url = item.clickUrl;
            String visibleUrl=item.visibleUrl;
            String title = item.title;
            String author = item.author;
            String thumbUrl = item.thumbnails;

            viewHolder.newsTitle.setText(title);

            // Picasso cancels any earlier request on a recycled ImageView, so an old thumbnail
            // does not land in the wrong row. Images are cropped to 100x80, and the launcher icon
            // shows until loading finishes; with no thumbnail URL it stays.
            Picasso.with(mContext)
                    .load(thumbUrl.trim().isEmpty() ? null : thumbUrl)
                    .resize(100, 80)
                    .centerCrop()
                    .transform(new RoundTransform(0))
                    .placeholder(R.mipmap.ic_launcher)
                    .into(viewHolder.newsImg);

            // The color is fetched again on every bind, so the text and the outline always match
            // but may change each time the row is redrawn.
            int randomColor = Color.parseColor(DeviceInfo.getRandomColor());

            viewHolder.newsCategory.setText(category);
            viewHolder.newsCategory.setTextColor(randomColor);

            // A 50-pixel corner radius and a 2-pixel stroke in the category color give an outline
            // with no fill.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(50);
            gradientDrawable.setStroke(2, randomColor);
            viewHolder.newsCategory.setBackground(gradientDrawable);

            // The listener is replaced on every bind, so a recycled row opens the URL of the item
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewsClickistener.onClick(url);
                }
            });

            // The request is sent on every bind, so scrolling a row back into view sends it again.
            if (!visibleUrl.trim().isEmpty()){
                DeviceInfo.sendRequestWithHttpClient(visibleUrl);
            }

        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView newsImg;
        TextView newsTitle;
        TextView newsCategory;
        TextView newsAuthor;
    }

    /**
     * Receives the clickUrl of the tapped row.
     */
    public interface NewsClickistener {
        public void onClick(String url);
    }
}
