/*
 * Plain data holder that fastjson fills from a charge request; GoogleChargeHelper uses appleId as
 * the store product id, and payId and payServerUrl for the success report.
 */
package com.elriren.lib;

public class ChargeInfo {
    public String payId;
    public String payType;
    public String deviceId;
    public String roleId;
    public String roleName;
    public String productId;
    public String productName;
    public String serverId;
    public String accountId;
    public String payTime;
    public double payPrice;
    public  String areaId;
    public String payMemo;
    public String payServerUrl;
    public String appleId;
    public int gem = 0;  //第三方传过来的 钻石
    public String itemid;//  第三方传递的物品的 Id 例  "itemid":"1;1;1&amp;2;100;3",
    public String type;
}
