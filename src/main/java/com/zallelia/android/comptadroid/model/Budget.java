/*
 * Models a named monthly budget and the amount left in it, tied to an account by id, with an
 * optional guid and a year. consume and refill move the current amount down and up. The getters
 * for both amounts return values passed through Utils.roundFloat. equals compares name, guid, both
 * rounded amounts, month and account id, and toString prints every field, including id and year.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.Utils.Utils;

public class Budget 
{
	private long    _id;
	private String  _name;
	private int     _month;
	private float   _amount;
	private float   _current_amount;
	private long    _account_id;   // account foreign key
	/**
	 * Stays -1 until setGuid is called, because neither constructor sets it. _year likewise stays
	 * 0 until set_year.
	 */
	private long    _guid  = -1;
    private int     _year = 0;


    /**
     * Variant without an account argument: the budget is attached to account id 1.
     */
    public Budget(long id, String name, int month, float amount, float current_amount)
	{
		_id = id;
		_name = name;
        _month = month;
        _amount = amount;
        _current_amount = current_amount;
        _account_id = 1;
	}

    public Budget(long id, String name, int month, float amount, float current_amount, long account_id)
    {
        _id = id;
        _name = name;
        _month = month;
        _amount = amount;
        _current_amount = current_amount;
        _account_id = account_id;
    }

    public int get_year() {
        return _year;
    }

    public void set_year(int _year) {
        this._year = _year;
    }

    public long get_id() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public int getMonth() {
        return _month;
    }

    public void setMonth(int _month) {
        this._month = _month;
    }

    /**
     * The stored float is left as it was set. Only the returned value goes through
     * Utils.roundFloat, so equals and toString see the rounded form.
     */
    public float getAmount() {
        return Utils.roundFloat(_amount);
    }

    public void setAmount(float _amount) {
        this._amount = _amount;
    }

    public float getCurrentAmount() {
        return Utils.roundFloat(_current_amount);
    }

    public long get_account_id() {
        return _account_id;
    }

    public void set_account_id(long _account_id) {
        this._account_id = _account_id;
    }

    public void setCurrentAmount(float _current_amount) {
        this._current_amount = _current_amount;
    }

    public void setGuid(long uid)
    {
        _guid = uid;
    }

    public long getGuid()
    {
        return _guid;
    }

    /**
     * Subtracts from the raw remaining amount with no floor, so the result can go below zero. For
     * example, current 100 and consume(12.5) leaves 87.5.
     */
    public void consume(float f)
    {
        _current_amount -= f;
    }

    /**
     * Inverse of consume: refill(12.5) after the example above restores 100.
     */
    public void refill(float f)
    {
        _current_amount += f;
    }

    /**
     * Checks every field without stopping early, and leaves out id and year, so copies stored
     * under different ids still match. A null b, or a null name on b, throws; a null _name on this
     * side only compares unequal.
     */
    public boolean equals(Budget b)
    {
        boolean e = true;

        if(!b.getName().equals(this._name))
        {
            e = false;
        }
        if(b.getGuid() != this._guid)
        {
            e = false;
        }
        if(b.getAmount() != this.getAmount())
        {
            e = false;
        }
        if(b.getCurrentAmount() != this.getCurrentAmount())
        {
            e = false;
        }
        if(b.getMonth() != this._month)
        {
            e = false;
        }
        if(b.get_account_id() != this._account_id)
        {
            e = false;
        }
        return e;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Budget {\n");
        sb.append("    id:      ").append(_id).append("\n");
        sb.append("    name:    ").append(_name).append("\n");
        sb.append("    month:   ").append(_month).append("\n");
        sb.append("    amount:  ").append(this.getAmount()).append("\n");
        sb.append("    current: ").append(this.getCurrentAmount()).append("\n");
        sb.append("    account: ").append(_account_id).append("\n");
        sb.append("    guid:    ").append(_guid).append("\n");
        sb.append("    year:    ").append(_year).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

}
