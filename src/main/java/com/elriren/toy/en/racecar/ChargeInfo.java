package com.elriren.toy.en.racecar;

/**
 * Filled by fastjson from the charge JSON, so field names must match the JSON keys.
 */
public class ChargeInfo {
    public String payUrl;   // 充值回调地址
    public String pid;      // 玩家id
    public String CommodityId;      // 游戏中商品id
    public String appleId;          // 苹果平台商品id
    public String awardId;          // 平台商品id
    public String fee;              // 金额
    public String awardNum;         // 获得道具数量
    public String diaNum;           // 钻石数量
    public String productName;      // 商品名称
}
