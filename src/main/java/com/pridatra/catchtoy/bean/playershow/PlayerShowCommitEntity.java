package com.pridatra.catchtoy.bean.playershow;

/**
 * A comment on a show; user_id is who wrote it, the target of a reply.
 */
public class PlayerShowCommitEntity {

    /**
     * Id of the comment's author, to whom a reply to this comment is addressed.
     */
    private String user_id;
    private String nickname;
    private String content;

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }
}
