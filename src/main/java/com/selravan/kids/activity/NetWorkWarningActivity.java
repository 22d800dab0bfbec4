package com.selravan.kids.activity;

/**
 * A screen that the map and account screens open; its own content is not part of this app yet.
 */
public class NetWorkWarningActivity extends BaseActivity {
}
