/*
 * Insert, update and delete kinds with codes 0, 1 and 2, in declaration order.
 */
package com.zallelia.android.comptadroid.constantes;

public enum EApiActionType {
    INSERTED(0),
    UPDATED(1),
    DELETED(2);

    private final int value;

    // getter for the value
    public int getValue() {
        return value;
    }

    EApiActionType(int value){
        this.value = value;
    }
}
