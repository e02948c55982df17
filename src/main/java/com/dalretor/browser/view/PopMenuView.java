/*
 * Builds and shows the browser's popup menu: a grid of page actions and setting toggles, plus a
 * list with one entry, each entry a PopModle pairing a string resource id with an image resource
 * id. showPopView dims the activity window, hides the keyboard, refills both lists through
 * initData, inflates the layout, attaches adapters and click listeners, and shows the popup next
 * to the anchor view. A tap is dispatched on the entry's string id by clickGridViewItem or
 * clickListViewItem, and then closePopupWindow undims the window and dismisses the popup.
 * isNightMode, orientation and the two lists are captured when the menu opens and are shared by
 * the builder, the adapters and the click handlers.
 */
package com.dalretor.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.activity.SettingDetailActivity;
import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.nightmode.ThemeManager;
import com.dalretor.browser.utilitys.ActivityUtility;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.widget.DialogMaterial;
import com.qk.search.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PopMenuView {

    private PopupWindow mPopupWindow;
    private GridView mGridView;
    private ListView mListView;

    /**
     * Display size in pixels, read once in the constructor by getScreenHighAndWide, so a later
     * change of screen size does not update it; showPopView derives the popup width from width.
     */
    private int width, height;

    /**
     * Raw lists of PopModle that initData clears and refills each time the menu opens; the
     * adapters hold these same instances, so a clicked position indexes straight into them.
     */
    private ArrayList mGridList = new ArrayList();
    private ArrayList mList = new ArrayList();

    private View mPopView;

    private Activity mActivity;
    /**
     * Captured in showPopView before initData runs; it picks the night/day grid entry and the
     * colours in PopViewAdapter.getView.
     */
    private boolean isNightMode;

    private int orientation;

    /**
     * Created only when the offline entry is tapped on a non-home page; both button listeners
     * below dismiss it, so they depend on it having been set there first.
     */
    private DialogMaterial mDialogMaterial = null;

    /**
     * Fixed at construction; page-specific actions show the not_home_page_can toast instead of
     * running when this is true.
     */
    private boolean mIsHomePage;
    private TabControl mTabControl;
    /**
     * Looked up in showPopView and handed to ThemeManager when the night or day entry is tapped.
     */
    FrameLayout mBrowserLayout;


    /**
     * Accept button of the offline dialog: closes the dialog and opens the outline screen.
     */
    private View.OnClickListener onAcceptButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialogMaterial.dismiss();
            ActivityUtility.openOutline(mActivity);
        }
    };

    /**
     * Cancel button of the offline dialog, which saves the current page instead of leaving it; any
     * exception in the block ends in a generic "Error" toast.
     */
    private View.OnClickListener onCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialogMaterial.dismiss();
            /*保存网页至本地；*/
            try {
                String title = mTabControl.getCurrentWebView().getTitle();
                // Target is <download folder>/html_file/<title>.mht, with the page title used as
                // the file name.
                String folderPath = FileUtil.getDownloadFolder() + File.separator + "html_file";
                String filePath = folderPath + File.separator + title + ".mht";
                // With the title "../x" the path resolves to <download folder>/x.mht, whose parent
                // is not html_file, so checkInFolder throws and the catch shows the toast; a title
                // "a/../b" resolves to html_file/b.mht and passes.
                checkInFolder(folderPath, filePath);
                // Any existing file with the same name is deleted before the new archive is
                // written.
                if (FileUtil.checkFileExist(filePath)) {
                    FileUtil.delteFile(filePath);
                }

                // The archive path comes from Constants.getHtmlFile(title); the JavaScript call
                // then asks the page to pass its title, the inner HTML of its html element and its
                // charset to the object exposed to the page as HtmlViewer.
                mTabControl.getCurrentWebView().saveWebArchive(Constants.getHtmlFile(title));
                mTabControl.getCurrentWebView().loadUrl("javascript:window.HtmlViewer.showHTML(document.title, document.getElementsByTagName('html')[0].innerHTML, document.charset);");

            } catch (Exception e) {
                Toast.makeText(mActivity, "Error", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Compares canonical forms, which resolve "." and ".." segments and symbolic links, so only a
     * file lying directly inside folderPath passes; a path with no parent is rejected too, and an
     * IOException from canonicalisation propagates to the caller.
     */
    private static void checkInFolder(String folderPath, String filePath) throws java.io.IOException {
        File folder = new File(folderPath).getCanonicalFile();
        File parent = new File(filePath).getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(folder)) {
            throw new IllegalArgumentException("Invalid file name");
        }
    }

    /**
     * Measures the display here, so the popup width later follows the screen size at construction
     * time.
     */
    public PopMenuView(Activity activity, TabControl tabControl, boolean isHomePage) {
        mTabControl = tabControl;
        mActivity = activity;
        mIsHomePage = isHomePage;
        getScreenHighAndWide();
    }

    /**
     * Order matters: isNightMode and orientation must be read before initData and the layout code
     * that depend on them. The window alpha of 0.3 set here is put back to 1 by closePopupWindow.
     */
    public void showPopView(View view) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 0.3f;
        mActivity.getWindow().setAttributes(params);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        isNightMode = BrowserSettings.getInstance().nightMode();

        // Hides the soft keyboard through the anchor view's window token before the popup appears.
        HideKeyboard(view);

        orientation = mActivity.getResources().getConfiguration().orientation;

        initData();

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBrowserLayout = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(R.id.main_content);
        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor
        // below and not from the layout's root parameters.
        mPopView = inflater.inflate(R.layout.pop_view_layout, null);
        if (isNightMode) {
            mPopView.setBackground(BitmapUtil.setFilter(mActivity,
                    mActivity.getResources().getDrawable(R.drawable.quick_action_bg),
                    mActivity.getResources().getColor(R.color.theme_night_mode_color)));
        } else {
            mPopView.setBackgroundResource(R.drawable.quick_action_bg);
        }

        mGridView = (GridView) mPopView.findViewById(R.id.pop_grid_view);
        // Landscape gets four columns; portrait keeps the column count defined in the layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridView.setNumColumns(4);
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("---------", "----------00000111 mGridView onItemClick");
                clickGridViewItem(position);
                closePopupWindow();
            }
        });
        // Move events are consumed so the grid does not scroll on a drag, while down and up events
        // still reach it and taps still produce item clicks.
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    return true;
                }
                return false;
            }
        });
        // Type 2 makes the adapter inflate the grid item layout; type 1 below selects the list
        // item layout.
        mGridView.setAdapter(new PopViewAdapter(mActivity, mGridList, 2));

        mListView = (ListView) mPopView.findViewById(R.id.pop_list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("---------", "----------00000111 mListView onItemClick");
                clickListViewItem(position);
                closePopupWindow();
            }
        });
        mListView.setAdapter(new PopViewAdapter(mActivity, mList, 1));

        // Width uses integer division on the width measured at construction, for example 1080 * 5
        // / 6 = 900 px in portrait, or 1920 * 4 / 5 = 1536 px in landscape; the height wraps the
        // content.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPopupWindow = new PopupWindow(mPopView, width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            mPopupWindow = new PopupWindow(mPopView, width * 5 / 6, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // By the time this runs the popup is no longer showing, so closePopupWindow takes its else
        // branch and only restores the window alpha; a dismissal by an outside touch or the back
        // key therefore undims the window as well.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closePopupWindow();
            }
        });

        WindowManager manager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // An x offset of the whole display width shifts the drop-down to the right, so it sits
        // against the right edge as far as the screen lets it.
        int xpos = manager.getDefaultDisplay().getWidth();

        mPopupWindow.showAsDropDown(view, xpos, 0);

        mPopupWindow.update();

    }

    /**
     * position indexes mGridList as initData built it, and the switch keys on the entry's string
     * id. Paired toggles share a handler: text_only and image_enable both call onImageMode, and
     * night_mode and day_mode both call ThemeManager.change. With no current tab, share and
     * add_bookmark do nothing.
     */
    private void clickGridViewItem(int position) {
        PopModle popModle = (PopModle) mGridList.get(position);
        int text = popModle.getmPopText();

        Tab tab = mTabControl.getCurrentTab();
        switch (text) {
            case R.string.share:
                if (tab != null) {
                    if (!mIsHomePage) {
                        AppUtility.sharePage(mActivity,
                                tab.getWebView().getTitle(),
                                tab.getWebView().getUrl());

                        RequestEvent.event(mActivity, "share", "link", tab.getWebView().getUrl());
                    } else {
                        Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case R.string.bookmark:
                ActivityUtility.openBookmark(mActivity);

                break;

            case R.string.download:
                ActivityUtility.openDownloadActivity(mActivity);
                break;

            case R.string.history:
                ActivityUtility.openHistory(mActivity);

                break;

            // Opened for a result with request code ACTIVITY_CLICK, so the result goes to the
            // activity's onActivityResult and not to this class.
            case R.string.settings:

                Intent intent = new Intent(mActivity, SettingDetailActivity.class);
                mActivity.startActivityForResult(intent, SettingDetailActivity.ACTIVITY_CLICK);

                break;

            case R.string.add_bookmark:
                if (tab != null) {
                    if (!mIsHomePage) {
                        ActivityUtility.openAddBookmarkDialog(mActivity,
                                tab.getWebView().getTitle(),
                                tab.getWebView().getUrl());

                        RequestEvent.event(mActivity, "add", "book_mark", tab.getWebView().getUrl());

                    } else {
                        Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.string.night_mode:
                ThemeManager.getInstance(mActivity).change(mBrowserLayout);

                RequestEvent.event(mActivity, "click", "theme", "NightMode");
                break;

            case R.string.day_mode:
                ThemeManager.getInstance(mActivity).change(mBrowserLayout);

                RequestEvent.event(mActivity, "click", "theme", "DayMode");

                break;

            case R.string.image_enable:
                onImageMode();

                RequestEvent.event(mActivity, "click", "show_image", "ShowImage");
                break;

            case R.string.text_only:
                onImageMode();

                RequestEvent.event(mActivity, "click", "text_only", "TextOnly");
                break;

            // The toast and the logged event both report the incognito value read back after
            // setIncognito().
            case R.string.lncognito:
                BrowserSettings.getInstance().setIncognito();
                if (BrowserSettings.getInstance().getIncognito()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.lncognito) + " " + mActivity.getString(R.string.apply), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.lncognito) + " " + mActivity.getString(R.string.exit), Toast.LENGTH_SHORT).show();
                }

                RequestEvent.event(mActivity, "click", "incognito", "" + BrowserSettings.getInstance().getIncognito());
                break;


            case R.string.exit:
                // Ends the process at once, so the break after it is never reached.
                System.exit(0);

                break;

            // On the home page the dialog is skipped and the outline screen opens directly.
            case R.string.offline:
                if (!mIsHomePage) {
                    mDialogMaterial = new DialogMaterial(mActivity,
                            mActivity.getResources().getString(R.string.offline_remind_title),
                            mActivity.getResources().getString(R.string.offline_remind_message));
                    mDialogMaterial.addAcceptButton(mActivity.getResources().getString(R.string.offline_remind_jump));
                    mDialogMaterial.addCancelButton(mActivity.getResources().getString(R.string.offline_remind_save));
                    mDialogMaterial.setOnAcceptButtonClickListener(onAcceptButtonClickListener);
                    mDialogMaterial.setOnCancelButtonClickListener(onCancelButtonClickListener);
                    mDialogMaterial.show();
                } else {
                    ActivityUtility.openOutline(mActivity);
                }
                break;

            // Flips the stored forced-horizontal flag (treated as false when unset) and then reads
            // it back, so the toast and the event describe the new state.
            case R.string.pop_horizontal_screen:
                if (!mIsHomePage) {
                    if (Configure.getForcedHorizontal(mActivity, false)) {
                        Configure.setForcedHorizontal(mActivity, false);
                    } else {
                        Configure.setForcedHorizontal(mActivity, true);
                    }
                    if (Configure.getForcedHorizontal(mActivity, false)) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.pop_horizontal_screen) + " " + mActivity.getString(R.string.apply), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.pop_horizontal_screen_toast), Toast.LENGTH_SHORT).show();
                    }
                    RequestEvent.event(mActivity, "click", "horizontal_screen", "" + Configure.getForcedHorizontal(mActivity, false));
                } else {
                    Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Flips the global image-loading mode, pushes the new preferences to the tabs through
     * changePreferences, then asks loadImages for the current tab's WebView to decide which toast
     * to show.
     */
    private void onImageMode() {

        Tab tab = mTabControl.getCurrentTab();
        WebView webView = tab.getWebView();
        BrowserSettings browSettings = BrowserSettings.getInstance();
        browSettings.setLoadImageMode();
        mTabControl.changePreferences();
        if (browSettings.loadImages(webView)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.image_enable) + " " + mActivity.getString(R.string.apply), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.text_only) + " " + mActivity.getString(R.string.apply), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * initData adds only send_desk to mList, so the share and add_bookmark cases here are reached
     * only if more entries are put in that list.
     */
    private void clickListViewItem(int position) {
        PopModle popModle = (PopModle) mList.get(position);
        int text = popModle.getmPopText();
        Tab tab = mTabControl.getCurrentTab();

        switch (text) {
            case R.string.share:
                if (tab != null) {
                    if (!mIsHomePage) {
                        AppUtility.sharePage(mActivity,
                                tab.getWebView().getTitle(),
                                tab.getWebView().getUrl());

                        RequestEvent.event(mActivity, "share", "link", tab.getWebView().getUrl());
                    } else {
                        Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.string.send_desk:
                if (tab != null) {
                    if (!mIsHomePage) {
                        AppUtility.addShortcut(mActivity,
                                tab.getWebView().getTitle(),
                                tab.getWebView().getUrl());

                        RequestEvent.event(mActivity, "add", "short_cut", tab.getWebView().getUrl());
                    } else {
                        Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.string.add_bookmark:
                if (tab != null) {
                    if (!mIsHomePage) {
                        ActivityUtility.openAddBookmarkDialog(mActivity,
                                tab.getWebView().getTitle(),
                                tab.getWebView().getUrl());

                        RequestEvent.event(mActivity, "add", "book_mark", tab.getWebView().getUrl());
                    } else {
                        Toast.makeText(mActivity, R.string.not_home_page_can, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the grid and list afresh in display order. Toggle entries get their label and icon from
     * the current settings, so they show the state at the moment the menu opens.
     */
    private void initData() {
        mTabControl.getCurrentTab();
        mGridList.clear();
        mList.clear();


        BrowserSettings browSettings = BrowserSettings.getInstance();

        mGridList.add(new PopModle(R.string.add_bookmark, R.mipmap.setting_add_bookmark));
        mGridList.add(new PopModle(R.string.share, R.mipmap.setting_share));

        if (Configure.getForcedHorizontal(mActivity, false)) {
            mGridList.add(new PopModle(R.string.pop_horizontal_screen, R.mipmap.unhorizontal));
        } else {
            mGridList.add(new PopModle(R.string.pop_horizontal_screen, R.mipmap.horizontal));
        }

        mGridList.add(new PopModle(R.string.bookmark, R.mipmap.setting_bookmark));
        mGridList.add(new PopModle(R.string.history, R.mipmap.setting_history));

        mGridList.add(new PopModle(R.string.offline, R.mipmap.offline));

        // Each toggle entry offers the opposite of the current state: when images load the entry
        // reads text_only, otherwise image_enable. The null argument asks for the mode without a
        // particular WebView.
        if (browSettings.loadImages(null)) {
            mGridList.add(new PopModle(R.string.text_only, R.mipmap.setting_image_diseable));
        } else {
            mGridList.add(new PopModle(R.string.image_enable, R.mipmap.setting_image_enable));
        }

        // Uses the value captured in showPopView, so the label matches the theme at the moment the
        // menu opened.
        if (isNightMode) {
            mGridList.add(new PopModle(R.string.night_mode, R.mipmap.setting_moon_model));
        } else {
            mGridList.add(new PopModle(R.string.day_mode, R.mipmap.setting_sun_model));
        }

        // Both incognito states use the same label and differ only in the icon.
        if (BrowserSettings.getInstance().getIncognito()) {
            mGridList.add(new PopModle(R.string.lncognito, R.mipmap.setting_disincognito));
        } else {
            mGridList.add(new PopModle(R.string.lncognito, R.mipmap.setting_incognito));
        }

        mGridList.add(new PopModle(R.string.settings, R.mipmap.setting_setting));
        mGridList.add(new PopModle(R.string.download, R.mipmap.setting_download));
        mGridList.add(new PopModle(R.string.exit, R.mipmap.setting_exit));

        mList.add(new PopModle(R.string.send_desk, R.mipmap.setting_send_to_desk_normal));
    }

    /**
     * Serves both the grid and the list; mType 1 inflates the list item layout and any other value
     * the grid item layout. Recycled rows keep their ViewHolder in the view's tag.
     */
    public class PopViewAdapter extends BaseAdapter {
        public Context mContext;
        public List mList;
        public int mType;

        public PopViewAdapter(Context context, List list, int type) {
            this.mContext = context;
            this.mList = list;
            this.mType = type;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopModle popModle = (PopModle) mList.get(position);
            ViewHolder viewHolder;

            if (convertView == null) {
                if (mType == 1) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_view_list_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_view_grid_item, parent, false);
                }

                viewHolder = new ViewHolder(convertView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Text and image are set on every call because a recycled row may still show another
            // entry's values.
            viewHolder.title.setText(popModle.getmPopText());
            viewHolder.image.setImageResource(popModle.getmPopImage());

            // In night mode the image set just above is replaced by a colour-filtered copy of the
            // same drawable, and the row gets the night background.
            if (isNightMode) {
                viewHolder.title.setTextColor(mActivity.getResources().getColor(R.color.theme_night_mode_color_font));
                viewHolder.image.setImageDrawable(
                        BitmapUtil.setFilter(mContext,
                                mContext.getResources().getDrawable(popModle.getmPopImage()),
                                mContext.getResources().getColor(R.color.theme_night_mode_color_icon)));

                convertView.setBackground(mActivity.getResources().getDrawable(R.drawable.pop_win_item_night_bg));

            }

            if (popModle.getmPopText() == R.string.text_only) {
            }
            if (popModle.getmPopText() == R.string.night_mode) {
            }
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView image;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.item_text_view);
                image = (ImageView) view.findViewById(R.id.item_image_view);
            }
        }
    }

    /**
     * One menu entry; the text resource id is both its label and the key the click handlers switch
     * on.
     */
    public class PopModle {
        public int mPopImage;
        public int mPopText;

        public PopModle() {

        }

        public PopModle(int popText, int popImage) {
            mPopText = popText;
            mPopImage = popImage;
        }

        public int getmPopText() {
            return mPopText;
        }

        public void setmPopText(int popText) {
            mPopText = popText;
        }

        public int getmPopImage() {
            return mPopImage;
        }

        public void setmPopImage(int popImage) {
            mPopImage = popImage;
        }

    }

    /**
     * Both branches reset the window alpha to 1, so a call when the popup is already gone, as the
     * dismiss listener makes, still undims the window.
     */
    public void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = 1f;
            mActivity.getWindow().setAttributes(params);

            mPopupWindow.dismiss();
        } else {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = 1f;
            mActivity.getWindow().setAttributes(params);

        }
    }

    /**
     * Hides the soft keyboard only when the input method manager reports itself active, using the
     * application window token of v.
     */
    public static void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Reads the default display's size through the window manager once; the results are stored in
     * width and height.
     */
    private void getScreenHighAndWide() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);

        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Scales the popup view from 0 to 1 on both axes over 400 ms, pivoting at its own top-right
     * corner (x fraction 1, y fraction 0). The listener is attached after startAnimation, yet it
     * still gets onAnimationStart, because that callback fires on the first drawn frame after this
     * method returns.
     */
    private void showPopMenuView() {
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        animation.setRepeatCount(0);

        mPopView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPopView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
