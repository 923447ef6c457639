/*
 * Base model for a money movement: id, label, signed float amount, a preleve flag, payment method,
 * category, account and budget ids, year, guid, check number and currency. The sign of the amount
 * drives display: getMontant formats it with an explicit sign and the currency, getDisplayColor
 * picks red or green, and getType reports income or expense. Both constructors set budget -1,
 * account 1 and year 0. operationType stays null unless a subclass assigns it.
 */
package com.zallelia.android.comptadroid.model;

import android.graphics.Color;

import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;

public class Operation 
{
	/**
	 * Both colour strings are parsed by Color.parseColor on every call to getDisplayColor.
	 */
	protected static final String GREEN = "#008000"; 
	protected static final String RED   = "#FF0000";

	protected long id;
	protected long account_id;
	protected long budget_id;
	protected int  year;
	
	protected String libele;
	/**
	 * Signed amount: negative for an expense, zero or positive for an income.
	 */
	protected float montant;
	protected int preleve;
	protected EOperationType operationType;
	protected EPaymentMethod paymentMethod = EPaymentMethod.NONE;
	protected ECategoryType  categoryType = ECategoryType.NONE;
	/**
	 * Stays -1 until setGuid is called.
	 */
	protected long guid = -1;
	
	protected int check_number = 0;
	/**
	 * Empty by default, so formatted amounts end in a bare space until setCurrency is called.
	 */
	protected String currency = "";

	public Operation(long id, String libele, float montant, int preleve)
	{
		this.setId(id);
		this.setLibele(libele);
		this.setMontant(montant);
		this.setPreleve(preleve);
		this.setBudget_id(-1);
		this.setAccount_id(1);
		this.setYear(0);
	}
	
	public Operation(long id, String libele, float montant, int preleve, EPaymentMethod paymentMethod)
	{
		this.setId(id);
		this.setLibele(libele);
		this.setMontant(montant);
		this.setPreleve(preleve);
		this.setPaymentMethod(paymentMethod);
		this.setBudget_id(-1);
		this.setAccount_id(1);
        this.setYear(0);
	}
	
	public long getId() 
	{
		return id;
	}

	public void setId(long id) 
	{
		this.id = id;
	}

	public String getLibele() 
	{
		return libele;
	}

	public void setLibele(String libele) 
	{
		this.libele = libele;
	}

	/**
	 * Prints the magnitude with two decimals after a sign, using the default locale. For example,
	 * -3.456 with currency EUR gives "- 3.46 EUR". Zero counts as positive and gives "+ 0.00 EUR".
	 */
	public String getMontant() 
	{
		String montantAsString = "";
		if(this.montant >= 0)
		{
			montantAsString = "+ " + String.format("%.2f", this.montant) + " " + this.currency;
		}
		else
		{
			montantAsString = "- " + String.format("%.2f", -this.montant) + " " + this.currency;
		}
		return montantAsString;
	}

    /**
     * Magnitude of the amount, unrounded: -12.5 gives 12.5.
     */
    public float getAbsoluteMontant()
    {
        float value;

        if(this.montant >= 0)
        {
            value = this.montant;
        }
        else
        {
            value = -this.montant;
        }

        return value;
    }

	public void setMontant(float montant) 
	{
		this.montant = montant;
	}

	public int getPreleve() {
		return preleve;
	}

	public void setPreleve(int preleve) 
	{
		this.preleve = preleve;
	}
	
	public EOperationType getOperationType()
	{
		return operationType;
	}
	
	public int getDisplayColor()
	{
		int color;
		
		// Only a strictly negative amount is red; zero falls through to green.
		if(this.montant < 0)
		{
			color = Color.parseColor(RED);
		}
		else
		{
			color = Color.parseColor(GREEN);
		}
		
		return color;
	}
	
	/**
	 * Returns the raw signed float with no rounding.
	 */
	public float getMontantAsFloat()
	{
		return this.montant;
	}
	
	/**
	 * Returns true for zero or positive and false only below zero, the same split as
	 * getDisplayColor.
	 */
	public boolean getType()
	{
		boolean type = true; // this is an income
		
		if(this.montant < 0)
		{
			type = false; // this is an expanse
		}
		
		return type;
	}

	public EPaymentMethod getPaymentMethod()
	{
		return paymentMethod;
	}

	public void setPaymentMethod(EPaymentMethod p)
	{
		this.paymentMethod = p;
	}
	
	public ECategoryType getCategoryType()
	{
		return categoryType;
	}
	
	public void setCategoryType(ECategoryType c)
	{
		this.categoryType = c;
	}

    public void setCurrency(String c)
    {
        this.currency = c;
    }

    public long getBudget_id() {
        return budget_id;
    }

    public void setBudget_id(long id) {
        this.budget_id = id;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getGuid() {
		return guid;
	}

	public void setGuid(long uid) {
		this.guid = uid;
	}

	
	public int getCheckNumber()
	{
		return this.check_number;
	}
	
	public void setCheckNumber(int no)
	{
		this.check_number = no;
	}
}
