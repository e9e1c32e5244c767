package com.elnoren.mobile.server;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/**
 * The stand-in server's payments: a wallet balance per user (cents, seeded under "wallets"),
 * orders made for a method (1 WeChat, 2 Alipay, 3 wallet; kept under "orders"), wallet payments
 * taken from the balance, Alipay results checked against the order string it handed out, and a
 * red packet's pay status read from its orders. An order is paid only when the payment's own
 * server says so, which no part of this machine is: a test marks a WeChat order paid in the state,
 * and an Alipay trade paid under "alipayTrades" (by order id), as Alipay's notice would.
 */
final class PayEndpoints {

    private final StubServer server;

    private PayEndpoints(StubServer server) throws Exception {
        this.server = server;
        server.state.put("orders", new JSONObject());
        server.state.put("alipayTrades", new JSONObject());
    }

    static void register(StubServer server) throws Exception {
        PayEndpoints pay = new PayEndpoints(server);
        server.register("/pay/balance", pay::balance);
        server.register("/pay/order", pay::order);
        server.register("/pay/verify", pay::verify);
        server.register("/pay/redpacket/status", pay::redPacketStatus);
    }

    private String caller(StubServer.Request request) {
        return LoginEndpoints.sessionUser(server, request.cookies.get("sid"));
    }

    private static String refuse(String why) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", why).toString();
    }

    private String balance(StubServer.Request request) throws Exception {
        String user = caller(request);
        if (user == null || !user.equals(request.param("uid"))) {
            return refuse("未登录");
        }
        return new JSONObject().put("result", 1).put("msg", server.state.getJSONObject("wallets").optInt(user)).toString();
    }

    /** params is the order's JSON: money (cents) and, for a red packet, its id. */
    private String order(StubServer.Request request) throws Exception {
        String user = caller(request);
        if (user == null) {
            return refuse("未登录");
        }
        JSONObject params;
        try {
            params = new JSONObject(request.param("params"));
        } catch (Exception e) {
            return refuse("订单参数错误");
        }
        JSONObject orders = server.state.getJSONObject("orders");
        String id = "o" + (orders.length() + 1);
        int money = params.getInt("money");
        JSONObject order = new JSONObject().put("id", id).put("user", user).put("money", money)
                .put("type", request.param("type")).put("redPacketId", params.optString("id"))
                .put("toUid", request.param("toUid")).put("paid", false);
        JSONObject msg = new JSONObject().put("orderId", id);
        switch (String.valueOf(request.param("type"))) {
            case "3":
                JSONObject wallets = server.state.getJSONObject("wallets");
                int balance = wallets.optInt(user);
                if (balance < money) {
                    return refuse("余额不足");
                }
                wallets.put(user, balance - money);
                order.put("paid", true);
                break;
            case "1":
                JSONObject wx = server.state.getJSONObject("wxPay");
                msg.put("appid", wx.getString("appid")).put("partnerid", wx.getString("partnerid"))
                        .put("prepayid", id).put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay");
                msg.put("sign", UUID.nameUUIDFromBytes(msg.toString().getBytes("UTF-8")).toString());
                break;
            case "2":
                String sa = "out_trade_no=" + id + "&total_amount=" + String.format("%d.%02d", money / 100, money % 100);
                order.put("sa", sa);
                msg.put("sa", sa);
                break;
            default:
                return refuse("不支持的支付方式");
        }
        orders.put(id, order);
        return new JSONObject().put("result", 1).put("msg", msg).toString();
    }

    /**
     * resultString: Alipay's result, the order string handed out with "&success=true" after it,
     * which any client can write: the order is paid only when Alipay's side marked its trade paid.
     */
    private String verify(StubServer.Request request) throws Exception {
        String user = caller(request);
        String result = request.param("resultString");
        JSONObject orders = server.state.getJSONObject("orders");
        for (Iterator<String> ids = orders.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject order = orders.getJSONObject(id);
            if (order.getString("user").equals(user) && order.has("sa")
                    && (order.getString("sa") + "&success=true").equals(result)) {
                if (!server.state.getJSONObject("alipayTrades").optBoolean(id)) {
                    return new JSONObject().put("result", 0).toString();
                }
                order.put("paid", true);
                return new JSONObject().put("result", 1).put("msg", id).toString();
            }
        }
        return refuse("支付验证失败");
    }

    private String redPacketStatus(StubServer.Request request) throws Exception {
        if (caller(request) == null) {
            return refuse("未登录");
        }
        String redPacket = request.param("id");
        JSONObject orders = server.state.getJSONObject("orders");
        boolean found = false;
        boolean paid = false;
        for (Iterator<String> ids = orders.keys(); ids.hasNext(); ) {
            JSONObject order = orders.getJSONObject(ids.next());
            if (!order.getString("redPacketId").isEmpty() && order.getString("redPacketId").equals(redPacket)) {
                found = true;
                paid |= order.getBoolean("paid");
            }
        }
        if (!found) {
            return refuse("没有这个红包");
        }
        return new JSONObject().put("result", 1).put("msg", new JSONObject().put("payStatus", paid ? 1 : 0)).toString();
    }
}
