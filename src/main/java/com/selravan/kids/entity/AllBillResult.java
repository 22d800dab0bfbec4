/*
 * Holds a bill query reply: a result with a list of SMS entries, each holding one message body.
 */
package com.selravan.kids.entity;

import com.selravan.kids.network.response.BasicResult;

import java.util.List;

public class AllBillResult extends BasicResult {
    public static class Sms {
        public String smsbody;
    }

    public static class BillResult {
        public List<Sms> sms;
    }

    public BillResult result;
}
