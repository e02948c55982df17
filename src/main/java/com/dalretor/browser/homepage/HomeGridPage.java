/*
 * Wraps an ordered, serializable list of grid items behind thin pass-through accessors; the
 * builder and the adapter also read and replace that list directly.
 */
package com.dalretor.browser.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeGridPage implements Serializable {

    private List<HomeGridItem> items = null;

    public HomeGridPage() {
        items = new ArrayList<>();
    }

    public List<HomeGridItem> getItems() {
        return items;
    }

    /**
     * Stores the list by reference, so a later clear() on this page empties the caller's list too.
     */
    public void setItems(List<HomeGridItem> items) {
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    public HomeGridItem getItem(int index) {
        return items.get(index);
    }

    public void addItem(HomeGridItem item) {
        items.add(item);
    }

    public void removeItem(HomeGridItem item) {
        items.remove(item);
    }

    /**
     * Reads the item before removing it so that it can be returned; an out-of-range index throws
     * from get before the list changes.
     */
    public HomeGridItem removeItem(int index) {
        HomeGridItem item = items.get(index);
        items.remove(index);
        return item;
    }

    public void clear() {
        items.clear();
    }

}
