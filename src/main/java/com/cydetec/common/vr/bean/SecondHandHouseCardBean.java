/*
 * Holds the fields of one house listing card as plain public fields with no logic, along with
 * integer codes for the values houseType and houseState may take.
 */
package com.cydetec.common.vr.bean;

import java.util.List;

public class SecondHandHouseCardBean {

    /**
     * timeoutTime : 时间戳
     * validTime: long时间戳
     */

    public String houseCode;
    public String houseName;
    public String houseImgUrl;
    /**
     * Holds one of the HOUSE_TYPE_* codes below; code 4, HOUSE_TYPE_NEW, is not listed in their
     * comment.
     */
    public int houseType;
    public int price;
    public String price_text;
    /**
     * Holds one of the HOUSE_STATE_* codes.
     */
    public int houseState;
    public String desc;
    public String schemeUrl;
    public long timeoutTime;
    public String senderPrompt;
    public String receiverPrompt;
    public long validTime;
    /**
     * Entries are typed as Object, so each reader has to cast them itself.
     */
    public List<Object> buttons;
    //房源的卧室数量
    public int houseBedroomCount;
    //房源的客厅数量
    public int houseHallCount;
    //方向
    public String orientation;
    //面积（平米）
    public double area;
    //小区名
    public String communityName;

    //房源类型 1、出售 2、出租 3: 租赁品牌公寓
    public static final int HOUSE_TYPE_SELL = 1;
    public static final int HOUSE_TYPE_RENT = 2;
    public static final int HOUSE_TYPE_RENT_DISTRIBUTED_APARTMENT = 3;
    public static final int HOUSE_TYPE_NEW = 4;
    //[1：在售，2：已成交 3:已下架]
    public static final int HOUSE_STATE_ON_SALE = 1;
    public static final int HOUSE_STATE_SOLD = 2;
    public static final int HOUSE_STATE_STOP_SELLING = 3;
}
