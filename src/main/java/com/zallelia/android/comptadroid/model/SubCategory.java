/*
 * A category under a main ECategoryType that carries its own id and a text name, and reports
 * itself as a sub-category. The type still supplies the main category id and the image and name
 * resources.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.constantes.ECategoryType;

public class SubCategory extends Category
{
	private String subCategoryName = "";
	
	public SubCategory(ECategoryType categoryType, Long subCategoryID, String subCategoryName)
	{
		super(categoryType);
		this.subCategoryName = subCategoryName;
		// Replaces the type-derived id set by super. The Long is narrowed to int, and a null
		// subCategoryID throws.
		this.categoryId = subCategoryID.intValue(); 
	}
	
	public String getCategoryName()
	{
		return this.subCategoryName;
	}

	public boolean isSubCategory()
	{
		return true;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("SubCategory {\n");
		sb.append("    id:          ").append(this.getCategoryID()).append("\n");
		sb.append("    name:        ").append(this.getCategoryName()).append("\n");
		sb.append("    main cat id: ").append(this.getMainCategoryID()).append("\n");
		sb.append("    guid:        ").append(this.getGUID()).append("\n");
		sb.append("}\n");

		return sb.toString();
	}
}
