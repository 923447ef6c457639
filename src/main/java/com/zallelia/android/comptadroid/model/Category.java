/*
 * Represents a main category identified by an ECategoryType, whose integer value becomes the
 * category id, with a Long guid that defaults to -1. Image and name resource ids are read from the
 * type. getCategoryName and isSubCategory return fixed values that SubCategory overrides.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.constantes.ECategoryType;

public class Category 
{
	protected ECategoryType	categoryType;
	protected Long 			guid;
	/**
	 * this is the category ID
	 */
	protected int 			categoryId;

	/**
	 * The defaults are overwritten at once. categoryType must be non-null, since its integer value
	 * is read for categoryId.
	 */
	public Category(ECategoryType categoryType)
	{
		this.categoryType = ECategoryType.NONE;
		this.guid = Long.valueOf(-1);
		this.categoryId = 0;

		this.categoryType = categoryType;
		this.categoryId = categoryType.getIntegerValue();
	}

	public void setCategoryType(ECategoryType category)
	{
		this.categoryType = category;
	}

	public ECategoryType getCategoryType()
	{
		return this.categoryType;
	}

	public int getCategoryID()
	{
		return this.categoryId;
	}

	/**
	 * Always the type's value, even after setCategoryID, or in a SubCategory whose own id differs.
	 */
	public int getMainCategoryID()
	{
		return this.categoryType.getIntegerValue();
	}

	public void setCategoryID(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public int getCategoryImageResource()
	{
		return this.categoryType.getResource();
	}

	public int getCategoryNameResource()
	{
		return this.categoryType.getName();
	}

	public String getCategoryName()
	{
		// A main category has no text name of its own; getCategoryNameResource supplies a resource
		// id instead.
		return "";
	}

	public boolean isSubCategory()
	{
		return false;
	}

	public Long getGUID()
	{
		return this.guid;
	}
	
	public void setGUID(Long guid)
	{
		this.guid = guid;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("Category {\n");
		sb.append("    id:          ").append(this.getCategoryID()).append("\n");
		sb.append("    name:        ").append(this.getCategoryName()).append("\n");
		sb.append("    main cat id: ").append(this.getMainCategoryID()).append("\n");
		sb.append("    guid:        ").append(this.getGUID()).append("\n");
		sb.append("}\n");

		return sb.toString();
	}
}
