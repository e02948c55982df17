/*
 * Adds user tiles to the stored home grid. Each method loads the page from Configure, or builds it
 * from the bundled asset through HomeUtilty when nothing is stored or the stored page is empty.
 * canAddItem checks for duplicates and the size limit, addNewItem inserts the tile and saves, and
 * saveCardData writes the list back through Configure. addNewItem does no checks of its own, so
 * canAddItem has to run first to keep duplicates and overflow out.
 */
package com.dalretor.browser.homepage;

import android.content.Context;

import com.dalretor.browser.manager.Configure;

import java.util.ArrayList;

public class HomePageBuilder {

    private Context mContext;
    private static ArrayList<HomeGridItem> mPagesDataList = null;

    public HomePageBuilder(Context ctx){
        mContext = ctx;
        if (mPagesDataList == null)
            mPagesDataList = new ArrayList<HomeGridItem>();
    }

    /**
     * Returns 0 when the item may be added, -1 when its URL or title already exists, and -2 when
     * the grid is full. For example, 20 items ending in the add button give 0, 21 items ending in
     * it give -2, and 25 items without it give -2.
     */
    public int canAddItem(String url, String title) {
        int ret = 0;
        HomeGridPage page = Configure.getHomeGridPage(mContext);
        if (page == null || page.getItemCount() == 0) {
            page = HomeUtilty.buildHomeGridPage(mContext);
        }

        ArrayList<HomeGridItem> items = (ArrayList<HomeGridItem>)page.getItems();

        Boolean ifExist = checkItemExist(items, url, title);
        if (ifExist) {
            ret = -1;
        } else {
            HomeGridItem homeGridItem = items.get(items.size() - 1);
            if (!(homeGridItem.getLabel().equals(HomeGridItem.TITLE_ADD) && items.size() <= 20)) {
                if (items.size() >= 21) {
                    return -2;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true at the first tile whose click URL or label matches, ignoring case. If either
     * argument is null, no search runs and the result is false.
     */
    public boolean checkItemExist(ArrayList<HomeGridItem> items, String url, String title) {
        if (url != null && title != null) {
            for (int index = 0; index < items.size(); index++) {
                HomeGridItem itemCur = items.get(index);
                String clickCur = itemCur.getClick();
                String titleCur = itemCur.getLabel();
                if (url.equalsIgnoreCase(clickCur) || title.equalsIgnoreCase(titleCur)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean addNewItem(String title, String url, String iamge) {
        HomeGridPage page = Configure.getHomeGridPage(mContext);
        if (page == null || page.getItemCount() == 0) {
            page = HomeUtilty.buildHomeGridPage(mContext);
        }

        ArrayList<HomeGridItem> items = (ArrayList<HomeGridItem>)page.getItems();
        HomeGridItem itemNew = makeNewItem(title, url, iamge);
        // Inserting at count minus one places the new tile just before the last one, so a trailing
        // add button stays at the end; with 9 tiles the new one goes to index 8.
        items.add(page.getItemCount() - 1, itemNew);
        saveCardData(items);
        return true;
    }
    /**
     * Reuses the stored page object when one exists, empties it, points it at the given list, then
     * stores it.
     */
    public void saveCardData(ArrayList<HomeGridItem> cardList) {
        HomeGridPage page = Configure.getHomeGridPage(mContext);
        if (page == null)
            page = new HomeGridPage();
        page.clear();
        page.setItems(cardList);
        Configure.setHomeGridPage(mContext, page);
    }

    public HomeGridItem makeNewItem(String title, String url, String iamge) {
        HomeGridItem item = new HomeGridItem();

        item.setType(HomeGridItem.T_APP_USR);
        item.setLabel(title);
        item.setClick(url);
        item.setImage(iamge);
        return item;
    }

}
