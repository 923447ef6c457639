/*
 * Payment methods, each with a value, a drawable id and a string id. CREDIT_CARD to BANK_TRANSFER
 * use values 0 to 3, while NONE uses -1 with drawable 0 and name -1, neither of which is a
 * loadable resource.
 */
package com.zallelia.android.comptadroid.constantes;

import com.zallelia.android.comptadroid.R;

public enum EPaymentMethod {
    CREDIT_CARD(0, R.drawable.ic_credit_card, R.string.payment_method_credit_card),
    BANK_CHECK(1, R.drawable.ic_bank_check, R.string.payment_method_check),
    CASH(2, R.drawable.ic_money, R.string.payment_method_cash),
    BANK_TRANSFER(3, R.drawable.ic_bank_transfer, R.string.payment_method_transfer),
    // Keep last: no usable symbolic value
    NONE(-1, 0, -1);

    private final int value;
    private final int resource;
    private final int name;

    // getter for the value
    public int getValue(){
        return value;
    }
    public int getResource(){
        return resource;
    }
    /**
     * This returns a string resource id, unlike Enum.name(), which returns the constant's
     * identifier such as "CASH".
     */
    public int getName(){ return name; }


    EPaymentMethod(int value, int resource, int name) {
        this.value = value;
        this.resource = resource;
        this.name = name;
    }

}
