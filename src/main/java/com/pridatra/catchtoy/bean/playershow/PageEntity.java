package com.pridatra.catchtoy.bean.playershow;

import com.google.gson.annotations.SerializedName;

/**
 * Paging of the show list; the page count comes under the capitalized key "PageCount", as in
 * MyToyInfo.PagesBean.
 */
public class PageEntity {

    /**
     * Gson matches keys by exact case, so without this pageCount would stay 0.
     */
    @SerializedName("PageCount")
    private int pageCount;

    public int getPageCount() {
        return pageCount;
    }
}
