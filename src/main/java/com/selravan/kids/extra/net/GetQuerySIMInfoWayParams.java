/*
 * Builds the request for the getquerysiminfoway action from user key, user id and terminal id, and
 * names GetQuerySIMInfoWayResult as its response type.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.network.request.BasicParams;

import java.lang.reflect.Type;

public class GetQuerySIMInfoWayParams extends BasicParams {
    String userkey;
    String terminalid;
    String userid;

    /**
     * Takes userkey, userid, terminalid in that order, which differs from the field order, so
     * callers must follow the parameter list.
     */
    public GetQuerySIMInfoWayParams(String userkey, String userid, String terminalid) {
        super("getquerysiminfoway");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.userid = userid;
    }

    @Override
    public Type getResponsePojo() {
        return GetQuerySIMInfoWayResult.class;
    }
}
