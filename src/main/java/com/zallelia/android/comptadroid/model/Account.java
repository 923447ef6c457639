package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.constantes.EAccountType;

/**
 * A bank account (or card) that operations, recurrences and budgets belong to.
 */
public class Account
{
	private long            _id;
	private String          _name;
	private EAccountType    _type;
	/**
	 * -1 until a guid is assigned with setGuid, meaning the account was never synced.
	 */
	private long            _guid = -1;

	/**
	 * type may be null; equals still works on it since types are compared with !=.
	 */
	public Account(long id, String name, EAccountType type)
	{
		_id = id;
		_name = name;
		_type = type;
	}

	/**
	 * The type is NONE, which has no drawable.
	 */
	public Account(long id, String name)
	{
		_id = id;
		_name = name;
		_type = EAccountType.NONE;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public EAccountType get_type() {
		return _type;
	}

	public void set_type(EAccountType _type) {
		this._type = _type;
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
	 * Overloads Object.equals rather than overriding it. The id is not compared, so the same
	 * account read back under another local id still matches.
	 */
	public boolean equals(Account a)
	{
		// Every check runs; the result is true only when name, type and guid all match.
		boolean e = true;

		// Throws NullPointerException if the other account's name is null.
		if(!a.get_name().equals(this._name))
		{
			e = false;
		}
		// Enum constants are single instances, so != compares types correctly.
		if(a.get_type() != this._type)
		{
			e = false;
		}
		// Two accounts never synced both have guid -1, so they match on name and type alone.
		if(a.getGuid() != this._guid)
		{
			e = false;
		}
		return e;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Account {\n");
		sb.append("    id:   ").append(_id).append("\n");
		sb.append("    name: ").append(_name).append("\n");
		sb.append("    type: ").append(_type).append("\n");
		sb.append("    guid: ").append(_guid).append("\n");
		sb.append("}\n");
		return sb.toString();
	}

}
