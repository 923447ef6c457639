/*
 * Describes one row of a navigation drawer: an icon int, a name, an amount already held as text
 * and a long id, plus flags that tell which kind of row it is. The constructor fills only the four
 * data fields. Every flag starts false and is switched on afterwards through its own setter, and
 * nothing here stops more than one flag from being true at once. A subclass can set its flag in
 * its constructor, as the family row does.
 */
package com.zallelia.android.comptadroid.models;

public class DrawerAccountModel {

    private int _iconId;
    private String _name;
    /**
     * Kept as a String, so any number formatting and currency text are done by whoever builds the
     * row.
     */
    private String _amount;

    private long _id;
    /**
     * Row-kind flags, all false until a setter runs; a row built with only the constructor has
     * none of them set.
     */
    private boolean isAccount = false;
    private boolean isAddAccount = false;
    private boolean isHeader = false;
    private boolean isAdvancedSetting = false;
    private boolean isAdvancedUnlock = false;
    private boolean isFamily = false;
    private boolean isAbout = false;

    public DrawerAccountModel(int iconId, String name, String amount, long id) {
        this._iconId = iconId;
        this._name = name;
        this._amount = amount;
        this._id = id;
    }

    public int get_iconId() {
        return _iconId;
    }

    public void set_iconId(int _iconId) {
        this._iconId = _iconId;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_amount() {
        return _amount;
    }

    public void set_amount(String _amount) {
        this._amount = _amount;
    }

    public boolean isAccount() {
        return isAccount;
    }

    public void setIsAccount(boolean isAccount) {
        this.isAccount = isAccount;
    }

    public boolean isAddAccount() {
        return isAddAccount;
    }

    public void setIsAddAccount(boolean isAddAccount) {
        this.isAddAccount = isAddAccount;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public boolean isAdvancedSetting() {
        return isAdvancedSetting;
    }

    public void setIsAdvancedSetting(boolean isAdvancedSetting) {
        this.isAdvancedSetting = isAdvancedSetting;
    }

    public boolean isAdvancedUnlock() {
        return isAdvancedUnlock;
    }

    public void setIsAdvancedUnlock(boolean isAdvancedUnlock) {
        this.isAdvancedUnlock = isAdvancedUnlock;
    }

    public boolean isFamily() {
        return isFamily;
    }

    public void setFamily(boolean family) {
        isFamily = family;
    }

    public boolean isAbout() {
        return isAbout;
    }

    public void setAbout(boolean about) {
        isAbout = about;
    }
}
