/*
 * Object kinds with codes 0 to 3 in declaration order, read through getValue.
 */
package com.zallelia.android.comptadroid.constantes;

public enum EApiObjectType {
    OPERATION(0),
    RECURRENCE(1),
    BUDGET(2),
    ACCOUNT(3);

    private final int value;

    // getter for the value
    public int getValue() {
        return value;
    }

    EApiObjectType(int value){
        this.value = value;
    }
}
