/*
 * Field holder for one match card, copied from a MatchingInfo by CardFragment.
 */
package com.lorritor.chat.card;

import com.lorritor.chat.data.UserInfo;

public class CardDataItem {

    int userId;
    String imagePath;
    String userName;

    int userSex;
    int userAge;
    int VipLevel;
    String userMotto;
    String userNational;
    UserInfo userInfo;

}
