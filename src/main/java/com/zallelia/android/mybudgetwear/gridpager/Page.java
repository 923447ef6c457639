package com.zallelia.android.mybudgetwear.gridpager;

/**
 * A page of the grid pager, with a title, a text and a text color.
 */
public class Page {
    public String mTitle;
    public String mText;
    public int mTextcolor;

    /**
     * No values are checked, so the card shows exactly what is passed in.
     */
    public Page(String title, String text, int textColor) {
        mTitle = title;
        mText = text;
        mTextcolor = textColor;
    }

   
}
