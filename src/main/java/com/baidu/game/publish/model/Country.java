/*
 * One entry of the country list (asset bdp_country.xml): its key (e.g. "CN"), English name,
 * Chinese name, calling code without "+" and country code.
 */
package com.baidu.game.publish.model;

public class Country {

    private String id;
    private String name;
    private String chinese;
    private String call;
    private String code;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
