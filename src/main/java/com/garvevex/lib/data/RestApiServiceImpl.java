package com.garvevex.lib.data;

import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.Summer;

/**
 * Sends a built request through Summer's requester; the answer reaches the builder's listener.
 */
public class RestApiServiceImpl {

    public void get(RequestBuilder<?> builder) {
        Summer.doGet(builder);
    }

    public void post(RequestBuilder<?> builder) {
        Summer.doPost(builder);
    }
}
