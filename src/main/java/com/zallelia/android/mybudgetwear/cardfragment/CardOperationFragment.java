/*
 * Builds a wearable card for one operation, with a title and a second line of text. The
 * constructor keeps the values, and onCreateContentView inflates the operation layout and fills
 * its two text views from them.
 */
package com.zallelia.android.mybudgetwear.cardfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.CardFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelia.android.mybudgetwear.R;

@SuppressLint("ValidFragment")
public class CardOperationFragment extends CardFragment {

	private String title = "";
	private String description ="";
	private int textColor = 0;
	
	@SuppressLint("ValidFragment")
	public CardOperationFragment(String title, String montant, int textColor){
		this.title = title;
		// The montant argument is stored as the description and becomes the card's second line.
		this.description = montant;
		this.textColor = textColor;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View mRootView = inflater.inflate(R.layout.card_operation_layout, null);
        // Retrieve the CardView controls
        TextView titleTV = ((TextView) mRootView.findViewById(R.id.my_card_title));
        TextView descTV = ((TextView) mRootView.findViewById(R.id.my_card_desc));
        titleTV.setText(title);
        descTV.setText(description);
        // The title is always a fixed grey, and only the second line takes the caller's color.
        titleTV.setTextColor(Color.parseColor("#a2a2a2"));
        descTV.setTextColor(textColor);
        
        return mRootView;
	}

}
