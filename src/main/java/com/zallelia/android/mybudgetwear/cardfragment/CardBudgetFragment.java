/*
 * Builds a wearable card that shows one budget: its name, its total, its available amount and a
 * progress bar colored by the percentage. The constructor stores every value in fields, and
 * onCreateContentView later inflates the budget layout and copies those fields into its views. The
 * stored Context is used only to load the progress bar drawables.
 */
package com.zallelia.android.mybudgetwear.cardfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.CardFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelia.android.mybudgetwear.R;

@SuppressLint("ValidFragment")
public class CardBudgetFragment extends CardFragment {

	private String name = "";
	private String total ="";
	private String available ="";
	private int percent = 0;
	private int textColor = 0;
	private Context ctx = null;
	
	@SuppressLint("ValidFragment")
	public CardBudgetFragment(Context c, String name, String total, String available, int percent, int textColor){
		this.name = name;
		this.total = total;
		this.available = available;
		this.percent = percent;
		this.textColor = textColor;
		this.ctx = c;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View mRootView = inflater.inflate(R.layout.card_budget_layout, null);
        // Retrieve the CardView controls
        TextView nameTV = ((TextView) mRootView.findViewById(R.id.budget_card_title));
        TextView totalTV = ((TextView) mRootView.findViewById(R.id.budget_card_total));
        TextView availableTV = ((TextView) mRootView.findViewById(R.id.budget_card_available));
        ProgressBar progress = 	((ProgressBar) mRootView.findViewById(R.id.budget_card_progress));
        nameTV.setText(name);
        totalTV.setText(total);
        availableTV.setText(available);
        // With the maximum set to 100, percent is read as a whole-number share, so 40 fills 40% of
        // the bar.
        progress.setMax(100);
        progress.setProgress(percent);
        // The thresholds are exclusive: 51 and above is green, 26 to 50 is orange, and 25 or less
        // is red, including 0. For example, a percent of 50 gives orange.
        if(percent>50)
        	progress.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.budget_progressbar_green));
        else if (percent>25)
        	progress.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.budget_progressbar_orange));
        else
        	progress.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.budget_progressbar_red));
        
        // The title always uses a fixed grey, and only the available amount takes the color passed
        // in. The total keeps the layout's own color.
        nameTV.setTextColor(Color.parseColor("#a2a2a2"));
        availableTV.setTextColor(textColor);
        
        return mRootView;
	}

}
