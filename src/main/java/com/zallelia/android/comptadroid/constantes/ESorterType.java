/*
 * Sort orders whose ids 0 to 4 equal their ordinals; getID returns that id.
 */
package com.zallelia.android.comptadroid.constantes;

public enum ESorterType {
    OPERATION_DEFAULT(0),
    OPERATION_NAME(1),
    OPERATION_AMOUNT(2),
    OPERATION_CATEGORY(3),
    OPERATION_PAYMENT_METHOD(4);

    private final int id;

    ESorterType(int id){
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
