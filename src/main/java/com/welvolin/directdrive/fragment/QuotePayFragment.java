/*
 * Shows a screen that dials a phone number, opens a store finder, and opens either a bill-payment
 * page or a quote page in the browser, depending on whether the stored data marks the user as a
 * customer. The dial number starts as a built-in default and is swapped for the stored partner
 * phone in onViewCreated before the call button displays it. The pay/quote button's label and
 * target are chosen again on each resume, so a change in customer status shows when the screen
 * returns. Each tap records an analytics event before starting its intent.
 */
package com.welvolin.directdrive.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.persistence.Datastore;
import com.welvolin.directdrive.util.ApsalarHelper;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class QuotePayFragment extends RoboSherlockFragment {
	/**
	 * Defaults used when the Datastore holds no partner phone; these three fields must stay
	 * consistent, since the label shows callUsAt while the dial intent uses TELEPHONE_URI.
	 */
	private String partnerPhone = "tel:1-800-555-0100";
	private Uri TELEPHONE_URI = Uri.parse(partnerPhone);
	private String callUsAt = "1-800-555-0100";

	public static final String FIND_STORE_URL = "http://stores.insurer.example/mobile/";
	public static final String PAYMENT_URL = "https://payments.insurer.example/Payments/MobileViews/Pages/PolicySearch.aspx";
	public static final String QUOTE_URL = "http://www.insurer.example/mobilegetquote.aspx";

	@InjectView(R.id.call_us_button) private TextView mCallUsButton;
	@InjectView(R.id.quote_pay_button) private TextView mQuotePayButton;
	@Inject private Datastore mDatastore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quote_pay, container, false);
	}
	
	/**
	 * When a partner phone is stored, rebuilds the "tel:" URI and the label text from it; a null
	 * value leaves the defaults untouched.
	 */
	public void fetchPartnerPhone(){
		if(mDatastore.getPartnerPhone() != null){
			partnerPhone = "tel:" + mDatastore.getPartnerPhone();
			TELEPHONE_URI = Uri.parse(partnerPhone);
			callUsAt = mDatastore.getPartnerPhone();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fetchPartnerPhone();
		// Appends the number to whatever label text the layout already gives the button.
		mCallUsButton.append(callUsAt);
		mCallUsButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Quote_Call_Us");
				// ACTION_DIAL only fills in the dialer, so the user still places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, TELEPHONE_URI));			
			}
			
		});
		
		view.findViewById(R.id.find_store_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Quote_Find_A_Direct_Store");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FIND_STORE_URL)));
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// isCustomer yields a Boolean that can be null; the null check avoids an unboxing
		// exception and treats an unknown status as a non-customer.
		if (mDatastore.isCustomer() != null && mDatastore.isCustomer()) {
			// Prompt an existing customer to make a payment on their bill
			mQuotePayButton.setText(R.string.make_payment);
			// setOnClickListener replaces the previous listener, so resuming repeatedly leaves
			// only one handler attached.
			mQuotePayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Quote_Pay_My_Bill");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PAYMENT_URL)));
				}
			});
		} else {
			// Offer a non-customer a free quote
			mQuotePayButton.setText(R.string.get_quote);
			mQuotePayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApsalarHelper.getInstance(getActivity().getApplicationContext()).addApsalarEvent("Quote_Get_A_Free_Quote");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QUOTE_URL)));
				}
			});
		}
		
		/* Default Apsalar event timer start for other events on QuotePayFragment */
		ApsalarHelper.initializeApsalarEventTimer();
	}
}
