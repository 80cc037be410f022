/*
 * Keeps a static, newest-first history of pages, each holding the pv and click events posted on
 * it. collectAndAnalysisData files each relevant event. A create pv opens a new page at the head,
 * and any other event goes to the newest page with its UI code. Create and new-intent pvs also
 * record the previous head page's code as their reference. setRefer then asks ReferClient for the
 * referring click and copies its time, code, event id and action onto the event.
 */
package com.cydetec.common.dig.refer.page;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.refer.ReferClient;

import java.util.Iterator;

public class PageClient {
     private static PageList sPageList = new PageList();
     private static final String TAG = "PageClient";


     public static void collectAndAnalysisData(DigPostItemData itemData) {
          if (!filter(itemData)) {
               return;
          }

          //此关键逻辑切勿删除
          PageItem firstPageItem = sPageList.getFirst();

          PageItem pageItem = null;
          if (PageUtil.isPvCreate(itemData)) {
               pageItem = new PageItem(itemData.getUiCode());
               sPageList.addFirst(pageItem);
          } else {
               pageItem = sPageList.findRecent(itemData.getUiCode());
          }

          // Events whose UI code has no stored page are dropped.
          if (pageItem == null) {
               return;
          }

          //跳到一个新页面，确认与哪个页面相关联
          if ((PageUtil.isPvCreate(itemData) || PageUtil.isPvNewIntent(itemData)) && firstPageItem != null) {
               // Example: the head is page A and page B is created, so B's refUICode becomes A. A
               // later new-intent pv on B rewrites it to whatever page is the head at that time.
               pageItem.updateRefUICode(firstPageItem.uicode);
          }

          pageItem.addFirst(itemData);
     }

     /**
      * 过滤一些不相关的事件，聚焦在我们分析refer 的关键事件
      * @param itemData
      * @return
      */
     public static boolean filter(DigPostItemData itemData) {
          if (PageUtil.isPvEvent(itemData)
                  || PageUtil.isClickEvent(itemData)) {
               String eventId = itemData.getEventId();
               // Example: event id "abc" is rejected for being under 5 characters, and so is a
               // null id.
               if (eventId == null || eventId.length() < 5) {
                    return false;
               }

               return true;
          }
          return false;
     }

     public static void printPageList() {
          Iterator<PageItem> iterator = sPageList.list.iterator();
          while (iterator.hasNext()) {
               String line = "uicode: " + iterator.next().uicode;
          }
     }

     public static PageItem findRecent(String uiCode) {
          return sPageList.findRecent(uiCode);
     }

     public static PageItem findRecent(String uiCode, int fromIndex) {
          return sPageList.findRecent(uiCode, fromIndex);
     }
     
     /**
      * 遍历uicode相同的，找到最近的那个
      * @param uiCode
      * @return
      */
     public static int findRecentIndex(String uiCode) {
          return sPageList.findRecentIndex(uiCode);
     }

     /**
      * 一个PageItem也要找到它的上个页面，最近的点击等信息
      * 怎样追溯找到捕获的不同概念的pageItem链？
      *
      */
     public static PageItem findRefPage(String uiCode) {
          return sPageList.findRefPage(uiCode);
     }

     /**
      * Looks only at the newest page with this code, and PageUtil picks the last click from its
      * events.
      */
     public static DigPostItemData getLastClick(String uiCode) {
          if (TextUtils.isEmpty(uiCode)) {
               return null;
          }

          PageItem pageItem = findRecent(uiCode);
          return PageUtil.parseLastClick(pageItem);
     }

     public static void removeUselessData(String uiCode) {
          if (TextUtils.isEmpty(uiCode)) {
               return;
          }

          sPageList.removeRecent(uiCode);
     }

     
     public static void setRefer(DigPostItemData itemData) {
          if (itemData == null) {
               return;
          }

          if (!filter(itemData)) {
               return;
          }
          DigPostItemData lastClick = ReferClient.getRefClick(itemData.getUiCode());
          // With no referring click, the event is left without a ref.
          if (lastClick != null) {
               JsonObject jsonObject = new JsonObject();
               jsonObject.addProperty("ts", lastClick.getTime());

               jsonObject.addProperty("key", lastClick.getUiCode());
               jsonObject.addProperty("evt", lastClick.getEventId());
               if (lastClick.getAction() != null) {
                    jsonObject.add("action", lastClick.getAction());
               }

               itemData.setRef(jsonObject);
          }
     }

     
}
