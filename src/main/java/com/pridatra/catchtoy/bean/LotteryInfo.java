package com.pridatra.catchtoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The prize grid after a won game; the server flags the prize that will be won with selected 1.
 */
public class LotteryInfo {

    /**
     * The outer class is not Parcelable; only DataBean items can be passed on.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * image is the grid picture, image1 the picture shown when this prize is won; selected is
     * reused by the grid as its highlight flag.
     */
    public static class DataBean implements Parcelable {

        private String image;
        private String image1;
        private int selected;

        public String getImage() {
            return image;
        }

        public String getImage1() {
            return image1;
        }

        public int getSelected() {
            return selected;
        }

        /**
         * The grid writes its highlight here, overwriting the server's mark of the prize to be
         * won.
         */
        public void setSelected(int selected) {
            this.selected = selected;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match DataBean(Parcel): image, image1, selected.
            dest.writeString(this.image);
            dest.writeString(this.image1);
            dest.writeInt(this.selected);
        }

        /**
         * The only constructor takes a Parcel, so Gson builds these beans without calling a
         * constructor.
         */
        protected DataBean(Parcel in) {
            this.image = in.readString();
            this.image1 = in.readString();
            this.selected = in.readInt();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
