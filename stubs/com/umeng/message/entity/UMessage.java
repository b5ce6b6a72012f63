// Stand-in for the Umeng push SDK's UMessage: one pushed message, with the fields the app reads
// (title, text, ticker, image URL, and the custom payload).
package com.umeng.message.entity;

public class UMessage {

    public String title;
    public String text;
    public String ticker;
    public String img;
    public String custom;
}
