/* Part of the stand-in for the app's server (stubs/server): request codes of one area. */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 门禁卡订单与缴费: goods, freight, orders and pending fees. Nothing here ever marks a payment paid. */
public class PayRoutes {
    static void register(Map<String, Handler> r) {
        // 缴费列表: the caller's unpaid fees {paymentList:[{id, payname, spend (fen)}]}
        r.put("1101", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : c.store.where("payments", "userId", c.me().getString("userId"))) {
                if ("0".equals(p.getString("state"))) {
                    JSONObject o = new JSONObject();
                    o.put("id", p.getString("id"));
                    o.put("payname", p.getString("payname"));
                    o.put("spend", p.getString("spend"));
                    list.add(o);
                }
            }
            JSONObject body = new JSONObject();
            body.put("paymentList", list);
            return body;
        });
        // 门禁卡入口 {goodsName}
        r.put("1001", c -> {
            c.me();
            JSONObject body = new JSONObject();
            body.put("goodsName", goods(c).getString("goodsName"));
            return body;
        });
        // 支付设置 (no fields)
        r.put("1002", c -> {
            c.me();
            return new JSONObject();
        });
        // 最近一笔订单
        r.put("1003", c -> {
            List<JSONObject> orders = orders(c);
            return orders.isEmpty() ? null : orders.get(0);
        });
        // 订单历史 {hpList:[PayOrderInfo]}, newest first
        r.put("1004", c -> {
            JSONObject body = new JSONObject();
            body.put("hpList", orders(c));
            return body;
        });
        // 删除订单 {id}: the caller's own
        r.put("1005", c -> {
            JSONObject o = c.store.find("cardOrders", "id", c.str("id"));
            if (o == null || !c.me().getString("userId").equals(o.getString("userId"))) {
                throw new Call.Fail("订单不存在");
            }
            c.store.remove("cardOrders", "id", o.getString("id"));
            return new JSONObject();
        });
        // 下单: unit price of the chosen style × num + freight of the address's region, unpaid → PayOrder{id, price, priceName, orderNum}
        r.put("1006", c -> {
            JSONObject me = c.me();
            JSONObject g = c.store.find("cardGoods", "id", c.str("explainId"));
            JSONObject son = null;
            for (int i = 0; g != null && i < g.getJSONArray("listsons").size(); i++) {
                if (g.getJSONArray("listsons").getJSONObject(i).getString("id").equals(c.str("chooseId"))) {
                    son = g.getJSONArray("listsons").getJSONObject(i);
                }
            }
            if (son == null) {
                throw new Call.Fail("请选择款式");
            }
            int num = c.data.getIntValue("num");
            String address = c.str("address") == null ? "" : c.str("address");
            if (num < 1 || address.isEmpty() || c.str("phone") == null || c.str("phone").isEmpty()) {
                throw new Call.Fail("请填写数量、电话和收货地址");
            }
            BigDecimal unit = new BigDecimal(son.getString("price"));
            BigDecimal freight = freight(c, address);
            String id = c.store.newId();
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("userId", me.getString("userId"));
            o.put("goodsId", g.getString("id"));
            o.put("chooseId", son.getString("id"));
            o.put("priceName", g.getString("goodsName"));
            o.put("userName", me.getString("name"));
            o.put("phone", c.str("phone"));
            o.put("address", address);
            o.put("orderNum", "DC" + ChatRoutes.now("yyyyMMdd") + id);
            o.put("payTime", ChatRoutes.now("yyyy-MM-dd HH:mm:ss"));
            o.put("num", String.valueOf(num));
            o.put("univalent", unit.setScale(2).toPlainString());
            o.put("freight", freight.setScale(2).toPlainString());
            o.put("price", unit.multiply(new BigDecimal(num)).add(freight).setScale(2).toPlainString());
            o.put("type", "0");
            c.store.table("cardOrders").add(o);
            JSONObject body = new JSONObject();
            for (String k : new String[]{"id", "price", "priceName", "orderNum"}) {
                body.put(k, o.getString(k));
            }
            return body;
        });
        // 快递运费 {map: the freight map as JSON text}
        r.put("1007", c -> {
            JSONObject body = new JSONObject();
            body.put("map", JSON.toJSONString(freightMap(c, "0")));
            return body;
        });
        // 商品信息 CardMsgInfo{id, goodsName, describe, lists, listsons}
        r.put("1008", c -> {
            c.me();
            return goods(c);
        });
        // 运费表 {map, defaultMap}
        r.put("1009", c -> {
            c.me();
            JSONObject body = new JSONObject();
            body.put("map", freightMap(c, "0"));
            body.put("defaultMap", freightMap(c, "1"));
            return body;
        });
        // 微信下单: records a pending payment → prepay parameters
        r.put("1102", c -> {
            JSONObject p = pending(c, "wechat", c.str("orderFee"));
            JSONObject body = new JSONObject();
            body.put("partnerid", "1900000109");
            body.put("prepayid", "wx" + p.getString("payId"));
            body.put("packAge", "Sign=WXPay");
            body.put("noncestr", md5(p.getString("payId") + p.getString("date")).substring(0, 16));
            body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            body.put("sign", md5(body.toJSONString()).toUpperCase());
            return body;
        });
        // 支付宝下单: records a pending payment → {appId, strCode (the order string)}
        r.put("1103", c -> {
            JSONObject p = pending(c, "alipay", c.str("total"));
            String order = "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no=" + p.getString("payId")
                    + "&total_amount=" + p.getString("amount") + "&subject=" + c.str("getTradeName");
            JSONObject body = new JSONObject();
            body.put("appId", "2016000000000000");
            body.put("strCode", order + "&sign=" + md5(order));
            return body;
        });
    }

    private static JSONObject goods(Call c) {
        JSONArray t = c.store.table("cardGoods");
        if (t.isEmpty()) {
            throw new Call.Fail("暂无商品");
        }
        return t.getJSONObject(0);
    }

    private static List<JSONObject> orders(Call c) {
        List<JSONObject> list = new ArrayList<>(c.store.where("cardOrders", "userId", c.me().getString("userId")));
        list.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
        return list;
    }

    /** Region → fee (yuan) of the freight rows that are (isDefault "1") or are not default. */
    private static JSONObject freightMap(Call c, String isDefault) {
        JSONObject m = new JSONObject(true);
        for (JSONObject f : c.store.where("freight", "isDefault", isDefault)) {
            m.put(f.getString("region"), f.getString("fee"));
        }
        return m;
    }

    /** Freight of the address (province+city+county+detail): "统一", else the longest region it starts with, else the default map's. */
    private static BigDecimal freight(Call c, String address) {
        for (String d : new String[]{"0", "1"}) {
            JSONObject m = freightMap(c, d);
            if ("0".equals(d) && m.containsKey("统一")) {
                return new BigDecimal(m.getString("统一"));
            }
            String best = null;
            for (String k : m.keySet()) {
                if (address.startsWith(k.replace(" ", "")) && (best == null || k.length() > best.length())) {
                    best = k;
                }
            }
            if (best != null) {
                return new BigDecimal(m.getString(best));
            }
        }
        return BigDecimal.ZERO;
    }

    /** Records a payment request that stays unpaid (state "0"). */
    private static JSONObject pending(Call c, String channel, String amount) {
        JSONObject p = new JSONObject();
        p.put("payId", c.store.newId());
        p.put("userId", c.me().getString("userId"));
        p.put("channel", channel);
        p.put("paymentId", c.str("paymentId"));
        p.put("orderNum", c.str("orderNum"));
        p.put("amount", amount);
        p.put("state", "0");
        p.put("date", ChatRoutes.now("yyyy-MM-dd HH:mm:ss"));
        c.store.table("payRequests").add(p);
        return p;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
