package com.lorritor.chat.data;

/**
 * A post, as Net.GetPostResult hands it on to ProfileReadFragment.
 */
public class WritingInfo {
}
