package com.lorritor.chat.data;

/**
 * A community entry, as MainActivity hands it on to CommunityViewFragment.
 */
public class CommunityInfo {
}
