package com.lanbebex.bazhuazu.biz.iview;

import com.lanbebex.bazhuazu.biz.IMvpView;

/**
 * When the nickname is empty, setMessage receives the masked phone number. The setMessage_m values
 * are the server's strings, passed through unchanged.
 */
public interface IMineFragmentView  extends IMvpView{

    /**
     * 设置「头像、用户名、客服」
     * @param imgUrl
     * @param username
     * @param customerService
     */
    void setMessage(String imgUrl, String username, String customerService);

    /**
     * 设置「中转币、卡券个数、终端数量」
     * @param transitCurrency
     * @param cardCoupons
     * @param cardCount
     */
    void setMessage_m(String transitCurrency, String cardCoupons, String cardCount);
}
