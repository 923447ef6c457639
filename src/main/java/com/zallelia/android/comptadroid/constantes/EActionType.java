/*
 * Action kinds whose values 0 to 6 equal their ordinals; NONE's ordinal is 7 but its value is -1.
 */
package com.zallelia.android.comptadroid.constantes;

public enum EActionType {
    CHECK(0),
    EDIT(1),
    REMOVE(2),
    TRANSFER(3),
    REFRESH(4),
    REPORT(5),
    INFO(6),
    NONE(-1);

    private final int value;

    // getter for the value
    public int getValue() {
        return value;
    }

    EActionType(int value){
        this.value = value;
    }


}
