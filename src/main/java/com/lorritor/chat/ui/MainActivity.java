/*
 * Runs the app's main screen. The Frag* methods swap one content fragment in main_content. A
 * hand-kept stack of screen ids (arrStackFrag), with parallel stacks of user, post and community
 * arguments, lets onBackPressed rebuild the previous screen. Intent extras read in init pick the
 * first screen: profile editing, a pushed post, the shop or the video-chat list. Two side drawers
 * show the account menu and the recent-message list, which is filled from the local database and
 * reloaded when the XMPP endpoint reports a message. Server calls go through m_app.getWeb() and
 * update the shared user object from m_app.getMe(), while three Handlers blink icons and run a
 * delayed new-user check.
 */
package com.lorritor.chat.ui;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.igaworks.IgawCommon;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.MsgUserAdapter;
import com.lorritor.chat.card.CardFragment;
import com.lorritor.chat.data.CommunityInfo;
import com.lorritor.chat.data.MatchingInfo;
import com.lorritor.chat.data.MsgListInfo;
import com.lorritor.chat.data.MsgUserListInfo;
import com.lorritor.chat.data.PopupInfo;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.data.WritingInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.AdDialogFragment;
import com.lorritor.chat.ui.fragment.AdDialogFragment2;
import com.lorritor.chat.ui.fragment.BlockListFragment;
import com.lorritor.chat.ui.fragment.ChatFragment;
import com.lorritor.chat.ui.fragment.CommunityFragment;
import com.lorritor.chat.ui.fragment.CommunityViewFragment;
import com.lorritor.chat.ui.fragment.EditprofileDialogFragment;
import com.lorritor.chat.ui.fragment.EndDialogFragment;
import com.lorritor.chat.ui.fragment.FriendFragment;
import com.lorritor.chat.ui.fragment.MessageFragment;
import com.lorritor.chat.ui.fragment.MoreFragment;
import com.lorritor.chat.ui.fragment.MsgUserListFragment;
import com.lorritor.chat.ui.fragment.PaypalFragment;
import com.lorritor.chat.ui.fragment.ProfileEditFragment;
import com.lorritor.chat.ui.fragment.ProfileFragment;
import com.lorritor.chat.ui.fragment.ProfileReadFragment;
import com.lorritor.chat.ui.fragment.RankFragment;
import com.lorritor.chat.ui.fragment.SettingsFragment;
import com.lorritor.chat.ui.fragment.ShopFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;
import com.lorritor.chat.util.Util;
import com.lorritor.chat.xmpp.EndAppListener;
import com.lorritor.chat.xmpp.MessagListener;
import com.lorritor.chat.xmpp.SettingsListener;
import com.lorritor.chat.xmpp.XmppEndPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The activity listens for several things itself: incoming XMPP messages, row clicks in the
 * recent-message list, the end, yes/no, ad and profile-edit dialogs, and the endpoint's request to
 * close the app. The callbacks near the end of the class handle these.
 */
public class MainActivity extends FragmentActivity implements MessagListener, MsgUserAdapter.OnMsgUserListener,
		EndDialogFragment.OnDialogEndInputListener, YorNDialogFragment.OnDialogYorNInputListener,
		AdDialogFragment.OnDialogADInputListener, AdDialogFragment2.OnDialogADInputListener, EndAppListener ,EditprofileDialogFragment.OnEditListener{

	String TAG = "MainActivity";

	/**
	 * Application object that holds the logged-in user (getMe()), the web client, the local
	 * database and the XMPP endpoint. It is assigned in onCreate and again in app_setting before
	 * any of these are read.
	 */
	private ApplicationSetting m_app = null;
	public String pakagename = "com.lorritor.com"; // 패키지명

	// widget

	private TextView mainTitle;

	private ImageView btnHome;
	private ImageView btnBlank;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	private View menuDrawerView;
	private View msgDrawerView;

	private ListView msgListViwe;

	private ImageView btnVideo;
	private ImageView btnNoti;
	private ImageView btnSound;
	private ImageView btnVibration;
	private ImageView btnVideoTollFree;

	private ImageView btnMsg;

	/**
	 * The fragment now in main_content. The Frag* screen switchers remove it in the same
	 * transaction that adds its replacement, then reassign it. fregmentStart adds its argument
	 * without removing anything.
	 */
	private Fragment fragment = null;

	// Menu

	private boolean videoBtnCheck = true;

	// quick menu
	private boolean mainMenuBtnVideoCheck = true;
	private boolean mainMenuBtnChatCheck = false;
	private boolean mainMenuBtnBlineCheck = false;
	private boolean mainMenuBtnCumCheck = false;
	private boolean mainMenuBtnMsgCheck = false;

	// Stack

	public static final int PROFILE_BASIC = 0;
	/**
	 * Values of m_profile_action, read from the "movefreg" extra. Any value other than
	 * PROFILE_BASIC hides both quick menus, closes the menu drawer whenever it opens and makes
	 * Back offer the end dialog.
	 */
	public static final int PROFILE_NICKNAME = 1;
	public static final int PROFILE_SIGNUP = 2;

	/**
	 * Screen ids kept in arrStackFrag and switched on in onBackPressed. FRAG_PROFILE also serves
	 * as a request code checked in onActivityResult. FRAG_SHOP is the default of the "go_shop"
	 * extra and is tested as the stack top in onResume.
	 */
	private static final int FRAG_MAIN = 1000;
	private static final int FRAG_PROFILE = 1001;
	private static final int FRAG_PROFILE_EDIT = 1002;
	private static final int FRAG_FRIEND = 1003;
	private static final int FRAG_BLOCK = 1004;
	private static final int FRAG_MESSAGE = 1005;
	private static final int FRAG_SHOP = 1006;
	private static final int FRAG_REFUND = 1007;
	private static final int FRAG_SETTING = 1008;
	private static final int FRAG_SEARCH = 1009;
	private static final int FRAG_PROFILE_READ = 1010;
	private static final int FRAG_COMMUNITY = 1011;
	private static final int FRAG_COMMUNITY_VIEW = 1012;
	private static final int FRAG_CHAT = 1013;
	private static final int FRAG_SOMCHAT = 1014;
	private static final int FRAG_MORE = 1015;
	private static final int FRAG_RANK = 1016;

	/**
	 * Request code for RandomReadyActivity; its result can ask for the shop through the
	 * "SHOP_OPEN" extra.
	 */
	private static final int RANDOM_VIDEO = 103;

	public static final int REQ_PROFILE_WRITE = 101;
	public static final int REQ_VIDEO_AI = 102;
	public static final int REQ_CHAT_WRITE = 104;

	/**
	 * Back stack of screen ids, with the root at index 0. Code that clears it puts a root back
	 * (FRAG_MAIN, or FRAG_MORE for the details button) before the next read, because onBackPressed
	 * and onResume read the top element. With one element left, Back offers the end dialog.
	 */
	private ArrayList<Integer> arrStackFrag = new ArrayList<Integer>();
	/**
	 * Argument stacks for the profile, post and community-view screens. The top entry belongs to
	 * the latest such screen on arrStackFrag and is reused when Back returns to it.
	 */
	private ArrayList<UserInfo> arrStackUserInfo = new ArrayList<UserInfo>();
	private ArrayList<WritingInfo> arrStackWritingInfo = new ArrayList<WritingInfo>();
	private ArrayList<CommunityInfo> arrStackCommunityInfo = new ArrayList<CommunityInfo>();
	private ArrayList<MatchingInfo> arrStackMatchingInfo = new ArrayList<MatchingInfo>();

	/**
	 * Starts as FRAG_MAIN, meaning no screen has been left yet.
	 */
	private int m_IntLastFrag = FRAG_MAIN;

	// MsgUserList

	private MsgUserAdapter m_MsgUserAdapter;
	/**
	 * Backing list handed to m_MsgUserAdapter. getMsgUserList refills it in place, so the adapter
	 * keeps seeing the same list object.
	 */
	private ArrayList<MsgUserListInfo> arrMsgUserListInfo;

	// volley

	private ImageLoader m_volleyImageLoader = null;

	// Menu
	public NetworkImageView imgUserImage;
	private ImageView imgVipLevel;
	private TextView txtMenuNickName;
	private TextView txtMenuHeart;
	private TextView txtMenuCoin;

	// Other

	private boolean blVideoState = true;
	private boolean blVideoTollFreeState = true;

	// search ui
	private ImageView m_btn_search;
	private EditText m_etSearch;

	// dialog

	private EndDialogFragment m_EndDialogFragment;
	private YorNDialogFragment m_YorNDialogFragment;
	private AdDialogFragment m_AdDialogFragment;
	private AdDialogFragment2 m_AdDialogFragment2;

	// time

	private static long m_lExitTime = 0;

	// msg menu
	private ImageView m_btnMsg;
	/**
	 * Phase of the message-icon blink: true means the next tick blanks the icon, false means it
	 * restores it.
	 */
	private boolean m_NewMsgTurn = true;
	private boolean m_NewMsg = false;
	/**
	 * Post number from the "PostNo" extra. A value above zero makes onCreate open that post, and
	 * getPostNo sets it back to 0.
	 */
	public int m_PostNo = 0;

	private ImageView m_to_menu_btn_video;
	private ImageView m_to_menu_btn_talk;
	private ImageView m_to_menu_btn_blind;
	private ImageView m_to_menu_btn_rank;
	private ImageView m_to_menu_btn_cum;
	private ImageView m_main_img_msg;
	private ImageView m_main_img_details;
	private ImageView main_btn_btm_send;
	private LinearLayout m_ll_btn_TopMenu;
	private LinearLayout m_ll_btn_BottomMenu;

	/**
	 * Copy of the "go_shop" extra. Its default is FRAG_SHOP (1006), so the checks against 1 in
	 * onCreate and init react only when a caller passes exactly 1.
	 */
	public int m_Shop = 0;
	/**
	 * Optional listener a hosted screen sets through setSettingsListener. The drawer switches for
	 * video, notification, sound and vibration call it after saving their change.
	 */
	private SettingsListener m_SettingsListener = null;

	private LinearLayout m_btn_CheckIn;
	private LinearLayout m_btn_CheckInLine;
	private TextView m_txt_CheckIn;

	/**
	 * Phase of the gift-icon blink, used the same way as m_NewMsgTurn. It is set to false whenever
	 * the gift button is hidden.
	 */
	private boolean m_NewGiftTurn = false;

	/**
	 * Public lists and positions shared with the hosted screens. btnMenuChange, MainMenuPush and
	 * parts of onBackPressed empty them, so a newly opened screen does not inherit old rows.
	 */
	public ArrayList<UserInfo> m_ArrayUserInfo;

	public int m_ArrayUserInfoPosition = 0;

	public LinearLayout main_btn_btm_gift_li;
	public ImageView main_btn_btm_gift;

	public int m_Select = 0; // 게시물 서치를 위해서

	public int p_Select = 0; // 게시물 서치 메세지창
	public ArrayList<CommunityInfo> m_arrCommunityInfo;
	public int m_ArrayCommunityPosition = 0; // 포지션값 저장
	public ArrayList<MatchingInfo> m_arrMatchingInfo;
	public int m_ArrayMatchingPosition = 0;
	AdView adView;

	private EditprofileDialogFragment m_EditprofileDialogFragment;

	/**
	 * Start mode from the "movefreg" extra. It stays PROFILE_BASIC unless a caller asks for a
	 * profile-editing start.
	 */
	public int m_profile_action;

	/**
	 * Popup entries from getpopupimg. Each successful fetch appends to this list.
	 */
	public ArrayList<PopupInfo> m_arrPopupInfo = new ArrayList<PopupInfo>(); // 팝업 정보

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The application object has to be in place before getMe() is read just below.
		m_app = (ApplicationSetting) getApplicationContext();
		// The profile-edit dialog cannot be dismissed by Back. It is shown only for SignupType
		// "1", and its outcome comes back through onDialogOk or the argument-free onDialogNo.
		m_EditprofileDialogFragment = EditprofileDialogFragment.newInstance(this);
		m_EditprofileDialogFragment.setCancelable(false);
		if (m_app.getMe().SignupType.equals("1")) {
			m_EditprofileDialogFragment.show(getSupportFragmentManager());
		}
		
		// init reads the intent into m_PostNo, m_Shop and fragment and looks up every view. It
		// must run before the branches below, which use all of these.
		init();
		
		// 공통 광고 유니트
		adView = (AdView)findViewById(R.id.ad_view);
		// Banner ad. The start screen and the main video list hide it; the other screen switchers
		// show it.
		adView.setAdAnimation(AdView.AdAnimation.BottomSlide); // 배너광고 : 하단에서 상단으로
		
		m_app = (ApplicationSetting) getApplicationContext();

		m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);

		// Clears any earlier blink, then restarts it only if the database reports unread messages.
		mNewMsgHandlerOff();
		// A pushed post opens over [MAIN, PROFILE], with the user's own profile on the user stack,
		// so Back from the post goes to the own profile and then to the main screen. The content
		// area stays empty until the post arrives, or until the failure path in getPostNo shows
		// the start fragment.
		if (m_PostNo > 0) {

			// 서버에서 포스트 가져오기
			arrStackFrag.add(FRAG_PROFILE);
			arrStackUserInfo.add(m_app.getMe());
			getPostNo(m_PostNo);

		} else {
			// Shows the start fragment chosen in init. The stack is left as init set it, [MAIN].
			fregmentStart(fragment);
		}

		// Direct shop start: every stack is reset to [MAIN] first, so Back from the shop returns
		// to the main screen.
		if (m_Shop == 1) {
			// Stack
			arrStackCommunityInfo.clear();
			arrStackWritingInfo.clear();
			arrStackUserInfo.clear();
			arrStackFrag.clear();

			arrStackFrag.add(0, FRAG_MAIN);
			FragShop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the analytics session that onResume opens.
		IgawCommon.endSession();
	}

	@Override
	protected void onResume() {
		super.onResume();

		IgawCommon.startSession(this);  
		
		// Marks the app as in the foreground for the XMPP endpoint. onStop clears only onoffApp;
		// onDestroy clears both flags.
		m_app.getXmppEndPoint().setPlayApp(true);

		m_app.getXmppEndPoint().onoffApp = true;

		// Reloads heart and coin counts from the server into the shared user object. The menu
		// drawer shows them the next time it opens.
		refreshItem();
 		// Removes the notification with id 1, as clearNotification shows.
 		clearNotification();
		// 버튼 이미지 제어 --------------------------------------
		SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// getpopupimg sets this to 1 when a popup link calls the shop function, and init writes 0
		// on each creation.
		int w_FistPaymentCheck = w_sp.getInt("w_FistPaymentCheck", 0);
		int w_chaMsg =w_sp.getInt("chaMsg", 0);

		// With unread messages the message list opens, unless the shop is on top. The top of
		// arrStackFrag is read here, so the stack must not be empty.
		if (m_app.getDbManager().getNewMsgCheck() && arrStackFrag.get(arrStackFrag.size() - 1) != FRAG_SHOP) {
			// 채팅방에서 오면 안 되게 한다.
			if (w_chaMsg ==0) {

				FragMsg();

			}else{
				// A nonzero "chaMsg" suppresses the jump to the message list once. It is consumed
				// here by writing 0 back.
				SharedPreferences.Editor w_editor = w_sp.edit();
				w_editor.putInt("chaMsg", 0);
				w_editor.commit();
			}
			m_NewMsg = false;
		}

		// ------------------------------------------------------------------

		if (m_app.getMe().Sex == 1) {
			// Here Sex 1 gets no gift button. Other users see it, blinking, only after the
			// first-payment flag was set to 1.
			m_NewGiftTurn = false;
			main_btn_btm_gift_li.setVisibility(View.GONE);
			mNewGiftHandlerOff();
		} else {
			// 최초결제의 조건이 충족되었다면 선물 버튼 표시

			if (w_FistPaymentCheck == 1) {

				m_NewGiftTurn = true;
				main_btn_btm_gift_li.setVisibility(View.VISIBLE);
				// The first tick comes 500 ms later. Because m_NewGiftTurn was just set true, that
				// tick blanks the icon, and the cycle of 500 ms blank and 1000 ms shown follows.
				mNewGiftHandler.sendEmptyMessageDelayed(0, 500);

			}
			// 최초결제의 조건이 충족되지 않았다면 VIEW 띄워주지 않음
			else {
				m_NewGiftTurn = false;
				main_btn_btm_gift_li.setVisibility(View.GONE);
				mNewGiftHandlerOff();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// setPlayApp stays true while the activity is only stopped. The endpoint is switched off
		// for it in onDestroy.
		m_app.getXmppEndPoint().onoffApp= false;

		// Same steps as hideKeypad: the keyboard closes when the activity leaves the screen, and
		// nothing happens when no view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View w_focus = getCurrentFocus();
		if (w_focus != null) {
			imm.hideSoftInputFromWindow(w_focus.getWindowToken(), 0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		m_app.getXmppEndPoint().setPlayApp(false);
		m_app.getXmppEndPoint().onoffApp= false;

		// Unregisters the listener added in initMsgUserList, so onNewMessage no longer reaches
		// this activity.
		m_app.getXmppEndPoint().removeMessagListener(this);

		// The blinks and the new-user check would go on with this destroyed activity.
		mNewMsgHandler.removeMessages(0);
		mNewGiftHandler.removeMessages(0);
		newuserHandler.removeMessages(0);
	}

	// BACK 키 이벤트

	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Back navigates only when both drawers are shut.
		if (drawerLayout.isDrawerOpen(menuDrawerView)) {
			drawerLayout.closeDrawer(menuDrawerView);
		} else if (drawerLayout.isDrawerOpen(msgDrawerView)) {
			drawerLayout.closeDrawer(msgDrawerView);
		}

		else {
			// In a profile-editing start (m_profile_action other than PROFILE_BASIC), Back does
			// not navigate and offers the end dialog instead.
			if (m_profile_action == PROFILE_BASIC) {
				if (arrStackFrag.size() > 1) {
					// The screen being left is saved in m_IntLastFrag before the pop, so
					// FragProfile, FragProfilePostRead and FragCommunityView know whether another
					// argument stack also has a stale top entry. Example: the stack [MAIN,
					// PROFILE, PROFILE_READ] with users [A] and posts [w] pops to [MAIN, PROFILE].
					// FragProfile(A, false) then drops w, because the last screen was
					// PROFILE_READ, and swaps A for itself, leaving users [A] and posts [].
					m_IntLastFrag = arrStackFrag.get(arrStackFrag.size() - 1);
					arrStackFrag.remove(arrStackFrag.size() - 1);
					// The new top is reopened with p_BackCheck false, so its id is not pushed a
					// second time; the reopened screen reuses the top argument entry.
					switch (arrStackFrag.get(arrStackFrag.size() - 1)) {
						case FRAG_MAIN:
							FragMain(false);
							break;
						case FRAG_PROFILE:
							if (arrStackUserInfo.size() > 0) {
								FragProfile(arrStackUserInfo.get(arrStackUserInfo.size() - 1), false);
							} else {
								FragProfile(m_app.getMe(), false);
							}
							break;
						case FRAG_PROFILE_EDIT:
							FragProfileEdit();
							break;
						case FRAG_FRIEND:
							FragFreind();
							break;
						case FRAG_BLOCK:
							FragBlockList();
							break;
						case FRAG_SHOP:
							FragShop();
							break;
						case FRAG_REFUND:
							FragRefund(0);
							break;
						case FRAG_SETTING:
							FragSettings();
							break;
						case FRAG_PROFILE_READ:
							if (arrStackWritingInfo.size() > 0) {
								FragProfilePostRead(arrStackWritingInfo.get(arrStackWritingInfo.size() - 1), false);
							} else {
								FragProfile(m_app.getMe(), false);
							}
							break;
						case FRAG_COMMUNITY:
							FragCommunity();
							break;
						case FRAG_COMMUNITY_VIEW:
							// With no community argument left, every stack is reset to [MAIN] and
							// the community list opens, which leaves [MAIN, COMMUNITY].
							if (arrStackCommunityInfo.size() > 0) {
								FragCommunityView(arrStackCommunityInfo.get(arrStackCommunityInfo.size() - 1), false);
							} else {
								arrStackCommunityInfo.clear();
								arrStackWritingInfo.clear();
								arrStackUserInfo.clear();
								arrStackFrag.clear();
								arrStackFrag.add(0, FRAG_MAIN);
								FragCommunity();
							}
							break;
						case FRAG_CHAT:
							// Both branches clear m_ArrayUserInfo and reopen the chat list. The
							// else branch first resets every stack to [MAIN], so FragChat leaves
							// [MAIN, CHAT].
							if (arrStackMatchingInfo.size() > 0) {
								// 뒤로가기가 있으면
								m_ArrayUserInfo.clear();
								FragChat(false);
							} else {
								// 뒤로가기가 없으면
								arrStackMatchingInfo.clear();
								arrStackCommunityInfo.clear();
								arrStackWritingInfo.clear();
								arrStackUserInfo.clear();
								arrStackFrag.clear();

								m_ArrayUserInfo.clear();

								arrStackFrag.add(0, FRAG_MAIN);
								FragChat(false);
							}
							break;

						// A FRAG_MORE top, as after the details button where the stack is [MORE,
						// MORE], shows the main screen. FragMain then resets the stack to [MAIN].
						case FRAG_MORE:
							FragMain(false);
							break;
						case FRAG_RANK:
							FragRank(false);
							break;
					}
				} else {
					// Only the root is left, so Back offers to leave the app.
					m_EndDialogFragment.show(getSupportFragmentManager());
				}
			} else {
				m_EndDialogFragment.show(getSupportFragmentManager());
			}
		}

	}
	// BACK 키 이벤트

	// quick menu
	public void quickMenuCheck() {
		// Public so hosted screens can bring the quick-menu visibility back in line with
		// m_profile_action. init applies the same rule once at start.
		if (m_profile_action == PROFILE_BASIC) {
			m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
			m_ll_btn_BottomMenu.setVisibility(View.VISIBLE);
		} else {

			m_ll_btn_TopMenu.setVisibility(View.GONE);
			m_ll_btn_BottomMenu.setVisibility(View.GONE);
		}

	}

	private void init() {

		// Has to come first, since everything below reads m_app.
		app_setting();

		m_app.getXmppEndPoint().setPlayApp(true);
		// The endpoint finishes the activity through this listener, by calling onEndAppMessage.
		m_app.getXmppEndPoint().setEndAppListener(this);

		// findViewById
		m_to_menu_btn_video = (ImageView) findViewById(R.id.to_menu_btn_video);
		m_to_menu_btn_talk = (ImageView) findViewById(R.id.to_menu_btn_talk);
		m_to_menu_btn_blind = (ImageView) findViewById(R.id.to_menu_btn_blind);
		m_to_menu_btn_cum = (ImageView) findViewById(R.id.to_menu_btn_cum);
		m_main_img_msg = (ImageView) findViewById(R.id.main_img_msg);
		m_main_img_details = (ImageView) findViewById(R.id.main_img_details);
		m_to_menu_btn_rank = (ImageView) findViewById(R.id.to_menu_btn_rank);
		m_ll_btn_TopMenu = (LinearLayout) findViewById(R.id.main_ll_topmenu);
		m_ll_btn_BottomMenu = (LinearLayout) findViewById(R.id.main_ll_quickmenu);
		m_btn_CheckIn = (LinearLayout) findViewById(R.id.menu_btn_checkin);
		m_btn_CheckInLine = (LinearLayout) findViewById(R.id.menu_btn_checkin_line);
		m_txt_CheckIn = (TextView) findViewById(R.id.menu_txt_checkin);
		main_btn_btm_send = (ImageView) findViewById(R.id.main_btn_btm_send);
		// Uses the check-in views found just above, so it must follow those lookups.
		func_CheckInMenu();


		// Created before any screen switcher can run, because btnMenuChange and onBackPressed
		// clear these lists.
		m_ArrayUserInfo = new ArrayList<UserInfo>();
		m_arrCommunityInfo = new ArrayList<CommunityInfo>();
		m_arrMatchingInfo = new ArrayList<MatchingInfo>();

		m_profile_action = PROFILE_BASIC;
		Intent intent = getIntent();
        // With no "go_shop" extra, m_Shop becomes FRAG_SHOP, not 1, and the shop branches stay
        // off.
        m_Shop = intent.getIntExtra("go_shop", FRAG_SHOP);
		if (intent != null) {

			m_profile_action = intent.getIntExtra("movefreg", PROFILE_BASIC);
			m_NewMsg = intent.getBooleanExtra("NewMsg", false);
			m_PostNo = intent.getIntExtra("PostNo", 0);
			m_Shop =  intent.getIntExtra("go_shop", FRAG_SHOP);

			// A non-basic mode starts on ProfileEditFragment with both quick menus hidden.
			// Otherwise the start screen is ChatFragment with empty search text.
			if (m_profile_action != PROFILE_BASIC) {

				fragment = ProfileEditFragment.newInstance(m_profile_action);

				m_ll_btn_TopMenu.setVisibility(View.GONE);
				m_ll_btn_BottomMenu.setVisibility(View.GONE);

			} else {
				fragment = ChatFragment.newInstance("");
				m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
				m_ll_btn_BottomMenu.setVisibility(View.VISIBLE);
			}

			// Schedules the delayed unanswered-call check. onDialogOk calls it again after the
			// profile dialog is confirmed.
			checkNewUser();

		} else {
			fragment = ChatFragment.newInstance("");
			m_ll_btn_TopMenu.setVisibility(View.VISIBLE);
			m_ll_btn_BottomMenu.setVisibility(View.VISIBLE);

		}

		// Stack
		arrStackFrag.add(0, FRAG_MAIN);

		mainTitle = (TextView) findViewById(R.id.main_txt_subject);
		mainTitle.setText(getString(R.string.app_name));
		btnHome = (ImageView)findViewById(R.id.main_img_home);
		btnBlank = (ImageView)findViewById(R.id.main_img_blank);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuDrawerView = (View) findViewById(R.id.left_drawer);
		msgDrawerView = (View) findViewById(R.id.right_drawer);
		btnVideo = (ImageView) findViewById(R.id.menu_btn_video);
		btnVideoTollFree = (ImageView) findViewById(R.id.menu_btn_video_tollfree);

		btnNoti = (ImageView) findViewById(R.id.msgulist_btn_noti);
		btnSound = (ImageView) findViewById(R.id.msgulist_btn_sound);
		btnVibration = (ImageView) findViewById(R.id.msgulist_btn_vibration);

		m_btnMsg = (ImageView) findViewById(R.id.main_img_msg);
		m_btnMsg.setImageResource(R.drawable.main_bt_msg);

		// 선물
		main_btn_btm_gift = (ImageView) findViewById(R.id.main_btn_btm_gift);
		main_btn_btm_gift_li = (LinearLayout) findViewById(R.id.main_btn_btm_gift_li);

		// Both copy the saved settings from getMe() into the drawer switch images, so they need
		// the switch views found above.
		setVideoCall();
		setNoti();

		m_volleyImageLoader = m_app.getImageLoader();
		imgUserImage = (NetworkImageView) findViewById(R.id.menu_img_user_face);

		imgVipLevel = (ImageView) findViewById(R.id.menu_img_viplevel);
		txtMenuNickName = (TextView) findViewById(R.id.menu_txt_nickname);
		txtMenuHeart = (TextView) findViewById(R.id.menu_txt_heart);
		txtMenuCoin = (TextView) findViewById(R.id.menu_txt_coin);


		// A photo is loaded only when ImageUrl is non-null, non-empty and not a single space.
		// Otherwise the default face for the user's Sex is set: user_face_f for 1, user_face_m for
		// any other value.
		if (m_app.getMe().ImageUrl != null && !" ".equals(m_app.getMe().ImageUrl) && !m_app.getMe().ImageUrl.isEmpty()) {

			imgUserImage.setImageUrl(m_app.getMe().ImageUrl, m_volleyImageLoader);

		} else {
			if (m_app.getMe().Sex == 1) {

				imgUserImage.setDefaultImageResId(R.drawable.user_face_f);
			} else {

				imgUserImage.setDefaultImageResId(R.drawable.user_face_m);
			}
		}

		// dialog
		m_EndDialogFragment = EndDialogFragment.newInstance(this);
		// The yes/no dialog is reused with a request number: 0 from the delete-all button, 1 from
		// check-in without confirmation. onDialogYes tells them apart. Like the ad dialogs, it
		// cannot be cancelled.
		m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
		m_YorNDialogFragment.setCancelable(false);
		m_AdDialogFragment = AdDialogFragment.newInstance(this);
		m_AdDialogFragment.setCancelable(false);

		m_AdDialogFragment2 = AdDialogFragment2.newInstance(this);
		m_AdDialogFragment2.setCancelable(false);

		// msg user list
		initMsgUserList();

		// 이탈고객샵 체크
		SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// The EventShop and first-payment flags start at 0 on each creation, and the gift button
		// starts hidden. getpopupimg may set the flags again from popup links.
		SharedPreferences.Editor w_editor = w_sp.edit();
		w_editor.putInt("EventShop", 0);

		// 선물
		w_editor.putInt("w_FistPaymentCheck", 0);

		m_NewGiftTurn = false;
		main_btn_btm_gift_li.setVisibility(View.GONE);
		mNewGiftHandlerOff();
		w_editor.commit();
		/**********팝업*********/

		if (m_Shop != 1) {
			// Skipped for a direct shop start. The server says whether popups exist; only a
			// videoIndex of 1 leads to getpopupimg, and a failure is ignored.
			m_app.getWeb().getCheckPopup(MainActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {

				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
					if (w_result.videoIndex == 1) {

						getpopupimg();
					}
				}

				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {

				}
			});
		}

		/**********팝업*********/

		m_btn_search = (ImageView) findViewById(R.id.menu_btn_search);
		m_etSearch = (EditText) findViewById(R.id.menu_et_search);

		// edit text event
		m_etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The search icon is on while the field holds any text and off when it is empty.
				if (m_etSearch.length() > 0) {
					m_btn_search.setImageResource(R.drawable.menu_btn_search_on);
				} else {
					m_btn_search.setImageResource(R.drawable.menu_btn_search_off);
				}
			}
		});

		// The drawer callbacks below reload drawer contents each time a drawer opens, rather than
		// once at creation.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.mipmap.icon, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The keyboard is closed whenever either drawer opens.
				hideKeypad();

				// In a profile-editing start, the menu drawer is closed again as soon as it opens
				// or slides, so its menu cannot be used.
				if (m_profile_action != PROFILE_BASIC) {
					drawerLayout.closeDrawer(menuDrawerView);
				}
				if (drawerView.equals(menuDrawerView)) {

					checkLevel();
					txtMenuNickName.setText(m_app.getMe().NickName);
					// "%,d" adds the default locale's grouping separators; for example, 12345
					// hearts show as 12,345 in an English locale.
					txtMenuHeart.setText(String.format("%,d", m_app.getMe().Heart));
					txtMenuCoin.setText(String.format("%,d", m_app.getMe().Coin));

				} else if (drawerView.equals(msgDrawerView)) {
					// The message drawer reloads its rows from the database on every open,
					// filtered by p_Select.
					getMsgUserList(p_Select);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (m_profile_action != PROFILE_BASIC) {
					drawerLayout.closeDrawer(menuDrawerView);
				}
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		
		// A start from a new-message notification loads the list at once. The flag is then
		// consumed.
		if(m_NewMsg) {
			getMsgUserList(p_Select);
			m_NewMsg = false;
		}
		
		channelCheck();
		
	}

	/**
	 * Public accessor that also sets m_app again, so callers get the same object that init and
	 * onCreate use.
	 */
	public ApplicationSetting app_setting() {
		m_app = (ApplicationSetting) getApplicationContext();
		return m_app;
	}
	
	/**
	 * @Title		: channelCheck
	 * @Description	: 회원분류 적용
	 */
	private void channelCheck() {
		String w_ChannelName = "";
		
		// Category 1 to 9 selects one of nine channel-name strings. Any other value leaves the
		// name empty.
		switch (m_app.getMe().Category) {
		case 1:
			w_ChannelName = getString(R.string.category_01);
			break;
		case 2:
			w_ChannelName = getString(R.string.category_02);
			break;
		case 3:
			w_ChannelName = getString(R.string.category_03);
			break;
		case 4:
			w_ChannelName = getString(R.string.category_04);
			break;
		case 5:
			w_ChannelName = getString(R.string.category_05);
			break;
		case 6:
			w_ChannelName = getString(R.string.category_06);
			break;
		case 7:
			w_ChannelName = getString(R.string.category_07);
			break;
		case 8:
			w_ChannelName = getString(R.string.category_08);
			break;
		case 9:
			w_ChannelName = getString(R.string.category_09);
			break;
		}
		
		String.format(getString(R.string.category_success), w_ChannelName);
		
	}

	// 유저 레벨 설정
	private void checkLevel() {

		// VipLevel 1 to 4 selects the bronze, silver, gold or diamond badge. Any other value,
		// including 0, hides the badge.
		switch (m_app.getMe().VipLevel) {
			case 1:
				imgVipLevel.setImageResource(R.drawable.level_bronze);
				imgVipLevel.setVisibility(View.VISIBLE);
				break;
			case 2:
				imgVipLevel.setImageResource(R.drawable.level_silver);
				imgVipLevel.setVisibility(View.VISIBLE);
				break;
			case 3:
				imgVipLevel.setImageResource(R.drawable.level_gold);
				imgVipLevel.setVisibility(View.VISIBLE);
				break;
			case 4:
				imgVipLevel.setImageResource(R.drawable.level_dia);
				imgVipLevel.setVisibility(View.VISIBLE);
				break;
			default:
				imgVipLevel.setVisibility(View.GONE);
				break;
		}
	}

	// 미수락 5 ~ 20초 사이
	public void checkNewUser() {
		// Only SignupType "0" users still marked NewUser get the check, and each call queues at
		// most one delayed run.
		if (m_app.getMe().SignupType.equals("0")) {
			if (m_app.getMe().NewUser) {

				// Math.random() lies in [0, 1), so the product truncates to 0..15000 and the delay
				// falls between 5000 and 20000 ms. For example, 0.5 gives 7500 + 5000 = 12500 ms.
				int ran_num = (int) (Math.random() * 15001) + 5000;
				Log.d("tag random", ran_num + "");
				Log.d("tag random", m_app.getMe().NewUser + "");

				// onDestroy removes this pending message, so the check does not fire after the
				// activity is gone.
				newuserHandler.sendEmptyMessageDelayed(0, ran_num);

			}

		}
	}

	private void func_CheckInMenu() {
		// The check-in reward text is requested for every user, but its success callback fills the
		// text only for Sex 1.
		func_getCheckInInfo();

		// Only Sex 1 gets the check-in entry and its line.
		if (m_app.getMe().Sex == 1) {
			m_btn_CheckIn.setVisibility(View.VISIBLE);
			m_btn_CheckInLine.setVisibility(View.VISIBLE);
		} else {
			m_btn_CheckIn.setVisibility(View.GONE);
			m_btn_CheckInLine.setVisibility(View.GONE);
		}

	}

	// 유저 아이템 설정
	private void refreshItem() {

		// On success, Heart and Coin in the shared user object are replaced. Nothing on screen
		// changes here; the drawer reads them when it opens.
		m_app.getWeb().getUserItem(MainActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {

				Net.HeartCoinResult w_result = (Net.HeartCoinResult) p_result;
				m_app.getMe().Heart = w_result.Heart;
				m_app.getMe().Coin = w_result.Coin;
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				// p_strErrorMsg is the name of a string resource in this package.
				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", MainActivity.this.getPackageName());
				Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});

	}

	// msg user list

	private void initMsgUserList() {
		// The adapter gets the shared backing list and this activity as its row-click listener
		// (onMsgUser_Click). The ListView receives the adapter in getMsgUserList.
		arrMsgUserListInfo = new ArrayList<MsgUserListInfo>();
		m_MsgUserAdapter = new MsgUserAdapter(this, arrMsgUserListInfo, this);
		msgListViwe = (ListView) findViewById(R.id.lv_recent_messages);

		// From here on, incoming messages reach onNewMessage until onDestroy removes the listener.
		m_app.getXmppEndPoint().addMessagListener(this);
	}

	/**
	 * @Title		: getMsgUserList
	 * @Description	: 메모리에 메시지 리스트 등록 
	 * @param p_Select : 게시물 서치를 위해서
	 */
	private void getMsgUserList(int p_Select) {
		// The list is cleared and refilled rather than replaced, so the adapter keeps its
		// reference. p_Select goes to the database query as its filter.
		arrMsgUserListInfo.clear();
		arrMsgUserListInfo.addAll(m_app.getDbManager().getMsgUserList(p_Select));

		// The adapter is set again on each call, and notifyDataSetChanged redraws the rows.
		msgListViwe.setAdapter(m_MsgUserAdapter);
		m_MsgUserAdapter.notifyDataSetChanged();
	}

	/**
	 * 푸쉬로 받은 게시물 번호의 게시물을 가져온다
	 */
	private void getPostNo(int p_PostNo) {
		// Set back to 0 before the request, so a later check of m_PostNo does not fetch the same
		// post again.
		m_PostNo = 0;
		// On success, goPost shows the post with p_BackCheck true, which pushes FRAG_PROFILE_READ
		// on top of the [MAIN, PROFILE] stack built in onCreate.
		m_app.getWeb().getPost(MainActivity.this, p_PostNo, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.GetPostResult w_result = (Net.GetPostResult) p_result;
				//게시물 보기 페이지로 가기
				goPost(w_result.WritingInfo);
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", MainActivity.this.getPackageName());
				Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();

				arrStackFrag.clear();
				arrStackUserInfo.clear();
				// If the post cannot be loaded, fall back to the start screen that would have been
				// shown without a post number, over its [MAIN] root.
				arrStackFrag.add(0, FRAG_MAIN);
				fregmentStart(fragment);
			}
		});

	}

	/**
	 * @Title		: goPost
	 * @Description	: 게시물 
	 * @param p_WritingInfo
	 */
	private void goPost(WritingInfo p_WritingInfo) {

		// A null post is ignored, and the content area stays as it was.
		if (p_WritingInfo != null) {

			FragProfilePostRead(p_WritingInfo, true);
		}

	}
	
	public void openMenu(View v) {
		// Layout click handler. The drawer callback in init then fills in the user's name, level
		// and counts.
		drawerLayout.openDrawer(menuDrawerView);
	}
	
	public void openMsgMenu(View v) {
	}
	
	/**
	 * Click handler for the switches in the two drawers. Each toggle writes to the shared user
	 * object and saves it with save(this) before telling m_SettingsListener.
	 */
	public void btnMenuPush(View v) {
		
		switch (v.getId()) {
		
		case R.id.menu_btn_video:
			// blVideoState is a busy flag: it stays false until the server answers, so repeated
			// taps do nothing in the meantime. The check-in button uses the same flag, so a
			// pending check-in also blocks this switch.
			if (blVideoState) {
				blVideoState = false;
				setUserVideoState();
			}
			break;

		case R.id.menu_btn_video_tollfree:
			// Same busy pattern as the video switch, with its own flag that the toll-free
			// request's callbacks set back to true.
			if (blVideoTollFreeState) {
				blVideoTollFreeState = false;
				setUserVideoTollFreeState();
			}
			break;

		case R.id.msgulist_btn_noti:
			// Notification flips between 0 and 1. setNoti then redraws all three switches; while
			// notifications are off, sound and vibration show as off, though their stored values
			// stay as they were.
			if (m_app.getMe().Notification == 1) {
				m_app.getMe().Notification = 0;
			} else {
				m_app.getMe().Notification = 1;
			}

			m_app.getMe().save(this);

			setNoti();

			if (m_SettingsListener != null) {
				m_SettingsListener.onSettingsNoti();
			}

			break;

		case R.id.msgulist_btn_sound:
			// Sound and vibration change only while Notification is 1; otherwise the tap is
			// ignored.
			if (m_app.getMe().Notification == 1) {
				if (m_app.getMe().NotiSound == 0) {
					m_app.getMe().NotiSound = 1;
					btnSound.setImageResource(R.drawable.menu_btn_on);
				} else {
					m_app.getMe().NotiSound = 0;
					btnSound.setImageResource(R.drawable.menu_btn_off);
				}

				m_app.getMe().save(this);

				if (m_SettingsListener != null) {
					m_SettingsListener.onSettingsSound();
				}

			}
			break;

		case R.id.msgulist_btn_vibration:
			if (m_app.getMe().Notification == 1) {
				if (m_app.getMe().NotiVibration == 0) {
					m_app.getMe().NotiVibration = 1;
					btnVibration.setImageResource(R.drawable.menu_btn_on);
				} else {
					m_app.getMe().NotiVibration = 0;
					btnVibration.setImageResource(R.drawable.menu_btn_off);
				}

				m_app.getMe().save(this);

				if (m_SettingsListener != null) {
					m_SettingsListener.onSettingsVibration();
				}
			}
			break;
		case R.id.msgulist_btn_allread:
			allReadMsg();
			break;
		case R.id.msgulist_btn_alldel:
			// Deletion waits for the yes/no dialog. Request number 0 makes onDialogYes call
			// allClearMsg.
			m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.message_dlgtitle_del),
					getString(R.string.message_dlgmsg_del), 0);
			break;
		
		} // switch(v.getId)
		
	} // btnMenuPush()

	public void NoClik(View v) {

		switch (v.getId()) {
		default:
		    break;
		} // switch (v.getId())
		
	} // NoClik(View v)

	/**
	 * Flips the video-call setting from videoBtnCheck. The icon, getMe().VideoState and the
	 * endpoint state change at once, then the server is sent 0 or 1. For example, with
	 * videoBtnCheck true the icon turns off, VideoState becomes 0, the endpoint gets
	 * VideoState_NoCall and the server receives 0.
	 */
	private void setUserVideoState() {

		int intOnOff = -1;

		if (videoBtnCheck) {
			btnVideo.setImageResource(R.drawable.menu_btn_off);
			videoBtnCheck = false;

			intOnOff = 0;

			m_app.getMe().VideoState = 0;
			m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_NoCall);

		} else {
			btnVideo.setImageResource(R.drawable.menu_btn_on);
			videoBtnCheck = true;

			intOnOff = 1;

			m_app.getMe().VideoState = 1;
			m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_Ready);
		}

		// The change is saved locally before the request. A failed request then only shows an
		// error toast; the local value stays as set.
		m_app.getMe().save(this);

		if (m_SettingsListener != null) {
			m_SettingsListener.onSettingsVideo();
		}

		m_app.getWeb().setUserVideoState(this, m_app.getMe().UserId, intOnOff, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {

				// Re-enables the switch for the next tap. The drawer closes only on success.
				blVideoState = true;
				
				drawerLayout.closeDrawer(menuDrawerView);
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {

				blVideoState = true;
				
				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", MainActivity.this.getPackageName());
				Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Same pattern as setUserVideoState, keyed on the stored VideoTollFreeState: 1 becomes 0 and
	 * any other value becomes 1. The value is saved locally first, then sent, and
	 * blVideoTollFreeState is set back to true when either response arrives.
	 */
	private void setUserVideoTollFreeState() {

		int intOnOff = -1;

		if (m_app.getMe().VideoTollFreeState == 1) {
			btnVideoTollFree.setImageResource(R.drawable.menu_btn_off);
			m_app.getMe().VideoTollFreeState = 0;

			intOnOff = 0;
		} else {
			btnVideoTollFree.setImageResource(R.drawable.menu_btn_on);
			m_app.getMe().VideoTollFreeState = 1;

			intOnOff = 1;
		}

		m_app.getMe().save(this);

		m_app.getWeb().setUserTollFree(this, m_app.getMe().UserId, intOnOff, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				blVideoTollFreeState = true;

				drawerLayout.closeDrawer(menuDrawerView);
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				blVideoTollFreeState = true;

				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", MainActivity.this.getPackageName());
				Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A hosted screen registers here to hear about drawer setting changes; passing null stops the
	 * notices.
	 */
	public void setSettingsListener(SettingsListener p_SettingsListener) {
		m_SettingsListener = p_SettingsListener;
	}

	/**
	 * Brings both video switches and videoBtnCheck in line with the saved user. VideoState 0 means
	 * off and any other value on; toll-free is on only for 1.
	 */
	public void setVideoCall() {
		if (m_app.getMe().VideoState == 0) {
			btnVideo.setImageResource(R.drawable.menu_btn_off);
			videoBtnCheck = false;
		} else {
			btnVideo.setImageResource(R.drawable.menu_btn_on);
			videoBtnCheck = true;
		}
		if (m_app.getMe().VideoTollFreeState == 1) {
			btnVideoTollFree.setImageResource(R.drawable.menu_btn_on);
		} else {
			btnVideoTollFree.setImageResource(R.drawable.menu_btn_off);
		}

	}

	public void setNoti() {
		// Notification 0 shows all three switches as off. Otherwise sound and vibration show their
		// own saved values.
		if (m_app.getMe().Notification == 0) {
			btnNoti.setImageResource(R.drawable.menu_btn_off);
			btnSound.setImageResource(R.drawable.menu_btn_off);
			btnVibration.setImageResource(R.drawable.menu_btn_off);
		} else {
			btnNoti.setImageResource(R.drawable.menu_btn_on);
			setSound();
			setVibration();
		}
	}

	public void setSound() {
		if (m_app.getMe().NotiSound == 0) {
			btnSound.setImageResource(R.drawable.menu_btn_off);
		} else {
			btnSound.setImageResource(R.drawable.menu_btn_on);
		}
	}

	public void setVibration() {
		if (m_app.getMe().NotiVibration == 0) {
			btnVibration.setImageResource(R.drawable.menu_btn_off);
		} else {
			btnVibration.setImageResource(R.drawable.menu_btn_on);
		}
	}

	/**
	 *
	 * <pre>
	 * btnMenuChange: 메뉴 버튼 처리
	 * 화면 변경시 백그라운드 리스트 초기화
	 * </pre>
	 *
	 */
	public void btnMenuChange(View v) {

		// The shared lists used by the hosted screens are emptied before any button is handled, so
		// the next screen starts without old rows.
		m_arrMatchingInfo.clear();
		m_ArrayUserInfo.clear();
		m_arrCommunityInfo.clear();

		switch (v.getId()) {

			case R.id.main_img_home:    //시작페이지
				FragMain(false);
				break;

			// FragMain already resets the top icons and mainMenuBtnVideoCheck; this case also
			// restores the plain send icon.
			case R.id.main_btn_btm_videochat:  // 영상찾기
				hideKeypad(); //키보드 숨기기
				FragMain(false);
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);

				mainMenuBtnVideoCheck = true;

				break;

			case R.id.main_btn_btm_chat:    // 채팅

				// Stack
				arrStackCommunityInfo.clear();
				// Tab buttons reset every stack to [MAIN] before opening their screen, so Back
				// from the tab's first screen returns to the main screen.
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				m_ArrayCommunityPosition = 0;
				m_ArrayMatchingPosition = 0;
				// The chat tab also sets the saved community and matching positions back to 0.
				m_ArrayUserInfo.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragChat(false);

				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk_on);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);

				break;

			case R.id.main_btn_btm_somchat:   // 블라인드

				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				// FragCard leaves the stack as [MAIN, SOMCHAT] and opens the blind screen.
				FragCard();
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind_on);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);

				break;

			case R.id.main_btn_btm_cum:    // 커뮤니티
				// m_Select goes back to 0 along with the community list and its position before
				// the community screen opens.
				m_Select = 0;
				m_arrCommunityInfo.clear();
				m_ArrayCommunityPosition = 0;

				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragCommunity();
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum_on);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);

				break;

			case R.id.main_btn_btm_send:     // 메세지

				m_Select = 0;
				m_arrCommunityInfo.clear();
				m_ArrayCommunityPosition = 0;

				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragMsg();
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg_on);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon_on);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);

				break;

			case R.id.main_btn_btm_random:     // 실시간 랜덤
				hideKeypad();
				// The random screen opens for a result under RANDOM_VIDEO, and onActivityResult
				// may then open the shop. The main screen is shown behind it.
				Intent intent = new Intent(MainActivity.this, RandomReadyActivity.class);
				startActivityForResult(intent, RANDOM_VIDEO);
				FragMain(false);

				break;

			case R.id.main_btn_btm_profile:   // 프로필
			case R.id.menu_btn_profile:       // 프로필 메뉴
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				// Pushes the user's own profile with p_BackCheck true, which gives [MAIN, PROFILE]
				// and users [me].
				FragProfile(this.m_app.getMe(), true);
				break;

			case R.id.main_btn_btm_community:    // 커뮤니티
			case R.id.menu_btn_community:        // 커뮤니티
				m_Select = 0;
				m_arrCommunityInfo.clear();
				m_ArrayCommunityPosition = 0;

				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragCommunity();
				break;

			case R.id.main_btn_btm_shop:  // 구매
			case R.id.menu_btn_buy:
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragShop();
				break;
			case R.id.main_btn_btm_refund: // 환불
			case R.id.menu_btn_refund:
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragRefund(0);
				break;
			case R.id.main_btn_btm_game: // 게임
				hideKeypad();
				intent = new Intent(this, GameActivity.class);
				startActivity(intent);
				FragMain(false);
				break;

			case R.id.main_btn_btm_info:
				hideKeypad();
				break;

			case R.id.main_btn_btm_gift_li: // 선물(Shop Icon)
				intent = new Intent(this, ShopEventActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				FragMain(false);
				break;

			case R.id.main_btn_btm_rank: // 랭킹
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragRank(false);
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank_on);

				break;

			case R.id.main_btn_btm_details: // 더보기

				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				m_ArrayCommunityPosition = 0;
				m_ArrayMatchingPosition = 0;

				m_ArrayUserInfo.clear();

				// The details button uses FRAG_MORE as the stack root, and FragMore pushes it
				// again, giving [MORE, MORE]. Back then pops to [MORE], and onBackPressed shows
				// the main screen.
				arrStackFrag.add(0, FRAG_MORE);
				FragMore(false);
				m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
				m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
				m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
				m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
				m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_on);
				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
				m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
				m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);

				break;

			case R.id.menu_img_user_mask: // 프로필 수정
				// Stack

				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragProfileEdit();
				break;

			case R.id.menu_btn_search: // 검색
				// Stack

				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				// FragMain(true) reads the search field before the field is cleared below, so the
				// search runs on the typed text.
				FragMain(true);
				hideKeypad();
				m_etSearch.setText("");

				break;
			case R.id.menu_btn_checkin:  // 체크인
				// Confirm 1 allows the check-in, guarded by the shared blVideoState busy flag.
				// Otherwise the yes/no dialog, with request number 1, offers profile editing.
				// Either way the main screen is shown.
				if (this.m_app.getMe().Confirm == 1) {
					if (blVideoState) {
						blVideoState = false;
						func_CheckIn();
					}
				} else {

					// 인증되지 않았으면 프로필 수정을 묻는다
					m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.setting_checkin_title),
							getString(R.string.setting_checkin_text), 1);

				}
				FragMain(false);
				break;
			case R.id.menu_btn_history: // 선물내역
				hideKeypad();

				intent = new Intent(this, WebViewActivity.class);
				// The user id is the last path segment of the history page address opened in
				// WebViewActivity.
				intent.putExtra("URL", ApplicationSetting.URL + "/usehistory/heartlist/" + m_app.getMe().UserId);
				startActivity(intent);
				FragMain(false);
				break;

			case R.id.menu_btn_friend: // 좋아요 목록
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragFreind();
				break;

			case R.id.menu_btn_block: // 차단목록
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragBlockList();
				break;

			case R.id.menu_btn_qna:
				hideKeypad();

				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("URL", ApplicationSetting.URL + "/qna/get_qna_list/" + m_app.getMe().UserId + "/qna_ui/l/0");
				startActivity(intent);
				FragMain(false);
				break;

			case R.id.menu_btn_share:
				hideKeypad();
				share();
				FragMain(false);
				break;

			case R.id.menu_btn_setting:
				// Stack
				arrStackCommunityInfo.clear();
				arrStackWritingInfo.clear();
				arrStackUserInfo.clear();
				arrStackFrag.clear();
				arrStackFrag.add(0, FRAG_MAIN);
				FragSettings();
				break;

			} // switch (v.getId())

		// Every button, handled or not, ends with the menu drawer closed.
		drawerLayout.closeDrawer(menuDrawerView);
		
	} // btnMenuChange(View v)

	/**
	 *
	 * <pre>
	 *  상단/하단 메뉴 버튼 이미지 토글
	 * </pre>
	 *
	 */
	public void MainMenuPush(View v) {

		// Only toggles highlight images and their check flags; it empties the shared lists but
		// opens no screen.
		m_arrMatchingInfo.clear();
		m_ArrayUserInfo.clear();
		m_arrCommunityInfo.clear();

		switch (v.getId()) {

			case R.id.main_img_msg:     //메세지

				// main_img_msg and main_btn_btm_send share mainMenuBtnMsgCheck, so tapping one
				// flips the flag that the other reads.
				if (mainMenuBtnMsgCheck) {
					m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
					mainMenuBtnMsgCheck = false;
				} else {
					m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg_on);
					mainMenuBtnMsgCheck = true;
				}

				break;

			case R.id.main_btn_btm_chat:
				if (mainMenuBtnChatCheck) {

					m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
					mainMenuBtnChatCheck = false;
				} else {
					m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk_on);
					mainMenuBtnChatCheck = true;
				}

				break;
			case R.id.main_btn_btm_send:
				if (mainMenuBtnMsgCheck) {
					main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
					mainMenuBtnMsgCheck = false;
				} else {
					main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon_on);
					mainMenuBtnMsgCheck = true;
				}

				break;

			case R.id.to_menu_btn_video:
				if (mainMenuBtnVideoCheck) {

					m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat);
					mainMenuBtnVideoCheck = false;
				} else {
					m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
					mainMenuBtnVideoCheck = true;
				}

				break;
			case R.id.to_menu_btn_blind:
				if (mainMenuBtnBlineCheck) {

					m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
					mainMenuBtnBlineCheck = false;

				} else {
					m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind_on);
					mainMenuBtnBlineCheck = true;
				}

				break;

			case R.id.to_menu_btn_cum:
				if (mainMenuBtnCumCheck) {
					m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
					mainMenuBtnCumCheck = false;
				} else {
					m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum_on);
					mainMenuBtnCumCheck = true;
				}
				break;

				
		} // switch v.getId()
		
	} // MainMenuPush(View v)

	/**
	 * <pre>
	 * FragMore : 더보기	Fregment 시작
	 * </pre>
	 * 
	 */
	public void FragMore(boolean p_search) {

		// Opens the details screen. The stack is handled below; the fragment is swapped like in
		// the other switchers.
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		w_ft.remove(fragment);

		// 호출 스텍이 겹치지 않게 지우고 새로 추가한다
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		// After SHOP, MESSAGE and SETTING are removed, FRAG_MORE is appended even if it is already
		// there.
		arrStackFrag.add(FRAG_MORE);

		fragment = MoreFragment.newInstance(); // 새 프레그먼트 설정
		mainTitle.setText(String.format(getString(R.string.menu_more))); // 상단 더보기 쓰기

		btnHome.setVisibility(View.INVISIBLE); // 홈버튼 사라지고
		btnBlank.setVisibility(View.VISIBLE); // 백그라운드 나타냄

		w_ft.add(R.id.main_content, fragment); // 프레그먼트 추가
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * <pre>
	 * FragRank : 랭킹		Fregment 시작
	 * </pre>
	 * 
	 */
	public void FragRank(boolean p_search) {

		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		w_ft.remove(fragment);

		// 호출 스텍이 겹치지 않게 지우고 새로 추가한다
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		// MORE and RANK are removed too, so repeated visits keep a single RANK on top; [MAIN,
		// RANK] opened again stays [MAIN, RANK].
		arrStackFrag.remove(new Integer(FRAG_MORE));
		arrStackFrag.remove(new Integer(FRAG_RANK));

		arrStackFrag.add(FRAG_RANK);

		fragment = RankFragment.newInstance(""); // 새 프레그먼트 설정
		mainTitle.setText(String.format(getString(R.string.menu_rank)));

		btnHome.setVisibility(View.INVISIBLE); // 홈버튼 사라지고
		btnBlank.setVisibility(View.VISIBLE); // 백그라운드 나타냄

		w_ft.add(R.id.main_content, fragment); // 프레그먼트 추가
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * <pre>
	 * fregmentStart : 시작 프레그먼트를 추가한다
	 * </pre>
	 */
    public void fregmentStart(Fragment p_fragment){

    	// Shows the start fragment built in init. Unlike the other switchers, it removes no
    	// earlier fragment and leaves the stack as it is, which fits the first screen and the
    	// post-failure fallback.
    	FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

    	if (fragment != null) {
    		
    	}
    	
		drawerLayout.closeDrawer(menuDrawerView);

		mainTitle.setText("영상채팅");
		btnHome.setVisibility(View.INVISIBLE);
		
		// btnBlank is hidden in a profile-editing start and shown otherwise.
		if(m_profile_action != PROFILE_BASIC){
			btnBlank.setVisibility(View.INVISIBLE);
		}else{
			btnBlank.setVisibility(View.VISIBLE);
		}
    	w_ft.add(R.id.main_content, p_fragment);
    	w_ft.commitAllowingStateLoss();
    	// The start screen runs without the banner, the same as FragMain.
    	adView.setVisibility(View.GONE);
    }

	/**
	 * <pre>
	 * FragCard : 블라인드	Fregment 시작
	 * </pre>
	 * 
	 */
	public void FragCard() {
		// Removes SHOP, MESSAGE and SETTING ids, then pushes FRAG_SOMCHAT and shows the blind card
		// screen.
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		// 호출 스텍이 겹치지 않게 지우고 새로 추가한다
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_SOMCHAT);

		fragment = CardFragment.newInstance(); // 새 프레그먼트 설정

		drawerLayout.closeDrawer(menuDrawerView);

		mainTitle.setText(getString(R.string.menu_blind));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);

		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);

	}

	/**
	 * <pre>
	 * FragMain : 영상찾기	Fregment 시작
	 * </pre>
	 * 
	 */
	public void FragMain(boolean p_search) {

		// Resets all five stacks, leaving [MAIN], so Back from here reaches the end dialog.
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		arrStackMatchingInfo.clear();

		arrStackCommunityInfo.clear();
		arrStackWritingInfo.clear();
		arrStackUserInfo.clear();
		arrStackFrag.clear();
		arrStackFrag.add(0, FRAG_MAIN);

		if (p_search) {
			// With p_search true, the menu search text goes to ChatFragment; with false, an empty
			// string requests the full list.
			fragment = ChatFragment.newInstance(m_etSearch.getText().toString()); // 새 프레그먼트 설정
			mainTitle.setText(getString(R.string.menu_search));
			btnHome.setVisibility(View.INVISIBLE);
			btnBlank.setVisibility(View.VISIBLE);
		}
		else {
			fragment = ChatFragment.newInstance("");
			mainTitle.setText(String.format("영상채팅"));
			btnHome.setVisibility(View.INVISIBLE);
			btnBlank.setVisibility(View.VISIBLE);

		}

		// 버튼 이미지 제어
		m_to_menu_btn_video.setImageResource(R.drawable.top_menu_icon_videochat_on);
		m_to_menu_btn_talk.setImageResource(R.drawable.top_menu_icon_talk);
		m_to_menu_btn_blind.setImageResource(R.drawable.top_menu_icon_blind);
		m_to_menu_btn_rank.setImageResource(R.drawable.top_menu_icon_rank);
		m_to_menu_btn_cum.setImageResource(R.drawable.top_menu_icon_cum);
		m_main_img_msg.setImageResource(R.drawable.top_menu_icon_msg);
		m_main_img_details.setImageResource(R.drawable.top_menu_icon_msg_off);

		// Keeps the top-menu toggle flag in line with the video icon just turned on.
		mainMenuBtnVideoCheck = true;

		// 드로워레이아웃 닫힘
		drawerLayout.closeDrawer(menuDrawerView);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.GONE);
	}

	/**
	 * Pushes FRAG_CHAT after removing SHOP, MESSAGE and SETTING ids. p_search changes only the
	 * text passed to ChatFragment; the title is the chat title either way.
	 */
	public void FragChat(boolean p_search) {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		// 호출 스텍이 겹치지 않게 지우고 새로 추가한다
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_CHAT);

		if (p_search) {
			fragment = ChatFragment.newInstance(m_etSearch.getText().toString()); // 새 프레그먼트 설정
			mainTitle.setText(getString(R.string.menu_chat));
			btnHome.setVisibility(View.INVISIBLE);
			btnBlank.setVisibility(View.VISIBLE);

		}
		else {
			fragment = ChatFragment.newInstance("");
			mainTitle.setText(String.format(getString(R.string.menu_chat)));
			btnHome.setVisibility(View.INVISIBLE);
			btnBlank.setVisibility(View.VISIBLE);
		}

		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the edit, friend, block, message, shop and settings ids before pushing
	 * FRAG_PROFILE_EDIT, so none of those side screens stays under it.
	 */
	public void FragProfileEdit() {

		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		// 호출 스텍이 겹치지 않게 지우고 새로 추가한다
		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_FRIEND));
		arrStackFrag.remove(new Integer(FRAG_BLOCK));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_PROFILE_EDIT);

		// ProfileEditFragment receives m_profile_action, so it can tell a menu visit
		// (PROFILE_BASIC) from a forced start.
		fragment = ProfileEditFragment.newInstance(m_profile_action);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_profile_edit));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);

		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * p_BackCheck true is a forward visit: the id is pushed and p_userInfo added on top. False
	 * means Back reopened the screen: the id is already on top, so the top user entry is removed
	 * before p_userInfo is added, which needs a non-empty user stack.
	 */
	public void FragProfile(UserInfo p_userInfo, boolean p_BackCheck) {

		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));

		if (p_BackCheck) {
			arrStackFrag.add(FRAG_PROFILE);
		} else {
			// Leaving a post back to its profile also drops that post's entry, so the post stack
			// keeps pace with arrStackFrag.
			if (m_IntLastFrag == FRAG_PROFILE_READ) {
				arrStackWritingInfo.remove(arrStackWritingInfo.size() - 1);
			}
			arrStackUserInfo.remove(arrStackUserInfo.size() - 1);
		}

		arrStackUserInfo.add(p_userInfo);
		fragment = ProfileFragment.newInstance(p_userInfo);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_profile));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragFreind() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		// Friends, block list, refund and settings rebuild the stack as [MAIN, X] whatever came
		// before, so Back from them reaches the main screen.
		arrStackFrag.clear();
		arrStackFrag.add(0, FRAG_MAIN);
		arrStackFrag.add(FRAG_FRIEND);
		fragment = FriendFragment.newInstance();
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_friends));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Same [MAIN, BLOCK] rebuild as FragFreind, then the block list opens.
	 */
	public void FragBlockList() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		arrStackFrag.clear();
		arrStackFrag.add(0, FRAG_MAIN);
		arrStackFrag.add(FRAG_BLOCK);
		fragment = BlockListFragment.newInstance();
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_block));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragShop() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		
		// Removes SHOP, MESSAGE and SETTING, then pushes SHOP. onResume checks for a SHOP top to
		// skip its jump to the message list.
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_SHOP);

		fragment = ShopFragment.newInstance();
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_shop));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragRefund(int p_TabIndex) {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		arrStackFrag.clear();
		arrStackFrag.add(0, FRAG_MAIN);
		arrStackFrag.add(FRAG_REFUND);
		// p_TabIndex picks the starting tab of PaypalFragment: the menu passes 0 and the ad dialog
		// passes 2.
		fragment = PaypalFragment.newInstance(p_TabIndex);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_refund));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragSettings() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}
		arrStackFrag.clear();
		arrStackFrag.add(0, FRAG_MAIN);
		arrStackFrag.add(FRAG_SETTING);

		fragment = SettingsFragment.newInstance();

		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_settings));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Matches FragProfile for the post stack. Forward visits push FRAG_PROFILE_READ and the post.
	 * A Back visit drops a user entry when the screen just left was PROFILE, then replaces the top
	 * post entry with p_WritingInfo.
	 */
	public void FragProfilePostRead(WritingInfo p_WritingInfo, boolean p_BackCheck) {

		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));

		if (p_BackCheck) {
			arrStackFrag.add(FRAG_PROFILE_READ);
		} else {
			if (m_IntLastFrag == FRAG_PROFILE) {
				arrStackUserInfo.remove(arrStackUserInfo.size() - 1);
			}
			arrStackWritingInfo.remove(arrStackWritingInfo.size() - 1);
		}

		arrStackWritingInfo.add(p_WritingInfo);
		fragment = ProfileReadFragment.newInstance(p_WritingInfo);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_posting));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragCommunity() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		// FRAG_COMMUNITY is removed before it is pushed, so the stack holds one copy. For example,
		// [MAIN, COMMUNITY, COMMUNITY_VIEW] becomes [MAIN, COMMUNITY_VIEW, COMMUNITY].
		arrStackFrag.remove(new Integer(FRAG_COMMUNITY));
		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_COMMUNITY);

		fragment = CommunityFragment.newInstance();
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_community));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragMsg() {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		arrStackFrag.remove(new Integer(FRAG_COMMUNITY));
		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));
		arrStackFrag.add(FRAG_MESSAGE);

		// Message list screen, pushed as FRAG_MESSAGE after any earlier copy and the other
		// side-screen ids are removed.
		fragment = MsgUserListFragment.newInstance();
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_msg));  //메세지
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void FragCommunityView(CommunityInfo p_CommunityInfo, boolean p_BackCheck) {

		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}

		arrStackFrag.remove(new Integer(FRAG_PROFILE_EDIT));
		arrStackFrag.remove(new Integer(FRAG_MESSAGE));
		arrStackFrag.remove(new Integer(FRAG_SHOP));
		arrStackFrag.remove(new Integer(FRAG_SETTING));

		if (p_BackCheck) {
			arrStackFrag.add(FRAG_COMMUNITY_VIEW);
		} else {
			// On a Back visit, a user entry is also dropped when the screen just left was PROFILE
			// or COMMUNITY. Then the top community entry is replaced with p_CommunityInfo.
			if (m_IntLastFrag == FRAG_PROFILE || m_IntLastFrag == FRAG_COMMUNITY) {
				arrStackUserInfo.remove(arrStackUserInfo.size() - 1);
			}
			arrStackCommunityInfo.remove(arrStackCommunityInfo.size() - 1);
		}
		arrStackCommunityInfo.add(p_CommunityInfo);

		fragment = CommunityViewFragment.newInstance(p_CommunityInfo);
		drawerLayout.closeDrawer(menuDrawerView);
		mainTitle.setText(getString(R.string.menu_posting));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the conversation with p_userId, which onMsgUser_Click passes from a message-list row.
	 */
	public void FragMessage(int p_userId) {
		FragmentTransaction w_ft = getSupportFragmentManager().beginTransaction();

		if (fragment != null) {
			w_ft.remove(fragment);
		}


        arrStackFrag.remove(new Integer(FRAG_MESSAGE)); // stack 상태 remove
		arrStackFrag.add(FRAG_MESSAGE);

		fragment = MessageFragment.newInstance(p_userId);
		drawerLayout.closeDrawer(menuDrawerView);
		// Both drawers are closed, since this screen can be reached from the right-hand message
		// drawer.
		drawerLayout.closeDrawer(msgDrawerView);
		mainTitle.setText(getString(R.string.menu_msg));
		btnHome.setVisibility(View.INVISIBLE);
		btnBlank.setVisibility(View.VISIBLE);
		w_ft.add(R.id.main_content, fragment);
		w_ft.commitAllowingStateLoss();

		adView.setVisibility(View.VISIBLE);
	}

	public void share() {
		Intent msg = new Intent(Intent.ACTION_SEND);

		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// Appends a referrer query with the user id between URL-encoded '#' marks (%23). For
		// UserId 42 the text ends in "&referrer=user%2342%23".
		msg.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.share_ment) + "&referrer=user%23" + m_app.getMe().UserId + "%23");
		msg.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));

		msg.setType("text/plain");
		startActivity(Intent.createChooser(msg, getString(R.string.menu_share)));
	}

	/**
	 * Marks messages as read in the database using m_Select, reloads the drawer rows, restarts the
	 * blink only if unread messages remain and sets the launcher badge to the database's remaining
	 * unread count.
	 */
	public void allReadMsg() {
		m_app.getDbManager().setAllRead(m_Select);
		getMsgUserList(p_Select);
		mNewMsgHandlerOff();
		Util.setIconBadgeCount(this,m_app.getDbManager().getNewMsgCount());
	}
	
	/**
	 * Reached through the yes/no dialog with request number 0. It deletes all stored messages,
	 * then reloads the rows, the blink and the badge as allReadMsg does.
	 */
	public void allClearMsg() {
		m_app.getDbManager().setAllDeleteMessage();
		
		getMsgUserList(p_Select);
		mNewMsgHandlerOff();
		Util.setIconBadgeCount(this,m_app.getDbManager().getNewMsgCount());
	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only the notification posted with id 1.
		notificationManager.cancel(1);
	}

	public void hideKeypad() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View w_focus = getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (w_focus != null) {
			imm.hideSoftInputFromWindow(w_focus.getWindowToken(), 0);
		}

	}

	// 새 메세지 알림: 메세지 버튼 이미지를 깜빡인다
	private Handler mNewMsgHandler = new Handler() {
		// Each tick flips m_NewMsgTurn and queues the next one: blank for 500 ms, icon for 1000
		// ms, a 1.5 s cycle. It runs until mNewMsgHandlerOff or onDestroy removes the pending
		// message.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (m_NewMsgTurn) {
				m_NewMsgTurn = false;

				main_btn_btm_send.setImageResource(R.drawable.main_bt_blank);

				mNewMsgHandler.sendEmptyMessageDelayed(0, 500);

			} else {

				m_NewMsgTurn = true;

				main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);

				mNewMsgHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	// 신규 유저에게 미수락 영상 콜이 있는지 확인한다
	private Handler newuserHandler = new Handler() {

		// Runs once, after the random delay from checkNewUser, and asks the server whether this
		// new user has an unanswered video call.
		@Override
		public void handleMessage(Message msg) {

			m_app.getWeb().getCheckNewUser(MainActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {

				@Override
				public void onSuccess(Net.ResponseResult p_result) {

					Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
					// Only a videoIndex of 1 acts, and the first entry of Users is used as the
					// caller throughout.
					if (w_result.videoIndex == 1) {	//미수락이 있으면

						Long sendtime = System.currentTimeMillis();
						String w_strMsg = m_app.getResources().getString(R.string.msguser_video);
						boolean readCheckbool = false;
						int readCheck = 0;

						// The missed call is stored as an unread message and its sender as a
						// message-list user before the call screen opens, so the message drawer
						// lists the caller.
						m_app.getDbManager().addMessage(w_result.Users.get(0).UserId, w_strMsg, sendtime, 0, readCheck, 6);
						m_app.getDbManager().addMsgUser(w_result.Users.get(0).UserId, w_result.Users.get(0).ImageUrl,
								w_result.Users.get(0).NickName, w_result.Users.get(0).Sex,
								sendtime,
								w_strMsg,
								readCheckbool, w_result.Users.get(0).VipLevel);

						// 화상채팅 창으로 가는 인텐트
						Intent intent = new Intent(MainActivity.this, VideoConnectActivity.class);

						// The caller's UserInfo goes into the intent as an extra, which needs the
						// type to be Serializable or Parcelable.
						intent.putExtra("user", w_result.Users.get(0));
						intent.putExtra("SendCall", false);

						startActivity(intent);
						MainActivity.this.m_app.getMe().save(MainActivity.this);
						// Drops any further queued check, so this run starts at most one call
						// screen.
						newuserHandler.removeMessages(0);
					}

				}

				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {
					Log.d("tag1", "p_ErrCode : " + p_ErrCode + "p_strErrorMsg : " + p_strErrorMsg);

				}

			});

		}
	};

	/**
	 * Resets the send icon to its shown state, then restarts the blink from the blanking phase
	 * when unread messages remain. Callers use it after each change to the message list.
	 */
	public void mNewMsgHandlerOff() {

		mNewMsgHandler.removeMessages(0);
		main_btn_btm_send.setImageResource(R.drawable.card_msg_btn_icon);
		m_NewMsgTurn = true;

		// sendEmptyMessage has no delay, so the first blank comes at once.
		if (m_app.getDbManager().getNewMsgCheck()) {

			mNewMsgHandler.sendEmptyMessage(0);

		}

	}

	// 선물 버튼 이미지를 깜빡인다
	private Handler mNewGiftHandler = new Handler() {
		// Same 500/1000 ms cycle as the message blink. Pending messages are removed before each
		// reschedule, so at most one stays queued even if onResume starts it again.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (m_NewGiftTurn) {
				m_NewGiftTurn = false;

				main_btn_btm_gift.setImageResource(R.drawable.main_bt_blank);

				// 0.5초 후 다시 실행
				mNewGiftHandler.removeMessages(0);
				mNewGiftHandler.sendEmptyMessageDelayed(0, 500);
			} else {

				m_NewGiftTurn = true;

				main_btn_btm_gift.setImageResource(R.drawable.gift_icon);

				// 1초 후 다시 실행
				mNewGiftHandler.removeMessages(0);
				mNewGiftHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Stops the blink, hides the gift button and resets the phase flag.
	 */
	public void mNewGiftHandlerOff() {

		mNewGiftHandler.removeMessages(0);

		main_btn_btm_gift_li.setVisibility(View.GONE);
		m_NewGiftTurn = false;
	}

	/*
	 * <pre> 체크인 정보를 서버에서 가져온다 </pre>
	 */
	private void func_getCheckInInfo() {

		// The request carries no user id. The reward amount returns in Coin and is formatted into
		// the check-in text for Sex 1.
		m_app.getWeb().getCheckInInfo(this, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.HeartCoinResult w_result = (Net.HeartCoinResult) p_result;

				if (MainActivity.this.m_app.getMe().Sex == 1) {
					m_txt_CheckIn.setText(String.format(getString(R.string.setting_checkininfo_f), w_result.Coin));
				}
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {

				int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_app.getPackageName());
				Toast.makeText(MainActivity.this, getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});

	}

	/*
	 * <pre> 체크인 요청 </pre>
	 */
	public void func_CheckIn() {
		// Sends today's day of month from getDateChange as an int, for example "7" as 7. Success
		// copies Heart and Coin into the user and saves; both outcomes set the shared blVideoState
		// busy flag back to true.
		m_app.getWeb().setCheckIn(this, m_app.getMe().UserId, Integer.valueOf(getDateChange(System.currentTimeMillis())),
				new Net.OnResponseListener() {

					@Override
					public void onSuccess(Net.ResponseResult p_result) {
						blVideoState = true;

						Net.HeartCoinResult w_result = (Net.HeartCoinResult) p_result;
						m_app.getMe().Heart = w_result.Heart;
						m_app.getMe().Coin = w_result.Coin;

						m_app.getMe().save(MainActivity.this);

						Toast.makeText(MainActivity.this, getString(R.string.setting_checkin_success), Toast.LENGTH_LONG)
								.show();

					}

					@Override
					public void onFailure(int p_ErrCode, String p_strErrorMsg) {

						blVideoState = true;
						Toast.makeText(MainActivity.this, getString(R.string.setting_checkin_fail), Toast.LENGTH_LONG)
								.show();

					}
				});
	}

	public String getDateChange(long p_time) {

		Date w_time = new Date(p_time);
		// "d" gives the day of month without zero padding in the default time zone: day 7 yields
		// "7", day 25 yields "25".
		SimpleDateFormat dateFormat = new SimpleDateFormat("d", Locale.getDefault());

		return dateFormat.format(w_time);
	}

	/*
	 * <pre> 메세지 유저 리스트를 클릭했을때 메세지 프래그먼트 생성됨 </pre>
	 */
	@Override
	public void onMsgUser_Click(int p_userId) {

		// Adapter row taps open that user's conversation screen.
		FragMessage(p_userId);

	}

	/*
	 * <pre> 새 메세지가 왔을 때 UI 갱신 </pre>
	 */
	@Override
	public void onNewMessage(MsgListInfo p_MsgListInfo) {

		// Called through the listener registered in initMsgUserList. It reloads the drawer rows
		// and restarts the unread blink.
		getMsgUserList(p_Select);
		mNewMsgHandlerOff();
	}

	/*
	 * <pre> 앱 종료 </pre>
	 */
	@Override
	public void onDialogLeave() {
		finish();

	}

	/*
	 * <pre> 구글 플레이 리뷰 </pre>
	 */
	@Override
	public void onDialogReview() {
		final String appPackageName = getPackageName();

		// Tries the store app's market URI first. If no activity handles it,
		// ActivityNotFoundException leads to the web store page for the same package, and the
		// activity finishes either way.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ appPackageName)));
		}
		finish();

	}

	/*
	 * <pre> 앱 종료하는 함수 </pre>
	 */
	@Override
	public void onEndAppMessage() {

		// The XMPP endpoint asks the activity to close through the listener set in init.
		finish();

	}

	@Override
	public void onDialogYes(int p_data) {
		// Request numbers come from the callers: 0 from the delete-all button, 1 from check-in
		// without confirmation.
		if (p_data == 0) {
			allClearMsg();
		} else if (p_data == 1) {
			// 프로필 수정으로 이동
			FragProfileEdit();
		}

	}

	@Override
	public void onDialogNo(int p_data) {

	}

	@Override
	public void onDialogAD_ClicAd() {
		// Opens the refund screen on tab 2, which rebuilds the stack as [MAIN, REFUND].
		FragRefund(2);
	}

	@Override
	public void onDialogAD_DayClose() {

		SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

		SharedPreferences.Editor w_editor = w_sp.edit();

		// Stores the current time as whole seconds since the epoch, cast to int, under
		// "AD_OneDayCheck" with no index suffix. Both ad dialogs write this same key.
		int nowTime = (int)(System.currentTimeMillis()/1000);

		w_editor.putInt("AD_OneDayCheck", nowTime);
		w_editor.commit();

	}

	// shop ad
	@Override
	public void onDialogAD_ClicAd2() {
		// The second ad dialog opens the shop on top of the current stack.
		FragShop();
	}

	@Override
	public void onDialogAD_DayClose2() {
		SharedPreferences w_sp2 = getSharedPreferences("UserInfo", MODE_PRIVATE);

		SharedPreferences.Editor w_editor2 = w_sp2.edit();

		int nowTime = (int)(System.currentTimeMillis()/1000);
		w_editor2.putInt("AD_OneDayCheck", nowTime);
		w_editor2.commit();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With FRAG_PROFILE as the request code, the result goes on to the current fragment, which
		// must be non-null.
		if (requestCode == FRAG_PROFILE) {

			fragment.onActivityResult(requestCode, resultCode, data);

        }

        // 랜덤버튼에서의 이벤트 처리
        else if (requestCode == RANDOM_VIDEO ) {
            // A null data intent counts as SHOP_OPEN 0. With 1, the stacks reset to [MAIN] and the
            // shop opens.
            int w_ShopOpen = data == null ? 0 : data.getIntExtra("SHOP_OPEN",0);

				if (w_ShopOpen ==1){
					arrStackCommunityInfo.clear();
					arrStackWritingInfo.clear();
					arrStackUserInfo.clear();
					arrStackFrag.clear();
		
					arrStackFrag.add(0, FRAG_MAIN);
					FragShop();
			}

        }else if (requestCode == FRAG_SHOP){
				// A FRAG_SHOP request code gets the same SHOP_OPEN handling as the random screen.
				int w_ShopOpen = data == null ? 0 : data.getIntExtra("SHOP_OPEN",0);

				if (w_ShopOpen ==1){
					arrStackCommunityInfo.clear();
					arrStackWritingInfo.clear();
					arrStackUserInfo.clear();
					arrStackFrag.clear();

					arrStackFrag.add(0, FRAG_MAIN);
					FragShop();
				}
			}

	}
	
	/**
	 * @Title		: getpopupimg
	 * @Description	: 팝업창 설정 
	 */
	public void getpopupimg() {

		getSharedPreferences("UserInfo", MODE_PRIVATE).getInt("EventShop", 0);

		// Fetches popup entries for the user and appends them to m_arrPopupInfo.
		m_app.getWeb().getPopupImg(MainActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {

			@Override
			public void onSuccess(Net.ResponseResult p_result) {

				Net.Popupimg w_result = (Net.Popupimg) p_result;

				m_arrPopupInfo.addAll(w_result.Lists);
				// The per-popup loop runs when the first entry's imgsrc text is non-empty.
				// Otherwise the else branch stores the current epoch seconds under
				// "AD_OneDayCheck".
				if (String.valueOf(m_arrPopupInfo.get(0).imgsrc).length() > 0
						&& String.valueOf(m_arrPopupInfo.get(0).imgsrc) != null) {

					// 팝업창이 열린다면

					for (int i = 0; i < m_arrPopupInfo.size(); i++) {

						SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
						// Each popup has its own key, "AD_OneDayCheck" plus its index, such as
						// "AD_OneDayCheck0" for the first. A stored 0 shows the popup; any other
						// value is compared with today's two-digit day of month.
						int w_OneDayCheck = w_sp.getInt("AD_OneDayCheck"+i, 0);

						long time = System.currentTimeMillis();    // 현재 시간(밀리초)

						SimpleDateFormat dayTime = new SimpleDateFormat("dd");    // 현재 시간을 일자 형식으로 변경

						String nowTime = dayTime.format(new Date(time));

						if (w_OneDayCheck ==0) {

							Intent intent = new Intent(MainActivity.this, PopupActivity.class);
							intent.putExtra("link", m_arrPopupInfo.get(i).link);
							intent.putExtra("imgsrc", m_arrPopupInfo.get(i).imgsrc);
							// "num" tells PopupActivity which index, and so which key, belongs to
							// it.
							intent.putExtra("num", i);
							startActivity(intent);
						}
						// 날짜가 바뀌었으면 새롭게 실행
						else if(w_OneDayCheck!= Integer.parseInt(nowTime )){


							// A stored value that differs from today's day number is reset to 0
							// and the popup shown. For example, a stored 6 when today formats as
							// "07", parsed to 7, shows it; a stored 7 on that day skips it.
							Intent intent = new Intent(MainActivity.this, PopupActivity.class);
							intent.putExtra("link", m_arrPopupInfo.get(i).link);
							intent.putExtra("imgsrc", m_arrPopupInfo.get(i).imgsrc);
							intent.putExtra("num", i);

							w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
							SharedPreferences.Editor w_editor = w_sp.edit();

							w_editor.putInt("AD_OneDayCheck" + i, 0);
							w_editor.commit();

							startActivity(intent);
						}

						// Link markers set follow-up flags: an EventShop call sets "EventShop" to
						// 1, and a ShowShop call sets "w_FistPaymentCheck" to 1, which onResume
						// reads to show the gift button. Both checks run for every entry, shown or
						// not.
						if(String.valueOf(m_arrPopupInfo.get(i).link).contains("javascript:window.Android.EventShop();")){

							SharedPreferences.Editor w_editor = w_sp.edit();

							// 이탈고객 샵 이동
							w_editor.putInt("EventShop", 1);
							w_editor.commit();

						}

						if ( String.valueOf(m_arrPopupInfo.get(i).link).contains("javascript:window.Android.ShowShop();")) {
							SharedPreferences.Editor w_editor = w_sp.edit();
							w_editor.putInt("w_FistPaymentCheck", 1);
							w_editor.commit();


                        }

					}
				} else {
					SharedPreferences w_sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

					SharedPreferences.Editor w_editor = w_sp.edit();

					int nowTime = (int)(System.currentTimeMillis()/1000);

					w_editor.putInt("AD_OneDayCheck", nowTime);
					w_editor.commit();
				}

			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {

			}
		});

	}

	@Override
	public void onDialogOk() {
		// Reached when the profile-edit dialog is confirmed. The drawer photo becomes the server's
		// default face for the user's Sex.
		if (m_app.getMe().Sex == 1) {
			imgUserImage.setImageUrl(ApplicationSetting.URL + "/images/img/user_face_f.png", m_volleyImageLoader);
		} else {
			imgUserImage.setImageUrl(ApplicationSetting.URL + "/images/img/user_face_m.png", m_volleyImageLoader);
		}

		Toast.makeText(getApplicationContext(), getString(R.string.profile_edit_chage_ok), Toast.LENGTH_LONG).show();
		// Setting videoBtnCheck to false makes setUserVideoState take its turn-on branch, so video
		// calls end up enabled (VideoState 1) and the server is sent 1.
		videoBtnCheck = false;
		setUserVideoState();
		// The toll-free setting is flipped from its stored value, not forced on or off.
		setUserVideoTollFreeState();

		// Schedules the unanswered-call check again, now under the profile just saved.
		checkNewUser();
	}

	@Override
	public void onDialogNo() {

		// The argument-free onDialogNo callback ends the activity.
		finish();

	}

}
