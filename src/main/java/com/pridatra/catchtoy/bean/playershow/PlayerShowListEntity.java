/*
 * Pairs paging info with the list of player-show entries for one page of results.
 */
package com.pridatra.catchtoy.bean.playershow;

import java.util.ArrayList;
import java.util.List;

public class PlayerShowListEntity {
    /**
     * Both fields start as empty objects, so the getters return non-null until a setter is given
     * null.
     */
    private PageEntity pages = new PageEntity();
    private List<PlayerShowEntity> showList = new ArrayList<>();

    public PageEntity getPages() {
        return pages;
    }

    public void setPages(PageEntity pages) {
        this.pages = pages;
    }

    public List<PlayerShowEntity> getShowList() {
        return showList;
    }

    public void setShowList(List<PlayerShowEntity> showList) {
        this.showList = showList;
    }
}
