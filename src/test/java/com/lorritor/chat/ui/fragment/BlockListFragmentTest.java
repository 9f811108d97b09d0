/*
 * Signs in as a fixture member, opens the block list from the menu and checks that the grid shows
 * exactly the one member that account has blocked. The grid is inside a pull-to-refresh wrapper,
 * so the test unwraps it and waits up to ten seconds for the adapter to fill before counting.
 */
package com.lorritor.chat.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockListFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	@Test
	public void blockListShowsTheBlockedUsers() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("junho", "pw1002");
		w_main.findViewById(R.id.menu_btn_block).performClick();
		AppDriver.idle(300);
		// The block list reuses the gv_friend grid, and its rows are read through the adapter
		// rather than the laid-out children.
		AbsListView w_grid = ((PullToRefreshBase<?>) w_main.findViewById(R.id.gv_friend)).getRefreshableView();
		assertTrue(AppDriver.idleUntil(() -> w_grid.getAdapter().getCount() > 0, 10000));
		assertEquals(1, w_grid.getAdapter().getCount());
		assertEquals("James", ((UserInfo) w_grid.getAdapter().getItem(0)).NickName);
	}
}
