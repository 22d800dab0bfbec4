/*
 * Pairs one bill message's date-time text with its content, both kept as public strings.
 */
package com.selravan.kids.entity;

public class BillMessage {
    public String datetime;// 日期
    public String message;// 内容
}
