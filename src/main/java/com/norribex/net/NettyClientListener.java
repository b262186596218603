package com.norribex.net;

public interface NettyClientListener<T> {

    /** A message from the link with this index. */
    void onMessageResponseClient(T msg, int index);

    /** 1 when the link is up, any other status when it is down. */
    void onClientStatusConnectChanged(int statusCode, int index);
}
