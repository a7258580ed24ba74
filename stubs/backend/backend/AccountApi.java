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
            public Reply handle(Request request, User user) {
                Map<String, Object> value = new LinkedHashMap<>();
                synchronized (store) {
                    user.nickName = request.param("nickName");
                    value.put("nickName", user.nickName);
                }
                return Reply.ok("修改成功", value);
            }
        });
        routes.addWithSession("modifyUserIdentity.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                synchronized (store) {
                    user.identity = request.param("identity");
                }
                return Reply.ok("修改成功", null);
            }
        });
        routes.addWithSession("userLogout.aj", store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                store.logout(user);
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
            public Reply handle(Request request, User user) {
                synchronized (store) {
                    return Reply.ok("查询成功", new ArrayList<>(addresses ? user.addresses : user.bankAccounts));
                }
            }
        });
        routes.addWithSession(remove, store, new Routes.SessionHandler() {
            @Override
            public Reply handle(Request request, User user) {
                synchronized (store) {
                    List<JsonObject> list = addresses ? user.addresses : user.bankAccounts;
                    JsonObject entry = find(list, idKey, request.param(idKey));
                    if (entry == null) {
                        return Reply.refused(missing);
                    }
                    list.remove(entry);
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
    private Reply setAddress(JsonObject body, User user) {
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
            JsonObject address;
            if (body.has("addressId")) {
                address = find(user.addresses, "addressId", text(body, "addressId"));
                if (address == null) {
                    return Reply.refused("地址不存在");
                }
            } else {
                address = new JsonObject();
                address.addProperty("addressId", String.valueOf(nextAddressId++));
                user.addresses.add(address);
            }
            address.addProperty("name", name);
            address.addProperty("mobilePhone", phone);
            address.addProperty("province", text(body, "province"));
            address.addProperty("cityId", text(body, "cityId"));
            address.addProperty("district", district);
            address.addProperty("additionalAddress", road);
            address.addProperty("fullAddress", text(body, "province") + district + road);
            setDefault(user.addresses, address, "1".equals(text(body, "isDefault")));
        }
        return Reply.ok("保存成功", null);
    }

    /**
     * JSON body {userId, userName, bankAccount, accountId (to edit), bankAddress, isDefault, isDelete,
     * mobilePhone}: adds the account, or changes the user's account accountId; keeps one default.
     */
    private Reply setBankAccount(JsonObject body, User user) {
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
            JsonObject account;
            if (body.has("accountId")) {
                account = find(user.bankAccounts, "accountId", text(body, "accountId"));
                if (account == null) {
                    return Reply.refused("银行卡不存在");
                }
            } else {
                account = new JsonObject();
                account.addProperty("accountId", String.valueOf(nextAccountId++));
                user.bankAccounts.add(account);
            }
            account.addProperty("userName", holder);
            account.addProperty("bankAccount", number);
            account.addProperty("bankAddress", bank);
            account.addProperty("mobilePhone", text(body, "mobilePhone"));
            setDefault(user.bankAccounts, account, "1".equals(text(body, "isDefault")));
        }
        return Reply.ok("保存成功", null);
    }

    /** Records the user's account on the user's won lottery order, which becomes redeemed. */
    private Reply redeem(String orderId, String accountId, User user) {
        synchronized (store) {
            JsonObject account = find(user.bankAccounts, "accountId", accountId);
            if (account == null) {
                return Reply.refused("银行卡不存在");
            }
            JsonObject order = find(user.orders, "orderId", orderId);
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
    private Reply points(Request request, User user) {
        int rows = number(request.param("pageRows"), 20);
        int page = Math.max(1, number(request.param("pageNo"), 1));
        List<Map<String, Object>> list = new ArrayList<>();
        int total = 0;
        synchronized (store) {
            for (JsonObject record : user.points) {
                total += record.get("integral").getAsInt();
            }
            for (int i = user.points.size() - 1 - (page - 1) * rows; i >= 0 && list.size() < rows; i--) {
                JsonObject record = user.points.get(i);
                int integral = record.get("integral").getAsInt();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("integralType", record.get("integralType").getAsInt());
                row.put("createTime", text(record, "createTime"));
                row.put("integralNumber", (integral > 0 ? "+" : "") + integral);
                list.add(row);
            }
        }
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("totalIntegral", String.valueOf(total));
        value.put("list", list);
        return Reply.ok("查询成功", value);
    }

    /** Gives the user a points record: integralType 1 = 购物送积分, other = 其他来源. Hold the store's lock. */
    static void addPoints(User user, int integralType, int integral) {
        JsonObject record = new JsonObject();
        record.addProperty("integralType", integralType);
        record.addProperty("integral", integral);
        record.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.points.add(record);
    }

    /** Marks chosen as the list's default ("1") or not; a default one clears the others. */
    private static void setDefault(List<JsonObject> list, JsonObject chosen, boolean isDefault) {
        for (JsonObject item : list) {
            if (item == chosen) {
                item.addProperty("isDefault", isDefault ? "1" : "0");
            } else if (isDefault) {
                item.addProperty("isDefault", "0");
            }
        }
    }

    /** The first object in list whose key is id, or null; ShopApi uses these three as well. */
    static JsonObject find(List<JsonObject> list, String key, String id) {
        for (JsonObject item : list) {
            if (item.has(key) && item.get(key).getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    static String text(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString().trim();
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
