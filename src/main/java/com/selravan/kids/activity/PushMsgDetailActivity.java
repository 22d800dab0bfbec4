package com.selravan.kids.activity;

/**
 * A screen that the message center opens; its own content is not part of this app yet.
 */
public class PushMsgDetailActivity extends BaseActivity {
}
