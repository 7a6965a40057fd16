/*
 * Holds process-wide static state: the debug and ad flags, a fixed table row height, and the page
 * path App.URL that both detail fragments read, plus a key/value store and a handler that shows a
 * holiday alert.
 */
package net.talraren.tenderassist;

import android.os.Handler;
import android.os.Message;

import eclipse.Util;

import java.util.Hashtable;

public class App {
  public static boolean DEBUG = false;
  public static boolean NO_AD = false; // true時不顯示廣告
  
  public static int TABLE_ROW_HEIGHT = 44; 
  public static String URL;
  
  //程式與程式之間的訊息傳遞全部透過htData
  public static Hashtable htData = new Hashtable(); // 用來儲存最近一次傳遞的值
  public static void set(Object key, Object value) {
    htData.put(key, value);
  }
  public static Object get(Object key) {
    return htData.get(key);
  }
  public static Hashtable Tender = new Hashtable();
  
  // 用Handler將訊息在主執行續中顯示
  public static Handler HolidayHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Util.showAlert("假日期間沒有提供本日招標及決標資訊");
    }
  };

}
