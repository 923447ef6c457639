/*
 * Holds one stored notification text together with its row id. NotificationDAO sets the id after
 * an insert and builds items back from the table's rows. toString gives the multi-line form
 * written to the log.
 */
package com.zallelia.android.comptadroid.model;

/**
 * One block of push-sync notification text, kept until the UI is opened again.
 */
public class NotificationItem
{
    private long    _id;
    private String  _text;

    public NotificationItem(long id, String text)
    {
        _id   = id;
        _text = text;
    }

    public long get_id()
    {
        return _id;
    }

    /**
     * Set from the row id the insert returns; the text has no setter, so it stays as the item was
     * built.
     */
    public void set_id(long _id)
    {
        this._id = _id;
    }

    public String getText()
    {
        return _text;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("NotificationItem {\n");
        sb.append("    id:   ").append(_id).append("\n");
        sb.append("    text: ").append(_text).append("\n");
        sb.append("}\n");

        return sb.toString();
    }
}
