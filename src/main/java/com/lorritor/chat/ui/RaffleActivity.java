/*
 * Shows the user's raffle points and how many draws remain, and lets them draw, view the prize
 * list or reset their draw count. getRafflePoint asks the server for points and draws used, then
 * fills the fields that the click handlers check. point_ck is cleared before each reload and set
 * again only on success, so the draw button does nothing while data is stale or a request has
 * failed. Closing a draw dialog, or confirming a reset, triggers a fresh load.
 */
package com.lorritor.chat.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.RaffleDialogFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import java.text.DecimalFormat;

public class RaffleActivity extends FragmentActivity implements
		RaffleDialogFragment.OnRaffleDialogListener, YorNDialogFragment.OnDialogYorNInputListener {

	private String TAG = "Raffle_Activity";
	private TextView raf_point, raf_pocnt;
	private LinearLayout raf_product, raf_ok, raf_reset;
	private ApplicationSetting m_app = null;
	private RaffleDialogFragment m_RaffleDialogFragment;
	private YorNDialogFragment m_YorNDialogFragment;
	/**
	 * True only after a successful point load; it gates the draw button.
	 */
	private boolean point_ck = false;
	/**
	 * Draws already used, as reported by the server; 10 is the limit.
	 */
	private int cnt = 0;
	/**
	 * Draws still available: points per 10,000, capped at 10, minus cnt.
	 */
	private int raffle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raffle);
		init();
		
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void init() {
		m_app = (ApplicationSetting) getApplicationContext();
		raf_point = (TextView) findViewById(R.id.raf_point);
		raf_pocnt = (TextView) findViewById(R.id.raf_cnt);
		raf_product = (LinearLayout) findViewById(R.id.raf_product);
		raf_ok = (LinearLayout) findViewById(R.id.raf_ok);
		raf_reset = (LinearLayout) findViewById(R.id.raf_reset);
		m_RaffleDialogFragment = RaffleDialogFragment.newInstance(this);
		m_RaffleDialogFragment.setCancelable(false);
		m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
		m_YorNDialogFragment.setCancelable(false);		
		getRafflePoint();
		raf_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				// Code 99 opens the dialog as a prize list; onDialogClose skips the reload for
				// this code.
				m_RaffleDialogFragment.show(getSupportFragmentManager(), 99,  getString(R.string.event_raffle_list));
			}
		});
		
		raf_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// A reset is only offered once all 10 draws are used.
				if(cnt>=10)
				{
					// Sex 0 picks the _m warning text; any other value picks _f.
					if(m_app.getMe().Sex == 0)
					m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.event_raffle_reset),getString(R.string.event_raffle_reset_warning_m) , 1);
					else
					m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.event_raffle_reset),getString(R.string.event_raffle_reset_warning_f) , 1);			
					
				} else{
					Toast.makeText(getApplicationContext(), getString(R.string.event_raffle_reset_warning), Toast.LENGTH_LONG).show();
				}			
			}
		});
		
		raf_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if(point_ck){
					if(raffle>0&&cnt<10)
					{
						// The remaining draw count is passed to the dialog, which reports back
						// through onDialogClose.
						m_RaffleDialogFragment.show(getSupportFragmentManager(), raffle, getString(R.string.event_raffle));
					} else{
						Toast.makeText(getApplicationContext(), getString(R.string.event_raffle_no_point), Toast.LENGTH_LONG).show();
					}     
				}
				
			}
		});
	}
	  
	private void getRafflePoint() { 
	 
		m_app.getWeb().getRafflePoint(getApplicationContext(),m_app.getMe().UserId, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.RafflePoint w_result = (Net.RafflePoint) p_result;  	
				DecimalFormat df = new DecimalFormat("#,###");
				// Points are shown with grouping separators, e.g. 35000 as "35,000/10,000".
				raf_point.setText(getString(R.string.event_raffle_point)+" : "+df.format(w_result.Point)+"/10,000");
				// Example: 35000 points gives 3 draws, and with cnt 1 leaves raffle 2; 250000
				// points is capped at 10, and with cnt 4 leaves 6.
				if(w_result.Point<100000)
				{
				raffle = w_result.Point/10000;
				} else{
					raffle = 10;
				}	
				cnt=w_result.cnt;
				raffle = raffle-cnt;
				raf_pocnt.setText(cnt+"/10");
				// The counter turns red at the 10-draw limit, matching when reset becomes
				// available.
				if(cnt>=10)
				{
				raf_pocnt.setTextColor(Color.RED);
				} else
				{
				raf_pocnt.setTextColor(Color.parseColor("#6e6e6e"));
				}
				point_ck = true;
			}
			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
			}
		});
	}

	@Override
	public void onDialogClose(int p_data) {	
		// Any close other than the prize list may follow a draw, so the points are reloaded and
		// drawing is blocked until they arrive.
		if(p_data!=99)
			{
			point_ck = false;
			getRafflePoint();
			}
	}

	@Override
	public void onDialogYes(int p_data) {
		// Drawing is blocked during the reset request; after success the local counts are zeroed
		// and the server values reloaded.
		point_ck = false;
		m_app.getWeb().getRaffleReset(getApplicationContext(), m_app.getMe().UserId, m_app.getMe().Sex, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {	
				cnt = 0;
				raffle = 0;
				getRafflePoint();							
			}
			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {	
			}
		});
	}

	@Override
	public void onDialogNo(int p_data) {
		
	}

}
