/*
 * Shows a pull-to-refresh grid or list of other users and lets the user reach each one by profile,
 * video call, message or friend request. The host MainActivity owns the user list and the saved
 * scroll position; this fragment fills the list page by page from the server and hands it to
 * whichever adapter is active. Three spinners hold the sex, region and sort filters, which are
 * copied into ApplicationSetting before every request. Paid actions check the user's heart balance
 * and VIP level, ask for confirmation in a yes/no dialog, charge on the server, and only then send
 * and record the message or friend request. Each server answer reaches the screen through a
 * Handler that refreshes the adapter and ends the pull gesture.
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
import android.widget.ImageButton;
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
import com.lorritor.chat.adapter.LVMainAdapter;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.ChatWritingActivity;
import com.lorritor.chat.ui.ImageViewActivity;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoAiConnectActivity;
import com.lorritor.chat.ui.VideoConnectActivity;
import com.lorritor.chat.ui.VideoTollFreeActivity;

import java.util.ArrayList;

public class ChatFragment extends Fragment implements GVMainAdapter.OnGVMainListener, LVMainAdapter.OnLVMainListener, ProfileDialogFragment.OnDialogProfileListener, YorNDialogFragment.OnDialogYorNInputListener, MsgInputDialogFragment.OnDialogMsgInputListener {

    private static String TAG = "ChatFragment";
    /**
     * Set in onAttach, before onCreate and onCreateView run. Gives access to the shared
     * m_ArrayUserInfo list and m_ArrayUserInfoPosition, which outlive this fragment's views.
     */
    private MainActivity m_chartActivity = null;
    private PullToRefreshGridView ptrGridView;
    private PullToRefreshListView mPullRefreshListView;
    private Spinner spnSex, spnLocal, spnNew;

    public ImageButton chat_btn_menu;

    private GridView gvMain;
    private GVMainAdapter gvMainAdapter;
    private LVMainAdapter lvMainAdapter;
    private ListView m_ListView;

    private ApplicationSetting m_app;
    private ProfileDialogFragment m_ProfileDialogFragment;
    private YorNDialogFragment m_YorNDialogFragment;
    private MsgInputDialogFragment m_MsgInputDialogFragment;

    /**
     * The user the last click or dialog was about. sendMsg and addFriend read it after a dialog or
     * server round trip, and addFriend sets it back to null when it finishes.
     */
    private UserInfo m_UserInfo;
    /**
     * Heart price of a paid message or friend request. checkMsgHeart refreshes it on each resume,
     * and it stays 0 until the first answer arrives.
     */
    private int m_MsgHeart;
    /**
     * Passed unchanged as an argument to every getUserList request.
     */
    public int m_show = 1;

    /**
     * Stays false until the sort spinner's first selection callback has run. While it is false,
     * the sex and region spinners do not reload on selection.
     */
    private boolean startFirst = false;
    /**
     * Index to scroll to after the next page arrives. 0 means no scroll, and lodingHandler resets
     * it to 0 after each answer.
     */
    private int m_NewPosition = 0;
    /**
     * Read from preferences in init. 1 selects the grid and any other value selects the list. Only
     * the matching adapter and view are created and the other stays null, so every branch must
     * test this value the same way.
     */
    private int m_ListSelect = 0;
    private String m_SendMsg = ""; //전송할 메시지 저장
    /**
     * Static, so newInstance sets it for every instance. Each list request sends it as a filter,
     * and a failed request clears it.
     */
    private static String m_Search = "";
    /**
     * Yes/no dialog codes for a paid text message and a paid friend request. Code 0 opens the shop
     * instead, so these two must not be 0.
     */
    private static final int SENDMSG_MSG_TEXT = -1;
    private static final int SENDMSG_MSG_FRIEND = 1;

    /**
     * Puts the search term in the static m_Search rather than in fragment arguments. The value
     * holds only as long as the class stays loaded.
     */
    public static ChatFragment newInstance(String p_Search) {
        m_Search = p_Search;
        ChatFragment fragment = new ChatFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is not null here, because onAttach runs before onCreate.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View w_view = inflater.inflate(R.layout.fragment_chat, container, false);
        init(w_view);

        return w_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the message price on every return to the screen, so a price change on the
        // server takes effect without restarting.
        checkMsgHeart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible index of whichever view is active into the activity, so init can
        // restore it when the view is rebuilt.
        if (m_ListSelect == 1) {
            m_chartActivity.m_ArrayUserInfoPosition = gvMain.getFirstVisiblePosition();
        } else {
            m_chartActivity.m_ArrayUserInfoPosition = m_ListView.getFirstVisiblePosition();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws ClassCastException.
        m_chartActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View p_view) {
        // Clears the shared list so the first request starts from page zero, with cursor "0" in
        // arrListMake.
        m_chartActivity.m_ArrayUserInfo.clear();

        SharedPreferences w_sp = m_chartActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (w_sp != null) {
            m_ListSelect = w_sp.getInt("ListSelect", 0);
        }

        ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_main);
        mPullRefreshListView = (PullToRefreshListView) p_view.findViewById(R.id.lv_main);
        chat_btn_menu = (ImageButton) p_view.findViewById(R.id.chat_btn_menu);

        chat_btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), ChatWritingActivity.class);
                // The result comes back in onActivityResult, where RESULT_OK reloads the list.
                startActivityForResult(it, MainActivity.REQ_CHAT_WRITE);  //글 남기기 버튼 이벤트
            }
        });

        // Only the chosen view gets an adapter and refresh listener. The other is hidden and its
        // fields stay null.
        if (m_ListSelect == 1) {
            ptrGridView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            gvMainAdapter = new GVMainAdapter(m_chartActivity, m_chartActivity.m_ArrayUserInfo, this);
            gvMain = ptrGridView.getRefreshableView();
            ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // Pull down starts over: the list is emptied so arrListMake sends cursor "0",
                    // and no scroll follows the answer.
                    m_NewPosition = 0;
                    m_chartActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // Pull up keeps the list and records its old size. With 20 items loaded,
                    // m_NewPosition becomes 20, the next page is appended, and lodingHandler
                    // scrolls to index 20, the first new item.
                    m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
                    arrListMake(false);
                }
            });
        } else {
            ptrGridView.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
            lvMainAdapter = new LVMainAdapter(m_chartActivity, m_chartActivity.m_ArrayUserInfo, this);
            m_ListView = mPullRefreshListView.getRefreshableView();
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    m_NewPosition = 0;
                    m_chartActivity.m_ArrayUserInfo.clear();
                    arrListMake(false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
                    arrListMake(false);
                }
            });
        }

        spnSex = (Spinner) p_view.findViewById(R.id.spinner_sex);
        spnLocal = (Spinner) p_view.findViewById(R.id.spinner_local);
        spnNew = (Spinner) p_view.findViewById(R.id.spinner_new);
        spnSetting();

        // Shown by the pull-to-refresh view whenever the adapter has no items.
        final TextView tv = new TextView(m_chartActivity);
        tv.setGravity(Gravity.CENTER);
        tv.setText(getString(R.string.list_err_no_member));
        if (m_ListSelect == 1) {
            ptrGridView.setEmptyView(tv);
            gvMain.setAdapter(gvMainAdapter);
            // A saved index greater than the list's current size falls back to 0 before
            // setSelection.
            if (m_chartActivity.m_ArrayUserInfoPosition > m_chartActivity.m_ArrayUserInfo.size()) {
                m_chartActivity.m_ArrayUserInfoPosition = 0;
            }
            gvMain.setSelection(m_chartActivity.m_ArrayUserInfoPosition);
        } else {
            mPullRefreshListView.setEmptyView(tv);
            m_ListView.setAdapter(lvMainAdapter);
            if(m_chartActivity.m_ArrayUserInfoPosition > m_chartActivity.m_ArrayUserInfo.size()){
                m_chartActivity.m_ArrayUserInfoPosition = 0;
            }
            m_ListView.setSelection(m_chartActivity.m_ArrayUserInfoPosition);
        }

        // Each dialog is built once with this fragment as its listener and reused for every user.
        // They are not cancelable, so every close goes through a yes/no or send callback.
        m_ProfileDialogFragment = ProfileDialogFragment.newInstance(this);
        m_ProfileDialogFragment.setCancelable(false);
        m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
        m_YorNDialogFragment.setCancelable(false);
        m_MsgInputDialogFragment = MsgInputDialogFragment.newInstance(this);
        m_MsgInputDialogFragment.setCancelable(false);
    }

    /**
     * 스피너별 데이터 처리
     */
    public void spnSetting() {
        // Cleared again here so that the callbacks fired by the setSelection calls below do not
        // each start a reload.
        startFirst = false;
        ArrayList<String> arrSex = new ArrayList<String>();
        arrSex.add(getString(R.string.main_spn_sex_all));
        arrSex.add(getString(R.string.main_spn_sex_male));
        arrSex.add(getString(R.string.main_spn_sex_female));

        ArrayAdapter<String> arrAdpSex = new ArrayAdapter<String>(m_chartActivity, R.layout.spinner_main_item, arrSex);
        arrAdpSex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSex.setAdapter(arrAdpSex);
        // Restores the filter last written to ApplicationSetting by arrListMake. The spinner
        // position is also the index used in the request.
        spnSex.setSelection(m_app.sortSex);

        ArrayList<String> arrLocal = new ArrayList<String>();
        arrLocal.add(getString(R.string.main_spn_local_world));
        arrLocal.add(getString(R.string.main_spn_local_asia));
        arrLocal.add(getString(R.string.main_spn_local_namerica));
        arrLocal.add(getString(R.string.main_spn_local_samerica));
        arrLocal.add(getString(R.string.main_spn_local_europe));
        arrLocal.add(getString(R.string.main_spn_local_oceania));
        arrLocal.add(getString(R.string.main_spn_local_africa));

        ArrayAdapter<String> arrAdpLocal = new ArrayAdapter<String>(m_chartActivity, R.layout.spinner_main_item, arrLocal);
        arrAdpLocal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnLocal.setAdapter(arrAdpLocal);
        spnLocal.setSelection(m_app.sortLocal);

        final ArrayList<String> arrNew = new ArrayList<String>();
        arrNew.add(getString(R.string.main_spn_sort_visitor));
        arrNew.add(getString(R.string.main_spn_sort_member));
        arrNew.add(getString(R.string.main_spn_sort_rank));
        ArrayAdapter<String> arrAdpNew = new ArrayAdapter<String>(m_chartActivity, R.layout.spinner_main_item, arrNew);
        arrAdpNew.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnNew.setAdapter(arrAdpNew);
        spnNew.setSelection(m_app.sortSorting);

        spnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any later change to sex clears the list and loads page zero, with the loading
                // dialog shown.
                if (startFirst) {
                    m_chartActivity.m_ArrayUserInfo.clear();
                    if (m_ListSelect == 1) {
                        ptrGridView.setTop(0);
                    } else {
                        mPullRefreshListView.setTop(0);
                    }
                    arrListMake(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Handled the same way as the sex spinner.
                if (startFirst) {
                    m_chartActivity.m_ArrayUserInfo.clear();
                    if (m_ListSelect == 1) {
                        ptrGridView.setTop(0);
                    } else {
                        mPullRefreshListView.setTop(0);
                    }
                    arrListMake(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback loads as long as the list is empty, as it is after init. That
                // gives the screen its first page. After that, every later sort change reloads.
                if (m_chartActivity.m_ArrayUserInfo.size() == 0 || startFirst) {
                    m_chartActivity.m_ArrayUserInfo.clear();
                    if (m_ListSelect == 1) {
                        ptrGridView.setTop(0);
                    } else {
                        mPullRefreshListView.setTop(0);
                    }
                    arrListMake(true);
                }
                // Set after the first callback so that later changes on all three spinners reload.
                startFirst = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Asks the server for the current message price and stores it in m_MsgHeart. Nothing else
     * waits on this answer.
     */
    private void checkMsgHeart() {
        m_app.getWeb().getMsgHeart(getActivity(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                m_MsgHeart = w_result.UserHeart;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // The server error text is looked up as the name of a string resource in this
                // package, and that string is shown. The other failure handlers do the same.
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Charges the message price on the server, then saves the returned balance as the user's Heart
     * and writes it to storage. Only after that does it carry out the action named by p_Index:
     * SENDMSG_MSG_TEXT sends m_SendMsg and SENDMSG_MSG_FRIEND sends the friend request, each with
     * the heart flag set.
     */
    private void SendMsgHeart(final int p_Index) {
        m_app.getWeb().setMsgHeartTime(getActivity(), m_app.getMe().UserId, 2, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                m_app.getMe().Heart = w_result.UserHeart;
                m_app.getMe().save(getActivity());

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
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds m_UserInfo as a friend on the server. On success it stores the friend state, sends a
     * friend-add notice over XMPP and writes a local message, all with the same timestamp.
     * p_isHeart picks addMsgUserHeartTime, which also stores that time, over addMsgUser.
     */
    private void addFriend(final boolean p_isHeart) {
        m_app.getWeb().addFriend(getActivity(), m_app.getMe().UserId, m_UserInfo.UserId, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.IsCheckFriend w_result = (Net.IsCheckFriend) p_result;
                m_app.getDbManager().addFriendUser(m_UserInfo.UserId, w_result.isFriend);
                long w_Time = System.currentTimeMillis();
                m_app.getXmppEndPoint().sendMsgFriend(m_UserInfo, "Friend#add#", w_Time);
                if (m_app.getDbManager().getFriendAddMsg(m_UserInfo.UserId) > 0) {
                    m_app.getDbManager().setFriendAddMsg(m_UserInfo.UserId);
                }
                String w_SendMsg = getString(R.string.msguser_friend);
                m_app.getDbManager().addMessage(m_UserInfo.UserId, w_SendMsg, w_Time, 1, 0, 0);

                if (p_isHeart) {
                    m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel, w_Time);
                } else {
                    m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, w_SendMsg, false, m_UserInfo.VipLevel);
                }

                Toast.makeText(getActivity(), getString(R.string.friend_add), Toast.LENGTH_LONG).show();
                // Cleared on success and on failure, so a later action must set m_UserInfo again
                // before it is used.
                m_UserInfo = null;
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                m_UserInfo = null;
            }
        });
    }

    /**
     * Requests one page of users with the current filters and appends it to the shared list.
     * p_NetworDialog is passed on to the request; spinner changes and taps on the adapter's add
     * item pass true, while pull gestures and result reloads pass false.
     */
    public void arrListMake(final boolean p_NetworDialog) {
        String m_sort = "0";
        // Captured before the request so that onSuccess can tell whether the list changed while
        // the request was running.
        final int w_size = m_chartActivity.m_ArrayUserInfo.size();

        // Writes the spinner positions back into ApplicationSetting, which spnSetting reads the
        // next time the view is built.
        m_app.sortSex = spnSex.getSelectedItemPosition();
        m_app.sortLocal = spnLocal.getSelectedItemPosition();
        m_app.sortSorting = spnNew.getSelectedItemPosition();
        // Builds the paging cursor from what is already loaded. Sort 0 sends the last item's
        // Reg_time and sort 1 sends its UserId. Sort 2 sends the item count, so with 40 items
        // loaded it sends "40". An empty list sends "0".
        if (m_chartActivity.m_ArrayUserInfo.size() > 0) {
            switch (spnNew.getSelectedItemPosition()) {
                case 0:
                    m_sort = m_chartActivity.m_ArrayUserInfo.get(m_chartActivity.m_ArrayUserInfo.size() - 1).Reg_time;
                    break;
                case 1:
                    m_sort = String.valueOf(m_chartActivity.m_ArrayUserInfo.get(m_chartActivity.m_ArrayUserInfo.size() - 1).UserId);
                    break;
                case 2:
                    m_sort = String.format("%d", m_chartActivity.m_ArrayUserInfo.size());
                    break;
                default:
                    break;
            }
        }

        // The sex position is shifted down by one, so "all" at position 0 is sent as -1, male as 0
        // and female as 1.
        m_app.getWeb().getUserList(getActivity(), m_app.getMe().UserId, m_app.sortSex - 1, m_app.sortLocal, m_app.sortSorting, m_sort, p_NetworDialog, m_Search, m_show, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserList w_result = (Net.UserList) p_result;
                // A page that another answer has already filled in is dropped. An empty or dropped
                // page still reaches the handler, which ends the refresh and shows the list as it
                // stands.
                if (w_result.Users.size() > 0 && m_chartActivity.m_ArrayUserInfo.size() == w_size) {
                    m_chartActivity.m_ArrayUserInfo.addAll(w_result.Users);
                }
                lodingHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                // A failed request drops the search term, so later pages load without it.
                m_Search = "";
                lodingHandler.sendEmptyMessage(0);
                int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A Handler built with no looper argument is bound to the looper of the thread that creates
     * the fragment. The list work it does therefore runs on that thread. It refreshes the active
     * adapter, ends the pull gesture and, for a page added to the end, scrolls to the first new
     * item.
     */
    private Handler lodingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (m_ListSelect == 1) {
                gvMainAdapter.notifyDataSetChanged();
                ptrGridView.onRefreshComplete();
            } else {
                lvMainAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }
            // Only pull-up and the adapters' add callbacks set m_NewPosition above 0. Pull-down
            // and reloads leave the view where the reset put it.
            if (m_NewPosition > 0) {
                if (m_ListSelect == 1) {
                    gvMain.smoothScrollToPosition(m_NewPosition);
                } else {
                    m_ListView.smoothScrollToPosition(m_NewPosition);
                }
            }
            m_NewPosition = 0;
        }
    };

    /**
     * 입력한 메시지 전송 (910 이하 유저에게는 보내지 않음)
     * @param p_isHeart true면 하트 사용 시간도 함께 저장
     */
    private void sendMsg(boolean p_isHeart) {
        // Sending, storing the message and storing the chat entry happen only when the id is above
        // 910. For any other id nothing is sent.
        if (m_UserInfo.UserId > 910) {
            long w_Time = System.currentTimeMillis();
            m_app.getXmppEndPoint().sendMsgText(m_UserInfo, m_SendMsg, w_Time);
            m_app.getDbManager().addMessage(m_UserInfo.UserId, m_SendMsg, w_Time, 1, 0, 0);
            if (p_isHeart) {
                m_app.getDbManager().addMsgUserHeartTime(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel, w_Time);
            } else {
                m_app.getDbManager().addMsgUser(m_UserInfo.UserId, m_UserInfo.ImageUrl, m_UserInfo.NickName, m_UserInfo.Sex, w_Time, m_SendMsg, false, m_UserInfo.VipLevel);
            }
        }
        // Cleared in every case, so a message that was not sent is discarded too.
        m_SendMsg = "";
    }

    @Override
    public void onList_Click(UserInfo p_userInfo) {
        // Remembers the user so the profile dialog's callbacks and any later paid action act on
        // the same person.
        m_UserInfo = p_userInfo;
        m_ProfileDialogFragment.show(p_userInfo, this.getFragmentManager());
    }

    @Override
    public void onList_Add() {
        // Works like a pull-up: the old size becomes the scroll target, and the next page loads
        // with the dialog shown.
        m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
        arrListMake(true);

    }

    @Override
    public void onListLV_Click(UserInfo p_userInfo) {

    }

    @Override
    public void onListLV_Profile_Click(UserInfo p_userInfo) {
        // Opens the host's profile screen without going through the dialog.
        m_UserInfo = p_userInfo;
        m_chartActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onListLV_Video_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // The same call as from the profile dialog, which opens the AI call for ids up to 910.
        onDP_Video(p_userInfo);
    }

    @Override
    public void onListLV_Msg_Click(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // The text typed in this dialog comes back in onMsg_Send, which reads m_UserInfo set just
        // above.
        m_MsgInputDialogFragment.show(getFragmentManager(), p_userInfo);
    }

    @Override
    public void onListLV_Add() {
        // The list view's counterpart of onList_Add.
        m_NewPosition = m_chartActivity.m_ArrayUserInfo.size();
        arrListMake(true);
    }

    @Override
    public void onReadImage_Click(String p_ImageUrl) {
        // The first seven characters of the url are dropped before it is passed on. A string
        // shorter than seven characters makes substring throw.
        String w_url = p_ImageUrl.substring(7);

        Intent w_intent = new Intent(getActivity(), ImageViewActivity.class);
        w_intent.putExtra("ImageURL", w_url);
        startActivity(w_intent);
    }

    @Override
    public void onDP_Profile(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        m_chartActivity.FragProfile(p_userInfo, true);
    }

    @Override
    public void onDP_Video(UserInfo p_userInfo) {
        m_UserInfo = p_userInfo;
        // A call starts only when the user has at least the callee's CallHeart. Otherwise a toast
        // and a yes/no dialog with code 0 are shown, and "yes" opens the shop.
        if (m_app.getMe().Heart >= p_userInfo.CallHeart) {
            // Ids at or below 910 open VideoAiConnectActivity for a result (REQ_VIDEO_AI). Any
            // RESULT_OK reloads the list through onActivityResult.
            if (p_userInfo.UserId<=910) {
                Intent intent = new Intent(getActivity(), VideoAiConnectActivity.class);
                intent.putExtra("user", p_userInfo);
                intent.putExtra("SendCall", true);
                startActivityForResult(intent, MainActivity.REQ_VIDEO_AI);
            } else{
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
        // Ids up to 1000 are refused without a request. Above that, the server decides, and only a
        // videoIndex of 1 opens the toll-free call.
        if (p_userInfo.UserId <= 1000) {
            Toast.makeText(getActivity(), getString(R.string.video_refusal), Toast.LENGTH_LONG).show();
        } else {
            m_app.getWeb().getUserTollFree(getActivity(), p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    Net.VideoLogIndex w_result = (Net.VideoLogIndex) p_result;
                    if (w_result.videoIndex == 1) {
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
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onDP_Message(UserInfo p_userInfo, String p_msg) {
        m_UserInfo = p_userInfo;
        //아무것도 입력하지 않았을 경우
        if ("".equals(p_msg)) {
            Toast.makeText(getActivity(), getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        } else {
            // Sends and stores the message right away through addMsgUser. Unlike onMsg_Send, this
            // path checks no hearts and no VIP level.
            long w_Time = System.currentTimeMillis();
            m_app.getXmppEndPoint().sendMsgText(p_userInfo, p_msg, w_Time);
            m_app.getDbManager().addMessage(p_userInfo.UserId, p_msg, w_Time, 1, 0, 0);
            m_app.getDbManager().addMsgUser(p_userInfo.UserId, p_userInfo.ImageUrl, p_userInfo.NickName, p_userInfo.Sex, w_Time, p_msg, false, p_userInfo.VipLevel);
            Toast.makeText(getActivity(), getString(R.string.msg_send_ok), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDP_Friend(final UserInfo p_userInfo, boolean p_isFriend) {
        m_UserInfo = p_userInfo;
        // Removing a friend is free. On success the local friend record is removed and a
        // friend-remove notice is sent over XMPP.
        if (p_isFriend) {
            m_app.getWeb().removeFriend(getActivity(), m_app.getMe().UserId, p_userInfo.UserId, new Net.OnResponseListener() {
                @Override
                public void onSuccess(Net.ResponseResult p_result) {
                    m_app.getDbManager().removeFriendUser(p_userInfo.UserId);
                    long w_Time = System.currentTimeMillis();
                    m_app.getXmppEndPoint().sendMsgFriend(p_userInfo, "Friend#remove#", w_Time);
                    Toast.makeText(getActivity(), getString(R.string.friend_remove), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                    int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_chartActivity.getPackageName());
                    Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            m_UserInfo = p_userInfo;
            // Adding is free for VIP users and for users that already have a heart time stored for
            // this person. Everyone else must confirm the charge, or is offered the shop if their
            // balance is below m_MsgHeart.
            if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(p_userInfo.UserId)) {
                addFriend(false);
            } else {
                if (m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_send), String.format(getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_FRIEND);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getString(R.string.message_dlgtitle_heart), String.format(getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning RESULT_OK, including REQ_CHAT_WRITE from the writing screen and
        // REQ_VIDEO_AI, reloads from the first page and scrolls to the top.
        if (resultCode == m_chartActivity.RESULT_OK) {
            m_chartActivity.m_ArrayUserInfo.clear();
            // The list is told it is empty before it scrolls.
            (m_ListSelect == 1 ? gvMainAdapter : lvMainAdapter).notifyDataSetChanged();
            arrListMake(false);
            if (m_ListSelect == 1) {
                gvMain.smoothScrollToPosition(0);
            } else {
                m_ListView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onDialogYes(int p_data) {
        // Code 0 comes from the "not enough hearts" dialogs. The two send codes lead to the charge
        // in SendMsgHeart, which then completes the stored action.
        if (p_data == 0) {
            m_chartActivity.FragShop();
        } else if (p_data == SENDMSG_MSG_TEXT || p_data == SENDMSG_MSG_FRIEND) {
            SendMsgHeart(p_data);
        }
    }

    /**
     * Declining does nothing. A text left in m_SendMsg stays there until the next onMsg_Send
     * overwrites it.
     */
    @Override
    public void onDialogNo(int p_data) {

    }

    @Override
    public void onMsg_Send(String p_SendMsg) {
        // An empty text only shows a toast. Otherwise the text is kept in m_SendMsg for sendMsg,
        // which may run later, after the charge dialog and its server round trip.
        if ("".equals(p_SendMsg)) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_send_notmsg), Toast.LENGTH_LONG).show();
        } else {
            m_SendMsg = p_SendMsg;
            // The same free, confirm or shop choice as the friend path in onDP_Friend, but yes
            // carries SENDMSG_MSG_TEXT, so SendMsgHeart ends in sendMsg(true).
            if (m_app.getMe().VipLevel > 0 || m_app.getDbManager().isMsgHeartTime(m_UserInfo.UserId)) {
                sendMsg(false);
            } else {
                if (m_app.getMe().Heart >= m_MsgHeart) {
                    m_YorNDialogFragment.show(getFragmentManager(), getContext().getString(R.string.message_dlgtitle_send), String.format(getContext().getString(R.string.message_dlgmsg_send), m_MsgHeart), SENDMSG_MSG_TEXT);
                } else {
                    m_YorNDialogFragment.show(getFragmentManager(), getContext().getString(R.string.message_dlgtitle_heart), String.format(getContext().getString(R.string.message_dlgmsg_heart), m_MsgHeart), 0);
                }
            }
        }
    }
}
