/*
 * Shows a swipe-card screen of matched users fetched from the app's web client. onAttach keeps the
 * host MainActivity, and onCreateView inflates the layout and calls checkMsgHeart. Its reply,
 * whether success or failure, calls showList, which requests the matching list. A non-empty list
 * reply fills m_ArrayMatchingInfo and calls initView. initView turns those matches into
 * CardDataItem values and hands them, with the heart count, to CardSlidePanel. The re-match button
 * and the vanish of the last card both go back to MainActivity.FragCard, and clicking a card opens
 * that user's profile through MainActivity.FragProfile.
 */
package com.lorritor.chat.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.MatchingInfo;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.fragment.ProfileDialogFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi", "InflateParams" })
public class CardFragment extends Fragment {

    private static final String TAG = "CardFragment";
    private static final boolean ISTAG = true;
    private MainActivity m_mainActivity = null;



    // Matches from the latest list reply. Card indexes reported by the slide panel are positions
    // in this list, so its order must match dataList.
    public ArrayList<MatchingInfo> m_ArrayMatchingInfo = new ArrayList<MatchingInfo>();
    private static UserInfo m_UserInfo = null;
    private String m_sort = "0";
    private ProfileDialogFragment.OnDialogProfileListener m_OnDialogProfileListener = null;
    private YorNDialogFragment m_YorNDialogFragment;
    private ApplicationSetting m_app = null;

    private CardSlidePanel.CardSwitchListener cardSwitchListener;

    // Card values built from m_ArrayMatchingInfo. prepareDataList only appends, so showList
    // empties this list before each request.
    private List<CardDataItem> dataList = new ArrayList<>();
    // Heart count from getMsgHeart. It keeps its earlier value, 0 at first, when that request
    // fails, and initView passes it to the slide panel.
    private int m_MsgHeart;


    public static CardFragment newInstance() {
        CardFragment fragment = new CardFragment();

        return fragment;
    }

    public static CardFragment newInstance(ProfileDialogFragment.OnDialogProfileListener p_OnDialogProfileListener) {
        CardFragment fragment = new CardFragment();
        fragment.m_OnDialogProfileListener = p_OnDialogProfileListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must be set before checkMsgHeart, whose request and the later list request both go
        // through m_app.
        m_app = (ApplicationSetting) getActivity().getApplicationContext();

        // Drops matches left from an earlier view, so each new view starts from the server's
        // reply.
        m_ArrayMatchingInfo.clear();
        View w_view = inflater.inflate(R.layout.blinddate_layout, container, false);
        LinearLayout rematchingbtn = (LinearLayout)w_view.findViewById(R.id.proed_ll_male_btn);


        // The matching list is asked for once this reply is in, so fillData gets the heart count.
        checkMsgHeart(); // 초기 하트수 얻기

        rematchingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_mainActivity.FragCard();
            }
        });

        return w_view;
    }

    public void onResume(View w_view) {
        super.onResume();
        m_mainActivity.FragCard();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The button and card callbacks call MainActivity methods through this field, so the host
        // must be a MainActivity or this cast throws ClassCastException.
        m_mainActivity = (MainActivity) activity;
    }


    private void initView(View rootView) {

        // Runs only from the list reply, with the view that getView returned when the heart reply
        // arrived.
        final CardSlidePanel slidePanel = (CardSlidePanel) rootView.findViewById(R.id.image_slide_panel);

        // The listener method when the card slides away
        cardSwitchListener = new CardSlidePanel.CardSwitchListener() {

            @Override
            public void onShow(int index) {

            }

            @Override
            // Once the last card is gone, reload the matching screen
            public void onCardVanish(int index, int type) {
                // index is the position of the card that left. With five matches loaded, the
                // vanish of index 4 empties the list and asks MainActivity for a fresh card
                // screen.
                if (index == m_ArrayMatchingInfo.size() - 1){
                    m_ArrayMatchingInfo.clear();
                    if (m_ArrayMatchingInfo.size() == 0){
                        m_mainActivity.FragCard();
                    }
                }

            }

            @Override
            // Opens the profile of the clicked card
            public void onItemClick(View cardView, int index) {
                // Valid because dataList was built from this list in the same order.
                MatchingInfo userInfo = m_ArrayMatchingInfo.get(index);
                m_mainActivity.FragProfile(userInfo.UserInfo, true);
            }
        };

        slidePanel.setCardSwitchListener(cardSwitchListener);

        // dataList was emptied in showList, so after this it holds exactly the current matches.
        prepareDataList();
        slidePanel.fillData(dataList, m_MsgHeart);
        slidePanel.fragment(getFragmentManager());
    }

    private void prepareDataList() {

        // Copies each match field by field, and also keeps the full UserInfo.
        for (int i = 0; i < m_ArrayMatchingInfo.size(); i++) {
            MatchingInfo userInfo = m_ArrayMatchingInfo.get(i);
            CardDataItem dataItem = new CardDataItem();
            dataItem.userId = userInfo.UserId;
            dataItem.userName = userInfo.NickName;
            dataItem.imagePath = userInfo.ImageUrl;
            dataItem.userSex = userInfo.Sex;
            dataItem.userAge = userInfo.Age;
            dataItem.userNational = userInfo.FlagCode;
            dataItem.userMotto = userInfo.Motto;
            dataItem.VipLevel = userInfo.VipLevel;
            dataItem.userInfo = userInfo.UserInfo;
            dataList.add(dataItem);
        }
    }


    public void showList(String p_sort, final View rootView) {
        // The count is taken before the clear below, so it is the number of matches held from the
        // last reply. For example, it is "0" on a first load or "5" after a reply of five.
        String s = String.format("%d", m_ArrayMatchingInfo.size());
        dataList.clear();
        m_ArrayMatchingInfo.clear();
        m_app.getWeb().getMatchingList(getActivity(), m_app.getMe().UserId, m_app.sortSorting, s,
                m_app.getMe().Sex, true, new Net.OnResponseListener() {

                    @Override
                    public void onSuccess(Net.ResponseResult p_result) {
                        Net.MatchingList w_result = (Net.MatchingList) p_result;
                        // With an empty reply, initView never runs and the panel gets no cards.
                        if (w_result.MatchingInfos.size() > 0) {
                            m_ArrayMatchingInfo.addAll(w_result.MatchingInfos);
                            initView(rootView);

                        }
                    }

                    @Override
                    public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                        // The error text is the name of a string resource.
                        int nType = getResources().getIdentifier(p_strErrorMsg, "string",
                                getActivity().getPackageName());

                        Toast.makeText(getActivity(), getString(nType), Toast.LENGTH_LONG).show();

                    }
                });

    }

    private void checkMsgHeart() {
        m_app.getWeb().getMsgHeart(getContext(), new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.UserHeartResult w_result = (Net.UserHeartResult) p_result;
                // The count must be stored before showList, because initView reads it when the
                // list reply arrives.
                m_MsgHeart = w_result.UserHeart;
                showList(m_sort, getView());

            }

            @Override
            public void onFailure(int p_ErrCode, String p_strErrorMsg) {
                int nType = getResources().getIdentifier(p_strErrorMsg, "string",
                        m_mainActivity.getPackageName());


                Toast.makeText(getContext(), getContext().getString(nType), Toast.LENGTH_LONG).show();
                // The list is still requested when the heart count fails, so cards show with the
                // earlier m_MsgHeart value.
                showList(m_sort, getView());
            }
        });
    }


}
