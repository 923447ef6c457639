package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.Category;
import com.zallelia.android.comptadroid.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryDAO extends DAOBase {

    private Logger logger = null;

    private String KEY = "id";
    private String NAME = "name";
    private String MAIN_CAT_ID = "main_cat_id";
    private String GUID = "guid";
    private String TABLE_NAME = "sub_category";

    public SubCategoryDAO(Context pContext) {
        super(pContext);

        logger = new Logger(pContext, SubCategoryDAO.class);
    }

    /**
     * Insert a sub category in local DB.
     * @param subCategory The sub category to insert.
     */
    public SubCategory insert(SubCategory subCategory) {
        // Prepare data
        ContentValues cv = new ContentValues();
        cv.put(NAME, Utils.stripAccents(subCategory.getCategoryName()));
        cv.put(MAIN_CAT_ID, subCategory.getMainCategoryID());
        cv.put(GUID, subCategory.getGUID());

        // Insert sub category in local DB
        long generatedId = mDb.insert(TABLE_NAME, null, cv);
        if (generatedId != -1) {
            // The generated row id is narrowed to int; ids above Integer.MAX_VALUE would wrap.
            subCategory.setCategoryID((int) generatedId);
        }
        logger.info("Sub category added to local DB: " + subCategory.toString());

        return subCategory;
    }

    /**
     * Update a sub category with new data.
     * @param subCategory The sub category with new data.
     */
    public void update(SubCategory subCategory) {
        // Prepare data
        ContentValues cv = new ContentValues();
        // Like insert, the name is stored without accents.
        cv.put(NAME, Utils.stripAccents(subCategory.getCategoryName()));
        cv.put(MAIN_CAT_ID, subCategory.getMainCategoryID());
        cv.put(GUID, subCategory.getGUID());

        // Update sub category in local DB; its category ID is the local row id, as insert and
        // getAllSubCategories set it.
        int subCategoryID = subCategory.getCategoryID();
        // No row matches when that id is absent, and the update silently changes nothing while
        // still logging.
        mDb.update(TABLE_NAME, cv, KEY + " = ?", new String[] { String.valueOf(subCategoryID) });
        logger.info("Sub category updated to local DB: " + subCategory.toString());
    }

    /**
     * Delete a sub category
     * @param subCategory The sub category to delete.
     */
    public void delete(SubCategory subCategory) {
        // The category ID is the local row id
        int subCategoryID = subCategory.getCategoryID();
        mDb.delete(TABLE_NAME, KEY + " = ?", new String[] { String.valueOf(subCategoryID) });
        logger.info("Sub category removed from local DB: " + subCategory.toString());
    }

    /**
     * Select all sub categories in local DB.
     */
    public List<Category> getAllSubCategories() {
        List<Category> subCategories = new ArrayList<Category>();

        String sqlQ = "SELECT " + KEY + "," + NAME + "," + MAIN_CAT_ID + "," + GUID + " FROM " + TABLE_NAME;
        Cursor c = mDb.rawQuery(sqlQ, new String[] {});

        // An empty table returns an empty list, never null.
        if (c.getCount() == 0) {
            c.close();
        } else {
            int cname = c.getColumnIndex(NAME);
            int cid = c.getColumnIndex(KEY);
            int cmaincat = c.getColumnIndex(MAIN_CAT_ID);
            int cguid = c.getColumnIndex(GUID);

            while (c.moveToNext()) {
                // Build new sub category from local DB
                int mainCategoryID = c.getInt(cmaincat);
                String name = c.getString(cname);
                Long subCategoryID = c.getLong(cid);
                // A NULL guid reads as 0 through getLong.
                Long guid = c.getLong(cguid);

                SubCategory subCategory = new SubCategory(Utils.Category.categoryIntegerTypeToEnum(mainCategoryID),
                        subCategoryID, name);
                subCategory.setGUID(guid);

                subCategories.add(subCategory);
            }

            c.close();
        }

        return subCategories;
    }

}
