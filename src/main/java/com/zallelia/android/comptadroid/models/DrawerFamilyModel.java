/*
 * Extends the drawer row with an enabled switch and two email strings, which start empty rather
 * than null, and marks itself as a family row when constructed.
 */
package com.zallelia.android.comptadroid.models;

public class DrawerFamilyModel extends DrawerAccountModel {
    private boolean enabled = false;
    private String familyEmail = "";
    private String userEmail = "";

    public DrawerFamilyModel(int iconResource, String text, String amount, long accountId) {
        super(iconResource, text, amount, accountId);
        // Sets the inherited family flag, so code testing isFamily() on the base type sees this
        // row as a family row.
        super.setFamily(true);
    }



    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFamilyEmail() {
        return familyEmail;
    }

    public void setFamilyEmail(String familyEmail) {
        this.familyEmail = familyEmail;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }
}
