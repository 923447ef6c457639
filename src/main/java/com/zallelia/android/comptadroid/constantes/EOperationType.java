package com.zallelia.android.comptadroid.constantes;

/**
 * The ordinal is all these carry. NONE stays last.
 */
public enum EOperationType {
    OPERATION,
    RECCURENCE,
    BUDGET,
    CHART,
    // Keep last: no usable symbolic value
    NONE
}
