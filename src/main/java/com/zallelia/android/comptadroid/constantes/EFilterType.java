/*
 * Filter kinds with no attached values; only ordinal() and name() tell them apart.
 */
package com.zallelia.android.comptadroid.constantes;

public enum EFilterType {
    PRELEVE,
    CREDIT,
    DEBIT,
    CREDIT_CARD,
    BANK_CHECK,
    TRANSFER,
    MONEY,
    NONE
}
