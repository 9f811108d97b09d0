/*
 * Lists chat partners stored in the local database for one of two tabs, 0 and 1, and shows either
 * the list or an empty label. onAttach keeps the MainActivity. onCreate takes the
 * ApplicationSetting and registers for end-of-app events. init then builds the list, registers for
 * incoming XMPP messages and wires the tabs and the floating menu. That menu can delete every
 * message after a yes/no dialog, or mark the current tab read. Each new message, resume with
 * unread mail, tab change or bulk action reloads m_ArrList for m_Select from the database.
 */
package com.lorritor.chat.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.MsgUserAdapter;
import com.lorritor.chat.data.MsgListInfo;
import com.lorritor.chat.data.MsgUserListInfo;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.util.Util;
import com.lorritor.chat.xmpp.EndAppListener;
import com.lorritor.chat.xmpp.MessagListener;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MsgUserListFragment extends Fragment implements
		MessagListener, EndAppListener, YorNDialogFragment.OnDialogYorNInputListener,
		MsgUserAdapter.OnMsgUserListener {

	String TAG = "MsgUserListActivity";
	private ArrayList<Integer> arrStackFrag = new ArrayList<Integer>();

	private MsgUserAdapter m_ListAdapter;

	/**
	 * Backs m_ListAdapter. Reloads clear and refill this same list, because the adapter was built
	 * on this instance.
	 */
	private ArrayList<MsgUserListInfo> m_ArrList;

	private ListView m_ListView;
	private TextView m_txtNoList;

	private TextView m_txtGeneral;
	private TextView m_txtInterest;

	private LinearLayout m_fab_submenu;
	private LinearLayout m_btnGeneral;
	private LinearLayout m_btnInterest;

	private ApplicationSetting m_app;

	/**
	 * Current tab. It is the key for getMsgUserList and setAllRead and is changed only by
	 * menuChange.
	 */
	private int m_Select = 0;

	private YorNDialogFragment m_YorNDialogFragment;

	/**
	 * Mirrors whether m_fab_submenu is visible. Every handler that flips it sets the view
	 * visibility to match.
	 */
	private boolean m_FabOpen = false;
	/**
	 * Set from the activity intent's "NewMsg" extra and cleared after one forced reload.
	 */
	private boolean m_NewMsg = false;

	/**
	 * Set in onAttach. It is used without a null check by bulk actions, new messages, dialog
	 * answers and item clicks.
	 */
	private MainActivity m_mainActivity = null;

	public static MsgUserListFragment newInstance() {
		final MsgUserListFragment w_Act = new MsgUserListFragment();

		return w_Act;
	}

	// End-of-app messages are ignored here.
	@Override
	public void onEndAppMessage() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires the application class to be ApplicationSetting. init reads m_app, which works
		// because onCreate always runs before onCreateView.
		m_app = (ApplicationSetting) getActivity().getApplicationContext();
		m_app.getXmppEndPoint().setPlayApp(true);
		m_app.getXmppEndPoint().setEndAppListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.activity_msg, container, false);
		init(w_view);

		return w_view;
	}

	public void init(View w_view) {
		// A fresh list and adapter are made each time the view is created.
		m_ArrList = new ArrayList<MsgUserListInfo>();
		m_ListAdapter = new MsgUserAdapter(getActivity(), m_ArrList,
				MsgUserListFragment.this);

		m_ListView = (ListView) w_view.findViewById(R.id.msguserlist_list);
		m_txtNoList = (TextView) w_view.findViewById(R.id.msguserlist_txt_nolist);
		m_btnGeneral = (LinearLayout) w_view.findViewById(R.id.msguserlist_btn_general);
		m_btnInterest = (LinearLayout) w_view.findViewById(R.id.msguserlist_btn_interest);
		m_txtGeneral = (TextView) w_view.findViewById(R.id.msguserlist_txt_general);
		m_txtInterest = (TextView) w_view.findViewById(R.id.msguserlist_txt_interest);

		m_fab_submenu = (LinearLayout) w_view.findViewById(R.id.fab_ll_submenu);
		final ImageButton w_fabMenu = (ImageButton) w_view.findViewById(R.id.fab_btn_menu);
		final ImageButton w_fabDelAll = (ImageButton) w_view.findViewById(R.id.fab_alldel);
		final ImageButton w_fabReadAll = (ImageButton) w_view.findViewById(R.id.fab_allread);


		// Not cancelable, so only Yes or No closes it. Both answers then flip the floating
		// submenu.
		m_YorNDialogFragment = YorNDialogFragment.newInstance(this);
		m_YorNDialogFragment.setCancelable(false);

		m_ListView.setAdapter(m_ListAdapter);
		// Starts out in the empty state until func_listCall decides from the loaded data.
		m_ListView.setVisibility(View.GONE);
		m_txtNoList.setVisibility(View.VISIBLE);

		// Registered here and removed only in onDestroy.
		m_app.getXmppEndPoint().addMessagListener(this);

		Intent intent = getActivity().getIntent();
		if(intent != null){
			m_NewMsg = intent.getBooleanExtra("NewMsg", false);
		}

		// Loads tab 0 and chooses between the list and the empty label.
		func_listCall(m_Select);

		m_btnGeneral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the tab that is already selected does nothing. Switching tabs also
				// closes an open submenu.
				if (m_Select != 0) {
					menuChange(0);

					if (m_FabOpen) {
						m_FabOpen = false;
						m_fab_submenu.setVisibility(View.GONE);
					}
				}
			}
		});
		m_btnInterest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_Select != 1) {
					menuChange(1);

					if (m_FabOpen) {
						m_FabOpen = false;
						m_fab_submenu.setVisibility(View.GONE);
					}
				}
			}
		});
		w_fabMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_FabOpen) {
					m_FabOpen = false;
					m_fab_submenu.setVisibility(View.GONE);
				} else {
					m_FabOpen = true;
					m_fab_submenu.setVisibility(View.VISIBLE);
				}
			}
		});
		w_fabDelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 0 makes onDialogYes delete all messages.
				m_YorNDialogFragment.show(getActivity()
						.getSupportFragmentManager(), getString(R.string.message_dlgtitle_del),
						getString(R.string.message_dlgmsg_del), 0);
			}
		});
		w_fabReadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks only the current tab read. It then reloads the list and clears
				// MainActivity's new-message state. The badge is set to the database's remaining
				// new-message count, and the submenu is flipped.
				m_app.getDbManager().setAllRead(m_Select);
				getMsgUserList(m_Select);
				m_mainActivity.mNewMsgHandlerOff();
				Util.setIconBadgeCount(getActivity(), m_app.getDbManager()
						.getNewMsgCount());

				if (m_FabOpen) {
					m_FabOpen = false;
					m_fab_submenu.setVisibility(View.GONE);
				} else {
					m_FabOpen = true;
					m_fab_submenu.setVisibility(View.VISIBLE);
				}
			}
		});

		// Forces a reload when launched for a new message. The flag is reset so the reload happens
		// only once.
		if(m_NewMsg){
			getMsgUserList(m_Select);
			m_NewMsg = false;
		}
	}

	public void onResume() {
		super.onResume();

		// Marks the floating submenu as closed each time the fragment resumes.
		m_FabOpen = false;

		// Marks the app as in use for the XMPP endpoint and cancels the chat notification.
		m_app.getXmppEndPoint().setPlayApp(true);
		m_app.getXmppEndPoint().onoffApp = true;
		clearNotification();

		// Reloads only when the database reports new messages.
		if (m_app.getDbManager().getNewMsgCheck()) {
			getMsgUserList(m_Select);
			m_NewMsg = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the in-use flags set in onCreate and onResume and stops receiving messages.
		m_app.getXmppEndPoint().setPlayApp(false);
		m_app.getXmppEndPoint().onoffApp = false;

		m_app.getXmppEndPoint().removeMessagListener(this);
	}

	@Override
	public void onNewMessage(MsgListInfo p_MsgListInfo) {
		Log.d("clear", "clear");
		getMsgUserList(m_Select);
		m_mainActivity.mNewMsgHandlerOff();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_mainActivity = (MainActivity) activity;
	}

	/**
	 * Resets both tabs to the unselected colours, then highlights the chosen one. Any value other
	 * than 0 or 1 still sets m_Select and reloads, but leaves both tabs unhighlighted.
	 */
	private void menuChange(int p_Select) {
		m_btnGeneral.setBackgroundColor(Color.parseColor("#ffffff"));
		m_btnInterest.setBackgroundColor(Color.parseColor("#ffffff"));
		m_txtGeneral.setTextColor(Color.parseColor("#be2310"));
		m_txtInterest.setTextColor(Color.parseColor("#be2310"));

		m_Select = p_Select;

		switch (p_Select) {
			case 0:
				m_btnGeneral.setBackgroundColor(Color.parseColor("#be2310"));
				m_txtGeneral.setTextColor(Color.parseColor("#ffffff"));

				break;
			case 1:
				m_btnInterest.setBackgroundColor(Color.parseColor("#be2310"));
				m_txtInterest.setTextColor(Color.parseColor("#ffffff"));
				break;
		}
		func_listCall(m_Select);
	}

	public void allClearMsg() {
		// setAllDeleteMessage takes no tab, unlike setAllRead. The badge is then set to the count
		// left after deletion.
		m_app.getDbManager().setAllDeleteMessage();
		getMsgUserList(m_Select);
		m_mainActivity.mNewMsgHandlerOff();
		Util.setIconBadgeCount(getActivity(), m_app.getDbManager().getNewMsgCount());
	}

	/**
	 * Refills the list in place, and shows the list or the empty label as func_listCall does.
	 */
	private void getMsgUserList(int p_Select) {
		m_ArrList.clear();
		m_ArrList.addAll(m_app.getDbManager().getMsgUserList(p_Select));
		m_ListView.setVisibility(m_ArrList.size() > 0 ? View.VISIBLE : View.GONE);
		m_txtNoList.setVisibility(m_ArrList.size() > 0 ? View.GONE : View.VISIBLE);
		// Unlike func_listCall, this re-sets the adapter on the ListView before notifying it.
		m_ListView.setAdapter(m_ListAdapter);
		m_ListAdapter.notifyDataSetChanged();
	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 1.
		notificationManager.cancel(1);
	}

	private void func_listCall(int p_Select) {
		m_ArrList.clear();
		m_ArrList.addAll(m_app.getDbManager().getMsgUserList(p_Select));

		if (m_ArrList.size() > 0) {
			m_ListView.setVisibility(View.VISIBLE);
			m_txtNoList.setVisibility(View.GONE);
		} else {
			m_ListView.setVisibility(View.GONE);
			m_txtNoList.setVisibility(View.VISIBLE);
		}

		m_ListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDialogYes(int p_data) {

		// The delete-all button sends 0. Code 1 opens profile editing in MainActivity.
		if (p_data == 0) {
			allClearMsg();
		} else if (p_data == 1) {
			m_mainActivity.FragProfileEdit();
		}

		// Either answer flips the submenu, the same as tapping the menu button.
		if (m_FabOpen) {
			m_FabOpen = false;
			m_fab_submenu.setVisibility(View.GONE);
		} else {
			m_FabOpen = true;
			m_fab_submenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDialogNo(int p_data) {
		if (m_FabOpen) {
			m_FabOpen = false;
			m_fab_submenu.setVisibility(View.GONE);
		} else {
			m_FabOpen = true;
			m_fab_submenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMsgUser_Click(int p_userId) {
		// Stores the clicked id on MainActivity before opening that user's message screen.
		m_mainActivity.m_ArrayCommunityPosition = p_userId;
		m_mainActivity.FragMessage(p_userId);
	}
}
