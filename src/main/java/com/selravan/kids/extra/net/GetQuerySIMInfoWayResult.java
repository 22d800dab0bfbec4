/*
 * Response to the SIM info query: the BasicResult fields plus a nested result object holding four
 * strings.
 */
package com.selravan.kids.extra.net;

import com.selravan.kids.network.response.BasicResult;

public class GetQuerySIMInfoWayResult extends BasicResult {
    public Result result;

    public static class Result {
        public String cxll;
        public String cxye;
        public String number;
        public String phone;
    }
}
