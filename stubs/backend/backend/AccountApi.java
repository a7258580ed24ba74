// Part of the stand-in backend (see Main): the user's own account data.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nickname and identity code (UpdateUsernameActivity), logout (SettingActivity), delivery addresses
 * (MyAdressActivity, AddAdressActivity, SubmitOrderActivity), bank accounts (MyBankCardActivity,
 * AddBankCardActivity), redeeming a won lottery order to a bank account (MyBankCardActivity,
 * AddBankOkActivity) and the points history (IntegralActivity).
 */
final class AccountApi {

    /** Lottery order states (orderBusinessStatus): won, and redeemed to a bank account. */
    static final int LOTTERY_WON = 9602;
    static final int LOTTERY_REDEEMED = 9605;

    private final Store store;
    /** Next addressId / accountId; guarded by the store's lock. */
    private int nextAddressId = 1;
    private int nextAccountId = 1;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.addWithSession("updateNickName.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                Map<String, Object> value = new LinkedHashMap<>();
                synchronized (store) {
                    u.nickName = r.param("nickName");
                    value.put("nickName", u.nickName);
                }
                return Reply.ok("修改成功", value);
            }
        });
        routes.addWithSession("modifyUserIdentity.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                synchronized (store) {
                    u.identity = r.param("identity");
                }
                return Reply.ok("修改成功", null);
            }
        });
        routes.addWithSession("userLogout.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                store.logout(u);
                return Reply.ok("退出成功", null);
            }
        });

        routes.addWithSession("setAddress.aj", store, (r, u) -> setAddress(r.json, u));
        routes.addWithSession("setBandAccount.aj", store, (r, u) -> setBankAccount(r.json, u));
        registerList(routes, true, "queryAddressByUserId.aj", "removeAddress.aj", "addressId", "地址不存在");
        registerList(routes, false, "queryBankAccountByUserId.aj", "removeBankAccount.aj", "accountId", "银行卡不存在");

        routes.addWithSession("udpateLotteryOrderBank.aj", store, (r, u) -> redeem(r.param("orderId"), r.param("accountId"), u));
        routes.addWithSession("queryIntegralDetailList.aj", store, (r, u) -> points(r, u));
    }

    /**
     * query: the user's addresses (or bank accounts); remove (idKey): deletes the user's one, else refuses
     * with missing.
     */
    private void registerList(Routes routes, final boolean addresses, String query, String remove,
                              final String idKey, final String missing) {
        routes.addWithSession(query, store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                synchronized (store) {
                    return Reply.ok("查询成功", new ArrayList<>(addresses ? u.addresses : u.bankAccounts));
                }
            }
        });
        routes.addWithSession(remove, store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request r, User u) {
                synchronized (store) {
                    List<JsonObject> list = addresses ? u.addresses : u.bankAccounts;
                    JsonObject a = find(list, idKey, r.param(idKey));
                    if (a == null) {
                        return Reply.refused(missing);
                    }
                    list.remove(a);
                }
                return Reply.ok("删除成功", null);
            }
        });
    }

    /**
     * JSON body {userId, mobilePhone, name, province, cityId, district, additionalAddress, addressId (to
     * edit), isDefault, isDelete}: adds the address, or changes the user's address addressId. A default
     * address makes the others non-default.
     */
    private Reply setAddress(JsonObject body, User u) {
        if (body == null) {
            return Reply.refused("参数错误");
        }
        String name = text(body, "name");
        String phone = text(body, "mobilePhone");
        String district = text(body, "district");
        String road = text(body, "additionalAddress");
        if (name.isEmpty() || phone.isEmpty() || district.isEmpty() || road.isEmpty()) {
            return Reply.refused("请填写完整的收货地址");
        }
        synchronized (store) {
            JsonObject a;
            if (body.has("addressId")) {
                a = find(u.addresses, "addressId", text(body, "addressId"));
                if (a == null) {
                    return Reply.refused("地址不存在");
                }
            } else {
                a = new JsonObject();
                a.addProperty("addressId", String.valueOf(nextAddressId++));
                u.addresses.add(a);
            }
            a.addProperty("name", name);
            a.addProperty("mobilePhone", phone);
            a.addProperty("province", text(body, "province"));
            a.addProperty("cityId", text(body, "cityId"));
            a.addProperty("district", district);
            a.addProperty("additionalAddress", road);
            a.addProperty("fullAddress", text(body, "province") + district + road);
            setDefault(u.addresses, a, "1".equals(text(body, "isDefault")));
        }
        return Reply.ok("保存成功", null);
    }

    /**
     * JSON body {userId, userName, bankAccount, accountId (to edit), bankAddress, isDefault, isDelete,
     * mobilePhone}: adds the account, or changes the user's account accountId; keeps one default.
     */
    private Reply setBankAccount(JsonObject body, User u) {
        if (body == null) {
            return Reply.refused("参数错误");
        }
        String holder = text(body, "userName");
        String number = text(body, "bankAccount");
        String bank = text(body, "bankAddress");
        if (holder.isEmpty() || number.isEmpty() || bank.isEmpty()) {
            return Reply.refused("请填写完整的银行卡信息");
        }
        synchronized (store) {
            JsonObject a;
            if (body.has("accountId")) {
                a = find(u.bankAccounts, "accountId", text(body, "accountId"));
                if (a == null) {
                    return Reply.refused("银行卡不存在");
                }
            } else {
                a = new JsonObject();
                a.addProperty("accountId", String.valueOf(nextAccountId++));
                u.bankAccounts.add(a);
            }
            a.addProperty("userName", holder);
            a.addProperty("bankAccount", number);
            a.addProperty("bankAddress", bank);
            a.addProperty("mobilePhone", text(body, "mobilePhone"));
            setDefault(u.bankAccounts, a, "1".equals(text(body, "isDefault")));
        }
        return Reply.ok("保存成功", null);
    }

    /** Records the user's account on the user's won lottery order, which becomes redeemed. */
    private Reply redeem(String orderId, String accountId, User u) {
        synchronized (store) {
            JsonObject account = find(u.bankAccounts, "accountId", accountId);
            if (account == null) {
                return Reply.refused("银行卡不存在");
            }
            JsonObject order = find(u.orders, "orderId", orderId);
            if (order == null || !order.has("modelType") || order.get("modelType").getAsInt() != 100) {
                return Reply.refused("订单不存在");
            }
            if (order.get("orderBusinessStatus").getAsInt() != LOTTERY_WON) {
                return Reply.refused("该订单不能兑奖");
            }
            order.addProperty("accountId", accountId);
            order.addProperty("userName", text(account, "userName"));
            order.addProperty("bankAccount", text(account, "bankAccount"));
            order.addProperty("bankAddress", text(account, "bankAddress"));
            order.addProperty("orderBusinessStatus", LOTTERY_REDEEMED);
        }
        return Reply.ok("兑奖申请已提交", null);
    }

    /**
     * pageRows, pageNo (0 and 1 are both the first page): the total of all the user's points records and
     * one page of them, newest first.
     */
    private Reply points(Request r, User u) {
        int rows = number(r.param("pageRows"), 20);
        int page = Math.max(1, number(r.param("pageNo"), 1));
        List<Map<String, Object>> list = new ArrayList<>();
        int total = 0;
        synchronized (store) {
            for (JsonObject p : u.points) {
                total += p.get("integral").getAsInt();
            }
            for (int i = u.points.size() - 1 - (page - 1) * rows; i >= 0 && list.size() < rows; i--) {
                JsonObject p = u.points.get(i);
                int n = p.get("integral").getAsInt();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("integralType", p.get("integralType").getAsInt());
                row.put("createTime", text(p, "createTime"));
                row.put("integralNumber", (n > 0 ? "+" : "") + n);
                list.add(row);
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("totalIntegral", String.valueOf(total));
        value.put("list", list);
        return Reply.ok("查询成功", value);
    }

    /** Gives the user a points record: integralType 1 = 购物送积分, other = 其他来源. Hold the store's lock. */
    static void addPoints(User u, int integralType, int integral) {
        JsonObject p = new JsonObject();
        p.addProperty("integralType", integralType);
        p.addProperty("integral", integral);
        p.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        u.points.add(p);
    }

    /** Marks chosen as the list's default ("1") or not; a default one clears the others. */
    private static void setDefault(List<JsonObject> list, JsonObject chosen, boolean isDefault) {
        for (JsonObject o : list) {
            if (o == chosen) {
                o.addProperty("isDefault", isDefault ? "1" : "0");
            } else if (isDefault) {
                o.addProperty("isDefault", "0");
            }
        }
    }

    /** The first object in list whose key is id, or null; ShopApi uses these three as well. */
    static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (o.has(key) && o.get(key).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
