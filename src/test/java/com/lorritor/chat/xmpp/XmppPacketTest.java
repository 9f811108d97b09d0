/*
 * Round-trip tests of XmppPacket's JSON form. A packet is built, written with toJSONString, read
 * back with fromJSONString, and its fields are compared. They cover every pairing of type and
 * subtype, percent-encoded text when the last constructor argument is 1, and inputs that
 * fromJSONString turns into null.
 */
package com.lorritor.chat.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.xmpp.XmppPacket.PacketSubType;
import com.lorritor.chat.xmpp.XmppPacket.PacketType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppPacketTest {

	private static UserInfo user(int p_UserId, String p_NickName) {
		UserInfo w_user = new UserInfo();
		w_user.UserId = p_UserId;
		w_user.NickName = p_NickName;
		// A non-default VipLevel shows that the level is carried inside FromUser.
		w_user.VipLevel = 2;
		return w_user;
	}

	@Test
	public void everyTypeAndSubtypeSurvivesTheWire() {
		// Every PacketType is crossed with every PacketSubType, so a constant added to either enum
		// is tested without a change here.
		for (PacketType w_type : PacketType.values()) {
			for (PacketSubType w_subType : PacketSubType.values()) {
				String w_json = new XmppPacket(w_type, w_subType, 5L, user(1, "A"), user(2, "B"), "text " + w_subType, 0).toJSONString();
				XmppPacket w_packet = XmppPacket.fromJSONString(w_json);
				assertEquals(w_type, w_packet.Type);
				assertEquals(w_subType, w_packet.SubType);
				assertEquals("text " + w_subType, w_packet.Content);
				assertEquals("A", w_packet.FromUser.NickName);
				assertEquals(2, w_packet.FromUser.VipLevel);
				assertEquals(2, w_packet.ToUser.UserId);
			}
		}
	}

	@Test
	public void urlEncodedPacketsAreDecoded() throws Exception {
		// With Encording 1, the encoded content and nickname come back decoded: %2C becomes a
		// comma and %20 a space.
		XmppPacket w_packet = XmppPacket.fromJSONString(new XmppPacket(PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text,
				5L, user(1, "Kim%20Minji"), user(2, "B"), "Hello%2C%20world", 1).toJSONString());
		assertEquals("Hello, world", w_packet.Content);
		assertEquals("Kim Minji", w_packet.FromUser.NickName);
		assertEquals(1, w_packet.Encording);
	}

	@Test
	public void malformedOrOutOfRangePacketsAreRefused() throws Exception {
		String w_good = new XmppPacket(PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, 5L, user(1, "A"),
				user(2, "B"), "x", 0).toJSONString();
		assertNull(XmppPacket.fromJSONString("not json"));
		// Setting type to values().length is one past the last valid type, and subtype -1 is one
		// below the first. Both give null, as do text that is not JSON and a packet with no
		// from_user.
		assertNull(XmppPacket.fromJSONString(new JSONObject(w_good).put("type", PacketType.values().length).toString()));
		assertNull(XmppPacket.fromJSONString(new JSONObject(w_good).put("subtype", -1).toString()));
		JSONObject w_noUser = new JSONObject(w_good);
		w_noUser.remove("from_user");
		assertNull(XmppPacket.fromJSONString(w_noUser.toString()));
	}
}
