/*
 * Feeds the home grid view from a HomeGridPage. getView inflates or reuses a cell, shows the
 * delete badge and hides the add tile according to edit mode and the item count, then sets the
 * icon through setStateDrawable. That method tries a captured favicon, then a downloaded file,
 * then a bundled asset, and finally falls back to the default image and passes the image URL to
 * RequestFile. Delete taps go to the registered ClickDeleteListener with the cell position, and
 * both setEditMode and onUpdateGridPage redraw the grid.
 */
package com.dalretor.browser.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.message.RequestFile;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.utilitys.FileUtil;
import com.qk.search.browser.R;

import java.io.File;

public class HomeViewAdapter extends BaseAdapter {

    private Context mContext;
    private HomeGridPage mHomeGridPage = null;
    private Boolean mEditMode = false;
    private ClickDeleteListener mClickDeleteListener;

    public HomeViewAdapter(Context context, HomeGridPage readyGridPage) {
        mContext = context;
        mHomeGridPage = readyGridPage;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Refills the same page object from Configure, so the adapter keeps its reference while the
     * contents change to the stored list.
     */
    public void onUpdateGridPage() {
        mHomeGridPage.clear();
        mHomeGridPage.setItems(Configure.getHomeGridPage(mContext).getItems());
        notifyDataSetChanged();
    }
    public boolean getEditMode() {
        return mEditMode;
    }

    @Override
    public int getCount() {
        return mHomeGridPage.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return mHomeGridPage.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when tiles are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HomeGridItem item = (HomeGridItem)getItem(position);
        int    type = item.getType();


        ViewHolder viewHolder;
        // A new cell is inflated and its views are cached in a ViewHolder on the tag; a recycled
        // cell gets its holder back from the tag. Both branches then reset the badge and its
        // listener, because a recycled view still carries them from another position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_grid, null);
            viewHolder.imageApp = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.deleteButtom = (ImageView) convertView.findViewById(R.id.edit_delete);

            // The badge shows only in edit mode and only for tiles that are neither system tiles
            // nor the add button.
            if (mEditMode && type != HomeGridItem.T_APP_ADD && type != HomeGridItem.T_APP_SYS)
            {
                viewHolder.deleteButtom.setVisibility(View.VISIBLE);
            }else{
                viewHolder.deleteButtom.setVisibility(View.GONE);
            }

            // The listener captures this call's position and item. The tap is forwarded, and a
            // delete event with the tile URL is sent, only when a listener is registered.
            viewHolder.deleteButtom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickDeleteListener != null) {
                        mClickDeleteListener.onClick(position);
                        RequestEvent.event(mContext, "delete", "home_grid", item.getClick());
                    }
                }
            });
            convertView.setTag(viewHolder);

        } else {
            viewHolder =(ViewHolder) convertView.getTag();
            if (mEditMode && type != HomeGridItem.T_APP_ADD  && type != HomeGridItem.T_APP_SYS)
            {
                viewHolder.deleteButtom.setVisibility(View.VISIBLE);
            }else{
                viewHolder.deleteButtom.setVisibility(View.GONE);
            }
            viewHolder.deleteButtom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("-----------","--------------111111222HomeViewAdapter  Onclick");
                    if (mClickDeleteListener != null) {
                        mClickDeleteListener.onClick(position);
                        RequestEvent.event(mContext, "delete", "home_grid", item.getClick());
                    }
                }
            });
        }
        convertView.setTag(viewHolder);

        // The add tile is hidden in edit mode and whenever the page has more than 10 items; with
        // 11 tiles it disappears even outside edit mode.
        if ((mEditMode == true && type == HomeGridItem.T_APP_ADD) || (mHomeGridPage.getItemCount() > 10 && type == HomeGridItem.T_APP_ADD)) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        if (item != null) {
            setStateDrawable(item, viewHolder.imageApp);

            String title = item.getLabel();
            viewHolder.title.setText(title);
        }
        return convertView;
    }

    /**
     * Falls back step by step until a bitmap is found, then builds a pressed and a normal state
     * for the ImageView.
     */
    private void setStateDrawable(HomeGridItem itemApp,  ImageView v) {
        Bitmap bmRound = null;

         Bitmap changeIcon = BitmapFactory.decodeFile(FileUtil.getDownloadFolder() + File.separator + "homepage_icon" + File.separator + itemApp.getLabel() +".ico");


        // A captured favicon replaces the icon only for tiles whose image name is the default
        // image, matching IMAGE_DEF.
        if (FileUtil.getNameFromUrl(itemApp.getImage()).equals("app_default.png")&&changeIcon!=null)
        {
            bmRound = changeIcon;

        }else if(BitmapFactory.decodeFile(FileUtil.getDownloadFolder() + File.separator + FileUtil.getNameFromUrl(itemApp.getImage()))!=null){
            bmRound = BitmapFactory.decodeFile(FileUtil.getDownloadFolder() + File.separator + FileUtil.getNameFromUrl(itemApp.getImage()));
        }else {
            bmRound = BitmapUtil.GetRoundedCornerBitmap(FileUtil.getBitmapFromAsset(mContext, FileUtil.getNameFromUrl(itemApp.getImage())));
        }
        // When every lookup fails, the bundled default image is shown and the tile's image URL is
        // passed to RequestFile.
        if (bmRound == null) {
            bmRound = BitmapUtil.GetRoundedCornerBitmap(FileUtil.getBitmapFromAsset(mContext, HomeGridItem.IMAGE_DEF));
            RequestFile.getInstance().add(itemApp.getImage());
        }


        // The pressed copy is drawn through a LightingColorFilter that multiplies each channel by
        // rgb(120,176,209) and adds nothing, which darkens the icon and tints it blue; a white
        // pixel (255,255,255) becomes (120,176,209).
        Bitmap oneCopy = Bitmap.createBitmap(bmRound.getWidth(), bmRound.getHeight(), Bitmap.Config.ARGB_8888);

        // The normal image is set first so that v.getDrawable() can return it below as the default
        // state.
        Drawable drawable = new BitmapDrawable(mContext.getResources(), BitmapUtil.getRoundBitmap(bmRound, 0));
        v.setImageDrawable(drawable);

        Canvas c = new Canvas(oneCopy);
        Paint p = new Paint();

        p.setColorFilter(new LightingColorFilter(Color.rgb(120, 176, 209), 0));
        c.drawBitmap(bmRound, 0, 0, p);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // anything, so the pressed entry must be added before the default.
        states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(oneCopy));

        states.addState(new int[]{}, v.getDrawable());

        v.setImageDrawable(states);
    }


    private static class ViewHolder {
        ImageView imageApp;
        TextView title;
        ImageView deleteButtom;
    }

    /**
     * Receives the adapter position of the tile whose delete badge was tapped.
     */
    public interface ClickDeleteListener {
        public void onClick(int position);
    }

    public void setClickDeleteListener(ClickDeleteListener clickDeleteListener) {
        mClickDeleteListener = clickDeleteListener;
    }

}
