// Part of the stand-in backend (see Main): login by SMS code and the user's own data.
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paths web.app/common/send.aj, web.app/login/loginOrRegister.aj and web.app/userInfo/* (LoginPresenter,
 * MineFragmentPresenter).
 */
final class UserApi {

    private final Store store;
    /** Where the SMS codes "arrive": one line "SMS <phone> <code>" per code. */
    private final File smsFile = new File(System.getProperty("backend.sms", "target/backend/sms.log"));
    private final String customerService = System.getProperty("backend.customerService", "400-000-0000");

    UserApi(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.add("send.aj", r -> send(r));
        routes.add("loginOrRegister.aj", r -> loginOrRegister(r));
        routes.addWithSession("queryUserInfoById.aj", store, (r, u) -> userInfo(u));
        routes.addWithSession("queryUserAccountInfo.aj", store, (r, u) -> accountInfo(u));
        routes.addWithSession("updateImgUrl.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                synchronized (store) {
                    user.imgUrl = request.param("imgUrl");
                }
                return Reply.ok("修改成功", null);
            }
        });
    }

    /** mobilePhone: makes a code for the phone and sends it as an SMS. */
    private Reply send(Request request) throws IOException {
        String phone = request.param("mobilePhone");
        String code = store.newSmsCode(phone);
        deliverSms(phone, code);
        return Reply.ok("发送成功", null);
    }

    /**
     * mobilePhone, verificationCode (also mobileMac, mobileSource, mobileType, registerSource, which
     * this stand-in does not keep): checks the code, registers a new phone, logs the user in.
     */
    private Reply loginOrRegister(Request request) {
        String phone = request.param("mobilePhone");
        if (!store.takeSmsCode(phone, request.param("verificationCode"))) {
            return Reply.refused("验证码错误");
        }
        User user = store.userForPhone(phone);
        String token = store.newToken(user);
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("userId", user.userId);
        value.put("accessToken", token);
        return Reply.ok("登录成功", value);
    }

    private Reply userInfo(User user) {
        Map<String, Object> value = new LinkedHashMap<>();
        synchronized (store) {
            value.put("userId", user.userId);
            value.put("nickName", user.nickName);
            value.put("imgUrl", user.imgUrl);
            value.put("identity", user.identity);
        }
        value.put("customerService", customerService);
        return Reply.ok("查询成功", value);
    }

    /** integral = sum of the points records, cardCoupons = coupons usable now (unused, unexpired), cardCount = cards. */
    private Reply accountInfo(User user) {
        Map<String, Object> value = new LinkedHashMap<>();
        synchronized (store) {
            int integral = 0;
            for (JsonObject record : user.points) {
                integral += record.get("integral").getAsInt();
            }
            int unused = 0;
            for (JsonObject coupon : user.coupons) {
                if (CardsApi.couponState(coupon) == 1) {
                    unused++;
                }
            }
            value.put("integral", String.valueOf(integral));
            value.put("transitCurrency", user.transitCurrency.setScale(2, RoundingMode.HALF_UP).toPlainString());
            value.put("cardCoupons", String.valueOf(unused));
            value.put("cardCount", String.valueOf(user.cards.size()));
        }
        return Reply.ok("查询成功", value);
    }

    /** Appends "SMS <phone> <code>" to the SMS file and prints it, as the phone would receive it. */
    private synchronized void deliverSms(String phone, String code) throws IOException {
        String line = "SMS " + phone + " " + code;
        File dir = smsFile.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(smsFile, true), StandardCharsets.UTF_8)) {
            writer.write(line + "\n");
        }
        System.out.println(line);
    }
}
