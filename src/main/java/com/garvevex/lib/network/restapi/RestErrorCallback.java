/*
 * Error-only callback that takes just a failure message.
 */
package com.garvevex.lib.network.restapi;

public interface RestErrorCallback {

	void error(final String msg);

}
