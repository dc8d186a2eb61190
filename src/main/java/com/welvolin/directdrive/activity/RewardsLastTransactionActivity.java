/*
 * Shows the amount and date of the last rewards transaction in a borderless window with no title,
 * which closes through its done button. Both values arrive as intent extras: a float amount and a
 * date given as epoch milliseconds.
 */
package com.welvolin.directdrive.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvolin.directdrive.R;

import java.text.SimpleDateFormat;

public class RewardsLastTransactionActivity extends Activity {

    //Extra Keys
    public static final String EXTRA_ORDER_AMOUNT    = "com.welvolin.directdrive.activity.RewardsLastTransactionActivity.EXTRA.ORDER_AMOUNT";
    public static final String EXTRA_TRANSACTION_DATE = "com.welvolin.directdrive.activity.RewardsLastTransactionActivity.EXTRA.TRANSACTION_DATE";

	private TextView mAmountField, mDateField, mDoneButton;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own drawing show around the
		// content.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  
	    // From API 11 a touch outside does not close the window. setFinishOnTouchOutside does not
	    // exist below that level.
	    if(Build.VERSION.SDK_INT >= 11)
	    {
	    	setFinishOnTouchOutside(false);
	    }
	    	    
		setContentView(R.layout.rewards_last_transaction);

		mAmountField = (TextView) findViewById(R.id.last_trans_amount);
		mDateField = (TextView) findViewById(R.id.last_trans_date);
		mDoneButton = (TextView) findViewById(R.id.btn_done); 
		
		// Missing extras default to 0. The amount is printed with Float's default text, so 12.5
		// shows as "$12.5" and a missing amount as "$0.0".
		float orderAmount = getIntent().getFloatExtra(EXTRA_ORDER_AMOUNT, 0f);
		long   orderDate  = getIntent().getLongExtra(EXTRA_TRANSACTION_DATE, 0);
		
		mAmountField.setText("$" + orderAmount);
		// A date of 0 or less, including a missing extra, leaves the date field as the layout set
		// it. A positive value becomes a date in the default locale: a short month name, a
		// two-digit day and a four-digit year, separated by slashes.
		if (orderDate > 0)
		{
			SimpleDateFormat lastTransactionDateFormat = new SimpleDateFormat("MMM/dd/yyyy");
			mDateField.setText(lastTransactionDateFormat.format(orderDate));
		}

		mDoneButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
