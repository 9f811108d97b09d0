/*
 * Shows a paged ranking of users as either a pull-to-refresh grid or a list, and turns taps on an
 * entry into a profile, a message, a friend request or a video call. Pages come from getRankList
 * into MainActivity.m_ArrayUserInfo, a list shared with both adapters; each request sends the
 * current list size as its offset and appends the page it gets back. Network callbacks post to
 * lodingHandler, which refreshes the adapter, ends the pull animation and scrolls to the first new
 * row. Paid actions compare the user's hearts with a price fetched on resume, ask for confirmation
 * in a yes/no dialog, and finish in onDialogYes.
 */
package com.lorritor.chat.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.GVMainAdapter;
import com.lorritor.chat.adapter.LVRankAdapter;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.ImageViewActivity;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoAiConnectActivity;
import com.lorritor.chat.ui.VideoConnectActivity;
import com.lorritor.chat.ui.VideoTollFreeActivity;

import java.util.ArrayList;

public class RankFragment extends Fragment
        implements GVMainAdapter.OnGVMainListener,
        LVRankAdapter.OnLVMainListener, ProfileDialogFragment.OnDialogProfileListener,
        YorNDialogFragment.OnDialogYorNInputListener,
        MsgInputDialogFragment.OnDialogMsgInputListener {
    private static String TAG = "ChatFragment";

    /**
     * Set in onAttach; init, the spinners and every callback read the shared user list and saved
     * scroll position through this, so it must be set before onCreateView runs.
     */
    private MainActivity m_chartActivity = null;
    /**
     * Static, so newInstance overwrites it for every instance; it is sent with each rank request
     * and reset to empty when a request fails.
     */
    private static String m_Search = "";

    private ApplicationSetting m_app;

    /**
     * Passed unchanged as the last query value of every getRankList call.
     */
    public int m_show = 1;
    /**
     * Gate for both spinner listeners; spnSetting sets it true before attaching them.
     */
    private boolean startFirst = true;
    /**
     * Index to scroll to once the next page is shown; 0 means no scroll, and lodingHandler resets
     * it to 0 after each load.
     */
    private int m_NewPosition = 0;

    /**
     * Layout choice read from the "ListSelect" preference: 1 shows the grid and uses
     * gvMainAdapter, any other value shows the list and uses lvMainAdapter.
     */
    private int m_ListSelect = 0;
    private PullToRefreshGridView ptrGridView;
    private GridView gvMain;
    private Spinner spnSex;
    public Spinner spnDay;
    private GVMainAdapter gvMainAdapter;

    private PullToRefreshListView mPullRefreshListView;
    private LVRankAdapter lvMainAdapter;
    private ListView m_ListView;

    /**
     * Yes/no dialog codes handled by onDialogYes: -1 sends the pending text, 1 adds the pending
     * friend, and 0 opens the shop.
     */
    private static final int SENDMSG_MSG_TEXT = -1;
    private static final int SENDMSG_MSG_FRIEND = 1;
    /**
     * Text held while the heart-payment dialog is open; sendMsg reads it and clears it.
     */
    private String m_SendMsg = "";
    //메시지 가격 요금
    private int m_MsgHeart;
    /**
     * The user the current dialog or action is about; the asynchronous addFriend and sendMsg read
     * it after the dialog closes, so it must not change in between.
     */
    private UserInfo m_UserInfo;
    private ProfileDialogFragment m_ProfileDialogFragment;
    private YorNDialogFragment m_YorNDialogFragment;
    private MsgInputDialogFragment m_MsgInputDialogFragment;

    public RankFragment() {
        // 기본 생성자
    }

    /**
     * Stores the search term in the static field before creating the fragment, so it takes effect
     * for whichever instance loads next.
     */
    public static RankFragment newInstance(String p_Search) {
        RankFragment.m_Search = p_Search;
        RankFragment fragment = new RankFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; getActivity() is already usable because onAttach has run.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View w_view = inflater.inflate(R.layout.fragment_rank, container, false);
        // init builds the views and spinners before the first load, because arrListMake reads both
        // spinner positions.
        init(w_view);

        // First load shows the network dialog; pull-down refreshes pass false instead.
        arrListMake(true);

        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the message price on every resume, so the heart checks in onDP_Friend and
        // onMsg_Send compare against the latest value.
        checkMsgHeart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row into the activity so init can restore it the next time the
        // view is built.
        if(m_ListSelect == 1)
            m_chartActivity.m_ArrayUserInfoPosition = gvMain.getFirstVisiblePosition();
        else
            m_chartActivity.m_ArrayUserInfoPosition = m_ListView.getFirstVisiblePosition();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        m_chartActivity = (MainActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View p_view) {
        // Starts from an empty shared list, so the first request is sent with offset "0".
        m_chartActivity.m_ArrayUserInfo.clear();

        SharedPreferences w_sp = m_chartActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (w_sp != null) {
            m_ListSelect = w_sp.getInt("ListSelect", 0);
        }

        ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_main);
        mPullRefreshListView = (PullToRefreshListView) p_view.findViewById(R.id.lv_main);

        // Only one of the two pull views is shown and wired; the other's adapter and inner view
        // stay null, so every later branch on m_ListSelect has to match this one.
        if(m_ListSelect == 1) {
            ptrGridView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);

            gvMainAdapter = new GVMainAdapter(m_chartActivity, m_chartActivity.m_ArrayUserInfo, this);
            // 그리드뷰 참조
            gvMain = ptrGridView.getRefreshableView();
            ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // A pull-down restarts from the top: no scroll target, an empty list, and
                    // therefore offset "0" with no dialog.
                    m_NewPosition = 0;
                    m_chartActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {}
            });
        } else {
            ptrGridView.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);

            lvMainAdapter = new LVRankAdapter(m_chartActivity, m_chartActivity.m_ArrayUserInfo, this);
            //리스트뷰 참조
            m_ListView = mPullRefreshListView.getRefreshableView();
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    m_NewPosition = 0;
                    m_chartActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);

                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
            });
        }

        spnSex = (Spinner)p_view.findViewById(R.id.spinner_sex);
        spnDay = (Spinner)p_view.findViewById(R.id.spinner_day);

        // Needs spnSex and spnDay assigned just above, and m_app from onCreate for the user's own
        // sex.
        spnSetting();

        // Text shown by the pull view whenever the adapter holds no users.
        TextView tv = new TextView(m_chartActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));

        if(m_ListSelect == 1) {
            ptrGridView.setEmptyView(tv);
            gvMain.setAdapter(gvMainAdapter);
            // A saved position past the end of the list falls back to 0 before it is applied.
            if (m_chartActivity.m_ArrayUserInfoPosition > m_chartActivity.m_ArrayUserInfo.size())
                m_chartActivity.m_ArrayUserInfoPosition = 0;
            gvMain.setSelection(m_chartActivity.m_ArrayUserInfoPosition);
        } else {
            mPullRefreshListView.setEmptyView(tv);
            m_ListView.setAdapter(lvMainAdapter);
            if (m_chartActivity.m_ArrayUserInfoPosition > m_chartActivity.m_ArrayUserInfo.size())
                m_chartActivity.m_ArrayUserInfoPosition = 0;
            m_ListView.setSelection(m_chartActivity.m_ArrayUserInfoPosition);
        }

        // All three dialogs are built once per view and call back into this fragment;
        // setCancelable(false) means they only close through their own buttons.
        m_ProfileDialogFragment = ProfileDialogFragment.newInstance(this);
        m_ProfileDialogFragment.setCancelable(false);

        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);

        m_MsgInputDialogFragment = MsgInputDialogFragment.newInstance(this);
        m_MsgInputDialogFragment.setCancelable(false);
    }

    /**
     * Fills both spinners and attaches listeners that clear the list and reload from offset 0. The
     * selected positions are sent as-is to getRankList, so the order of the entries matters to the
     * server query.
     */
    public void spnSetting() {
        // Spinner 설정 (성별)
        startFirst = true;
        ArrayList<String> arrSex = new ArrayList<String>();
        arrSex.add(getString(R.string.main_spn_sex_male));
        arrSex.add(getString(R.string.main_spn_sex_female));

        ArrayAdapter<String> arrAdpSex = new ArrayAdapter<String>(m_chartActivity, R.layout.spinner_main_item, arrSex);
        arrAdpSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnSex.setAdapter(arrAdpSex);
        // A Sex value of 0 selects the second entry (female) and any other value selects the first
        // (male).
        if(m_app.getMe().Sex == 0)
            spnSex.setSelection(1);
        else
            spnSex.setSelection(0);

        ArrayList<String> arrDay = new ArrayList<String>();
        arrDay.add(getString(R.string.main_spn_weekly));
        arrDay.add(getString(R.string.main_spn_monthly));

        ArrayAdapter<String> arrAdpDay = new ArrayAdapter<String>(m_chartActivity, R.layout.spinner_main_item, arrDay);
        arrAdpDay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnDay.setAdapter(arrAdpDay);
        // Weekly, the first entry, is the default period.
        spnDay.setSelection(0);

        // Spinner 클릭시
        spnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the shared list and moves the pull view's top edge back to 0 before
                // reloading, so the new ranking starts at offset 0.
                if (startFirst) {
                    m_chartActivity.m_ArrayUserInfo.clear();
                    if(m_ListSelect == 1)
                        ptrGridView.setTop(0);
                    else
                        mPullRefreshListView.setTop(0);
                    arrListMake(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinner 클릭시
        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (startFirst) {
                    m_chartActivity.m_ArrayUserInfo.clear();
                    if(m_ListSelect == 1)
                        ptrGridView.setTop(0);
                    else
                        mPullRefreshListView.setTop(0);
                    arrListMake(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void checkMsgHeart() {
        // Only stores the price; nothing is shown on success.
        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                m_MsgHeart = w_result.UserHeart;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                //  에러 메세지 처리//
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                // The server's error text is used as the name of a string resource in this
                // package, and that resource is shown as a toast.
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    //하트 사용 처리 후 메시지 보내기 또는 친구 추가
    private void SendMsgHeart(final int p_Index) {
        // Charges the hearts through setMsgHeartTime with the value 2; only after the server
        // confirms does the pending action run.
        m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                // The server returns the new heart balance, which is saved locally so later heart
                // checks use it.
                m_app.getMe().Heart = w_result.UserHeart;
                m_app.getMe().save(getActivity());

                // p_Index is the dialog code passed through onDialogYes: -1 sends m_SendMsg and 1
                // adds m_UserInfo as a friend; any other value only updates the balance.
                switch (p_Index) {
                    case SENDMSG_MSG_TEXT:
                        sendMsg(true);
                        break;
                    case SENDMSG_MSG_FRIEND:
                        addFriend(true);
                        break;
                }
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                //  에러 메세지 처리//
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addFriend(boolean p_isHeart) {
        // Needs m_UserInfo to still point at the chosen user when the callback runs, since both
        // branches read it and then clear it.
        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                Net.IsCheckFriend w_result = (Net.IsCheckFriend) p_result;
                // Stores the friend flag returned by the server in the local database before
                // notifying the other user.
                m_app.getDbManager().addFriendUser(m_UserInfo.UserId, w_result.isFriend);

                long w_Time = System.currentTimeMillis();
                // One timestamp is shared by the XMPP notice, the stored message and the chat-list
                // entry, so all three records match.
                m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#add#", w_Time);

                // Calls setFriendAddMsg only when getFriendAddMsg returns a positive count for
                // this user.
                if(m_app.getDbManager().getFriendAddMsg(m_UserInfo.UserId) > 0)
                    m_app.getDbManager().setFriendAddMsg(m_UserInfo.UserId);

                String w_SendMsg = getString(R.string.msguser_friend);

                m_app.getDbManager().addMessage(m_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);
                // The heart-paid path uses addMsgUserHeartTime, which also receives the send time
                // as its last argument; the free path (VIP or trial time) uses addMsgUser.
                if(p_isHeart)
                    m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel, w_Time);
                else
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel);
                Toast.makeText(getActivity(), getString(R.string.friend_add), Toast.LENGTH_LONG).show();

                // Cleared after either outcome, so this user is not reused by a later action.
                m_UserInfo = null;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                //  에러 메세지 처리//
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();

                m_UserInfo = null;
            }
        });
    }

    public void arrListMake(boolean p_NetworDialog) {

        // The current size is the paging offset and is captured for the callback. Example: with 20
        // users loaded, "20" is sent, and the reply is appended only if the list still holds 20
        // when it arrives.
        final int w_size = m_chartActivity.m_ArrayUserInfo.size();
        m_app.getWeb().getRankList(getActivity(), m_app.getMe().UserId, spnSex.getSelectedItemPosition(), spnDay.getSelectedItemPosition(), "" + w_size, p_NetworDialog, m_Search, m_show, new Net.OnResponseListener() {
            @Override
            public void onSuccess(final Net.ResponseResult p_result) {
                Net.UserList w_result = (Net.UserList) p_result;

                // A non-empty result is appended to the list, unless another answer has already
                // filled in that page. Either way the handler ends the refresh and shows the list.
                if(w_result.Users.size() > 0 && m_chartActivity.m_ArrayUserInfo.size() == w_size) {
                    m_chartActivity.m_ArrayUserInfo.addAll(w_result.Users);
                }
                // Posted even when nothing is appended, so the pull animation always ends.
                lodingHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // A failed load clears the search term, so the next request runs without it.
                m_Search = "";
                lodingHandler.sendEmptyMessage(0);

                //  에러 메세지 처리//
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendMsg(boolean p_isHeart) {
        // Only ids above 910 get the XMPP send and the two database records; for other ids the
        // text is dropped.
        if(m_UserInfo.UserId > 910) {
            long w_Time = System.currentTimeMillis();
            m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_SendMsg, w_Time);

            m_app.getDbManager().addMessage(m_UserInfo.UserId, m_SendMsg, w_Time, 1, 0, 0);

            if(p_isHeart)
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel, w_Time);
            else
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel);
        }
        // Runs for every id, so a later send never reuses this text.
        m_SendMsg = "";
    }

   ///////////////////////////  GRID VIEW
    @Override
    public void onList_Click(UserInfo p_userInfo) {
        // Kept for the profile dialog's callbacks, which act on m_UserInfo.
        m_UserInfo = p_userInfo;
        m_ProfileDialogFragment.show(p_userInfo, getFragmentManager());
    }

    @Override
    public void onList_Add() {
        // The next page's first row will sit at the current size, so the handler scrolls there.
        // Example: 30 loaded users send offset "30" and then scroll to row 30.
        m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
        arrListMake(true);
    }

    ///////////////////////////  LIST VIEW
    @Override
    public void onListLV_Click(UserInfo p_userInfo) {

    }

    @Override
    public void onListLV_Profile_Click(UserInfo p_userInfo) {
        // Opens the profile screen through the activity instead of showing the dialog the grid
        // uses.
        m_UserInfo = p_userInfo;

        //프로필 화면
        m_chartActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onListLV_Video_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        //화상통화 준비
        onDP_Video(p_userInfo);
    }

    @Override
    public void onListLV_Msg_Click(UserInfo p_userInfo) {
        // onMsg_Send later reads this user when the input dialog returns text.
        m_UserInfo = p_userInfo;

        //메시지 인풋창 확인
        m_MsgInputDialogFragment.show(getFragmentManager(), p_userInfo);
    }

    @Override
    public void onListLV_Add() {
        m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
        arrListMake(true);
    }

    /////////////////////////////////
    private Handler lodingHandler = new Handler() {

        // Runs on the thread whose looper created this handler, so the network callbacks never
        // touch the adapters directly.
        public void handleMessage(Message msg) {
            if(m_ListSelect == 1) {
                gvMainAdapter.notifyDataSetChanged();
                ptrGridView.onRefreshComplete();
            } else {
                lvMainAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }

            // Only a "load more" sets a positive target; refreshes and spinner changes leave it at
            // 0 and stay at the top.
            if (m_NewPosition > 0) {
                if(m_ListSelect == 1)
                    gvMain.smoothScrollToPosition(m_NewPosition);
                else
                    m_ListView.smoothScrollToPosition(m_NewPosition);
            }
            m_NewPosition = 0;
        }
    };

    // 이미지 크게 보기
    @Override
    public void onReadImage_Click(String p_ImageUrl) {
        // Drops the first seven characters before handing the URL on, so p_ImageUrl must be at
        // least seven long. Example: a 27-character value passes on its last 20 characters.
        String w_imageUrl = p_ImageUrl.substring(7);
        Intent i = new Intent(getActivity(), ImageViewActivity.class);
        i.putExtra("ImageURL", w_imageUrl);
        startActivity(i);
    }

    @Override
    public void onDP_Profile(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;

        //프로필 화면
        m_chartActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onDP_Video(UserInfo p_userInfo) {
        // Blocks the call when the user's hearts are below the callee's CallHeart; the dialog then
        // uses code 0, so Yes opens the shop.
        m_UserInfo = p_userInfo;

        //화상통화 준비
        if (m_app.getMe().Heart >= p_userInfo.CallHeart) {
            // Ids up to 910 open VideoAiConnectActivity with request code REQ_VIDEO_AI, and its
            // RESULT_OK reloads the list in onActivityResult.
            if(p_userInfo.UserId <= 910) {
                Intent intent = new Intent(getActivity(), VideoAiConnectActivity.class);
                intent.putExtra("user", p_userInfo);
                intent.putExtra("SendCall", true);
                startActivityForResult(intent, MainActivity.REQ_VIDEO_AI);
            } else {
                Intent intent = new Intent(getActivity(), VideoConnectActivity.class);
                intent.putExtra("user", p_userInfo);
                intent.putExtra("SendCall", true);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.video_no_heart), Toast.LENGTH_LONG).show();
            m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.video_no_heart_title), getString(R.string.video_no_heart_text), 0);
        }
    }

    @Override
    public void onDP_VideoTollFree(final UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // Ids up to 1000 are refused without asking the server; above that, getUserTollFree
        // decides.
        if (p_userInfo.UserId <= 1000) {
            Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
        } else {
            m_app.getWeb().getUserTollFree(getActivity(), p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(final Net.ResponseResult p_result) {
                    Net.VideoLogIndex w_result = (Net.VideoLogIndex)p_result;
                    // Only a videoIndex of 1 starts the free call; any other value shows the
                    // refusal toast.
                    if(w_result.videoIndex == 1) {
                        Intent intent = new Intent(getActivity(), VideoTollFreeActivity.class);
                        intent.putExtra("user", p_userInfo);
                        intent.putExtra("SendCall", true);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                    //  에러 메세지 처리//
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onDP_Message(UserInfo p_userInfo, String p_msg) {
        m_UserInfo = p_userInfo;
        // Sends directly with no heart check or payment dialog, and records the message with
        // addMsgUser.
        if("".equals(p_msg)) {
            Toast.makeText(getActivity(), getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        } else {
            //메시지 보내기
            long w_Time = System.currentTimeMillis();
            // The same timestamp goes into the XMPP message and the stored copy.
            m_app.getXmppEndPoint().sendMsgText(p_userInfo, p_msg, w_Time);

            m_app.getDbManager().addMessage(p_userInfo.UserId, p_msg, w_Time, 1, 0, 0);
            m_app.getDbManager().addMsgUser(p_userInfo.UserId, p_userInfo.ImageUrl, p_userInfo.NickName, p_userInfo.Sex, w_Time, p_msg, false, p_userInfo.VipLevel);

            Toast.makeText(getActivity(), getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDP_Friend(final UserInfo p_userInfo, final boolean p_isFriend) {
        m_UserInfo = p_userInfo;
        // p_isFriend is the current state: true removes the friend, false starts an add.
        if(p_isFriend) {
            //친구 삭제하기
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(final Net.ResponseResult p_result) {
                    m_app.getDbManager().removeFriendUser(p_userInfo.UserId);

                    long w_Time = System.currentTimeMillis();
                    m_app.getXmppEndPoint().sendMsgFriend(p_userInfo, "Friend#remove#", w_Time);

                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {

                    //  에러 메세지 처리//
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            //친구 추가하기
            m_UserInfo = p_userInfo;
            // VIP users, or a user with an active trial time, add the friend for free; everyone
            // else goes through the heart dialog.
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(p_userInfo.UserId)) {
                //친구 추가하기 , 체험시간
                addFriend(false);
            } else {
                //하트 사용 확인
                if (m_app.getMe().Heart >= m_MsgHeart) {
                    // Code 1 matches SENDMSG_MSG_FRIEND, so Yes runs SendMsgHeart and then
                    // addFriend(true); the low-heart dialog uses 0 and leads to the shop.
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), 1);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, such as the one from VideoAiConnectActivity.
        if (resultCode == Activity.RESULT_OK) {
            m_chartActivity.m_ArrayUserInfo.clear();
            // The list is told it is empty before it scrolls.
            (m_ListSelect == 1 ? gvMainAdapter : lvMainAdapter).notifyDataSetChanged();
            // Reloads from offset 0 without the network dialog, then scrolls the view back to the
            // top.
            arrListMake(false);
            if(m_ListSelect == 1)
                gvMain.smoothScrollToPosition(0);
            else
                m_ListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onDialogYes(int p_data) {
        // 0 opens the shop; -1 and 1 are paid actions that first charge hearts; any other code is
        // ignored.
        if (p_data == 0) {
            m_chartActivity.FragShop();
        } else if(p_data == SENDMSG_MSG_TEXT || p_data == SENDMSG_MSG_FRIEND) {
            SendMsgHeart(p_data);
        }
    }

    @Override
    public void onDialogNo(int p_data) {

    }

    @Override
    public void onMsg_Send(String p_SendMsg) {
        if("".equals(p_SendMsg)) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        } else {
            //메시지 보내기
            m_SendMsg = p_SendMsg;
            // Same free-or-pay rule as the friend add. The paid dialog carries SENDMSG_MSG_TEXT,
            // so Yes charges the hearts and then sends m_SendMsg to m_UserInfo.
            if(m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId)) {
                //메시지 보내기 , 체험시간
                sendMsg(false);
            } else {
                //메시지 보내기
                if(m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager(), getContext().getString(R.string.message_dlgtitle_send), String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_TEXT);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getContext().getString(R.string.message_dlgtitle_heart), String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
                }
            }
        }
    }
}
