/*
 * Describes the setwatchtime request, which carries the user, the watch and the new time. It names
 * BasicResult as the type its response is parsed into.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.network.request.BasicParams;
import com.selravan.kids.network.response.BasicResult;

import java.lang.reflect.Type;

/**
 * Sets the watch's clock to time ("yyyy-MM-dd HH:mm").
 */
public class SetWatchTimeParams extends BasicParams {
    String userkey;
    String userid;
    String terminalid;
    String time;

    public SetWatchTimeParams(String userkey, String userid, String terminalid, String time) {
        super("setwatchtime");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.time = time;
    }

    @Override
    public Type getResponsePojo() {
        return BasicResult.class;
    }
}
