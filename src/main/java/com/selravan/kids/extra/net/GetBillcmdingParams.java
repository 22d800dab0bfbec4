/*
 * Describes the getbillcmding request for a user and a watch, carried in userkey, userid and
 * terminalid. It names AllBillResult as the type its response is parsed into.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.entity.AllBillResult;
import com.selravan.kids.network.request.BasicParams;

import java.lang.reflect.Type;

/**
 * Fetches the operator's replies to the watch's pending bill queries.
 */
public class GetBillcmdingParams extends BasicParams {
    String userkey;
    String userid;
    String terminalid;

    public GetBillcmdingParams(String userkey, String userid, String terminalid) {
        super("getbillcmding");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    @Override
    public Type getResponsePojo() {
        return AllBillResult.class;
    }
}
