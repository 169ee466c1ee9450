/*
 * Callback through which BaseRequest adds headers to each outgoing request; it also receives
 * Messages.
 */
package com.obvovik.net;

import android.os.Message;

import org.apache.http.client.methods.HttpRequestBase;

public interface DataServiceListener {
	public void sendMessage(Message msg);
	public void setHttpHeader(HttpRequestBase httpRequest);
}
