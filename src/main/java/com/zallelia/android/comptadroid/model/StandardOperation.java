/*
 * An Operation for one entry in a given month, adding the month and two timestamps kept as plain
 * text. updateOperation replaces the label and amount from text, getPreleve_ts shows "--" when the
 * stored timestamp is "0", and toString lists every field. equals checks ten fields without
 * stopping early and logs a debug line for each difference, so one call reports every mismatch.
 */
package com.zallelia.android.comptadroid.model;

import com.zallelia.android.comptadroid.Utils.Logger;

public class StandardOperation extends Operation
{
	private int month;
    /**
     * Both timestamps are opaque strings that are never parsed. They start empty and are not part
     * of equals.
     */
    private String created_ts = "";
    private String preleve_ts = "";
    /**
     * Each instance builds its own Logger, used only by equals.
     */
    private Logger logger = new Logger(null, StandardOperation.class);

	public StandardOperation(long id, int month, String libele, float montant, int preleve)
	{
		super(id, libele, montant, preleve);
		this.month = month;
	}

    public String getCreated_ts()
    {
        return created_ts;
    }

    /**
     * Maps the stored "0" to "--" for display; any other value, including the empty default, is
     * returned unchanged. A null set through setPreleve_ts throws here.
     */
    public String getPreleve_ts()
    {
        return preleve_ts.equals("0") ? "--" : preleve_ts;
    }

    public void setCreated_ts(String ts)
    {
        this.created_ts = ts;
    }

    public void setPreleve_ts(String ts)
    {
        this.preleve_ts = ts;
    }

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}
	
	/**
	 * libele is assigned first, so a bad amount string throws NumberFormatException after the
	 * label has already changed. "15" stores an income of 15.0.
	 */
	public void updateOperation(String l, String m)
	{
		this.libele  = l;
		this.montant = Float.parseFloat(m);
	}

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("StandardOperation {\n");
        sb.append("    id:         ").append(this.getId()).append("\n");
        sb.append("    name:       ").append(this.getLibele()).append("\n");
        sb.append("    month:      ").append(this.getMonth()).append("\n");
        sb.append("    amount:     ").append(this.getMontantAsFloat()).append("\n");
        sb.append("    preleve:    ").append(this.getPreleve()).append("\n");
        sb.append("    payment:    ").append(this.getPaymentMethod().toString()).append("\n");
        sb.append("    checkNo:    ").append(this.getCheckNumber()).append("\n");
        sb.append("    category:   ").append(this.getCategoryType().toString()).append("\n");
        sb.append("    year:       ").append(this.getYear()).append("\n");
        sb.append("    account:    ").append(this.getAccount_id()).append("\n");
        sb.append("    budget:     ").append(this.getBudget_id()).append("\n");
        sb.append("    GUID:       ").append(this.getGuid()).append("\n");
        sb.append("    created_ts: ").append(this.getCreated_ts()).append("\n");
        sb.append("    preleve_ts: ").append(this.getPreleve_ts()).append("\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Every comparison runs even after a mismatch, so the debug log lists all differences. id,
     * check number and both timestamps are not compared. Amounts use exact float equality. A null
     * o, or a null label or payment method on o, throws.
     */
    public boolean equals(StandardOperation o)
    {
        boolean isEqual = true;

        if(o.getGuid() != this.getGuid())
        {
            logger.debug("Operations are different: this GUID <" + this.getGuid() + ">, other GUID <" + o.getGuid() + ">");
            isEqual = false;
        }

        if(!o.getLibele().equals(this.getLibele()))
        {
            logger.debug("Operations are different: this Libele <" + this.getLibele() + ">, other Libele <" + o.getLibele() + ">");
            isEqual = false;
        }

        if(o.getMonth() != this.getMonth())
        {
            logger.debug("Operations are different: this Month <" + this.getMonth() + ">, other Month <" + o.getMonth() + ">");
            isEqual = false;
        }

        if(o.getMontantAsFloat() != this.getMontantAsFloat())
        {
            logger.debug("Operations are different: this Montant <" + this.getMontantAsFloat() + ">, other Montant <" + o.getMontantAsFloat() + ">");
            isEqual = false;
        }

        if(o.getPreleve() != this.getPreleve())
        {
            logger.debug("Operations are different: this Preleve <" + this.getPreleve() + ">, other Preleve <" + o.getPreleve() + ">");
            isEqual = false;
        }

        if(!o.getPaymentMethod().equals(this.getPaymentMethod()))
        {
            logger.debug("Operations are different: this PaymentMethod <" + this.getPaymentMethod().toString() + ">, other PaymentMethod <" + o.getPaymentMethod().toString() + ">");
            isEqual = false;
        }

        // Called on this side, so a null category on this operation throws, while a null on the
        // other side just counts as different (the message prints it as "null").
        if(!this.getCategoryType().equals(o.getCategoryType()))
        {
            logger.debug("Operations are different: this Category <" + this.getCategoryType() + ">, other Category <" + o.getCategoryType() + ">");
            isEqual = false;
        }

        if(o.getAccount_id() != this.getAccount_id())
        {
            logger.debug("Operations are different: this AccountID <" + this.getAccount_id() + ">, other AccountID <" + o.getAccount_id() + ">");
            isEqual = false;
        }

        if(o.getBudget_id() != this.getBudget_id())
        {
            logger.debug("Operations are different: this BudgetID <" + this.getBudget_id() + ">, other BudgetID <" + o.getBudget_id() + ">");
            isEqual = false;
        }

        // Unlike RecurrenceOperation.equals, year counts here, so the same entry under two
        // different years compares unequal.
        if(o.getYear() != this.getYear())
        {
            logger.debug("Operations are different: this Year <" + this.getYear() + ">, other Year <" + o.getYear() + ">");
            isEqual = false;
        }

        return isEqual;
    }
}
