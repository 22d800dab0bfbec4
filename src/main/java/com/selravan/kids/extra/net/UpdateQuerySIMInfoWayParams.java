/*
 * Sends the updatequerysiminfoway request with the user key, user id, watch id, the two query
 * command strings and the number.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.network.request.BasicParams;
import com.selravan.kids.network.response.BasicResult;

import java.lang.reflect.Type;

/**
 * Saves the watch's bill query commands (cxll traffic, cxye balance) and the operator number.
 */
public class UpdateQuerySIMInfoWayParams extends BasicParams {
    String userkey;
    String userid;
    String terminalid;
    String cxll;
    String cxye;
    String number;

    public UpdateQuerySIMInfoWayParams(String userkey, String userid, String terminalid,
            String cxll, String cxye, String number) {
        super("updatequerysiminfoway");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.cxll = cxll;
        this.cxye = cxye;
        this.number = number;
    }

    @Override
    public Type getResponsePojo() {
        // The reply is typed as the plain BasicResult, not a subclass.
        return BasicResult.class;
    }
}
