/*
 * One page of square cards as Gson fills it: banner and data lists, tab and title, a banner
 * position, and paging counters for page, page size, total and total pages.
 */
package com.lansaren.dimensionplus.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SquarePageModel {

    public List<SquareCardModel> banners;

    public List<SquareCardModel> getBanners() {
        return banners;
    }

    public List<SquareCardModel> getData() {
        return data;
    }

    /**
     * The default of 1 applies when banner_index is missing from the JSON.
     */
    @SerializedName("banner_index")
    public int bannerIndex = 1;

    public List<SquareCardModel> data;

    /**
     * page tab
     */
    public String tab;

    /**
     * page title
     */
    public String title;

    public String getTab() {
        return tab;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Turns the 1-based JSON value into a 0-based index: 1 gives 0, 3 gives 2, and a JSON value of
     * 0 gives -1.
     */
    public int getBannerIndex() {
        return bannerIndex - 1;
    }

    @SerializedName("total_pages")
    public int totalPages;

    public int getTotalPages() {
        return totalPages;
    }

    @SerializedName("page_size")
    public int pageSize;
    public int page;
    public int total;

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }
}
