package com.pritatra.wueryun.data.entity.pay;

/**
 * 门禁卡购买入口; an empty goodsName hides the entry.
 */
public class PayEntry {
    private String goodsName;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

}
