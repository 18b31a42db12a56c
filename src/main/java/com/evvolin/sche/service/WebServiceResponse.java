/*
 * Receives a WebService reply on the main thread: either the body and action, or an error message.
 */
package com.evvolin.sche.service;

public interface WebServiceResponse {
	void onSuccess(String response, String action);
	void onFailure(String errorMsg);
}
