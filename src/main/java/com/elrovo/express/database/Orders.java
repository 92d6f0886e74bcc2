/*
 * Stores delivery orders in express_order, one row for each order_id text and user, and tracks
 * undone orders in order_state by express_order row id. insertSingleItem first looks for an
 * existing row, and in both cases leaves the row id in the ExpressOrder, which the notice link
 * code then reads. The package-level methods take an open database from the caller. The public
 * methods open the DataBaseHelper database and close it themselves. insertUndoneOrder adds an
 * undone state, updateOrderState marks it done, and loadUndoneOrder lists the undone orders with
 * their order columns.
 */
package com.elrovo.express.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.User;

import java.util.ArrayList;
import java.util.List;

public class Orders extends BaseTable implements BaseColumns{
	public static final String TABLE_NAME = "express_order";
	public static final String COLUMN_NAME_ORDER_ID = "order_id";
	/**
	 * The date columns are declared TEXT, but extractFrom and queryCancel read them back with
	 * getLong.
	 */
	public static final String COLUMN_NAME_CREATION_DATE = "creation_date";
	public static final String COLUMN_NAME_TERMINATE_DATE = "terminate_date";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_PHONE = "phone";
	/**
	 * Declared INTEGER and written from o.lat and o.lng. SQLite keeps a value with a fractional
	 * part as REAL under INTEGER affinity, so a value such as 31.23 survives, and getDouble reads
	 * it back.
	 */
	public static final String COLUMN_NAME_LATITUDE = "lat";
	public static final String COLUMN_NAME_LONGITUDE = "lng";
	public static final String COLUMN_NAME_HAVE_READ = "have_read";
	public static final String COLUMN_NAME_OTHER = "other";
	
	@Override
	public String generateCreateSentence() {
		return "CREATE TABLE " + TABLE_NAME + " ( " 
					+ _ID + " INTEGER PRIMARY KEY,"
					+ _BELONG_TO + " INTEGER,"
					+ COLUMN_NAME_ORDER_ID + " TEXT,"
					+ COLUMN_NAME_ADDRESS + " TEXT,"
					+ COLUMN_NAME_PHONE + " TEXT,"
					+ COLUMN_NAME_LATITUDE + " "
					+ " INTEGER NOT NULL,"
					+ COLUMN_NAME_LONGITUDE + " INTEGER NOT NULL," 
					+ COLUMN_NAME_OTHER + " TEXT," 
					+ COLUMN_NAME_HAVE_READ + " INTEGER DEFAULT 0," 
					+ COLUMN_NAME_CREATION_DATE + " TEXT," 
					+ COLUMN_NAME_TERMINATE_DATE + " TEXT" 
				+ ");";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Does nothing when db is null or the list is null or empty. Otherwise each order gets its _id
	 * from insertSingleItem.
	 */
	static void insert(SQLiteDatabase db, List<ExpressOrder> orders) {
		if (db == null || orders == null || orders.isEmpty()) return;
		for (ExpressOrder o : orders) {
			insertSingleItem(db, o);
		}
	}
	
	/**
	 * Either path leaves order._id set. An existing row gives its id through checkOrderExists, and
	 * a new row gives the id returned by db.insert. Example: if the user already has a row with id
	 * 7 for order "X", the order gets _id 7 and no row is added.
	 */
	static synchronized void insertSingleItem(SQLiteDatabase db, ExpressOrder order){
		if(!checkOrderExists(db,order)){
			ContentValues cv = generateContentValues(order);
			order._id = db.insert(TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Matches on the order_id text and the current user. On a hit it writes the first row's _id
	 * into order._id as a side effect and returns true.
	 */
	static boolean checkOrderExists(SQLiteDatabase db, ExpressOrder order){
		
		Cursor c = db.query(TABLE_NAME, new String[]{_ID}, COLUMN_NAME_ORDER_ID + " = ? and "
					+ Orders._BELONG_TO + " = ? ",
				
				new String[]{order.orderId,
				User.getCurrentUser().belongToString()}, null, null, null);
		if(c == null){
			return false;
		}
		try{
			if(c.moveToNext()){
				order._id = c.getLong(c.getColumnIndex(_ID));
				return true;
			}
		}finally{
			c.close();
		}

		return false;
	}
	
	/**
	 * _ID is left for SQLite to assign. have_read starts as FLAG_READ_NO, and belong_to comes from
	 * the current user.
	 */
	static ContentValues generateContentValues(ExpressOrder o){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_ORDER_ID, o.orderId);
		cv.put(COLUMN_NAME_ADDRESS, o.address);
		cv.put(COLUMN_NAME_CREATION_DATE, o.creationDate);
		cv.put(COLUMN_NAME_TERMINATE_DATE, o.terminateDate);
		cv.put(COLUMN_NAME_PHONE, o.phone);
		cv.put(COLUMN_NAME_OTHER, o.other);
		cv.put(COLUMN_NAME_LATITUDE, o.lat);
		cv.put(COLUMN_NAME_LONGITUDE, o.lng);
		cv.put(COLUMN_NAME_HAVE_READ, FLAG_READ_NO);
		cv.put(_BELONG_TO, User.getCurrentUser().belongTo());
		return cv;
	}

	/**
	 * The cursor must carry every column under these names, including style_type for order.status.
	 * The shown queries supply style_type as an alias: the notice order query from the link table
	 * and loadUndoneOrder from order_state.status.
	 */
	public static ExpressOrder extractFrom(Cursor cursor) {
		ExpressOrder order = new ExpressOrder();
		order._id = cursor.getLong(cursor
				.getColumnIndex(Orders._ID));
		order.address = cursor.getString(cursor
						.getColumnIndex(Orders.COLUMN_NAME_ADDRESS));
		order.phone = cursor.getString(cursor
						.getColumnIndex(Orders.COLUMN_NAME_PHONE));
		order.orderId = cursor.getString(cursor
						.getColumnIndex(Orders.COLUMN_NAME_ORDER_ID));
		order.status = cursor.getInt(cursor
						.getColumnIndex(Notices.OrderInNotice.COLUMN_NAME_ORDER_STATUS));
		order.other = cursor.getString(cursor
						.getColumnIndex(Orders.COLUMN_NAME_OTHER));
		order.lat = cursor.getDouble(cursor
						.getColumnIndex(Orders.COLUMN_NAME_LATITUDE));
		order.lng = cursor.getDouble(cursor
						.getColumnIndex(Orders.COLUMN_NAME_LONGITUDE));
		order.creationDate = cursor.getLong(cursor
				.getColumnIndex(Orders.COLUMN_NAME_CREATION_DATE));
		order.terminateDate = cursor.getLong(cursor
				.getColumnIndex(Orders.COLUMN_NAME_TERMINATE_DATE));
		// isRead is true only when the stored flag equals FLAG_READ_YES.
		order.isRead = cursor.getInt(cursor.
				getColumnIndex(Orders.COLUMN_NAME_HAVE_READ)) == FLAG_READ_YES;
		return order;
	}
	
	/**
	 * Handles three cases. If the order exists and has a state row, nothing is written, even when
	 * that state is STATUS_DONE. If the order exists without a state row, an undone state is
	 * added. If the order is new, it is inserted and its new _id gets an undone state. The
	 * transaction is marked successful in finally, so the early return also ends it.
	 */
	public static void insertUndoneOrder(ExpressOrder order) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		db.beginTransaction();
		try{
			if(checkOrderExists(db, order)){
				if(OrderState.checkOrderStateExists(db, order._id)){
					return;
				}else{
					OrderState.insert(db,order._id);
				}
			}else{
				insertSingleItem(db, order);
				OrderState.insert(db,order._id);
			}
		}finally{
			db.setTransactionSuccessful();
			db.endTransaction();
			DataBaseHelper.getInstance().closeDataBase();
		}
	}

	/**
	 * Matches on the order_id text only, across all users, and uses the first row. It returns null
	 * when no row matches. have_read and the status are not selected, so order.isRead and
	 * order.status keep the ExpressOrder defaults.
	 */
	public static ExpressOrder queryCancel(String orderID) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		String sql= 
				"SELECT a."
				+ Orders._ID + " AS " + Orders._ID + ", a." 
				+ Orders.COLUMN_NAME_ORDER_ID + " AS " + Orders.COLUMN_NAME_ORDER_ID + ", a." 
				+ Orders.COLUMN_NAME_ADDRESS + " AS " + Orders.COLUMN_NAME_ADDRESS + ", a." 
				+ Orders.COLUMN_NAME_PHONE + " AS " + Orders.COLUMN_NAME_PHONE + ", a." 
				+ Orders.COLUMN_NAME_LATITUDE + " AS " + Orders.COLUMN_NAME_LATITUDE + ", a." 
				+ Orders.COLUMN_NAME_LONGITUDE + " AS " + Orders.COLUMN_NAME_LONGITUDE + ", a." 
				+ Orders.COLUMN_NAME_OTHER + " AS " + Orders.COLUMN_NAME_OTHER + ", a." 
				+ Orders.COLUMN_NAME_CREATION_DATE + " AS " + Orders.COLUMN_NAME_CREATION_DATE + ", a." 
				+ Orders.COLUMN_NAME_TERMINATE_DATE + " AS " +  Orders.COLUMN_NAME_TERMINATE_DATE 
				+ " "+
				" from " + TABLE_NAME + " a " 
				+ "where " + Orders.COLUMN_NAME_ORDER_ID + "=?";
		try{

			Cursor cursor = 
				db.rawQuery( sql,new String[]{ 
														orderID 
												});

			ExpressOrder order= new ExpressOrder();
			if(cursor.moveToNext()){
				order._id = cursor.getLong(cursor
							.getColumnIndex(Orders._ID));
				order.address = cursor.getString(cursor
								.getColumnIndex(Orders.COLUMN_NAME_ADDRESS));
				order.phone = cursor.getString(cursor
								.getColumnIndex(Orders.COLUMN_NAME_PHONE));
				order.orderId = cursor.getString(cursor
								.getColumnIndex(Orders.COLUMN_NAME_ORDER_ID));
				order.other = cursor.getString(cursor
								.getColumnIndex(Orders.COLUMN_NAME_OTHER));
				order.lat = cursor.getDouble(cursor
								.getColumnIndex(Orders.COLUMN_NAME_LATITUDE));
				order.lng = cursor.getDouble(cursor
								.getColumnIndex(Orders.COLUMN_NAME_LONGITUDE));
				order.creationDate = cursor.getLong(cursor
						.getColumnIndex(Orders.COLUMN_NAME_CREATION_DATE));
				order.terminateDate = cursor.getLong(cursor
						.getColumnIndex(Orders.COLUMN_NAME_TERMINATE_DATE));
				cursor.close();
				return order;
			}
			cursor.close();
		}finally{
			DataBaseHelper.getInstance().closeDataBase();
		}
		return null;
	}

	/**
	 * Current user's orders whose state row is STATUS_UNDONE. The constant is concatenated into
	 * the SQL as a literal, not bound. The state row's status (0) stands in for the order status
	 * that extractFrom reads, so each order reads as ORDER_STATE_UP_TO_DATE.
	 */
	public static List<ExpressOrder> loadUndoneOrder() {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		String sql = 
			"SELECT a."
			+ Orders._ID + " AS " + Orders._ID + ", a." 
			+ Orders.COLUMN_NAME_ORDER_ID + " AS " + Orders.COLUMN_NAME_ORDER_ID + ", a." 
			+ Orders.COLUMN_NAME_ADDRESS + " AS " + Orders.COLUMN_NAME_ADDRESS + ", a." 
			+ Orders.COLUMN_NAME_PHONE + " AS " + Orders.COLUMN_NAME_PHONE + ", a." 
			+ Orders.COLUMN_NAME_LATITUDE + " AS " + Orders.COLUMN_NAME_LATITUDE + ", a." 
			+ Orders.COLUMN_NAME_LONGITUDE + " AS " + Orders.COLUMN_NAME_LONGITUDE + ", a." 
			+ Orders.COLUMN_NAME_OTHER + " AS " + Orders.COLUMN_NAME_OTHER + ", a." 
			+ Orders.COLUMN_NAME_CREATION_DATE + " AS " + Orders.COLUMN_NAME_CREATION_DATE + ", a." 
			+ Orders.COLUMN_NAME_TERMINATE_DATE + " AS " +  Orders.COLUMN_NAME_TERMINATE_DATE + ", a." 
			+ Orders.COLUMN_NAME_HAVE_READ + " AS " + Orders.COLUMN_NAME_HAVE_READ + ", b." 
			+ OrderState.COLUMN_NAME_STATUS + " AS " + Notices.OrderInNotice.COLUMN_NAME_ORDER_STATUS 
			+ " "+
			" from " + TABLE_NAME + " a , " 
			+ OrderState.TABLE_NAME + " b " 
			+ " where b." + OrderState.COLUMN_NAME_STATUS + " = " + OrderState.STATUS_UNDONE 
			+ "  and b." + OrderState.COLUMN_NAME_REF_ORDER_ID + " = a." + Orders._ID 
			+ " and a." + Orders._BELONG_TO +" " 
			+" = ?";
		
		
		// The database is closed in finally, after the list is built, and also if the query
		// throws.
		try{
			ArrayList<ExpressOrder> temp = new ArrayList<ExpressOrder>();
			Cursor cursor = db.rawQuery(sql, new String[]{User.getCurrentUser().belongToString()});
			try{
				while(cursor.moveToNext()){
					temp.add(Orders.extractFrom(cursor));
				}
			}finally{
				cursor.close();
			}
			return temp;
		}finally{
			DataBaseHelper.getInstance().closeDataBase();
		}
	}
	
	/**
	 * One state row per order is kept by insertUndoneOrder's check. ref_order_id holds
	 * express_order._id, and status defaults to 0, which is STATUS_UNDONE.
	 */
	public static class OrderState extends BaseTable implements BaseColumns{
		public static final String TABLE_NAME = "order_state";
		public static final String COLUMN_NAME_REF_ORDER_ID = "ref_order_id";
		public static final String COLUMN_NAME_STATUS = "status";
		public static final int STATUS_UNDONE = 0;
		public static final int STATUS_DONE = 1; 
		
		@Override
		public String generateCreateSentence() {
			return "CREATE TABLE " + TABLE_NAME + " ( "
						+_ID +" INTEGER PRIMARY KEY,"
						+COLUMN_NAME_REF_ORDER_ID+" "
						+" INTEGER NOT NULL,"
						+COLUMN_NAME_STATUS + " INTEGER DEFAULT 0"
					+	");";
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
		
		/**
		 * True if any state row exists for this order, whatever its status.
		 */
		static boolean checkOrderStateExists(SQLiteDatabase db, long _id) {
			Cursor c = db.query(TABLE_NAME, new String[]{_ID},COLUMN_NAME_REF_ORDER_ID
					+ " = ? ", new String[]{String.valueOf(_id).intern()},null, null, null );
			if(c == null){
				return false;
			}
			try{
				return (c.moveToNext());
			}finally{
				c.close();
			}
		}
		
		/**
		 * Sets status to STATUS_DONE and writes the same ref_order_id back. When the order has no
		 * state row, nothing changes and no row is added.
		 */
		public static void updateOrderState(long _id) {
			SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
			db.update(TABLE_NAME, generateContentValues( _id, STATUS_DONE), 
					COLUMN_NAME_REF_ORDER_ID+ " = ? ", 
					new String[]{String.valueOf(_id).intern()});
			DataBaseHelper.getInstance().closeDataBase();
		}

		static ContentValues generateContentValues(long _id, int status) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_REF_ORDER_ID, _id);
			cv.put(COLUMN_NAME_STATUS, status);
			return cv;
		}
		
		/**
		 * Does not check for an existing row, so callers check first, as insertUndoneOrder does
		 * with checkOrderStateExists.
		 */
		static void insert(SQLiteDatabase db, long _id) {
			db.insert(Orders.OrderState.TABLE_NAME, null, generateContentValues(_id, STATUS_UNDONE));
		}
	}

	/**
	 * Sets have_read on the express_order row found by order._id. The flag is stored once per
	 * order, so every notice that links the order shows it as read.
	 */
	public static void readOrderInNotice(ExpressOrder order) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_HAVE_READ, FLAG_READ_YES);
		db.update(TABLE_NAME, cv, _ID +" = ? ",
				new String[]{Long.toString(order._id)});
		DataBaseHelper.getInstance().closeDataBase();
	}
}
