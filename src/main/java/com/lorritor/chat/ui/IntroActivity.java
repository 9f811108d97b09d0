/*
 * Runs the launch screen: it checks the device, permissions and app version, logs in with saved
 * credentials, and then opens the next screen. onCreate may stop at once on a rooted device or
 * when one of four listed packages is installed; otherwise permissions lead to func_StartApp,
 * which binds billing, starts the countdown and runs func_CheckPakage on a worker thread. The
 * chain then goes func_CheckPakage, doVersionCheck, loginCheck, and loginCheck sets the shared
 * field intent before calling startApp. Two conditions gate the launch: the time countdown must
 * reach zero, and m_Count must pass 42 through the count animation or through the fixed value 50.
 */
package com.lorritor.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.igaworks.IgawCommon;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.util.Util;
import com.lorritor.chat.xmpp.XmppEndPointService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class IntroActivity extends FragmentActivity {
	private static final String TAG = "IntroActivity";
	private static final boolean ISTAG = true;
	
	/**
	 * Set to 1 when the getCheckUpdate reply has videoIndex 1; doVersionCheck reads it when the
	 * user declines an update, and 1 closes the app instead of continuing.
	 */
	private int check_update_popup = 0;
	private ApplicationSetting m_app = null;
	/**
	 * Remaining minimum splash time in milliseconds. timeHandler takes 1000 off per tick, so it
	 * reads 1000 after one second and 0 after two.
	 */
	private int time = 2000;

	/**
	 * Destination screen chosen by loginCheck; lodingHandler starts it once both launch conditions
	 * are met.
	 */
	private Intent intent = null;

	/**
	 * Copied from the launching intent's extras in func_StartApp and passed on to MainActivity
	 * after a normal login.
	 */
	private boolean m_NewMsg = false;
	private int m_PostNo = 0;
	
	/**
	 * Set by initInapp, so onDestroy unbinds only a connection that bindService was asked to make.
	 */
	private boolean isInAppCheck = false;
	IabHelper mHelper;
	
	IInAppBillingService mService;

	/**
	 * Keeps mService up to date with the billing binder; consumeAll and its consume threads call
	 * through mService.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {


		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Text for toastHandler to show, written by the login callback before it sends a message.
	 */
	private String w_strStatusMessage = "";

	/**
	 * Shows the pending status text as a long toast and then clears it, so each message is shown
	 * once.
	 */
	private Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(IntroActivity.this, w_strStatusMessage,
					Toast.LENGTH_LONG).show();
			w_strStatusMessage = "";
		}
	};
	
	/**
	 * Polls every 500 ms until m_Count exceeds 42, then stops the count animation, starts intent
	 * and closes this screen. Outside Korean locales m_Count is 50, so the first check passes.
	 */
	private Handler lodingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(m_Count > 42){
				coupleHandler.removeMessages(0);			
				startActivity(intent);
				finish();
			}else{
				sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	
	/**
	 * Ticks once a second while time is positive; startApp cancels the ticks when it takes over
	 * the remaining delay.
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (time > 0) {
				time -= 1000;
				timeHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * State for the couple-count animation: the running values shown on screen, the per-step
	 * increments, and the step counter that lodingHandler also reads.
	 */
	private int m_intYesterdayVal;
	private int m_intTotalVal;
	private int m_intYesterdayCnt;
	private int m_intTotalCnt;
	private int m_Count;
	
	private TextView m_txtYesterday;
	private TextView m_txtToltal;
	
	/**
	 * For 40 frames 50 ms apart, adds the step to each counter, which takes about 2 s. After that
	 * it writes the exact totals and raises m_Count once a second, so m_Count reaches 43 on the
	 * third such tick. Example: Total 1005 gives a step of 25, so the animation shows 1000, then
	 * the exact 1005.
	 */
	private Handler coupleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(m_Count < 40){
				m_Count++;
				m_intYesterdayVal += m_intYesterdayCnt;
				m_intTotalVal += m_intTotalCnt;
				m_txtYesterday.setText(String.format("%,d", m_intYesterdayVal));
				m_txtToltal.setText(String.format("%,d", m_intTotalVal));
				sendEmptyMessageDelayed(0, 50);
			}else{
				m_txtYesterday.setText(String.format("%,d", m_intYesterday));
				m_txtToltal.setText(String.format("%,d", m_intTotal));
				m_Count++;
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Exact counts from the server, shown after the animated steps because integer division can
	 * leave a remainder.
	 */
	private int m_intYesterday;
	private int m_intTotal;
	/**
	 * Package whose store page is checked for a newer version: this app's own name unless the
	 * server returns another.
	 */
	private String m_CheckPakage;
	
	/**
	 * Binds the platform billing service and sets up IabHelper with the key from m_app; consumeAll
	 * runs once setup finishes, even if setup failed.
	 */
	private void initInapp(){
		isInAppCheck = true;
		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		mHelper = new IabHelper(this, m_app.getInapp());
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Toast.makeText(IntroActivity.this, getString(R.string.shop_err_process),
							Toast.LENGTH_LONG).show();
				}

				// 보유 중인 구매 항목 처리
				consumeAll();
			}
		});
	}

	/**
	 * Reports owned one-time purchases and then subscriptions to the server. A one-time purchase
	 * is consumed only after the server has answered. Any exception while querying returns early,
	 * which also skips the subscription pass.
	 */
	private void consumeAll(){
		Bundle ownedItems;
		try {
			ownedItems = mService.getPurchases(3, m_app.getPackageName(), "inapp", null);
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}

		// A nonzero code skips the one-time items but still goes on to the subscription query.
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
			ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String>  purchaseDataList =
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String>  signatureList =
					ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				// Placeholder used when the signature list is missing or shorter than the data
				// list.
				String signature = "DataSignature";
				if(signatureList != null){
					if(i < signatureList.size()){
						signature = signatureList.get(i);
					}
				}

				try {
					JSONObject jo = new JSONObject(purchaseData);
					// The token is read first; if the JSON lacks it, the purchase is neither sent
					// to the server nor consumed.
					String w_strPurchaseToken = jo.getString("purchaseToken");

					Util.DebugLog(TAG, "purchase item : " + i, ISTAG);

					// Sends the raw purchase data and signature to the server to credit hearts to
					// the current user.
					m_app.getWeb().boughtHeartPoint(this, m_app.getMe().UserId,
							purchaseData, signature,
							new Net.OnResponseListener() {

								@Override
								public void onSuccess(Net.ResponseResult p_result) {
									Net.BoughtHeartResult w_result = (Net.BoughtHeartResult) p_result;
									m_app.getMe().Heart = w_result.Heart;

									// Consumption is a binder call, so it runs on its own thread
									// rather than in the callback.
									Thread t = new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												mService.consumePurchase(3, m_app.getPackageName(),
														w_strPurchaseToken);
											} catch (RemoteException e) {
												e.printStackTrace();
												Toast.makeText(IntroActivity.this, getString(R.string.shop_err_restart),
														Toast.LENGTH_LONG).show();
											}
										}
									});
									t.start();
								}

								@Override
								public void onFailure(int p_ErrCode, String p_strErrorMsg) {
									// Failure code 999 also leads to consumption; any other
									// failure leaves the purchase owned so it is retried on the
									// next launch.
									if (p_ErrCode == 999) {

										Thread t = new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													mService.consumePurchase(3, m_app.getPackageName(),
															w_strPurchaseToken);
												} catch (RemoteException e) {
													e.printStackTrace();
													Toast.makeText(IntroActivity.this, getString(R.string.shop_err_restart),
															Toast.LENGTH_LONG).show();
												}
											}
										});
										t.start();
									}
								}
							}
					);
				} catch (JSONException e) {
					Toast.makeText(IntroActivity.this, getString(R.string.shop_err_restart),
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}

		// Same query for subscriptions, which are never consumed, only reported.
		try {
			ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		}

		response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {
			ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList =
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList =
					ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = "DataSignature";
				if(signatureList != null){
					if(i < signatureList.size()){
						signature = signatureList.get(i);
					}
				}

				Util.DebugLog(TAG, "purchase item : " + i, ISTAG);

				try {
					// 구매 데이터 형식 확인
					new JSONObject(purchaseData);

					// On success the reply sets hearts and VIP level and date, and the profile is
					// saved.
					m_app.getWeb().buyAutoHeartPoint(
							this,
							m_app.getMe().UserId,
							purchaseData,
							signature,
							new Net.OnResponseListener(){

								@Override
								public void onSuccess(
										Net.ResponseResult p_result) {
									Net.AutoHeartResult w_result = (Net.AutoHeartResult)p_result;
									m_app.getMe().Heart = w_result.Heart;
									m_app.getMe().VipLevel = w_result.VipLevel;
									m_app.getMe().VipLevelDate = w_result.VipLevelDate;
									m_app.getMe().save(IntroActivity.this);
									Util.DebugLog(TAG, "Web buyAutoHeartPoint : Success", ISTAG);
								}

								@Override
								public void onFailure(int p_ErrCode,
													  String p_strErrorMsg) {
									Toast.makeText(IntroActivity.this, getString(R.string.shop_err_restart),
											Toast.LENGTH_LONG).show();
									Util.DebugLog(TAG, "Web buyAutoHeartPoint : Fail", ISTAG);
								}

							});

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The update-flag request is sent before the rooting check, so its reply may arrive after this
	 * screen has closed.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		IgawCommon.startApplication( this );	// IGAWorks SDK 사용 Activity 설정 필수

		m_app = (ApplicationSetting)getApplicationContext();


		m_app.getWeb()
				.getCheckUpdate(this, m_app.getMe().UserId,  new Net.OnResponseListener(){

					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						Net.VideoLogIndex result = (Net.VideoLogIndex)p_result;

						if(result.videoIndex == 1){
							check_update_popup = 1;
						} else {
							check_update_popup = 0;
						}

					}
					@Override
					public void onFailure(int p_ErrCode, String p_strErrorMsg) {

					}
				});

		// 루팅된 기기일 경우 앱 종료
		if (Util.getRootingCheck()) {

			finish();
			return;
		}

		
		ImageView img_logo = (ImageView)findViewById(R.id.intro_img_logo);
		Animation aniLogo = AnimationUtils.loadAnimation(this, R.anim.ani_logo);
		img_logo.startAnimation(aniLogo);
		
		// Only Korean locales show the couple counts; setting m_Count to 50 in other locales lets
		// lodingHandler proceed without the animation.
		LinearLayout w_CoupleCnt = (LinearLayout)findViewById(R.id.intro_ll_couplecnt);		
		if("ko".equals(Util.getThisLanguage(this))){
			w_CoupleCnt.setVisibility(View.VISIBLE);
			checkCouple();
		}else{
			w_CoupleCnt.setVisibility(View.GONE);
			m_Count = 50;
		}
		
		// If any of these packages is installed, a toast is shown and the screen closes before
		// permissions or login.
		if((Util.getCheckInstallPackage(this, "com.liveplay.liveclub"))
				|| (Util.getCheckInstallPackage(this, "com.clubchat.liveplus"))
				|| (Util.getCheckInstallPackage(this, "com.likeclub.chat"))
				|| (Util.getCheckInstallPackage(this, "com.livepink.chat"))){
			Toast.makeText(this, getString(R.string.intro_notopen), Toast.LENGTH_LONG).show();
			finish();
		}else{
			// Runtime permissions exist only from Android 6.0, so older versions start directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				func_PermissionCheck();
			} else {
				func_StartApp();
			}
		}
	}
	
	/**
	 * IgawCommon session calls are paired, started here and ended in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IgawCommon.startSession(this);	// IGAWorks SDK 사용 Activity 설정 필수
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isInAppCheck){
			unbindService(mServiceConn);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();	// IGAWorks SDK 사용 Activity 설정 필수
	}

	/**
	 * Back is ignored during the first two seconds while time is still positive.
	 */
	@Override
	public void onBackPressed() {
		if (time <= 0) {
			finish();
		}
	}

	// 권한 요청
	public void func_PermissionCheck() {
		// Gathers only the permissions not yet granted and asks for them under request code 1; if
		// all are granted, it starts at once.
		boolean isCheck = true;
		String[] w_Permissions = new String[]{
												Manifest.permission.READ_PHONE_STATE,
												Manifest.permission.CAMERA,
												Manifest.permission.RECORD_AUDIO,
												Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.SEND_SMS,
												Manifest.permission.RECEIVE_SMS
												};

		List<String> w_ListPermission = new ArrayList<String>();

		for(int iCount = 0 ; w_Permissions.length > iCount ; iCount++){
			if (ContextCompat.checkSelfPermission(this, w_Permissions[iCount]) != PackageManager.PERMISSION_GRANTED) {
				isCheck = false;
				w_ListPermission.add(w_Permissions[iCount]);
			}
		}

		String[] w_RequestPermission = w_ListPermission.toArray(new String[w_ListPermission.size()]);

		if (isCheck == false) {
			// The reply arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, w_RequestPermission, 1);
		} else {
			func_StartApp();
		}
	}

	/**
	 * Re-checks every permission after the user returns from settings; one missing permission
	 * closes the app.
	 */
	private void func_PermissionSetCheck() {
		boolean isCheck = true;
		String[] w_Permissions = new String[]{
												Manifest.permission.READ_PHONE_STATE,
												Manifest.permission.CAMERA,
												Manifest.permission.RECORD_AUDIO,
												Manifest.permission.READ_EXTERNAL_STORAGE,
												Manifest.permission.WRITE_EXTERNAL_STORAGE,
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.SEND_SMS,
												Manifest.permission.RECEIVE_SMS};

		for(int iCount = 0 ; w_Permissions.length > iCount ; iCount++){
			if (ContextCompat.checkSelfPermission(this, w_Permissions[iCount]) != PackageManager.PERMISSION_GRANTED) {
				isCheck = false;
				break;
			}
		}

		if (isCheck == false) {
			finish();
		} else {
			func_StartApp();
		}
	}

	/**
	 * An empty result, which means the request was cancelled, does nothing and leaves the screen
	 * waiting. Any denial sends the user to this app's settings page under request code 0.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					boolean isCheck = true;
					for(int iCount = 0 ; grantResults.length > iCount ; iCount++){
						if(grantResults[iCount] != PackageManager.PERMISSION_GRANTED){
							isCheck = false;
							break;
						}
					}

					if (isCheck) {
						func_StartApp();

					} else {
						Toast.makeText(this , String.format(getResources().getString(R.string.app_permission)), Toast.LENGTH_LONG).show();

						try {
							Intent w_Intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
							startActivityForResult(w_Intent, 0);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							// Falls back to the settings action without package data if the
							// detailed page cannot be opened.
							Intent w_Intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							startActivityForResult(w_Intent, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Code 0 means the user is back from the settings page opened after a denial.
	 */
	@Override
	protected void onActivityResult(final int p_RequestCode, int p_ResultCode, final Intent p_Data) {
		switch (p_RequestCode) {
			case 0:
				func_PermissionSetCheck();
				break;
		}
	}

	/**
	 * Sets up billing, starts the countdown and reads the notification extras, then moves the
	 * version check to a worker thread because doVersionCheck makes a blocking network call.
	 */
	private void func_StartApp() {
		initInapp();
		timeHandler.sendEmptyMessageDelayed(0, 1000);

		Intent intentReturn = getIntent();
		if (intentReturn != null) {
			m_NewMsg = intentReturn.getBooleanExtra("NewMsg", false);
			m_PostNo = intentReturn.getIntExtra("PostNo", 0);
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {				
				func_CheckPakage();
			}
		});
		thread.start();
	}
	
	
	/**
	 * Fetches yesterday's and total couple counts and starts the count animation. If the request
	 * fails, m_Count is set to 50 so loading does not wait on it.
	 */
	private void checkCouple(){
		m_txtYesterday = (TextView) findViewById(R.id.intro_txt_yesterday);
		m_txtToltal =  (TextView) findViewById(R.id.intro_txt_total);
					
		m_app.getWeb().getCoupleCnt(this, new Net.OnResponseListener(){
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetCoupleCnt w_result = (Net.GetCoupleCnt)p_result;
				m_intYesterday = w_result.Yesterday;
				m_intTotal = w_result.Total;
				m_intYesterdayVal = 0;
				m_intTotalVal = 0;
				// Each of the 40 frames adds one fortieth; for example, Yesterday 120 gives steps
				// of 3.
				m_intYesterdayCnt = m_intYesterday/40;
				m_intTotalCnt = m_intTotal/40;
				m_Count =  0;

				coupleHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(final int iErrorcode, String strErrorMessage) {
				// Without the counts the loading goes on as it does outside Korea.
				m_Count = 50;
			}
		});
	}
	
	/**
	 * Asks the server which package to compare against; success or failure both continue to
	 * doVersionCheck.
	 */
	private void func_CheckPakage(){
		m_CheckPakage = m_app.getPackageName();

		m_app.getWeb().getCheckPakage(this, new Net.OnResponseListener(){
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetCheckPakage w_result = (Net.GetCheckPakage)p_result;
				m_CheckPakage = w_result.PackgeName;
				doVersionCheck();
			}

            @Override
            public void onFailure(final int ErrCode, String p_strErrorMsg) {
				doVersionCheck();
			}
        });
	}
	
	private void doVersionCheck(){
		// The market version starts equal to the current one, so a failed fetch or parse counts as
		// up to date.
		final String w_strCurVersion = Util.getAppVersion(this);
		String w_strMarketVersion = w_strCurVersion;

		try{
			// Reads the version text from the store page's softwareVersion element, with a 30 s
			// timeout.
			w_strMarketVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + m_CheckPakage + "&hl=en")
					.timeout(30000)
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com")
					.get()
					.select("div[itemprop=softwareVersion]")
					.first()
					.ownText();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any difference in the strings, older or newer, shows the update dialog on the UI thread.
		if (!w_strCurVersion.equals(w_strMarketVersion)) {
			final String w_strUpdateMessage = String.format(getString(R.string.new_version), w_strMarketVersion);
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(IntroActivity.this)
							.setTitle("App Update")
							.setMessage(w_strUpdateMessage)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, final int i) {
									try {
										// Tries the store app first and opens the web page if no
										// activity handles the market scheme.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_CheckPakage)));
									} catch (android.content.ActivityNotFoundException anfe) {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + m_CheckPakage)));
									}
									finish();
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, final int i) {
									// When check_update_popup is 1 the update is required and
									// declining closes the app; otherwise login continues.
									if (check_update_popup == 1) {
										finish();
									} else {
										loginCheck();
									}
								}
							}).show();
				}
			});
		} else {
			loginCheck();
		}
	}
	
	private void loginCheck(){		
		// Reads saved credentials and quiet-hours settings; the defaults give a window from 0:00
		// to 23:59.
		SharedPreferences w_sp = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		if (w_sp != null) {
			String w_Signup = w_sp.getString("Signup", "");
			String w_Id = w_sp.getString("Id", "");
			String w_Password = w_sp.getString("Pw", "");
			// 알림음 부분 초기화
			m_app.m_TimeS_h = w_sp.getInt("timeS_h", 0);
			m_app.m_TimeS_m = w_sp.getInt("timeS_m", 0);
			m_app.m_TimeE_h = w_sp.getInt("timeE_h", 23);
			m_app.m_TimeE_m = w_sp.getInt("timeE_m", 59);

			if ((!"".equals(w_Signup)) && (!"".equals(w_Id))
					&& (!"".equals(w_Password))) {

				// Login needs all three saved values to be non-empty; otherwise the user goes to
				// LoginActivity.
				m_app.getWeb().login(
						this,
						w_Signup,
						w_Id,
						w_Password,
						Util.getDeviceId(this),
						Util.getPhoneNumber(this),
						m_app.getGcmToken(),
						Util.getAppVersion(this),
						Util.getPhoneInfo(),
						Util.getFlagCode(this),
						new Net.OnResponseListener() {
							@Override
							public void onSuccess(Net.ResponseResult result) {
								Net.LoginResult w_result = (Net.LoginResult) result;
								// Only Status 0 and 1 continue. Any other status shows a toast and
								// closes the app.
								if(w_result.Status != 0 && w_result.Status != 1)
								{
									w_strStatusMessage = "";
									if (w_result.Status == 3
											|| w_result.Status == 4
											|| w_result.Status > 10) {
										// StatusTime holds seconds, converted to milliseconds for
										// formatting; for example "120" becomes 120000.
										long w_BlockEndTime = Long.parseLong(w_result.StatusTime) * 1000;
										int w_Flag = DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_YEAR
												| DateUtils.FORMAT_ABBREV_MONTH;

										String strDate = DateUtils.formatDateTime(IntroActivity.this,
														w_BlockEndTime, w_Flag);

										w_strStatusMessage = String.format(
												getString(R.string.login_err_block),
												strDate);
									}

									// Status 2 and 5 replace the block message with fixed texts.
									switch(w_result.Status){
										case 2:
										w_strStatusMessage = getString(R.string.msg_status_deleted);
											break;
										case 5:
											w_strStatusMessage = getString(R.string.msg_status_disabled);
											break;
									}

									// The toast goes through toastHandler because this callback
									// may not be on the UI thread.
									toastHandler.sendEmptyMessage(0);
									finish();
								}
								else {
									// 사용자 정보 update
									m_app.getMe().UserId = w_result.UserId;
									m_app.getMe().ImageUrl = w_result.ImageURL;
									m_app.getMe().Heart = w_result.Heart;
									m_app.getMe().Coin = w_result.Coin;
									m_app.getMe().NickName = w_result.NickName;
									m_app.getMe().Sex = w_result.Sex;
									m_app.getMe().Age = w_result.Age;
									m_app.getMe().CallHeart = w_result.CallHeart;
									m_app.getMe().Local = w_result.Local;
									m_app.getMe().FlagCode = w_result.FlagCode;
									m_app.getMe().Motto = w_result.Motto;
									m_app.getMe().Job = w_result.Job;
									m_app.getMe().VideoState = w_result.VideoState;
									m_app.getMe().VideoTollFreeState = w_result.VideoTollFreeState;
									m_app.getMe().VipLevel = w_result.VipLevel;
									m_app.getMe().VipLevelDate = w_result.VipLevelDate;
									m_app.getMe().Confirm = w_result.Confirm;
									m_app.getMe().Category = w_result.Category;
									m_app.getMe().ChatStatus = w_result.Chastatus;
									m_app.getMe().NewUser = false;
									m_app.getMe().SignupType = w_result.SignupType;
									m_app.getMe().save(IntroActivity.this);

									// Waits up to 50 × 100 ms, 5 s in all, for the XMPP endpoint
									// to exist before checking its connection.
									int iCount = 0;
									while(m_app.getXmppEndPoint() == null && iCount < 50){
										iCount++;
										try{
											Thread.sleep(100);
										}catch(Exception e){
										}
									}

									if (!m_app.getXmppEndPoint().isConnected()) {
										m_app.startService(new Intent(m_app, XmppEndPointService.class));
									}

									// Status 1 sends the user to the nickname profile screen;
									// Status 0 forwards the notification extras.
									if(w_result.Status == 1){
										intent = new Intent(IntroActivity.this,MainActivity.class);
										intent.putExtra("movefreg", MainActivity.PROFILE_NICKNAME);
										startApp();
									}else{
										intent = new Intent(IntroActivity.this,MainActivity.class);
										intent.putExtra("NewMsg", m_NewMsg);
										intent.putExtra("PostNo", m_PostNo);
										startApp();
									}

									// Maps the user's sex to the default list filter: 0 becomes 2,
									// 1 stays 1, anything else becomes 0.
									int w_sort_sex = m_app.getMe().Sex;
									if( w_sort_sex == 0 ) {
										w_sort_sex = 2;
									}else if( w_sort_sex == 1 ){
										w_sort_sex = 1;
									}else{
										w_sort_sex = 0;
									}

									m_app.sortSex = w_sort_sex;
									m_app.sortLocal = m_app.getMe().Local;
									m_app.sortSorting = 0;
								}
							}

							@Override
							public void onFailure(int p_ErrCode, final String p_strErrorMsg) {
								// Code 900 opens the signup screen inside MainActivity; any other
								// failure goes to LoginActivity.
								if(p_ErrCode == 900){
									intent = new Intent(IntroActivity.this,MainActivity.class);
									intent.putExtra("movefreg", MainActivity.PROFILE_SIGNUP);
								}else{
									intent = new Intent(IntroActivity.this,LoginActivity.class);
								}

								startApp();
							}

						});

			}else{
				intent = new Intent(IntroActivity.this,LoginActivity.class);
				startApp();
			}
		}else{
			intent = new Intent(IntroActivity.this,LoginActivity.class);
			startApp();
		}
	}
	
	/**
	 * Makes the launch wait for whatever remains of the 2 s minimum, for example 1000 ms if login
	 * finished after one tick. lodingHandler then still waits for m_Count.
	 */
	private void startApp(){
		if(time > 0){
			lodingHandler.sendEmptyMessageDelayed(0, time);
			timeHandler.removeMessages(0);
		}else{
			lodingHandler.sendEmptyMessage(0);
		}
	}

}
