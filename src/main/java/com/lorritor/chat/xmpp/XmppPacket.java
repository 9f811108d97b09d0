/*
 * Models one chat signalling packet and converts it to and from a JSON string. toJSONString writes
 * both enums as ordinals, a clock stamp, both users, the content and an encoding flag.
 * fromJSONString parses such text back and range-checks both ordinals. With encoding 1 it
 * URL-decodes the users and the content. A JSON error gives an empty string or a null packet
 * instead of an exception, so callers must check for both.
 */
package com.lorritor.chat.xmpp;

import com.lorritor.chat.data.UserInfo;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppPacket {
	
	/**
	 * Sent as its ordinal, so the order of these constants is the wire format; inserting or
	 * reordering one changes what peers read, so append new ones at the end.
	 */
	public enum PacketType {
		PacketType_Check, 
		PacketType_Video, 
		PacketType_Message, 
		PacketType_Select,
		PacketType_RandomVideo
	}
	
	/**
	 * Also sent by ordinal: the nine constants map to 0 through 8, so a peer's subtype 8 means
	 * PacketSubType_Video_Text.
	 */
	public enum PacketSubType {
		PacketSubType_Run, 
		PacketSubType_Service,
		
		PacketSubType_Video, 
		PacketSubType_Video_Start, 
		PacketSubType_Video_Date, 
		
		PacketSubType_Message_Text,
		PacketSubType_Message_Image,
		
		PacketSubType_Select_Friend,

		PacketSubType_Video_Text
	};

	public PacketType 	Type;
	public PacketSubType SubType;
	public Long			SendTime;
	public UserInfo		FromUser;
	public UserInfo		ToUser;
	public String		Content;
    /**
     * Only 1 selects URL-decoding on read; any other value, or a missing key read as 0, is taken
     * as plain text.
     */
    public int			Encording;
	
	public XmppPacket(PacketType p_packetType, PacketSubType p_packetSubType, Long p_SendTime, UserInfo p_fromUser, UserInfo p_toUser, int p_nEncoding)
	{
		this.Type = p_packetType;
		this.SubType = p_packetSubType;
		this.SendTime = p_SendTime;
		this.FromUser = p_fromUser;
		this.ToUser = p_toUser;
		this.Content = "";
        this.Encording = p_nEncoding;
	}
	
	public XmppPacket(PacketType p_packetType, PacketSubType p_packetSubType, Long p_SendTime, UserInfo p_fromUser, UserInfo p_toUser, String p_strContent, int p_nEncoding)
	{
		this.Type = p_packetType;
		this.SubType = p_packetSubType;
		this.SendTime = p_SendTime;
        this.FromUser = p_fromUser;
		this.ToUser = p_toUser;
		this.Content = p_strContent;
        this.Encording = p_nEncoding;
	}
	
	private JSONObject toJSONObject()
	{
		JSONObject w_json = new JSONObject();
		try {
			w_json.put("type", new Integer(this.Type.ordinal()));
			w_json.put("subtype", new Integer(this.SubType.ordinal()));
			
			// The stamp comes from the clock at serialisation time, so the SendTime field is never
			// what goes out.
			w_json.put("sendtime", new Long(System.currentTimeMillis()));
			
			w_json.put("from_user", this.FromUser.toJSONObject());
			w_json.put("to_user", this.ToUser.toJSONObject());
			w_json.put("content", this.Content);
			// The reader URL-decodes the users and the content of a packet with encoding 1.
			w_json.put("encoding", this.Encording);
		} catch (JSONException e) {
			// A failed put discards the whole object, and toJSONString turns this null into an
			// empty string.
			w_json = null;
		}
		return w_json;
	}

	public String toJSONString()
	{
		JSONObject w_json = this.toJSONObject();
		return (w_json == null) ? "" : w_json.toString();
	}
	
	public static XmppPacket fromJSONString(String p_strJson)
	{	
		try {
			JSONObject w_json = new JSONObject(p_strJson);
			if ( w_json == null )
				return null;
			// getInt throws JSONException on a missing or non-numeric key, and the outer catch
			// turns that into a null packet.
			int w_nType = w_json.getInt("type");
			int w_nSubType = w_json.getInt("subtype");
			// For example, PacketType has five constants, so a type of 5 or -1 returns null
			// instead of indexing past values().
			if ( w_nType < 0 || w_nType >= PacketType.values().length )
				return null;
			if ( w_nSubType < 0 || w_nSubType >= PacketSubType.values().length )
				return null;
            int w_nEncoding = 0;
            if ( w_json.has("encoding") )
                w_nEncoding = w_json.getInt("encoding");

			Long w_SendTime = w_json.getLong("sendtime");
			
			UserInfo w_fromUser;
			UserInfo w_toUser;
			String w_strContent = "";
			if ( w_nEncoding == 1 )
            {
                JSONObject w_jsonFromUser = w_json.getJSONObject("from_user");
                if ( w_jsonFromUser == null )
                    w_fromUser = null;
                else
                    w_fromUser = UserInfo.fromJSONObjectDecode(w_jsonFromUser);

                JSONObject w_jsonToUser = w_json.getJSONObject("to_user");
                if ( w_jsonToUser == null )
                    w_toUser = null;
                else
                    w_toUser = UserInfo.fromJSONObjectDecode(w_jsonToUser);
                try {
                    // URLDecoder also turns + into a space; if decoding fails, content stays empty
                    // and the packet is still built.
                    w_strContent = URLDecoder.decode(w_json.getString("content"), "utf-8");
                }
                catch (Exception e)
                {}
            }
			else
            {
                JSONObject w_jsonFromUser = w_json.getJSONObject("from_user");
                if ( w_jsonFromUser == null )
                    w_fromUser = null;
                else
                    w_fromUser = UserInfo.fromJSONObject(w_jsonFromUser);

                JSONObject w_jsonToUser = w_json.getJSONObject("to_user");
                if ( w_jsonToUser == null )
                    w_toUser = null;
                else
                    w_toUser = UserInfo.fromJSONObject(w_jsonToUser);
                w_strContent = w_json.getString("content");
            }
			
			// SendTime keeps the value read, but serialising this packet again writes a fresh
			// clock stamp.
			XmppPacket w_pkt = new XmppPacket(PacketType.values()[w_nType], PacketSubType.values()[w_nSubType], w_SendTime, w_fromUser, w_toUser, w_strContent, w_nEncoding);
			return w_pkt;
		} catch (JSONException e) {
			return null;
		}
	}
};
