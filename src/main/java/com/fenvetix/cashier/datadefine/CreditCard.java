/*
 * Carries a card number, holder name, expiry date, verification code and bank name between
 * components as a Parcelable. writeToParcel writes the five strings in a fixed order, and
 * CREATOR's readFromParcel reads them back in that same order into a new instance.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CreditCard implements Parcelable {
	public String cardNumber;	// 卡号
	public String holderName;	// 开户名
	public String expiryDate;	// 有效期
	/**
	 * Starts as an empty string, while the other fields start as null.
	 */
	public String cvv="";			// 校验码
	public String bankName;		// 银行名称
	
	public static CreditCard fromJson(JSONObject aJson) {
		CreditCard cc = null;
		try {
			cc = new CreditCard();
			
		} catch (Exception ex) {
			// Do Nothing
		}
		
		return cc;
	}
	
	@Override  
	public int describeContents() {  
	       return 0;  
	}  
	  
	@Override  
	public void writeToParcel(Parcel dest, int flags) {  
		// Parcels are read by position, so this write order must match readFromParcel exactly;
		// swapping two writes puts values into the wrong fields.
		dest.writeString(cardNumber);
		dest.writeString(holderName);  
		dest.writeString(expiryDate);
		dest.writeString(cvv);
		dest.writeString(bankName);
	}  
	  
	/**
	 * Android finds the Creator through a static field that must be named CREATOR.
	 */
	public static Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator()  
	{  
	      
		@Override  
		public CreditCard createFromParcel(Parcel source) {  
			return readFromParcel(source);  
	    }  
	      
	    @Override  
	    public CreditCard[] newArray(int size) {  
	    	// Returns an array of the given size with every slot null.
	    	return newCreditCardArray(size);}  
	    
	    public CreditCard[] newCreditCardArray(int size){
	    	return new CreditCard[size];
	    }
	    
	    public CreditCard readFromParcel(Parcel source) {  
	    	CreditCard aCreditCard = new CreditCard();  
	    	aCreditCard.cardNumber = source.readString();  
	    	aCreditCard.holderName = source.readString();  
	    	aCreditCard.expiryDate = source.readString();  
	    	aCreditCard.cvv = source.readString();  
	    	aCreditCard.bankName = source.readString();  
	        return aCreditCard;  
	    };  
	};  
}
