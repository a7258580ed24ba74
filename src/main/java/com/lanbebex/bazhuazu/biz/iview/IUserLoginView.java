package com.lanbebex.bazhuazu.biz.iview;

import com.lanbebex.bazhuazu.biz.IMvpView;

/**
 * Countdown text arrives as whole seconds with an "s" suffix, for example "42s". setSp receives
 * the userId and accessToken from a successful login.
 */
public interface IUserLoginView extends IMvpView{

    /**
     * 执行按钮倒计时
     * @param sec
     */
    void executeButtonCountDown(String sec);

    /**
     * 清除编辑框内容
     */
    void clearEditContent();

    /**
     * 保存SP
     * @param userId  userId
     * @param token   token
     */
    void setSp(String userId , String token);

    /** 按钮倒计时开启 */
    void startButtonCountDown();

    /** 按钮倒计时结束 */
    void stopButtonCountDown();

}
