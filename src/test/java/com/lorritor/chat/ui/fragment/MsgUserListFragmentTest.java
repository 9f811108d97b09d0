/*
 * Seeds the local message store, then checks the conversation list. It covers newest-first order,
 * unread counts, the general and interest tabs, and read-all with its badge broadcast. It also
 * covers opening a conversation, the empty label, and delete-all from both the list and the
 * drawer. openWithMessages writes the store between sign-in and launch, so the main screen finds
 * the messages waiting and opens the list fragment first. The tests refresh the views by calling
 * onNewMessage(null) directly, as a real incoming message would.
 */
package com.lorritor.chat.ui.fragment;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.db.DbManager;
import com.lorritor.chat.ui.MainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgUserListFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/** Signs in with messages waiting, as the chat endpoint stores them: Junho (a friend) twice, Emily once. */
	private static MainActivity openWithMessages() throws Exception {
		Intent w_intent = AppDriver.signIn("minji", "pw1001");
		DbManager w_db = app().getDbManager();
		long w_now = System.currentTimeMillis();
		// In the fourth argument, 0 rows show as Received and 1 rows as Sent, as the conversation
		// check below shows. The times place the four messages with member 1002 in the order Hi,
		// Hello Junho, Still there?, Yes.
		w_db.addMessage(1002, "Hi", w_now - 3000, 0, 0, 0);
		w_db.addMessage(1003, "Hello", w_now - 2000, 0, 0, 0);
		w_db.addMessage(1002, "Hello Junho", w_now - 2500, 1, 0, 0);
		w_db.addMessage(1002, "Still there?", w_now - 1000, 0, 0, 0);
		w_db.addMessage(1002, "Yes", w_now - 500, 1, 0, 0);
		// Conversation rows: 1002's last message is 1000 ms old and 1003's is 2000 ms old, so 1002
		// sorts first.
		w_db.addMsgUser(1003, "", "Emily", 1, w_now - 2000, "Hello", false, 0);
		w_db.addMsgUser(1002, "", "Junho", 0, w_now - 1000, "Still there?", false, 0);
		// Marking 1002 as a friend puts that conversation in the interest tab and keeps it there
		// after delete-all.
		w_db.addFriendUser(1002, 1);
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_intent);
		AppDriver.idle(300);
		return w_main;
	}

	/**
	 * Builds a fresh row view with no convertView, so it reads the adapter's current data whatever
	 * is laid out.
	 */
	private static String count(ListView p_list, int p_row) {
		return ((TextView) p_list.getAdapter().getView(p_row, null, p_list).findViewById(R.id.row_txt_count)).getText().toString();
	}

	@Test
	public void unreadMessagesOpenTheListWhoseTabsCountsAndReadAllWork() throws Exception {
		MainActivity w_main = openWithMessages();
		assertTrue(AppDriver.current(w_main) instanceof MsgUserListFragment);
		ListView w_list = (ListView) w_main.findViewById(R.id.msguserlist_list);
		assertEquals(2, w_list.getAdapter().getCount());
		// Both rows stand on the screen.
		assertEquals(2, w_list.getChildCount());
		// Newest first.
		assertEquals("2", count(w_list, 0));
		assertEquals("1", count(w_list, 1));

		w_main.findViewById(R.id.msguserlist_btn_interest).performClick();
		AppDriver.idle(100);
		assertEquals(1, w_list.getAdapter().getCount());
		w_main.findViewById(R.id.fab_allread).performClick();
		AppDriver.idle(100);
		// Read-all on the interest tab clears only the friend's two unread messages, leaving the
		// one from 1003. The badge broadcast carries that remaining 1, and -1 is returned when the
		// extra is absent.
		assertEquals(1, app().getDbManager().getNewMsgCount());
		List<Intent> w_broadcasts = shadowOf(app()).getBroadcastIntents();
		assertEquals(1, w_broadcasts.get(w_broadcasts.size() - 1).getIntExtra("badge_count", -1));

		w_main.findViewById(R.id.msguserlist_btn_general).performClick();
		AppDriver.idle(100);
		assertEquals(2, w_list.getAdapter().getCount());
		// Clicking a view built from the adapter is enough to open the conversation; it need not
		// be a laid-out child.
		w_list.getAdapter().getView(0, null, w_list).performClick();
		AppDriver.idle(100);
		assertTrue(AppDriver.current(w_main) instanceof MessageFragment);
		// The conversation with Junho, oldest first.
		ListView w_messages = (ListView) w_main.findViewById(R.id.message_list);
		StringBuilder w_text = new StringBuilder();
		for (int i = 0; i < w_messages.getChildCount(); i++) {
			w_text.append(((TextView) w_messages.getChildAt(i).findViewById(R.id.row_msg_send)).getText()).append(' ')
					.append(((TextView) w_messages.getChildAt(i).findViewById(R.id.row_msg_text)).getText()).append('|');
		}
		// The conversation is shown oldest first, so the lines follow the seeded times rather than
		// the order of the inserts.
		assertEquals("Received Hi|Sent Hello Junho|Received Still there?|Sent Yes|", w_text.toString());
	}

	@Test
	public void theEmptyLabelStandsWhileNoConversationIs() throws Exception {
		MainActivity w_main = openWithMessages();
		MsgUserListFragment w_tab = (MsgUserListFragment) AppDriver.current(w_main);
		// Delete-all asks first; only yes removes the conversations.
		w_main.findViewById(R.id.fab_alldel).performClick();
		AppDriver.idle(100);
		((YorNDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog")).getView()
				.findViewById(R.id.dil_yorn_yes).performClick();
		AppDriver.idle(100);
		assertEquals(View.GONE, w_main.findViewById(R.id.msguserlist_list).getVisibility());
		assertEquals(View.VISIBLE, w_main.findViewById(R.id.msguserlist_txt_nolist).getVisibility());

		// A message comes in, stored and told to the listeners as the chat endpoint does.
		app().getDbManager().addMessage(1003, "Back", System.currentTimeMillis(), 0, 0, 0);
		app().getDbManager().addMsgUser(1003, "", "Emily", 1, System.currentTimeMillis(), "Back", false, 0);
		// The stored message alone does not change the screen. The direct onNewMessage call is
		// what reloads the list and swaps its visibility with the empty label.
		w_tab.onNewMessage(null);
		assertEquals(View.VISIBLE, w_main.findViewById(R.id.msguserlist_list).getVisibility());
		assertEquals(View.GONE, w_main.findViewById(R.id.msguserlist_txt_nolist).getVisibility());
	}

	@Test
	public void deleteAllAsksFirstInTheListAndInTheDrawer() throws Exception {
		MainActivity w_main = openWithMessages();
		w_main.findViewById(R.id.fab_alldel).performClick();
		AppDriver.idle(100);
		YorNDialogFragment w_ask = (YorNDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		w_ask.getView().findViewById(R.id.dil_yorn_no).performClick();
		AppDriver.idle(100);
		// Answering no leaves both conversations in the store.
		assertEquals(2, app().getDbManager().getMsgUserList(0).size());

		// The message drawer's row opens the conversation too.
		ListView w_drawer = (ListView) w_main.findViewById(R.id.lv_recent_messages);
		// The drawer list is filled on onNewMessage, so it is called before counting the drawer
		// rows.
		w_main.onNewMessage(null);
		AppDriver.idle(100);
		assertEquals(2, w_drawer.getAdapter().getCount());
		w_drawer.getAdapter().getView(0, null, w_drawer).performClick();
		AppDriver.idle(100);
		assertTrue(AppDriver.current(w_main) instanceof MessageFragment);

		w_main.findViewById(R.id.msgulist_btn_alldel).performClick();
		AppDriver.idle(100);
		w_ask = (YorNDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		assertEquals(w_main.getString(R.string.message_dlgmsg_del), ((TextView) w_ask.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		w_ask.getView().findViewById(R.id.dil_yorn_yes).performClick();
		AppDriver.idle(100);
		assertEquals(0, app().getDbManager().getMsgUserList(0).size());
		assertEquals(0, w_drawer.getAdapter().getCount());
		// Deleting every conversation leaves the friend mark untouched.
		assertEquals(1, app().getDbManager().isFriendUser(1002));
	}
}
