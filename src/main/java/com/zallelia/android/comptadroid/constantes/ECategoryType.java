/*
 * Categories, each holding an integer value, a drawable id and a string resource id. Values run
 * from REVENUE at 0 to DIY at 31 with no gaps, and NONE closes the list with value -1, drawable 0
 * and name -1, none of which point to a usable resource.
 */
package com.zallelia.android.comptadroid.constantes;

import com.zallelia.android.comptadroid.R;

public enum ECategoryType {
    // Social benefits
    REVENUE(0, R.drawable.ic_revenue, R.string.cat_revenue),
    REFUND(1, R.drawable.ic_refund, R.string.cat_refund),
    GIFT(2, R.drawable.ic_gift, R.string.cat_gift),
    // Food
    FOOD(3, R.drawable.ic_food, R.string.cat_food),
    // Auto
    CAR(4, R.drawable.ic_car, R.string.cat_car),
    // Health
    HEALTH(5,R.drawable.ic_health, R.string.cat_health),
    INSURANCE(6, R.drawable.ic_insurance, R.string.cat_insurance),
    GARDENING(7, R.drawable.ic_garden, R.string.cat_garden),
    // Subscriptions
    SUBSCRIBTION(8, R.drawable.ic_subscription, R.string.cat_subscription),
    BANK(9, R.drawable.ic_bank, R.string.cat_bank),
    HIGHTECH(10, R.drawable.ic_high_tech, R.string.cat_high_tech),
    TAXE(11, R.drawable.ic_taxes, R.string.cat_taxes),
    HOUSE(12, R.drawable.ic_home, R.string.cat_house),
    // Leisure
    LEISURE(13, R.drawable.ic_leisure, R.string.cat_leisure),
    PET(14, R.drawable.ic_pet, R.string.cat_pet),
    HOLIDAY(15, R.drawable.ic_holyday, R.string.cat_holiday),
    // Utilities
    GAZ(16, R.drawable.ic_gaz, R.string.cat_gas),
    ENERGY(17, R.drawable.ic_energy, R.string.cat_energy),
    MOBILE(18, R.drawable.ic_mobile, R.string.cat_mobile_phone),
    INTERNET(19, R.drawable.ic_internet, R.string.cat_internet),
    // Other
    SCHOOL(20, R.drawable.ic_school, R.string.cat_school),
    // Grocery
    GROCERY(21, R.drawable.ic_grocery, R.string.cat_groceries),
    // Travel
    TRAIN(22, R.drawable.ic_train, R.string.cat_train),
    PLANE(23, R.drawable.ic_plane, R.string.cat_plane),
    // Merchandise
    CLOTHE(24, R.drawable.ic_tshirt, R.string.cat_clothes),
    SHOE(25, R.drawable.ic_shoe, R.string.cat_shoes),
    // Finance
    SAVING(26, R.drawable.ic_saving, R.string.cat_saving),
    ATM(27, R.drawable.ic_atm, R.string.cat_atm),
    WORK(28, R.drawable.ic_worker, R.string.cat_work),

    RESTAURANT(29, R.drawable.ic_restaurant, R.string.cat_restaurant),
    TAP_WATER(30, R.drawable.tap, R.string.cat_tap_water),
    DIY(31, R.drawable.ic_diy, R.string.cat_diy),

    // Keep last: no usable symbolic value
    NONE(-1, 0, -1);

    /**
     * This is the number to store and compare. It matches the ordinal for the first 32 constants
     * but not for NONE, whose ordinal is 32 and whose value is -1.
     */
    private final int value;
    private final int resource;
    /**
     * Holds a string resource id, not text; Android's getString on NONE's -1 throws
     * Resources.NotFoundException.
     */
    private final int name;

    // getter for the value
    public int getIntegerValue(){
        return value;
    }
    public int getResource() { return resource; }
    /**
     * This is distinct from Enum.name(), which returns the identifier such as "FOOD"; getName
     * returns the int id of the display string.
     */
    public int getName() { return name; }

    /**
     * Drawables and strings are fixed per constant here, so changing an icon or label means
     * editing the constant's arguments.
     */
    ECategoryType(int value, int resource, int name) {
        this.value = value;
        this.resource = resource;
        this.name = name;
    }

}
