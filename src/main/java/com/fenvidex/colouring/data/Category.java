/*
 * Holds one picture category: its numeric id, colour string, display names keyed by locale tag,
 * and the ordered list of picture keys it contains, with lookup by position.
 */
package com.fenvidex.colouring.data;

import com.fenvidex.colouring.Colouring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Category {

    private static final String LOG_TAG = Category.class.getName();

    public int id;
    public String col;
    public  Map<String, String> name = new HashMap<>();
    public boolean isNewCategory;

    public final List<String> po = new ArrayList<>();

    public List<String> getCategoryPictureKeys() {
        return this.po;
    }

    /**
     * Tries the current locale tag first and then the "en" entry; returns null when neither key is
     * in the map.
     */
    public String getName() {
        String localName = name.get(Colouring.getLocaleTag());
        if (localName == null) {
            localName = name.get("en");
        }
        return localName;
    }

    public String getPictureId(int position) {
        return po.get(position);
    }

}
