/*
 * Wraps the payment calls: payment options, the pay entry, pay settings, current and past order
 * info, deleting and adding orders, the delivery list and map, goods info, and starting a WeChat
 * or Alipay order. Each method builds an HttpRequestInfo from a fixed command code, the user id
 * and a parameter map, logs the JSON it posts through HttpUtil.post, logs the reply, and parses it
 * with fastjson into the response type. Calls share no state. A null reply or a parse exception
 * gives null, but addPayOrderInfo and getWechatOrderInfo read their arguments before the try, so
 * bad input there throws instead.
 */
package com.pritatra.wueryun.api;

import com.alibaba.fastjson.JSON;
import com.galderel.http.HttpUtil;
import com.pritatra.wueryun.data.entity.BaseHttpResponse;
import com.pritatra.wueryun.data.entity.HttpRequestInfo;
import com.pritatra.wueryun.data.entity.pay.CardMsgResponse;
import com.pritatra.wueryun.data.entity.pay.DeliverMapResponse;
import com.pritatra.wueryun.data.entity.pay.PayBaseInfoResponse;
import com.pritatra.wueryun.data.entity.pay.PayDeliverResponse;
import com.pritatra.wueryun.data.entity.pay.PayEntryResponse;
import com.pritatra.wueryun.data.entity.pay.PayExplain;
import com.pritatra.wueryun.data.entity.pay.PayOrderAddResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderAliResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoHistoryResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderInfoResponse;
import com.pritatra.wueryun.data.entity.pay.PayOrderWechatResponse;
import com.pritatra.wueryun.data.entity.pay.PaymentListResponse;
import com.pritatra.wueryun.util.Logger;
import com.pritatra.wueryun.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PayApi {
    /**获取支付列表 1101*/
    public static PaymentListResponse getPaymentList(String userId){

        // Commands with no parameters in this class send an empty HashMap rather than null, as
        // HomeApi does; the same holds for 1001 to 1004 and 1007 to 1009.
        HashMap<String, Object> hashMap = new HashMap<>();
        HttpRequestInfo requestInfo = new HttpRequestInfo("1101", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        // respStr is logged before the null check, so a missing reply is logged as the text null.
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            // Parse errors are caught and turned into null, so callers cannot tell a bad reply
            // from no reply.
            return JSON.parseObject(respStr, PaymentListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**支付 1001*/
    public static PayEntryResponse getPayEntry(String userId){

        HashMap<String, Object> hashMap = new HashMap<>();
        // Command 1001 with an empty map; the rest of the steps match getPaymentList.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1001", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayEntryResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**支付设置 1002*/
    public static PayBaseInfoResponse getPayBaseInfo(String userId){

        HashMap<String, Object> hashMap = new HashMap<>();
        // Command 1002 with an empty map, parsed into PayBaseInfoResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1002", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayBaseInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**信息 1003*/
    public static PayOrderInfoResponse getPayOrderInfo(String userId){

        HashMap<String, Object> hashMap = new HashMap<>();
        // Command 1003 returns the current order info; getPayOrderInfoHistory below sends 1004
        // with the same empty map and parses a history type instead.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1003", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayOrderInfoResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**历史信息 1004*/
    public static PayOrderInfoHistoryResponse getPayOrderInfoHistory(String userId){

        HashMap<String, Object> hashMap = new HashMap<>();
        // Command 1004; only the command and the response type differ from getPayOrderInfo.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1004", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayOrderInfoHistoryResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    1005	订单删除	string
    public static BaseHttpResponse deletePayOrderInfo(String userId, String id){
        Map<String,Object> params = new HashMap<>();
        // The order id is the only parameter and goes out under the key id with command 1005.
        params.put("id", id);
        HttpRequestInfo requestInfo = new HttpRequestInfo("1005", userId, params);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, BaseHttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    1006	添加支付订单	string
    public static PayOrderAddResponse addPayOrderInfo(String userId, PayExplain payExplain){
        Map<String,Object> params = new HashMap<>();
        // Every entry is read from payExplain before the request is built, so a null payExplain
        // throws NullPointerException here, outside the try, and no request is sent.
        params.put("explainId", payExplain.getExplainId());
        params.put("address", payExplain.getAddress());
        params.put("phone", payExplain.getPhone());
        params.put("num", payExplain.getNum());
        // allPay, freight and univalent are sent with whatever types their getters return; no
        // conversion or arithmetic is done here, unlike the price handling in getWechatOrderInfo.
        params.put("allPay", payExplain.getAllPay());
        params.put("freight", payExplain.getFreight());
        params.put("univalent", payExplain.getUnivalent());
        params.put("priceName", payExplain.getPriceName());
        params.put("payName", payExplain.getPayName());
        params.put("chooseId", payExplain.getChooseId());
        params.put("goodsName", payExplain.getGoodsName());
        // Eleven fields from payExplain make up the order; the reply is parsed into
        // PayOrderAddResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1006", userId, params);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayOrderAddResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//| 1007 | 支付快递列表信息 |
    public static PayDeliverResponse getPayDeliverList(String userId){

        HashMap<String, Object> hashMap = new HashMap<>();
        // Command 1007 with an empty map, parsed into PayDeliverResponse.
        HttpRequestInfo requestInfo = new HttpRequestInfo("1007", userId, hashMap);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayDeliverResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

//    1008	消费获取商品信息	string
public static CardMsgResponse getCardMsg(String userId){

    HashMap<String, Object> hashMap = new HashMap<>();
    // Command 1008 with an empty map, parsed into CardMsgResponse.
    HttpRequestInfo requestInfo = new HttpRequestInfo("1008", userId, hashMap);
    String postStr = requestInfo.toJSONString();
    Logger.d("HttpUtil", "postStr: \n" + postStr);
    String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
    Logger.d("HttpUtil", "respStr: \n" + respStr);
    if (respStr == null) {
        return null;
    }
    try {
        return JSON.parseObject(respStr, CardMsgResponse.class);
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

//    1009	地图信息	string
public static DeliverMapResponse getPayDeliverMap(String userId){

    HashMap<String, Object> hashMap = new HashMap<>();
    // Command 1009 with an empty map, parsed into DeliverMapResponse.
    HttpRequestInfo requestInfo = new HttpRequestInfo("1009", userId, hashMap);
    String postStr = requestInfo.toJSONString();
    Logger.d("HttpUtil", "postStr: \n" + postStr);
    String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
    Logger.d("HttpUtil", "respStr: \n" + respStr);
    if (respStr == null) {
        return null;
    }
    try {
        return JSON.parseObject(respStr, DeliverMapResponse.class);
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

    /**发起微信支付 1102*/
    public static PayOrderWechatResponse getWechatOrderInfo(String userId, String paymentId, String payPrice,
                                                            String explainId, String payName){

        // payPrice is parsed as a float and multiplied by 100 before StringUtils.priceOfFeng turns
        // it into the orderFee string; for example "12.5" becomes 1250.0f. Float.valueOf throws
        // NumberFormatException for non-numeric text and NullPointerException for null, and this
        // line sits outside the try, so such input escapes the method instead of returning null.
        String orderFee = StringUtils.priceOfFeng(Float.valueOf(payPrice)*100);
        Map<String,Object> params = new HashMap<>();
        params.put("paymentId", paymentId);
        params.put("orderFee", orderFee);
        // explainId is sent as orderNum, the same key getAliOrderInfo uses for it.
        params.put("orderNum", explainId);
        params.put("payName", payName);
        HttpRequestInfo requestInfo = new HttpRequestInfo("1102", userId, params);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            return JSON.parseObject(respStr, PayOrderWechatResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**获取阿里支付信息 1103*/
    public static PayOrderAliResponse getAliOrderInfo(String userId, String paymentId, String payPrice,
                                                      String explainId, String payName){
        Map<String,Object> params = new HashMap<>();
        params.put("paymentId", paymentId);
        // Unlike the WeChat call, payPrice goes out unconverted as the original string under
        // total.
        params.put("total", payPrice);
        params.put("orderNum", explainId);
        // payName is sent under the key getTradeName here, where the WeChat request keys it
        // payName.
        params.put("getTradeName", payName);
        HttpRequestInfo requestInfo = new HttpRequestInfo("1103", userId, params);
        String postStr = requestInfo.toJSONString();
        Logger.d("HttpUtil", "postStr: \n" + postStr);
        String respStr = HttpUtil.post("https://app.kidscloud.example/apps/appserv", postStr, null);
        Logger.d("HttpUtil", "respStr: \n" + respStr);
        if (respStr == null) {
            return null;
        }
        try {
            // The reply is parsed into PayOrderAliResponse; as elsewhere, a parse failure returns
            // null.
            return JSON.parseObject(respStr, PayOrderAliResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
