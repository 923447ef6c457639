/*
 * An Operation subtype for recurring entries, marked with the RECCURENCE operation type at
 * construction. updateRecurrence replaces the label and parses a new amount from text. toString
 * dumps the shared fields, and equals compares the stored fields while skipping id and year.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.constantes.EOperationType;

public class RecurrenceOperation extends Operation
{
	public RecurrenceOperation(long id, String libele, float montant, int preleve)
	{
		super(id, libele, montant, preleve);
		// Assigned here because the Operation constructors leave operationType unset.
		operationType = EOperationType.RECCURENCE;
	}

	/**
	 * The label is written before parsing, so a non-numeric m throws NumberFormatException after
	 * libele has already changed. "-20.5" stores an expense of 20.5.
	 */
	public void updateRecurrence(String l, String m)
	{
		this.libele  = l;
		this.montant = Float.parseFloat(m);
	}

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("RecurrenceOperation {\n");
        sb.append("    id:         ").append(this.getId()).append("\n");
        sb.append("    name:       ").append(this.getLibele()).append("\n");
        sb.append("    amount:     ").append(this.getMontantAsFloat()).append("\n");
        sb.append("    preleve:    ").append(this.getPreleve()).append("\n");
        // getPaymentMethod and getCategoryType are dereferenced here, so a null passed to
        // setPaymentMethod or setCategoryType makes toString throw.
        sb.append("    payment:    ").append(this.getPaymentMethod().toString()).append("\n");
        sb.append("    category:   ").append(this.getCategoryType().toString()).append("\n");
        sb.append("    year:       ").append(this.getYear()).append("\n");
        sb.append("    account:    ").append(this.getAccount_id()).append("\n");
        sb.append("    budget:     ").append(this.getBudget_id()).append("\n");
        sb.append("    GUID:       ").append(this.getGuid()).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Stops at the first differing field, in the order guid, label, amount, preleve, payment,
     * category, account, budget. Amounts are compared as exact floats with no tolerance. A null o,
     * or a null label, payment or category on o, throws.
     */
    public boolean equals(RecurrenceOperation o)
    {
        boolean isEqual = true;

        if(o.getGuid() != this.getGuid())
        {
            isEqual = false;
        }
        else if(!o.getLibele().equals(this.getLibele()))
        {
            isEqual = false;
        }
        else if(o.getMontantAsFloat() != this.getMontantAsFloat())
        {
            isEqual = false;
        }
        else if(o.getPreleve() != this.getPreleve())
        {
            isEqual = false;
        }
        else if(!o.getPaymentMethod().equals(this.getPaymentMethod()))
        {
            isEqual = false;
        }
        else if(!o.getCategoryType().equals(this.getCategoryType()))
        {
            isEqual = false;
        }
        else if(o.getAccount_id() != this.getAccount_id())
        {
            isEqual = false;
        }
        else if(o.getBudget_id() != this.getBudget_id())
        {
            isEqual = false;
        }

        return isEqual;
    }
}
