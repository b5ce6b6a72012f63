/*
 * Groups theme settings into three nested objects (an ad block, a set of image strings and a set
 * of colour strings) plus an int version, each reached through plain getters and setters with no
 * validation. The nested classes are non-static inner classes, so each instance is bound to an
 * enclosing ThemeInfo, and outside code must create one from an existing outer object, for example
 * theme.new ImgList(). Accessor names keep the underscore spelling of the fields, such as getA_ad
 * and getLogin_button_down.
 */
package com.pridatra.catchtoy.bean;

public class ThemeInfo {

    /**
     * All three groups are null until set, so callers must check before reading a nested value;
     * version starts at 0.
     */
    private AdInfo a_ad;
    private ImgList img_list;
    private ColorList color_list;
    private int version;

    public AdInfo getA_ad() {
        return a_ad;
    }

    public void setA_ad(AdInfo a_ad) {
        this.a_ad = a_ad;
    }

    public ImgList getImg_list() {
        return img_list;
    }

    public void setImg_list(ImgList img_list) {
        this.img_list = img_list;
    }

    public ColorList getColor_list() {
        return color_list;
    }

    public void setColor_list(ColorList color_list) {
        this.color_list = color_list;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * seconds and toCode are ints that are 0 when never set; title, image and toData stay null.
     */
    public class AdInfo {

        private String title;
        private String image;
        /**
         * The setter accepts any int, including 0 or a negative value.
         */
        private int seconds;
        private int toCode;
        private String toData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public int getToCode() {
            return toCode;
        }

        public void setToCode(int toCode) {
            this.toCode = toCode;
        }

        public String getToData() {
            return toData;
        }

        public void setToData(String toData) {
            this.toData = toData;
        }
    }

    /**
     * Holds nine String fields whose content is not checked; login_button_default and
     * login_button_down are independent values, each set separately.
     */
    public class ImgList {

        private String start;
        private String login;
        private String login_button_default;
        private String login_button_down;
        private String label;
        private String show;
        private String user_center;
        private String user_head;
        private String quit;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getLogin_button_default() {
            return login_button_default;
        }

        public void setLogin_button_default(String login_button_default) {
            this.login_button_default = login_button_default;
        }

        public String getLogin_button_down() {
            return login_button_down;
        }

        public void setLogin_button_down(String login_button_down) {
            this.login_button_down = login_button_down;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getShow() {
            return show;
        }

        public void setShow(String show) {
            this.show = show;
        }

        public String getUser_center() {
            return user_center;
        }

        public void setUser_center(String user_center) {
            this.user_center = user_center;
        }

        public String getUser_head() {
            return user_head;
        }

        public void setUser_head(String user_head) {
            this.user_head = user_head;
        }

        public String getQuit() {
            return quit;
        }

        public void setQuit(String quit) {
            this.quit = quit;
        }
    }

    /**
     * Colour values are held as Strings, so no format conversion happens in this class. start and
     * login repeat names from ImgList but are separate fields on a different object, so setting
     * one never changes the other.
     */
    public class ColorList {

        private String start;
        private String login;
        private String status;
        private String category_change;

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCategory_change() {
            return category_change;
        }

        public void setCategory_change(String category_change) {
            this.category_change = category_change;
        }
    }
}
