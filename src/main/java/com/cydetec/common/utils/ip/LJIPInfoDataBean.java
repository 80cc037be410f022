/*
 * Holds the record nested inside an LJIPInfoBean: the ip plus country, area, region, city, county
 * and isp strings, each with a matching id string. The shared Gson sets no naming policy, so it
 * fills these fields by name, and every field, including the underscored ids, matches a JSON key
 * spelled the same way. The shown client reads only ip. Parcelable support lets the record travel
 * inside its parent bean.
 */
package com.cydetec.common.utils.ip;

import android.os.Parcel;
import android.os.Parcelable;

public class LJIPInfoDataBean implements Parcelable {
    public String ip;
    public String country;
    public String area;
    public String region;
    public String city;
    public String county;
    public String isp;
    public String country_id;
    public String area_id;
    public String region_id;
    public String city_id;
    public String county_id;
    public String isp_id;


    public LJIPInfoDataBean() {

    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes, unlike LJIPInfoBean, which prints an
        // absent data as empty.
        return "LJIPInfoDataBean{" +
                "ip='" + ip + '\'' +
                ", country='" + country + '\'' +
                ", area='" + area + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", isp='" + isp + '\'' +
                ", country_id='" + country_id + '\'' +
                ", area_id='" + area_id + '\'' +
                ", region_id='" + region_id + '\'' +
                ", city_id='" + city_id + '\'' +
                ", county_id='" + county_id + '\'' +
                ", isp_id='" + isp_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all thirteen strings in declaration order. A Parcel carries no field names, so
        // the Parcel constructor must read them in exactly this order, and adding a field means
        // changing both places at the same position.
        dest.writeString(this.ip);
        dest.writeString(this.country);
        dest.writeString(this.area);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.isp);
        dest.writeString(this.country_id);
        dest.writeString(this.area_id);
        dest.writeString(this.region_id);
        dest.writeString(this.city_id);
        dest.writeString(this.county_id);
        dest.writeString(this.isp_id);
    }

    /**
     * Mirror of writeToParcel; null strings survive the round trip because writeString and
     * readString both accept null.
     */
    public LJIPInfoDataBean(Parcel in) {
        this.ip = in.readString();
        this.country = in.readString();
        this.area = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.isp = in.readString();
        this.country_id = in.readString();
        this.area_id = in.readString();
        this.region_id = in.readString();
        this.city_id = in.readString();
        this.county_id = in.readString();
        this.isp_id = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances, including when
     * LJIPInfoBean reads its data.
     */
    public static final Creator<LJIPInfoDataBean> CREATOR = new Creator<LJIPInfoDataBean>() {
        @Override
        public LJIPInfoDataBean createFromParcel(Parcel source) {
            return new LJIPInfoDataBean(source);
        }

        @Override
        public LJIPInfoDataBean[] newArray(int size) {
            return new LJIPInfoDataBean[size];
        }
    };
}
