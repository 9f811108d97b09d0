/* Plain stand-in for the billing helper's result: a response code and its message. */
package com.example.android.trivialdrivesample.util;

public class IabResult {

	private final int m_Response;
	private final String m_Message;

	public IabResult(int p_response, String p_message) {
		m_Response = p_response;
		m_Message = p_message;
	}

	public boolean isSuccess() {
		return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String getMessage() {
		return m_Message;
	}
}
