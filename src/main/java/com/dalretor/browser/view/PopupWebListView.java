/*
 * Shows a tab's page history as a dropdown list and moves the tab to the entry the user taps. The
 * constructor snapshots every WebView of the tab into one group per WebView, each holding that
 * WebView's history entries or only its current page. showPopView flattens the groups into rows,
 * last WebView first and newest entry first within a group, and binds them through
 * PopWebListAdapter. On a tap, the row position is turned back into a WebView index and a signed
 * step count for Tab.goAnyWhere. Per-WebView step offsets are kept in the tab's map between shows.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.TabControl;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PopupWebListView {
	private Context context;
	private PopupWindow mPopupWindow;
	private TabControl mTabControl;
	private int current_index = -1;
	private int height;
	private int width;
	private int total_item = 0;
	private ListView mListView;
	private View mPopView;
	private Tab tab;
	/**
	 * The tab's WebViews; a WebView's index here is the value each of its entries keeps in
	 * current.
	 */
	private List<WebView> list;
	private List<WebviewItem> item_list;//历史webviewitem列表
	/**
	 * Flat row list, rebuilt on every show; it is the same list object the adapter reads, so a row
	 * position indexes it directly.
	 */
	private ArrayList<WebviewItem> total_list;
    private boolean isNightMode;
	/**
	 * The history is read once here, so a popup shows the history as it was when this object was
	 * built, not when it is shown.
	 */
	public PopupWebListView(Context context, TabControl tabControl, List<WebView> list, Tab currentTab) {
		this.context = context;
		this.mTabControl = tabControl;
		this.list = list;
		tab = currentTab;
		current_index = tab.getCurrentWebViewIndex();
		Log.d("LONGCLICK","current index -- : "+current_index);
		item_list = new ArrayList<PopupWebListView.WebviewItem>();
		total_list = new ArrayList<PopupWebListView.WebviewItem>();
		for(int p=0;p<list.size();p++) {
			ArrayList<WebviewItem> temp = new ArrayList<PopupWebListView.WebviewItem>();
			WebView w = list.get(p);
			if(w.canGoBack()) {
				// With back history, every entry of the copied list is listed, forward entries
				// included, favicon or not, so a row's offset in its group counts steps from the newest.
				WebBackForwardList currentList = w.copyBackForwardList();
				int currentSize = currentList.getSize();
                for(int i = 0; i < currentSize;i++) {
                    WebHistoryItem item = currentList.getItemAtIndex(i);
                    Log.d("GOBACK","The URL at index: " + Integer.toString(i) + " is " + item.getTitle());
                    total_item+=1;
                    temp.add(new WebviewItem(item.getTitle(), item.getUrl(), item.getFavicon(),p));
                }
			}else {
				// Without back history the group holds one row built from the WebView's live
				// title, URL and favicon.
				total_item+=1;
				temp.add(new WebviewItem(w.getTitle(), w.getUrl(), w.getFavicon(),p));
			}
			item_list.add(new WebviewItem(temp));
		}
	  // After this, item_list.get(0) is the group of the last WebView, which is why showPopView
	  // lists that WebView's rows first.
	  Collections.reverse(item_list);
	  getScreenHighAndWide();
	}
	
	/**
	 * Must run after the constructor has filled item_list; each call inflates a new view and
	 * creates a new PopupWindow.
	 */
	public void showPopView(View view) {
		HideKeyboard(view);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.pop_view_his_url_layout, null);
		mListView = (ListView) mPopView.findViewById(R.id.pop_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                WebviewItem item = total_list.get(position);
                Map<Integer,Integer> map = tab.getMap_web_index();
                // Restores WebView order so item_list.get(p) is the group of WebView p; the popup
                // closes after each click.
                // A copy is reversed, so the field keeps its order for the next show and click.
                List<WebviewItem> item_list = new ArrayList<WebviewItem>(PopupWebListView.this.item_list);
                Collections.reverse(item_list);
                ArrayList<WebviewItem> child = item_list.get(item.getCurrent()).getChild_list();
                // Only a group with several rows needs step arithmetic; a single-row group has
                // nothing to move between.
                if(child.size()>1){
                   // temp adds up the row counts of the groups for higher WebView indices, which
                   // are listed before this group, so temp is the row of this group's newest entry
                   // and position - temp is the tapped entry's offset back from the newest.
                   int temp = 0;
                   for(int i=item.getCurrent()+1;i<item_list.size();i++){
                       temp += item_list.get(i).getChild_list().size();
                   }
                   if(temp<=0)temp = 0;
                   int webGoIndex = 0,last_step = 0;
                    // The map holds, per WebView, how many steps back from its newest entry it
                    // already is, so webGoIndex = last_step - offset. Example: WebView 1 has 3
                    // rows (rows 0-2) and WebView 0 has 4 (rows 3-6); a first tap on row 5 gives
                    // temp 3, no entry, webGoIndex 3 - 5 = -2.
                    if(map.containsKey(item.getCurrent())){
                        last_step = map.get(item.getCurrent());
                        webGoIndex = temp+last_step-position;
                    }else{
                        webGoIndex = temp - position;
                    }

                    // last_step - webGoIndex equals the new offset; in the example above it is
                    // stored as 2, and a later tap on row 4 gives webGoIndex 3 + 2 - 4 = 1 and
                    // stores 1. A zero step leaves the map as it was.
                    if (webGoIndex != 0) {
                        last_step -= webGoIndex;
                        map.put(item.getCurrent(), Math.abs(last_step));
                    }
                   tab.goAnyWhere(item.getCurrent(),position,webGoIndex);
                    // Tapping the group's newest row means an offset of zero, so the WebView's
                    // entry is dropped instead of being stored as 0.
                    if( temp == position) {
                        map.remove(item.getCurrent());
                    }
                }else{
                   tab.goAnyWhere(item.getCurrent(),position,0);
                }
                // The adapter constructor reads this position back as curPos the next time the
                // popup is shown.
                tab.setmCurrentWebListPos(position);
                mPopupWindow.dismiss();
            }
        });

		// Lists each child list reversed (a copy), newest entry first, in group order, afresh on
		// each show; the click arithmetic depends on this row order.
		total_list.clear();
		for (int i = 0; i < item_list.size(); i++) {
			List<WebviewItem>temp = new ArrayList<WebviewItem>(item_list.get(i).getChild_list());
			Collections.reverse(temp);
			total_list.addAll(temp);
		}
		PopWebListAdapter adapter = new PopWebListAdapter(context, total_list);
		mListView.setAdapter(adapter);
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mPopupWindow = new PopupWindow(mPopView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background for outside touches and the back key to dismiss it on
		// older platform levels; with the next two calls, a tap outside closes the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// The popup is placed just below the anchor before API 23 and shifted up by a fixed amount
		// from API 23 on.
		if(android.os.Build.VERSION.SDK_INT < 23){
			mPopupWindow.showAsDropDown(view, 0, 3);
		}else{
			mPopupWindow.showAsDropDown(view, 0, -350);
		}
        
        
		mPopupWindow.update();
	}
	
	/**
	 * Hides the soft keyboard through the anchor view's window token, and only while the input
	 * method is active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	/**
	 * Serves both as a history row (title, URL, favicon, WebView index) and as a group that only
	 * fills child_list.
	 */
	public class WebviewItem{
		String title;
		String url;
		Bitmap fav;
		/**
		 * Index of the owning WebView in the tab's list; a group object keeps the default 0.
		 */
		int current;
		ArrayList<WebviewItem> child_list = new ArrayList<PopupWebListView.WebviewItem>();
		public WebviewItem(String title,String url,Bitmap fav,int current){
			this.title = title;
			this.url = url;
			this.fav = fav;
			this.current = current;
		}
		/**
		 * The passed list is kept by reference, not copied.
		 */
		public WebviewItem(ArrayList<WebviewItem> child_list){
			this.child_list = child_list;
		}
		public String getTitle() {
            return title;
        }
		public Bitmap getFav(){
			return fav;
		}
        public int getCurrent(){
            return current;
        }
        public String getUrl(){
            return url;
        }
        public ArrayList<WebviewItem> getChild_list() {
            return child_list;
        }
	}
	
	public class PopWebListAdapter extends BaseAdapter {

	  public Context mContext;
	  private List<WebviewItem> list;
	  private int curPos;

	  /**
	   * A stored position of -1 falls back to row 0.
	   */
	  public PopWebListAdapter(Context context, List<WebviewItem> list) {
		this.mContext = context;
		this.list = list;
        curPos = tab.getmCurrentWebListPos();
        if (curPos == -1){
			curPos=0;
        }
	  }
	  
	  public int getCount() {
		return list.size();
	  }
	  
	  public Object getItem(int position) {
		return list.get(position);
	  }
	  
	  public long getItemId(int position) {
		return position;
	  }
	  
	  class ViewHolder {
		public TextView title;
                public TextView tv_current;
		public ImageView image;
		
		public ViewHolder(View view) {
		  title = (TextView) view.findViewById(R.id.item_text_view);
		  tv_current = (TextView)view.findViewById(R.id.tv_current);
		  image = (ImageView) view.findViewById(R.id.item_image_view);
		}
	  }
	  
	  public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		WebviewItem w = list.get(position);
		// The standard holder pattern: a new row view is inflated once and tagged with its holder,
		// and recycled views reuse that tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_webview_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(w.getTitle());
		// A null favicon clears the image, so a recycled row does not keep an earlier row's icon.
		viewHolder.image.setImageBitmap(w.getFav());

		return convertView;
	  }
	  
	}


	/**
	 * Reads the default display size; the width becomes the popup width in showPopView.
	 */
	private void getScreenHighAndWide() {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
	}
}
