/*
 * Runs the full-screen waiting room for random video chat: the user sees their own camera and
 * drags a split-window curtain by touch, and closing it starts a partner search. The search cycles
 * through func_UserCheck, three Handlers and func_ConnectStart, counting attempts and asking the
 * web API for a partner id. XMPP callbacks from RandomVideoStateListener then deliver a room id,
 * and func_StartRandomConnect opens VideoConnectActivity. m_PlayState and m_PlayStateSave hold the
 * state that touch, timers and network callbacks all share. Cancelling or failing a search usually
 * ends in func_EndReset, which reopens the window and the camera, and onActivityResult either
 * resets or starts a new search.
 */
package com.lorritor.chat.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;
import com.lorritor.chat.ui.view.SelfCameraView;
import com.lorritor.chat.xmpp.RandomVideoStateListener;
import com.lorritor.chat.xmpp.XmppEndPoint;

import java.util.Locale;
import java.util.Random;

/**
 * 이화면은 전체 화면으로 보여야한다.
 * */
public class RandomReadyActivity extends FragmentActivity implements RandomVideoStateListener, YorNDialogFragment.OnDialogYorNInputListener {
    /**
     * Request code that ties the VideoConnectActivity result back to onActivityResult.
     */
    private static final int REQUST_RANDOM_VIDEO = 101;

    private static final String TAG = "RandomReadyActivity";
    private ApplicationSetting m_app = null;

    private SelfCameraView m_SelfCameraView = null;

    //전체화면 설정 값들////////////////////////
    private int m_ScreenPer;
    /**
     * Static so the static func_PreViewSize can reach them; they hold what the latest onCreate
     * stored.
     */
    private static int m_ScreenW, m_ScreenH;
    private static FrameLayout m_Preview;

    /**
     * The two weights always sum to 100, so the left half's weight equals the window position in
     * percent.
     */
    private LinearLayout.LayoutParams m_paramL, m_paramR;
    /**
     * m_StartX is the finger's last x in percent of screen width; m_PointX is the window position,
     * from 0 (closed, search started) to 100 (fully open, camera showing).
     */
    private int m_StartX, m_PointX;
    /**
     * Set on ACTION_UP and cleared on ACTION_DOWN; the snap loop in func_ResetWindow runs only
     * while it is true.
     */
    private boolean m_MoveCheck = false;
    /**
     * Drags move the window only while this is true; func_SetMoveWindow clears it at 0 and sets it
     * at 100, so a closed window stays closed until something puts m_PointX back to 100.
     */
    private boolean m_isDontMove = true;
    //전체화면 설정 값들////////////////////////

    private Animation m_ani_Loding;
    private LinearLayout m_LodingBox;
    private ImageView m_img_Loding, m_img_End, m_img_Swipe;
    private TextView m_txt_Loding;
    private AnimationDrawable m_ani_Swipe;

    /**
     * Partner user id, -1 when there is none; onVideoStartRoomId accepts a room only from this
     * user.
     */
    private int m_toUserId = -1;
    /**
     * Search attempts in the current round; func_UserCheck allows three before asking the user.
     */
    private int m_RandomConnCnt = 0;
    /**
     * m_PlayState: 0 idle with camera, 1 searching, 2 waiting on a requested partner, 9 window
     * being dragged. m_PlayStateSave keeps the state to restore after a drag, and it is the one
     * checked when a server answer arrives.
     */
    private int m_PlayState = 0, m_PlayStateSave = 0;
    private int m_ChoiceSex = 2;

    /**
     * Created once and reused; the int given to show (1 or 9) comes back to onDialogYes and
     * onDialogNo to tell the prompts apart.
     */
    private YorNDialogFragment m_YorNDialogFragment;
    private LinearLayout m_WindowLeft, m_WindowRight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, so this block runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            // Immersive sticky mode hides the status and navigation bars; an edge swipe shows them
            // only briefly.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_random_ready);

        m_app = (ApplicationSetting) getApplicationContext();

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        m_ScreenW = dm.widthPixels;
        // Pixels per percent of width, so onTouchEvent turns a touch x into roughly 0..100. For
        // example, a 1080 px screen gives 10, and a touch at 540 px becomes 54.
        m_ScreenPer = m_ScreenW / 100;
        // Start fully open: the left half takes the whole width.
        m_PointX = 100;

        m_WindowLeft = (LinearLayout) findViewById(R.id.main_window_left);
        m_WindowRight = (LinearLayout) findViewById(R.id.main_window_right);
        m_paramL = (LinearLayout.LayoutParams) m_WindowLeft.getLayoutParams();
        m_paramR = (LinearLayout.LayoutParams) m_WindowRight.getLayoutParams();

        //CameraView
        m_Preview = (FrameLayout) findViewById(R.id.main_fl);

        m_LodingBox = (LinearLayout) findViewById(R.id.main_ll_lodding);
        m_img_Loding = (ImageView) findViewById(R.id.main_img_lodding);
        m_txt_Loding = (TextView) findViewById(R.id.main_txt_lodding);
        m_ani_Loding = AnimationUtils.loadAnimation(this, R.anim.ani_loding);

        m_img_Swipe = (ImageView) findViewById(R.id.main_img_swipe);
        // The swipe hint's background must be an AnimationDrawable, or this cast fails.
        m_ani_Swipe = (AnimationDrawable)m_img_Swipe.getBackground();

        func_SelfCamera();

        //video End btn Event
        LinearLayout w_btn_MenuVideo = (LinearLayout) findViewById(R.id.random_btn_disconnect);
        m_img_End = (ImageView) findViewById(R.id.random_img_disconnect);
        w_btn_MenuVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                func_EndCheck();
                return;
            }
        });

        // Marks this user as in the random waiting room; the XMPP listener is registered only
        // later, in func_ConnectStart.
        m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_RandomReady);

        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        // Not cancelable, so the prompt closes only through onDialogYes or onDialogNo.
        m_YorNDialogFragment.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        func_SelfCameraEnd();

        // A pending retry or timeout would go on with this destroyed screen.
        mConnectHandler.removeMessages(0);
        mConnectFailHandler.removeMessages(0);
        mConnectDelayHandler.removeMessages(0);

        // Unregister so XMPP callbacks no longer reach this destroyed screen.
        m_app.getXmppEndPoint().func_SetVideoStateListener(null);
    }

    @Override
    public void onBackPressed() {
        // Back acts like the disconnect button: it leaves when idle and otherwise cancels the
        // search.
        func_EndCheck();
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUST_RANDOM_VIDEO)
        {
            // Every return from a call starts a fresh round of three attempts.
            m_RandomConnCnt = 0;

            UserInfo w_UserInfo = (UserInfo)data.getSerializableExtra("ToUser");
            int w_RandomType = data.getIntExtra("RandomType", 0);
            // RandomType 0 returns to the idle camera and 1 starts a new search at once; any other
            // value only sends the disconnect below.
            if(w_RandomType == 0)
            {
                func_EndReset();
            }
            else if(w_RandomType == 1)
            {
                func_LodingShow(getString(R.string.random_connect_waite));
                m_RandomConnCnt = 0;
                func_UserCheck();
            }
            // The partner is told the call ended whichever way this screen continues.
            m_app.getXmppEndPoint().sendDisconnect(w_UserInfo, "random_disconnect", System.currentTimeMillis());
        }
    }



    ////////////////////////////////////////////////////////////////////////
    //CameraView Start
    ////////////////////////////////////////////////////////////////////////
    public void func_SelfCamera()
    {
        // Only one preview view is created; repeated calls just restart the swipe hint.
        if(m_SelfCameraView == null)
        {
            m_SelfCameraView = new SelfCameraView(this, 1);
            m_Preview.addView(m_SelfCameraView);
            m_Preview.setVisibility(View.VISIBLE);
        }

        func_SwipeShow();
    }

    public void func_SelfCameraEnd()
    {
        if (m_SelfCameraView != null) {
            // Call this before being null.
            m_SelfCameraView.surfaceDestroyed(m_SelfCameraView.getHolder());
            // Once the surface is released, the view is removed and hidden, and the swipe hint
            // goes with it.
            m_Preview.removeView(m_SelfCameraView);
            m_Preview.setVisibility(View.INVISIBLE);
            m_SelfCameraView = null;

            func_SwipeHide();
        }
    }

    public static void func_PreViewSize(int w,int h)
    {
        // Scales the preview to the screen width while keeping the camera's aspect ratio. For
        // example, a 640x480 frame on a 1080 px screen gives a factor of 1.6875 and a 1080x810
        // preview, centred. onCreate must have set m_ScreenW and m_Preview first.
        float w_Change = (float)m_ScreenW / (float)w;

        FrameLayout.LayoutParams w_Preview = (FrameLayout.LayoutParams)m_Preview.getLayoutParams();
        w_Preview.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
        w_Preview.width = m_ScreenW;
        w_Preview.height = (int)(h*w_Change);
        m_Preview.setLayoutParams(w_Preview);
    }

    ////////////////////////////////////////////////////////////////////////
    //CameraView End
    ////////////////////////////////////////////////////////////////////////

    public void func_SetMoveWindow(int p_Left)
    {
        // state 9: window is being dragged
        if(m_PointX > 0 && m_PointX < 100
                && m_PlayState != 9)
        {
            // First step into the middle: keep the state to restore and dim the end button.
            m_PlayStateSave = m_PlayState;
            m_PlayState = 9;
            m_img_End.setImageResource(R.drawable.btn_end_off);
        }
        else if((m_PointX <= 0 || m_PointX >= 100)
                && m_PlayState == 9)
        {
            // The window reached an edge, so the drag is over and the stored state comes back.
            m_PlayState = m_PlayStateSave;
            m_img_End.setImageResource(R.drawable.btn_end);
        }

        // These edge tests read m_PointX rather than p_Left; every caller here passes m_PointX, so
        // the two agree.
        if(m_PointX <= 0)
        {
            m_isDontMove = false;
        }
        else if(m_PointX >= 100)
        {
            m_isDontMove = true;
        }

        // For example, p_Left 30 gives weights of 30 and 70.
        int w_Right = 100 - p_Left;

        m_paramL.weight = p_Left;
        m_WindowLeft.setLayoutParams(m_paramL);

        m_paramR.weight = w_Right;
        m_WindowRight.setLayoutParams(m_paramR);
    }

    /**
     * Snaps a released window to an edge: below 60 it steps down to 0 and starts a search, and
     * from 60 up it steps to 100. The whole loop runs inside one UI-thread task, so only the final
     * position is drawn.
     */
    private void func_ResetWindow() {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                while (m_MoveCheck && m_PointX > 0 && m_PointX < 100)
                {
                    // For example, a release at 45 gives 44, 43 … 0, and a release at 70 gives 71
                    // … 100. A value under 60 only falls and one at 60 or more only rises, so the
                    // direction never flips.
                    if (m_PointX < 60)
                    {
                        m_PointX--;
                    }
                    else
                    {
                        m_PointX++;
                    }
                    func_SetMoveWindow(m_PointX);
                    m_img_End.setImageResource(R.drawable.btn_end_off);

                    // Closed: the camera stops and a search begins. An idle screen becomes state 1
                    // first; any other state also shows the loader and runs func_UserCheck again.
                    if (m_PointX <= 0)
                    {
                        m_PlayState = m_PlayStateSave;
                        func_SelfCameraEnd();

                        if(m_PlayState == 0)
                        {
                            m_PlayState = 1;
                            m_PlayStateSave = m_PlayState;
                            func_LodingShow(getString(R.string.random_connect_waite));
                        }
                        else
                        {
                            func_LodingShow(getString(R.string.random_connect_waite));
                        }
                        func_UserCheck();
                        m_img_End.setImageResource(R.drawable.btn_end);
                    }
                    else if(m_PointX >= 100)
                    {
                        // Opened: an idle screen gets its camera back, and a running search is
                        // left alone.
                        m_PlayState = m_PlayStateSave;
                        if(m_PlayState == 0)
                        {
                            func_SelfCamera();
                        }
                        m_img_End.setImageResource(R.drawable.btn_end);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch x in percent of screen width (see m_ScreenPer).
        int w_X = (int) event.getX() / m_ScreenPer;

        final int keyAction = event.getAction();
        switch (keyAction) {
            case MotionEvent.ACTION_DOWN:
                m_MoveCheck = false;
                // The base for the first MOVE delta; the hint is hidden while the finger is down.
                m_StartX = w_X;
                func_SwipeHide();
                break;
            case MotionEvent.ACTION_UP:
                m_MoveCheck = true;
                func_ResetWindow();// snap the window open or closed on release
                break;

            case MotionEvent.ACTION_MOVE:
                if (m_isDontMove)
                {
                    // m_StartX is moved to each event, so every MOVE adds only its own delta,
                    // clamped to 1..100. The release closes the window from 1 to 0 and starts the
                    // search.
                    m_PointX += (w_X - m_StartX);

                    if(m_PointX < 1)
                        m_PointX = 1;
                    else if(m_PointX > 100)
                        m_PointX = 100;

                    func_SetMoveWindow(m_PointX);
                    m_StartX = w_X;
                }
                break;
        }

        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Returns any search state to idle. It tells the server and XMPP the user is back in the
     * waiting room and drops the listener so later XMPP callbacks are ignored. It also clears the
     * partner and the attempt count. Pending Handler messages are not removed here; func_EndCheck
     * and onFailure remove them before calling.
     */
    private void func_EndReset()
    {
        func_ChangeRandomState(2);

        m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_RandomReady);

        m_app.getXmppEndPoint().func_SetVideoStateListener(null);

        m_PlayState = 0;
        m_PlayStateSave = m_PlayState;

        m_toUserId = -1;
        m_RandomConnCnt = 0;
        func_SelfCamera();
        func_LodingHide();
        // Passing 100 also sets m_isDontMove, so dragging works again.
        m_PointX = 100;
        func_SetMoveWindow(m_PointX);

    }

    private void func_ChangeRandomState(int p_ChangeState)
    {
        // Sends the given state for this user to the server, with null in place of a response
        // listener; every call here passes 2.
        m_app.getWeb().func_SetRandomState(this, m_app.getMe().UserId, p_ChangeState ,null);
    }

    private void func_EndCheck()
    {
        // Shared by back and the disconnect button. Idle leaves with a SHOP_OPEN 0 result, and
        // searching or a pending request is cancelled. State 9 (mid-drag) matches no case and does
        // nothing.
        switch (m_PlayState)
        {
            case 0:
                m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_Ready);
                Intent intent = new Intent();
                intent.putExtra("SHOP_OPEN", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case 1:
                m_RandomConnCnt = 0;
                mConnectHandler.removeMessages(0);
                mConnectFailHandler.removeMessages(0);
                mConnectDelayHandler.removeMessages(0);
                func_EndReset();
                break;

            case 2:
                mConnectHandler.removeMessages(0);
                mConnectFailHandler.removeMessages(0);
                mConnectDelayHandler.removeMessages(0);

                func_EndReset();
                break;
        }
    }

    /**
     * One step of a search round, only for users whose VipLevel is above -1. Attempts one to three
     * go to mConnectDelayHandler, and a fourth call ends the round and asks through prompt 1
     * whether to go on. Other users get prompt 9 and the open window with camera.
     */
    private void func_UserCheck()
    {
        if(m_app.getMe().VipLevel > -1)
        {
            if(m_RandomConnCnt < 3)
            {
                m_RandomConnCnt++;
                // Count 0 to 1 waits nextInt(3000)+3000, for example 1200+3000 = 4200 ms; counts 2
                // and 3 connect at once.
                if(m_RandomConnCnt == 1)
                {
                    Random w_Random = new Random();
                    mConnectDelayHandler.sendEmptyMessageDelayed(0, w_Random.nextInt(3000)+3000);
                }
                else mConnectDelayHandler.sendEmptyMessage(0);
            }
            else
            {
                // The count is reset before the prompt, so a yes in onDialogYes starts a new round
                // of three.
                func_ChangeRandomState(2);

                m_RandomConnCnt = 0;
                m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.random_video_chat), getString(R.string.random_not_member), 1);
            }
        }
        else
        {
            func_LodingHide();
            m_PlayState = 0;
            m_PlayStateSave = m_PlayState;

            m_YorNDialogFragment.show(getSupportFragmentManager(), getString(R.string.random_video_chat), getString(R.string.random_only_full_member), 9);

            func_SelfCamera();
            m_PointX = 100;
            func_SetMoveWindow(m_PointX);
        }
    }

    /**
     * Fires 15 s after a search found nobody and moves on to the next attempt. All three Handlers
     * use only message 0, so removeMessages(0) cancels them. They are built with the activity on
     * the UI thread, so handleMessage runs there.
     */
    private Handler mConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            func_UserCheck();
            func_LodingHide();
        }
    };

    /**
     * Fires 15 s after a request to a partner brought no room id, then returns to searching and
     * tries again.
     */
    private Handler mConnectFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_RandomReady);

            m_PlayState = 1;
            m_PlayStateSave = m_PlayState;
            func_UserCheck();
            func_LodingHide();
        }
    };

    /**
     * Runs a queued attempt; the loader is hidden right after the request goes out and shown again
     * when the answer arrives.
     */
    private Handler mConnectDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            func_ConnectStart();

            func_LodingHide();
        }
    };

    /**
     * Registers for XMPP callbacks, then asks the server for a partner. A positive id is a match:
     * state 2, an XMPP request to that user and a 15 s timeout. Zero or less means none yet: state
     * 1 and a retry in 15 s.
     */
    private void func_ConnectStart()
    {
        m_app.getXmppEndPoint().func_SetVideoStateListener(this);//Xmpp Random Video Listener
        //random connect
        m_app.getWeb().func_RandomConnect(RandomReadyActivity.this, m_app.getMe().UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // The search was cancelled while this answer was on its way.
                if(m_PlayStateSave == 0)
                    return;
                Net.ResultInteger w_result = (Net.ResultInteger) p_result;
                m_toUserId = w_result.ResultInt;

                if(m_toUserId > 0)
                {
                    m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_Connect);
                    m_PlayState = 2;
                    m_PlayStateSave = m_PlayState;

                    UserInfo w_toUserInfo = new UserInfo();
                    w_toUserInfo.UserId = m_toUserId;

                    m_app.getXmppEndPoint().sendRequst(w_toUserInfo, System.currentTimeMillis());

                    // The loader text ends with the attempt number; for example, the second try
                    // appends 2.
                    func_LodingShow(getString(R.string.random_searching)+m_RandomConnCnt);
                    mConnectFailHandler.sendEmptyMessageDelayed(0, 15000);
                }
                else// no partner found; retry later
                {
                    m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_RandomReady);
                    m_PlayState = 1;
                    m_PlayStateSave = m_PlayState;

                    func_LodingShow(getString(R.string.random_searching)+m_RandomConnCnt);
                    mConnectHandler.sendEmptyMessageDelayed(0, 15000);
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // A failed request stops every timer and returns to idle.
                mConnectHandler.removeMessages(0);
                mConnectFailHandler.removeMessages(0);
                mConnectDelayHandler.removeMessages(0);
                func_EndReset();
            }
        });
    }

    private void func_StartRandomConnect(UserInfo p_UserInfo, String p_RoomId)
    {
        // Opens the call screen for this partner and room; its result returns under
        // REQUST_RANDOM_VIDEO.
        Intent w_intent = new Intent(this, VideoConnectActivity.class);
        w_intent.putExtra("user", p_UserInfo);
        w_intent.putExtra("RoomId", p_RoomId);
        startActivityForResult(w_intent, REQUST_RANDOM_VIDEO);
    }

    //////////////////////////////////////////////////////////////////////////
    // Lodding View Start
    //////////////////////////////////////////////////////////////////////////
    private void func_LodingShow(String p_Msg)
    {
        // Restarting the animation on each call keeps the spinner moving after func_LodingHide
        // cancelled it.
        m_img_Loding.startAnimation(m_ani_Loding);
        m_txt_Loding.setText(p_Msg);
        m_LodingBox.setVisibility(View.VISIBLE);
    }

    private void func_LodingHide()
    {
        m_LodingBox.setVisibility(View.GONE);
        m_ani_Loding.cancel();
    }

    private void func_SwipeShow()
    {
        // Stopping first makes start() replay the hint from its first frame, since start() on a
        // running AnimationDrawable has no effect.
        m_ani_Swipe.stop();
        m_img_Swipe.setVisibility(View.VISIBLE);
        m_ani_Swipe.start();
    }

    private void func_SwipeHide()
    {
        m_img_Swipe.setVisibility(View.GONE);
        m_ani_Swipe.stop();
    }

    //////////////////////////////////////////////////////////////////////////
    // Lodding View End
    //////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    // Event Listeners
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onVideoStateRequst(final UserInfo p_UserInfo) {
        // Another user asked for a call, so the search retry stops, and a video URL is fetched to
        // build the room.
        mConnectHandler.removeMessages(0);
        //request to getXmppVideoUrl
        m_app.getWeb().func_GetRandomVideoUrl(this, m_app.getMe().UserId, p_UserInfo.UserId,
                new Net.OnResponseListener() {
                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        m_toUserId = p_UserInfo.UserId;
                        //to receive Room Name Success
                        Net.ResultString w_result = (Net.ResultString) p_result;
                        String w_RoomId = w_result.ResultStr;
                        // The room id is the URL plus a query naming the time and both user ids;
                        // for example, users 12 and 34 give randomroom_<ms>_12_34. The same id
                        // goes to the partner over XMPP and to the call screen.
                        w_RoomId = String.format(Locale.US, w_RoomId+"/?r=randomroom_%d_%d_%d",
                                System.currentTimeMillis(), m_app.getMe().UserId, p_UserInfo.UserId);

                        m_app.getXmppEndPoint().sendConnect(p_UserInfo, w_RoomId, System.currentTimeMillis());

                        func_StartRandomConnect(p_UserInfo, w_RoomId);
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        // Without a URL there is no room, so the screen returns to idle.
                        func_EndReset();
                    }
                });
    }

    @Override
    public void onVideoStartRoomId(UserInfo p_UserInfo, String p_RoomId) {
        mConnectFailHandler.removeMessages(0);
        // Only the user this device requested can start the call; a room id from anyone else is
        // ignored.
        if(m_toUserId == p_UserInfo.UserId)
        {
            func_StartRandomConnect(p_UserInfo, p_RoomId);
        }
    }

    @Override
    public void onVideoStartConnectFail(UserInfo p_UserInfo) {
        // The partner's side failed, so this does at once what the 15 s mConnectFailHandler
        // timeout would do.
        mConnectFailHandler.removeMessages(0);
        m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_RandomReady);

        m_PlayState = 1;
        m_PlayStateSave = m_PlayState;

        func_UserCheck();
        func_LodingHide();
    }
    ////////////////////////////////////////////////////////////////////////
    // Event Listeners
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onDialogYes(int p_data) {
        // Code 1 is the three-attempt prompt, and yes starts a new round.
        if(p_data == 1)
        {
            // Hiding first makes the show below restart the loader animation.
            func_LodingHide();
            func_LodingShow(getString(R.string.random_connect_waite));
            func_UserCheck();
        }
        else if(p_data == 9)
        {
            // Code 9 is the non-member prompt: yes opens MainActivity with go_shop set to 1 and
            // closes this screen.
            func_LodingHide();
            m_app.getXmppEndPoint().setVideoState(XmppEndPoint.VideoState.VideoState_Ready);
            Intent go_shop = new Intent(this, com.lorritor.chat.ui.MainActivity.class);
            go_shop.putExtra("go_shop", 1);
            startActivity(go_shop);
            finish();
        }
    }

    @Override
    public void onDialogNo(int p_data) {
        // No to the three-attempt prompt returns to idle; no to prompt 9 leaves the screen as
        // func_UserCheck set it.
        if(p_data == 1)
            func_EndReset();
    }
}
