/*
 * A swipeable card that shows one user's profile (photo, national flag, name, sex, age, motto) and
 * offers buttons to add or remove a friend, send a message or start a video call. Two Rebound
 * springs drive the card's position: each spring update moves the view and reports to the parent
 * CardSlidePanel. fillData rebinds the same view to a new CardDataItem and reads the friend state
 * from the local database. Paid actions open a yes/no dialog tagged with SENDMSG_MSG_TEXT,
 * SENDMSG_MSG_FRIEND or 0, and onDialogYes either opens the shop or charges hearts on the server
 * before finishing the pending action. The static FragmentManager and setParentView must both be
 * set before dialogs or movement are used.
 */
package com.lorritor.chat.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoConnectActivity;
import com.lorritor.chat.ui.fragment.MsgInputDialogFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Calendar;

@SuppressLint("NewApi")
public class CardItemView extends FrameLayout implements MsgInputDialogFragment.OnDialogMsgInputListener,YorNDialogFragment.OnDialogYorNInputListener  {

	/**
	 * Shared by every card instance; fragments() must set it before any message or yes/no dialog
	 * is shown.
	 */
	public static FragmentManager m_FragmentManager;
	private final static int FRAG_SHOP = 1006;

	private ApplicationSetting m_app=null;

	private Context context;
	public Activity activity;

	private CardSlidePanel parentView;

	private Spring springX;
	private Spring springY;

	public NetworkImageView imageView;
	public View maskView;
	public ImageView userNationalTv;

	private TextView userNameTv;
	private TextView userSexTv;
	private TextView userAgeTv;
	private TextView userMottoTv;

	private View topLayout;
	private View bottomLayout;
	/**
	 * Any value above 0 shows the remove button and hides the add button; 0 does the reverse.
	 */
	private int isFriend = 0;
	private MainActivity m_mainActivity = null;
	public com.nostra13.universalimageloader.core.ImageLoader imageloader;
	private ImageLoader m_volleyImageLoader = null;

	private LinearLayout userFriendBtn;
	private LinearLayout userFriendDelBtn;
	private LinearLayout userMsgBtn;
	private LinearLayout userVideoBtn;
	/**
	 * Negative tags passed through the yes/no dialog, so onDialogYes can tell a paid text (-1)
	 * from a paid friend request (-2) and from 0, which means open the shop.
	 */
	private final static int SENDMSG_MSG_TEXT=-1;
	private final static int SENDMSG_MSG_FRIEND=-2;
	/**
	 * Holds the typed text between onMsg_Send and the later sendMsg call, which clears it again.
	 */
	private String m_SendMsg = "";

	private MsgInputDialogFragment m_MsgInputDialogFragment; 
	private YorNDialogFragment m_YorNDialogFragment; 
	public CardDataItem itemDatas;

	public CardItemView(Context context) {
		this(context, null);
	}

	public CardItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public CardItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout must be inflated into this view before the findViewById calls below can find
		// anything.
		inflate(context, R.layout.blinddate_item, this);
		m_app = (ApplicationSetting) context.getApplicationContext();

		m_volleyImageLoader = m_app.getImageLoader();
		
		imageView = (NetworkImageView) findViewById(R.id.card_image_view);
		maskView =  findViewById(R.id.maskView);
		userNationalTv = (ImageView) findViewById(R.id.card_user_national);
		userNameTv =(TextView) findViewById(R.id.card_user_name);
		userSexTv =(TextView) findViewById(R.id.card_user_sex);
		userAgeTv =(TextView) findViewById(R.id.card_user_age);
		userMottoTv =(TextView) findViewById(R.id.card_user_motto);

		topLayout =  findViewById(R.id.card_top_layout);
		bottomLayout =  findViewById(R.id.card_bottom_layout);

		// Uses the process-wide singleton and initialises it with a default configuration built
		// from this card's context.
		imageloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();  
		imageloader.init(ImageLoaderConfiguration.createDefault(context));   

		userFriendBtn = (LinearLayout)findViewById(R.id.card_user_friend_btn);
		userFriendDelBtn = (LinearLayout)findViewById(R.id.card_user_friend_del_btn);
		userMsgBtn = (LinearLayout)findViewById(R.id.card_user_msg_btn);
		userVideoBtn = (LinearLayout)findViewById(R.id.card_user_video_btn);
		// Each card owns its dialogs and is their listener, so onMsg_Send, onDialogYes and
		// onDialogNo arrive here; non-cancelable dialogs force an explicit answer.
		m_MsgInputDialogFragment = MsgInputDialogFragment.newInstance(this);
		m_MsgInputDialogFragment.setCancelable(false);
		m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
		m_YorNDialogFragment.setCancelable(false);

		initSpring();
	}

	private void initSpring() {

		// Both axes share bounciness 15 and speed 20.
		SpringConfig springConfig = SpringConfig.fromBouncinessAndSpeed(15, 20);

		SpringSystem mSpringSystem = SpringSystem.create();

		springX = mSpringSystem.createSpring().setSpringConfig(springConfig);

		springY = mSpringSystem.createSpring().setSpringConfig(springConfig);

		// On every frame the current spring value is cut to an int pixel position, the view is
		// moved there and parentView is told, so parentView must already be set.
		springX.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {

				int xPos = (int) spring.getCurrentValue();
				setScreenX(xPos);
				parentView.onViewPosChanged(CardItemView.this);
			}
		});

		springY.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {

				int yPos = (int) spring.getCurrentValue();
				setScreenY(yPos);
				parentView.onViewPosChanged(CardItemView.this);
			}
		});
	}

	public static void fragments(android.support.v4.app.FragmentManager fragmentManager)
	{
		m_FragmentManager = fragmentManager;
	}

    /**
     * Stores the context as MainActivity; the failure handlers read its package name, so this must
     * have run before any server request can fail.
     */
    public void onAttach(Context context)
    {
        m_mainActivity=(MainActivity) context;
	}
	/**
	 * view 重用,所以需要在每次变更数据的时候重置view的内容
	 */
	public void fillData(final CardDataItem itemData, int p_MsgHeart) {

		// itemDatas must be set before checkFriend, which reads its userId.
		itemDatas = itemData;
		m_MsgHeart = p_MsgHeart;
		checkFriend();

		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(itemData.imagePath, imageView);
		// userSex 0 picks the male placeholder and any other value the female one; the placeholder
		// is set before setImageUrl so it shows while Volley loads.
		if (itemData.userSex == 0)
			imageView.setDefaultImageResId(R.drawable.user_face_m);
		else 
			imageView.setDefaultImageResId(R.drawable.user_face_f);
		
		imageView.setImageUrl(itemData.imagePath,m_volleyImageLoader);

		Resources res = getResources();
		// Looks up a drawable whose name is the userNational string, in the package named by
		// DEBUG_MAIN_TAG; getIdentifier returns 0 when no such drawable exists.
		int flagCode = res.getIdentifier(itemData.userNational, "drawable", ApplicationSetting.DEBUG_MAIN_TAG);

		
		userNationalTv.setImageResource(flagCode);
		userNameTv.setText(itemData.userName);
		// Only userSex 1 gives "여"; every other value gives "남".
		if(itemData.userSex ==1)
			w_sexTxt = "여";
		else
			w_sexTxt = "남";
		userSexTv.setText(w_sexTxt);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// The shown number is the current calendar year minus userAge.
		userAgeTv.setText(String.valueOf(year - itemData.userAge));
		userMottoTv.setText(itemData.userMotto);


		// Listeners are set again on each fillData so that clicks act on the item now bound; the
		// add button goes through addFriend(false), which decides between free and paid.
		userFriendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("CardFragment","친구 삭제");

				addFriend(false);
			}
		});

		userFriendDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("CardFragment","친구 추가");
				addreFriend();
			}
		});

		userMsgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("CardFragment","메시지 클릭");
				m_MsgInputDialogFragment.show(m_FragmentManager,itemData.userInfo);
			}
		});

		userVideoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d("CardFragment","비디오 클릭");
				videoConnect(itemData.userInfo);
			}
		});	
		// The initial button state comes from the isFriend value that checkFriend just read.
		if (isFriend > 0){
			userFriendBtn.setVisibility(GONE);
			userFriendDelBtn.setVisibility(VISIBLE);
		}else 
		{
			userFriendBtn.setVisibility(VISIBLE);
			userFriendDelBtn.setVisibility(GONE);
			
		}

	}


	private void checkFriend() {

		isFriend = m_app.getDbManager().isFriendUser(itemDatas.userId);
	}

	private void videoConnect(UserInfo p_userInfo)
    {
		Log.d("userinfo","userinfo "+p_userInfo.UserId);

		// The call starts only if the heart balance is at least the callee's CallHeart; for
		// example Heart 30 and CallHeart 50 show a toast and open the shop instead.
		if(m_app.getMe().Heart >= p_userInfo.CallHeart) {

			Intent w_intent = new Intent(getContext(), VideoConnectActivity.class);
			w_intent.putExtra("user",p_userInfo);
			w_intent.putExtra("SendCall", true);
			getContext().startActivity(w_intent);
		}else{
			Toast.makeText(getContext(), getContext().getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();

			Intent intent = new Intent(getContext(), MainActivity.class);
			intent.putExtra("go_shop",1);
			getContext().startActivity(intent);
			((Activity)getContext()).finish();
		}
	}

	public void animTo(int xPos, int yPos) {
		// The springs are seeded with the current layout position so that the animation runs from
		// where the card is now to (xPos, yPos).
		setCurrentSpringPos(getLeft(), getTop());
		springX.setEndValue(xPos);
		springY.setEndValue(yPos);
	}

	private void setCurrentSpringPos(int xPos, int yPos) {
		springX.setCurrentValue(xPos);
		springY.setCurrentValue(yPos);
	}

	public void setScreenX(int screenX) {
		// Moves the view by the difference; for example left 100 and screenX 140 offset it by 40
		// pixels.
		offsetLeftAndRight(screenX - getLeft());
	}

	public void setScreenY(int screenY) {
		offsetTopAndBottom(screenY - getTop());
	}

	public void setParentView(CardSlidePanel parentView) {
		this.parentView = parentView;
	}

	public void onStartDragging() {
		// Stops both springs so their updates don't fight the finger while it drags the card.
		springX.setAtRest();
		springY.setAtRest();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// Only a press inside the card area stops the panel's own parent from intercepting;
			// the event is always passed on to super.
			boolean shouldCapture = shouldCapture((int) ev.getX(), (int) ev.getY());
			if (shouldCapture) {
				parentView.getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 如果这个函数返回true,就代表点击在卡片里面,在dragHelper shouldInterceptTouchEvent() 里才会被移动
	 */
	public boolean shouldCapture(int x, int y) {
		// The area runs from the padded top-left of topLayout to the padded bottom-right of
		// bottomLayout, in this view's coordinates; for example left 10 and paddingLeft 5 give 15,
		// so x 15 is rejected and x 16 is accepted.
		int left = topLayout.getLeft() + topLayout.getPaddingLeft();
		int top = topLayout.getTop() + topLayout.getPaddingTop();
		int right = bottomLayout.getRight() - bottomLayout.getPaddingRight();
		int bottom = bottomLayout.getBottom() - bottomLayout.getPaddingBottom();

		return x > left && x < right && y > top && y < bottom;
	}
	/**
	 * Heart price of a message or friend request, set by fillData and used in every balance check
	 * and dialog text.
	 */
	private int m_MsgHeart;
	private void sendMsg(boolean p_isHeart) {
		// Only when userId is above 910 is the text sent over XMPP and stored with one shared
		// timestamp; p_isHeart chooses between the heart-time and the plain conversation record.
		// m_SendMsg is cleared either way.
		if (itemDatas.userId > 910) { 

			long w_Time = System.currentTimeMillis();
			m_app.getXmppEndPoint().sendMsgText(itemDatas.userInfo, this.m_SendMsg,w_Time);
			m_app.getDbManager().addMessage(itemDatas.userId,m_SendMsg,w_Time, 1, 0, 0);
			if (p_isHeart) {
				m_app.getDbManager().addMsgUserHeartTime(itemDatas.userId, itemDatas.imagePath, itemDatas.userName, itemDatas.userSex, w_Time, m_SendMsg, false,itemDatas.VipLevel,w_Time);
			}
			else
			{
				m_app.getDbManager().addMsgUser(itemDatas.userId, itemDatas.imagePath, itemDatas.userName, itemDatas.userSex, w_Time, m_SendMsg, false,itemDatas.VipLevel);
			}
		}
		m_SendMsg = "";
	}

	private String w_sexTxt;

	private void SendMsgHeart (final int p_Index) {
		// Charges through the server with my UserId and 2; on success the returned balance is
		// stored and saved, then the tag finishes the pending friend request or text, and any
		// other tag does nothing more.
		m_app.getWeb().setMsgHeartTime(getContext(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				Net.UserHeartResult w_result = (Net.UserHeartResult)p_result;

				m_app.getMe().Heart = w_result.UserHeart;
				m_app.getMe().save(getContext());

				switch (p_Index) {
				case SENDMSG_MSG_FRIEND:
					addFriend(true);
					break;
				case SENDMSG_MSG_TEXT:
					sendMsg(true);
					break;
				}

			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				//자극정보에서 해당 정보를 얻는다.
				int serverErrCode=CardItemView.this.getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
				// The server's error text is used as a string resource name, and the matching
				// localized text is shown.
				Toast.makeText(CardItemView.this.getContext(), CardItemView.this.getContext().getString(serverErrCode), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addreFriend() {
		// For an existing friend the removal runs on the server first; only its success removes
		// the local row, sends "Friend#remove#" over XMPP and swaps the buttons.
		if (isFriend > 0) {
			m_app.getWeb().removeFriend(getContext(), m_app.getMe().UserId, itemDatas.userId, new Net.OnResponseListener(){
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					isFriend = 0;

					m_app.getDbManager().removeFriendUser(itemDatas.userId);	
					long w_Time = System.currentTimeMillis();
					m_app.getXmppEndPoint().sendMsgFriend(itemDatas.userInfo, "Friend#remove#", w_Time);

					userFriendBtn.setVisibility(isFriend == 0?View.VISIBLE:View.GONE);
					userFriendDelBtn.setVisibility(isFriend == 0?View.GONE:View.VISIBLE);

					// Posts to lodingHandler, whose handleMessage is empty.
					lodingHandler.sendEmptyMessage(0);
				}

				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {
					//자극정보에서 해당 정보를 얻는다.
					int serverErrCode=CardItemView.this.getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
					Toast.makeText(CardItemView.this.getContext(), CardItemView.this.getContext().getString(serverErrCode), Toast.LENGTH_LONG).show();
				}
			});
		} else {
			// Non-friends take the same free-or-paid path as addFriend(false); a VIP level above 0
			// or an existing heart time skips payment.
			if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(itemDatas.userId)) {
				addFriend(false);
			}
			else
			{
				if (m_app.getMe().Heart >= m_MsgHeart) {
					// With enough hearts a confirmation tagged SENDMSG_MSG_FRIEND is shown,
					// otherwise a shop prompt tagged 0; for example Heart 5 and m_MsgHeart 10 give
					// the shop prompt.
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_send), String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart),SENDMSG_MSG_FRIEND);
				} else {
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_heart), String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart),0);
				}
			}
		}  
	}

	/**
	 * The Handler binds to the looper of the thread that builds the view.
	 */
	private Handler lodingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * With p_isHeart true the server call is made directly. With false, a VIP member or an
	 * existing heart time recurses with true. Otherwise the user is asked to pay m_MsgHeart, and a
	 * "yes" comes back through SendMsgHeart as SENDMSG_MSG_FRIEND.
	 */
	private void addFriend(boolean p_isHeart) {

		if (p_isHeart) {
			m_app.getWeb().addFriend(getContext(), m_app.getMe().UserId, itemDatas.userId, new Net.OnResponseListener(){
				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.IsCheckFriend w_result = (Net.IsCheckFriend)p_result;
					// The friend state comes from the server reply, not from a fixed value, and is
					// then written to the local database.
					isFriend = w_result.isFriend;

					m_app.getDbManager().addFriendUser(itemDatas.userId,isFriend);
					long w_Time = System.currentTimeMillis();
					m_app.getXmppEndPoint().sendMsgFriend(itemDatas.userInfo, "Friend#add#", w_Time);

					// A stored friend-add message count above 0 is reset for this user.
					if (m_app.getDbManager().getFriendAddMsg(itemDatas.userId) > 0) {
						m_app.getDbManager().setFriendAddMsg(itemDatas.userId);
					}

					String w_SendMsg = getContext().getString(R.string.msguser_friend);
					m_app.getDbManager().addMessage(itemDatas.userId,w_SendMsg,w_Time, 1, 0, 0);
					// Inside this branch p_isHeart is true, so the heart-time record is the one
					// written.
					if (p_isHeart) {
						m_app.getDbManager().addMsgUserHeartTime(itemDatas.userId, itemDatas.imagePath, itemDatas.userName, itemDatas.userSex, w_Time, w_SendMsg, false, itemDatas.VipLevel, w_Time);
					}
					else
					{
						m_app.getDbManager().addMsgUser(itemDatas.userId, itemDatas.imagePath, itemDatas.userName, itemDatas.userSex, w_Time, w_SendMsg, false, itemDatas.VipLevel);
					}

					// The buttons follow the server's isFriend, so a reply of 0 leaves the add
					// button showing.
					userFriendBtn.setVisibility(isFriend > 0?View.GONE:View.VISIBLE);
					userFriendDelBtn.setVisibility(isFriend > 0?View.VISIBLE:View.GONE);

					lodingHandler.sendEmptyMessage(0);
				}

				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {
					//자극정보에서 해당 정보를 얻는다.
					int serverErrCode=CardItemView.this.getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
					Toast.makeText(CardItemView.this.getContext(), CardItemView.this.getContext().getString(serverErrCode), Toast.LENGTH_LONG).show();
				}
			});
		}
		else {
			// VIP members add without paying, as they send messages.
			if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(itemDatas.userId)){
				addFriend(true);
			}
			else
			{
				if (m_app.getMe().Heart >= m_MsgHeart) {
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_send), String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart),SENDMSG_MSG_FRIEND);
				} else {
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_heart), String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart),0);
				}
			}
		}

	}

	@Override
	public void onMsg_Send(String p_SendMsg) {

		// Only the exact empty string is rejected with a toast; any other text moves on to the
		// payment check.
		if ("".equals(p_SendMsg))
		{
			Toast.makeText(getContext(), getContext().getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
		}
		else
		{
			m_SendMsg = p_SendMsg;

			// VIP members or users with a heart time for this user send at once without the
			// dialog.
			if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(itemDatas.userId)) {
				sendMsg(false);
			}
			else
			{
				if (m_app.getMe().Heart >= m_MsgHeart) {
					// The dialog tag SENDMSG_MSG_TEXT makes onDialogYes charge hearts and then
					// call sendMsg(true) with the stored m_SendMsg.
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_send), String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart),SENDMSG_MSG_TEXT);
				} else {
					m_YorNDialogFragment.show(m_FragmentManager, getContext().getString(R.string.message_dlgtitle_heart), String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart),0);
				}
			}
		}
	}
	@Override
	public void onDialogYes(int p_data) {
		// Tag 0 opens the shop and finishes the current Activity; -1 and -2 charge hearts through
		// SendMsgHeart; other tags do nothing.
		if (p_data == 0)
		{
			Intent intent = new Intent(getContext(), MainActivity.class);
			intent.putExtra("go_shop",1);
			getContext().startActivity(intent);
			((Activity)getContext()).finish();

		}
		else if (p_data ==SENDMSG_MSG_TEXT || p_data == SENDMSG_MSG_FRIEND ) {
			SendMsgHeart(p_data);
		}
	}

	/**
	 * Declining does nothing, so m_SendMsg keeps its text until the next onMsg_Send or sendMsg
	 * replaces it.
	 */
	@Override
	public void onDialogNo(int p_data) {

	}
}
