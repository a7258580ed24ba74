package com.lanbebex.bazhuazu.biz;

/**
 * Common view callbacks. The shown callers pass onError a tag for the failed request: "验证码", "登录"
 * or "".
 */
public interface IMvpView {

     /**
      * 显示内容
      */
     void showLoading();

     /**
      * 隐藏内容
      */
     void hideLoading();

     /**
      * 成功
      */
     void onSuccess();

     /**
      * 失败提示
      * @param msg
      */
     void onError(String msg , String type);
}
