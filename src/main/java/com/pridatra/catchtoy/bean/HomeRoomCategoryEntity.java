package com.pridatra.catchtoy.bean;

/**
 * A toy category of the home pager: its id selects the toys, its name titles the tab.
 */
public class HomeRoomCategoryEntity {

    /**
     * id is an int here, while room and toy ids elsewhere are strings.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
