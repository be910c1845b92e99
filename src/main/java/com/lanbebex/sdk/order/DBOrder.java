/*
 * Persists payment orders in the local tab_order table and reads them back as OrderRecord objects.
 * The singleton opens the shared database once through DBOperation. insertOrder adds a row with
 * status 1 and retry 0. Later calls move the row to success (1000) or failure (-1) by order id, or
 * bump its retry count. The select methods return only rows still at status 1, so an order drops
 * out of every pending query once its status changes.
 */
package com.lanbebex.sdk.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.lanbebex.sdk.LanbeBexManager;

import java.util.ArrayList;
import java.util.List;

public class DBOrder extends DBOperation {

   private static DBOrder instance;
   /**
    * Status codes stored in the status column. The queries below pass the literal "1", which must
    * stay equal to ORDER_START for pending rows to be found.
    */
   public static final int ORDER_START = 1;
   public static final int ORDER_SUCCESS = 1000;
   public static final int ORDER_FAIL = -1;

   /**
    * In-memory copy of one tab_order row. The fields are package-private, so insertOrder reads
    * them directly instead of through the getters.
    */
   public static class OrderRecord {
      String uid;
      String orderid;
      String productName;
      String productId;
      String productType;
      String payType;
      float money;
      int status ;
      int createtime ;
      int retry ;

      /**
       * Reads the row the cursor currently points at, so the caller must first move it with
       * moveToFirst or moveToNext. Columns are looked up by name, so the SELECT must be "select *"
       * or otherwise include every column. The method fills this object and returns it for
       * chaining, and status ends as the stored column value.
       */
      public OrderRecord build(Cursor cursor) {
         // 从数据库取出数据
         String uid = cursor.getString(cursor.getColumnIndex("uid"));
         String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
         String productName = cursor.getString(cursor.getColumnIndex("productname"));
         String productId = cursor.getString(cursor.getColumnIndex("productid"));
         String productType = cursor.getString(cursor.getColumnIndex("producttype"));
         String payType = cursor.getString(cursor.getColumnIndex("paytype"));
         float money = cursor.getFloat(cursor.getColumnIndex("money"));
         int createtime = cursor.getInt(cursor.getColumnIndex("createtime"));
         int retry = cursor.getInt(cursor.getColumnIndex("retry"));
         int status = cursor.getInt(cursor.getColumnIndex("status"));

         setUid(uid);
         setOrderid(orderId);
         setProductName(productName);
         setProductId(productId);
         setProductType(productType);
         setPayType(payType);
         setMoney(money);
         setCreatetime(createtime);
         setStatus(ORDER_START);
         setRetry(retry);
         setStatus(status);
         return this;
      }

      @Override
      public String toString() {
         return "OrderRecord{" +
               "uid='" + uid + '\'' +
               ", orderid='" + orderid + '\'' +
               ", productName='" + productName + '\'' +
               ", productId='" + productId + '\'' +
               ", productType='" + productType + '\'' +
               ", payType='" + payType + '\'' +
               ", money=" + money +
               ", createtime=" + createtime +
               ", status=" + status +
               ", retry=" + retry +
               '}';
      }

      public int getRetry() {
         return retry;
      }

      public void setRetry(int retry) {
         this.retry = retry;
      }

      public String getUid() {
         return uid;
      }

      public void setUid(String uid) {
         this.uid = uid;
      }

      public String getOrderid() {
         return orderid;
      }

      public void setOrderid(String orderid) {
         this.orderid = orderid;
      }

      public String getProductName() {
         return productName;
      }

      public void setProductName(String productName) {
         this.productName = productName;
      }

      public String getProductId() {
         return productId;
      }

      public void setProductId(String productId) {
         this.productId = productId;
      }

      public String getProductType() {
         return productType;
      }

      public void setProductType(String productType) {
         this.productType = productType;
      }

      public String getPayType() {
         return payType;
      }

      public void setPayType(String payType) {
         this.payType = payType;
      }

      public float getMoney() {
         return money;
      }

      public void setMoney(float money) {
         this.money = money;
      }

      public int getCreatetime() {
         return createtime;
      }

      public void setCreatetime(int createtime) {
         this.createtime = createtime;
      }

      public int getStatus() {
         return status;
      }

      public void setStatus(int status) {
         this.status = status;
      }
   }


   private DBOrder(Context context) {
      super(context);
   }

   /**
    * Must match the table name created by DBFactory. The raw SQL strings below also spell
    * tab_order directly.
    */
   private String tbname = "tab_order";

   /**
    * The first call opens the database with LanbeBexManager.m_activity as the context. Later calls
    * return the same instance.
    */
   public static DBOrder getInstance() {


      synchronized (DBOrder.class) {
         if (instance == null) {
            instance = new DBOrder(LanbeBexManager.m_activity);
         }
      }
      return instance;

   }

   /**
    * 首次初始化订单，调用支付接口后即记录，初始化为状态1
    * @param bean
    */
   public void insertOrder(OrderRecord bean) {
      ContentValues cv = new ContentValues();
      cv.put("uid", bean.uid);
      cv.put("order_id", bean.orderid);
      cv.put("productname", bean.productName);
      cv.put("productid", bean.productId);
      cv.put("producttype", bean.productType);
      cv.put("paytype", bean.payType);
      cv.put("money", bean.money);
      // Creation time is stored in whole seconds, for example 12,345,678 ms becomes 12,345. Any
      // createtime, status or retry already on the bean is ignored.
      cv.put("createtime", (System.currentTimeMillis() / 1000));
      // New rows always start pending (1, equal to ORDER_START) with zero retries.
      cv.put("status", 1);
      cv.put("retry", 0);

      // A duplicate order id returns here without writing, so re-submitting the same order keeps
      // the original row and its status.
      if (isExitOrder(bean.orderid))return;

      m_SQLite.insert(tbname, null, cv);

   }

   /**
    * Counts rows with this order_id and reports true when there is at least one. Because order_id
    * is UNIQUE, the count is 0 or 1.
    */
   public boolean isExitOrder(String orderId) {
      Cursor cursor = m_SQLite.rawQuery("select * from tab_order where order_id = ? ", new String[]{orderId});
      int count = cursor.getCount();
      cursor.close();
      return count > 0;

   }

   /**
    * Picks one pending row with fewer than 10 retries, lowest retry count first. For example, rows
    * with retry 3, 0 and 12 yield the retry-0 row. Returns null when the database is closed or no
    * row qualifies.
    */
   public OrderRecord getStartOrders() {
      if (!m_SQLite.isOpen()) return null;
      String sql = "select * from tab_order where status=? and retry<10 order by retry limit 1";
      Cursor cursor = m_SQLite.rawQuery(sql, new String[]{"1"});
      int count = cursor.getCount();
      if (count <= 0) {
         cursor.close();
         return null;
      }
      cursor.moveToFirst();

      OrderRecord record = new OrderRecord();
      record.build(cursor);
      cursor.close();
      return record;


   }

   /**
    * Unlike getStartOrders, this ignores retry and returns every pending row. It returns null if
    * the database is closed and an empty list when nothing is pending.
    */
   public List<OrderRecord> selectAllOrders() {
      if (!m_SQLite.isOpen()) return null;

      String sql = "select * from tab_order where status=?";
      Cursor cursor = m_SQLite.rawQuery(sql, new String[]{"1"});

      List<OrderRecord> allRecord = new ArrayList<>();

      // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
      while (cursor.moveToNext()) {
         OrderRecord record = new OrderRecord();
         OrderRecord build = record .build(cursor);
         Log.e("LanbebexSdk", build.toString() + new Object[0]);
         allRecord.add(record);
      }

      cursor.close();
      return allRecord;
   }

   /**
    * Returns null when the id is unknown. Otherwise it returns the single matching row, whatever
    * its status.
    */
   public OrderRecord selectOrder(String orderId) {
      OrderRecord record = null;
      Cursor cursor = m_SQLite.rawQuery("select * from tab_order where order_id = ? ", new String[]{orderId});
      int count = cursor.getCount();

      if (count > 0) {
         cursor.moveToFirst();
         record = new OrderRecord();
         record.build(cursor);
      }
      cursor.close();
      return record;
   }

   /**
    * Each status setter checks existence first, so an unknown id does nothing. The update touches
    * only the status column.
    */
   public void setOrderStart(String orderId) {
      if (isExitOrder(orderId)) {
         ContentValues cv = new ContentValues();
         cv.put("status", ORDER_START);
         m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderId});
      }
   }

   public void setOrderFail(String orderId) {
      if (isExitOrder(orderId)) {
         ContentValues cv = new ContentValues();
         cv.put("status", ORDER_FAIL);
         m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderId});
      }
   }

   public void setOrderSuccess(String orderId) {
      if (isExitOrder(orderId)) {
         ContentValues cv = new ContentValues();
         cv.put("status", ORDER_SUCCESS);
         m_SQLite.update(tbname, cv, "order_id = ?", new String[]{orderId});
      }
   }


   /**
    * The increment runs inside SQL, so the new value is based on the stored count rather than a
    * copy in Java. A SQL error is printed and swallowed, leaving the count unchanged.
    */
   public void updateOrderRetry(String orderId) {
      if (isExitOrder(orderId)) {
         try {
            m_SQLite.execSQL("update tab_order set `retry`=`retry`+1 where order_id = ?", new String[]{orderId});
         } catch (SQLException e) {
            e.printStackTrace();
         }
      }
   }
}
