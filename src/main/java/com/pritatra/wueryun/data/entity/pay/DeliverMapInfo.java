package com.pritatra.wueryun.data.entity.pay;

import java.util.Map;

/**
 * 运费表, in yuan. map is keyed by "统一", "<province> <city>" or province; defaultMap by the short
 * province name.
 */
public class DeliverMapInfo {
    private Map<String, String> map;
    private Map<String, String> defaultMap;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getDefaultMap() {
        return defaultMap;
    }

    public void setDefaultMap(Map<String, String> defaultMap) {
        this.defaultMap = defaultMap;
    }

}
