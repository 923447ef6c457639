/*
 * Account kinds, each pairing an integer value with a drawable id; MASTERCARD to TICKET_RESTAURANT
 * use 0 to 4.
 */
package com.zallelia.android.comptadroid.constantes;

import com.zallelia.android.comptadroid.R;

public enum EAccountType {
    MASTERCARD(0, R.drawable.ic_mastercard),
    VISA(1, R.drawable.ic_visa),
    AMEX(2, R.drawable.ic_amex),
    PAYPAL(3, R.drawable.ic_paypal),
    TICKET_RESTAURANT(4, R.drawable.ic_ticket_restaurant),
    /**
     * NONE has value -1 and drawable 0, and 0 is not a valid Android resource id, so check for
     * NONE before loading its icon.
     */
    NONE(-1, 0);

    private final int value;
    private final int resource;

    // getter for the value
    public int getValue(){
        return value;
    }
    public int getResource() { return resource; }

    EAccountType(int value, int resource) {
        this.value = value;
        this.resource = resource;
    }
}
