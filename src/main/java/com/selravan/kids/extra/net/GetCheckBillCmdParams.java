package com.selravan.kids.extra.net;

import com.selravan.kids.network.request.BasicParams;
import com.selravan.kids.network.response.BasicResult;

import java.lang.reflect.Type;

/**
 * Asks the watch to text its bill query command to the operator: traffic 0 the high (balance)
 * query, 1 the low (traffic) query.
 */
public class GetCheckBillCmdParams extends BasicParams {
    String userkey;
    String userid;
    String terminalid;
    String phone;
    int traffic;

    public GetCheckBillCmdParams(String userkey, String userid, String terminalid, String phone, int traffic) {
        super("getcheckbillcmd");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phone = phone;
        this.traffic = traffic;
    }

    public int getTraffic() {
        return traffic;
    }

    @Override
    public Type getResponsePojo() {
        return BasicResult.class;
    }
}
