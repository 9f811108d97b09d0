/*
 * Shows the current user's block list as a pull-to-refresh grid that is loaded from the server in
 * pages. init binds an empty list to GVMainAdapter and requests index 0 with a network dialog.
 * Pulling down clears the list and reloads it without the dialog, and the adapter's onList_Add
 * asks for the next page. Each server response, success or failure, goes through lodingHandler,
 * which redraws the grid, ends the refresh animation and scrolls to m_NewPosition when that is
 * above 0.
 */
package com.lorritor.chat.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.GVMainAdapter;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.MainActivity;

import java.util.ArrayList;

public class BlockListFragment extends Fragment implements GVMainAdapter.OnGVMainListener {
	
	private String TAG = "BlockListFragment";
	private MainActivity m_mainActivity = null;
	
	private GVMainAdapter gvMainAdapter;
	private PullToRefreshGridView ptrGridView;
	private GridView gvFriend;
	private ArrayList<UserInfo> arrUserInfo;
	private ApplicationSetting m_app;
	/**
	 * This is the start index of the page being fetched. onList_Add sets it, pull-down sets it to
	 * 0, and the handler scrolls to it and then resets it to 0.
	 */
	private int m_NewPosition = 0;
	
	public static BlockListFragment newInstance() {
		BlockListFragment f = new BlockListFragment(); return f;}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity() is usable before super.onCreate because onAttach has already run.
		m_app = (ApplicationSetting) getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.fragment_friend, container, false); 
		init(w_view);
		return w_view;
	}
	
	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
		// The cast means only MainActivity can host this fragment; any other activity throws
		// ClassCastException.
		m_mainActivity = (MainActivity)activity;}
	
	
	@Override
	public void onDetach() { super.onDetach(); }
	
	private void init(View p_view ){
		arrUserInfo = new ArrayList<UserInfo>();
		gvMainAdapter = new GVMainAdapter(m_mainActivity, arrUserInfo, this);
		ptrGridView = (PullToRefreshGridView) p_view.findViewById(R.id.gv_friend);
		gvFriend = (GridView)ptrGridView.getRefreshableView();
		arrListMake(0, true);
		
		ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            	m_NewPosition = 0;
            	// The list is cleared before the request because arrListMake only appends. Without
            	// this the reloaded users would follow the old ones.
            	arrUserInfo.clear();
            	arrListMake(0, false); //다이얼로그 없이 새로 불러온다
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            	
            	// Pull-up loads nothing. It only runs the handler so the refresh indicator stops,
            	// and paging happens through onList_Add instead.
            	lodingHandler.sendEmptyMessage(0);
            }
        });
		
		TextView tv = new TextView(m_mainActivity);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getString(R.string.list_err_no_member));
		// The grid shows this text in its place while the list is empty.
		ptrGridView.setEmptyView(tv);
		gvFriend.setAdapter(gvMainAdapter);
	}
	
	/** 
	 * 차단 리스트 생성
	 * @param p_sort 목록을 이어 받을 시작 INDEX
	 * @param p_NetworDialog 네트워크 다이얼로그 표시 여부
	 */
	public void arrListMake(int p_sort, final boolean p_NetworDialog)
	{
		// Results come back through the listener and are appended to arrUserInfo. Callers that
		// want a fresh list must clear it first.
		m_app.getWeb().getBlockList(getActivity(), 
									m_app.getMe().UserId, 
									p_sort,
									p_NetworDialog, 
									new Net.OnResponseListener() {

				@Override
				public void onSuccess(Net.ResponseResult p_result) {
					Net.UserList w_result = (Net.UserList)p_result;
					// An empty page adds nothing, but the handler still runs so the refresh
					// animation ends.
					if(w_result.Users.size() > 0 ){
						arrUserInfo.addAll(w_result.Users);
						if(p_NetworDialog){							
							lodingHandler.sendEmptyMessage(0);
						}else{	
							lodingHandler.sendEmptyMessage(0);
						}
					}else{
						lodingHandler.sendEmptyMessage(0);
					}
				}
				
				@Override
				public void onFailure(int p_ErrCode, String p_strErrorMsg) {
					lodingHandler.sendEmptyMessage(0);
					// The error message is used as a string resource name. For example, "err_x"
					// resolves to R.string.err_x, and that text is shown in the toast.
					int serverErrCode = getResources().getIdentifier(p_strErrorMsg, "string", m_mainActivity.getPackageName());
					Toast.makeText(getActivity(), getString(serverErrCode), Toast.LENGTH_LONG).show();
				}
			});
	}

	
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, and the grid
	 * updates run on that thread.
	 */
	private Handler lodingHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//완전 새롭게 List를 불러다시왔다면 처음위치로 한칸이라도 이동되었다면 기존 위치를 추정해가면서 보여준다.
			gvMainAdapter.notifyDataSetChanged();
			ptrGridView.onRefreshComplete();
			// For example, with 20 users shown, onList_Add sets 20 and the next page is appended.
			// The grid then scrolls to item 20, the first new user.
			if(m_NewPosition > 0) gvFriend.smoothScrollToPosition(m_NewPosition);
			m_NewPosition = 0;
		}
	};
	
	@Override
	public void onList_Click(UserInfo p_userInfo) {		m_mainActivity.FragProfile(p_userInfo, true);}
	@Override
	public void onList_Add(){
		// The size is read before the request, so it is both the offset sent to the server and the
		// index to scroll to.
		m_NewPosition = arrUserInfo.size();
		arrListMake(m_NewPosition, true);
	}
	
}
