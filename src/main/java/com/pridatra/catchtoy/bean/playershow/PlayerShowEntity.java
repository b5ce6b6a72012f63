package com.pridatra.catchtoy.bean.playershow;

import java.util.List;

/**
 * A player's show of a caught toy: text, photos, praise and comments. ctime is Unix seconds as a
 * string; top 1 pins the show; like tells whether this user has praised it.
 */
public class PlayerShowEntity {

    private String id;
    private String userName;
    private String avatar;
    private String content;
    /**
     * Unix seconds: multiply by 1000 before building a Date.
     */
    private String ctime;
    private int top;
    private int praiseNum;
    private int commentNum;
    private boolean like;
    /**
     * Null when the answer has no image key; the same holds for commentList.
     */
    private List<PlayerShowImageEntity> image;
    private List<PlayerShowCommitEntity> commentList;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public int getTop() {
        return top;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * This and setLike are the only setters; keep praiseNum and like in step when either one
     * changes.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public List<PlayerShowImageEntity> getImage() {
        return image;
    }

    public List<PlayerShowCommitEntity> getCommentList() {
        return commentList;
    }
}
