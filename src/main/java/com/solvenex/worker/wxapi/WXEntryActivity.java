package com.solvenex.worker.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

//微信请求回调页面
public class WXEntryActivity extends WXCallbackActivity {
}
