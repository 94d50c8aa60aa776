package com.pritatra.wueryun.data.entity.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁卡商品信息: the styles to choose from (lists) and one sub-item per style combination
 * (listsons), each with its own id and price.
 */
public class CardMsgInfo {
    private String id;
    private String goodsName;
    private String describe;
    private List<Style> lists;
    private List<ListSon> listsons;

    /**
     * 款式: no "1", "2" or "3" picks the sub-item field sNameo, sNamet or sNames.
     */
    public static class Style {
        private String no;
        private String pName;
        public List<String> contents;

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getpName() {
            return pName;
        }

        public void setpName(String pName) {
            this.pName = pName;
        }
    }

    /**
     * 款式组合: the three style names of one combination, with its id and price (yuan).
     */
    public static class ListSon {
        private String id;
        private String price;
        public String sNameo;
        public String sNamet;
        public String sNames;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public List<Style> getLists() {
        return lists;
    }

    public void setLists(List<Style> lists) {
        this.lists = lists;
    }

    public List<ListSon> getListsons() {
        return listsons;
    }

    public void setListsons(List<ListSon> listsons) {
        this.listsons = listsons;
    }

    /**
     * 生成各款式的选项: each style gets the distinct non-null names its field holds across the
     * sub-items, in sub-item order.
     */
    public void createContents() {
        if (lists == null) {
            return;
        }
        for (Style style : lists) {
            style.contents = new ArrayList<>();
            if (listsons == null) {
                continue;
            }
            for (ListSon son : listsons) {
                String name = null;
                if ("1".equals(style.no)) {
                    name = son.sNameo;
                } else if ("2".equals(style.no)) {
                    name = son.sNamet;
                } else if ("3".equals(style.no)) {
                    name = son.sNames;
                }
                if (name != null && !style.contents.contains(name)) {
                    style.contents.add(name);
                }
            }
        }
    }
}
