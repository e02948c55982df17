/*
 * Serializable list of SeedUrl entries with pass-through accessors.
 */
package com.dalretor.browser.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeedUrlList implements Serializable {

    private List<SeedUrl> items = null;

    public SeedUrlList() {
        items = new ArrayList<>();
    }

    public List<SeedUrl> getItems() {
        return items;
    }

    public void setItems(List<SeedUrl> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public SeedUrl getItem(int index) {
        return items.get(index);
    }

    public void addItem(SeedUrl item) {
        items.add(item);
    }

    public void removeItem(SeedUrl item) {
        items.remove(item);
    }


    /**
     * SeedUrl does not override equals, so contain and removeItem(SeedUrl) match only the same
     * object, not another entry with equal seed and para.
     */
    public Boolean contain(SeedUrl item) {
        return items.contains(item);
    }

    public void clear() {
        items.clear();
    }
}
