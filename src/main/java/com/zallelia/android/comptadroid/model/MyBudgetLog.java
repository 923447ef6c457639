package com.zallelia.android.comptadroid.model;

/**
 * A saved log line: the level name, the date as Logger formats it and the message.
 */
public class MyBudgetLog
{
    private long    _id;
    private String  _level;
    private String  _date;
    private String  _string;

    /**
     * Values are kept as read from the log table; a null column stays null.
     */
    public MyBudgetLog(long id, String level, String date, String string)
    {
        _id     = id;
        _level  = level;
        _date   = date;
        _string = string;
    }

    public String getLevel()
    {
        return _level;
    }

    public String getDate()
    {
        return _date;
    }

    public String getString()
    {
        return _string;
    }
}
