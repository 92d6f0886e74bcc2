/*
 * Stores notices for the current user and links each notice to orders and messages through the
 * notice_order and notice_message tables. insert writes the notice row first, then passes its new
 * id to the helpers that store each order list and the message list together with their link rows.
 * queryNotices reads message notices and then order notices, and both queries keep only rows whose
 * notice _belong_to equals the current user's belongTo value. The public methods open the writable
 * database from DataBaseHelper and close it when done. The package-level helpers take that open db
 * from the caller and never close it, so they only work inside such a call.
 */
package com.elrovo.express.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrovo.express.data.Const;
import com.elrovo.express.data.ExpressOrder;
import com.elrovo.express.data.Notice;
import com.elrovo.express.data.Noticeable;
import com.elrovo.express.data.SMessage;
import com.elrovo.express.data.User;
import com.elrovo.express.logger.Log;

import java.util.ArrayList;
import java.util.List;

public class Notices extends BaseTable implements BaseColumns{
	public static final String ACTION_INCOMING_NOTICES = "action_incoming_notices";
	public static final String ACTION_INCOMING_ORDER_NOTICE = "action_incoming_order_notice";
	public static final String ACTION_INCOMING_MESSAGE_NOTICE = "action_incoming_message_notice";
	static final String TAG = "Notices";

	public static final String TABLE_NAME = "notice";
	public static final String COLUMN_NAME_TOKEN = "token";
	public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
	public static final String COLUMN_NAME_HAVE_REPLIED = "have_replied";

	@Override
	public String generateCreateSentence() {
		// _BELONG_TO receives User.belongTo() when the row is written, and every query in this
		// file filters on it. The timestamp holds the insert time in milliseconds, and the queries
		// sort notices by it.
		return "CREATE TABLE " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY,"
				+ _BELONG_TO + " INTEGER,"
				+ COLUMN_NAME_TOKEN + " TEXT,"
				+ COLUMN_NAME_HAVE_REPLIED + " INTEGER,"
				+ COLUMN_NAME_TIMESTAMP + " INTEGER"
				+ ");";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The row id returned by db.insert is stored in n._id before any link is written, because
	 * every link row written after it uses that id as its notice_id.
	 */
	public static void insert(Notice n) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		n._id = db.insert(TABLE_NAME, null,
				generateContentValues(n));
		// order types: 0 incoming, 2 canceled, 1 out of date
		insertOrderInNotice(db, n._id, n.incomingTasks,
				Const.ORDER_STATE_UP_TO_DATE);
		// Each list is stored in its own transaction, in this order. An order that appears in more
		// than one list keeps the status of the last list, because OrderInNotice.insert updates a
		// link that already exists. Example: an order in both incomingTasks and canceledTasks is
		// first linked as ORDER_STATE_UP_TO_DATE, and its link is then set to
		// ORDER_STATE_HAD_BEEN_CANCELED.
		insertOrderInNotice(db, n._id, n.canceledTasks,
				Const.ORDER_STATE_HAD_BEEN_CANCELED);
		insertOrderInNotice(db, n._id, n.outOfDateTasks,
				Const.ORDER_STATE_OUT_OF_DATE);
		insertMessageInNotice(db, n._id, n.incomingMsgs);
		// The helpers leave the database open, so it is closed once here after all lists are
		// written.
		DataBaseHelper.getInstance().closeDataBase();
	}

	/**
	 * Joins notice, notice_order and express_order for the current user, newest notice first. The
	 * column aliases are the names Orders.extractFrom reads through getColumnIndex, so renaming an
	 * alias breaks extraction. The link's style_type column becomes order.status. DISTINCT only
	 * merges rows that are equal in every selected column.
	 */
	static List<Noticeable> queryAllNoticeAboutOrder() {
		List<Noticeable> temp = new ArrayList<Noticeable>();

		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		String sql = "SELECT DISTINCT c."
				+ Orders._ID
				+ " AS "
				+ Orders._ID
				+ ", c."
				+ Orders.COLUMN_NAME_ORDER_ID
				+ " AS "
				+ Orders.COLUMN_NAME_ORDER_ID
				+ ", c."
				+ Orders.COLUMN_NAME_ADDRESS
				+ " AS "
				+ Orders.COLUMN_NAME_ADDRESS
				+ ", c."
				+ Orders.COLUMN_NAME_PHONE
				+ " AS "
				+ Orders.COLUMN_NAME_PHONE
				+ ", "
				+ "c."
				+ Orders.COLUMN_NAME_LATITUDE
				+ " AS "
				+ Orders.COLUMN_NAME_LATITUDE
				+ ", "
				+ "c."
				+ Orders.COLUMN_NAME_LONGITUDE
				+ " AS "
				+ Orders.COLUMN_NAME_LONGITUDE
				+ ", c."
				+ Orders.COLUMN_NAME_OTHER
				+ " AS "
				+ Orders.COLUMN_NAME_OTHER
				+ ", b."
				+ OrderInNotice.COLUMN_NAME_ORDER_STATUS
				+ " AS "
				+ OrderInNotice.COLUMN_NAME_ORDER_STATUS
				+ ", c."
				+ Orders.COLUMN_NAME_CREATION_DATE
				+ " AS "
				+ Orders.COLUMN_NAME_CREATION_DATE
				+ ", "
				+ "c."
				+ Orders.COLUMN_NAME_TERMINATE_DATE
				+ " AS "
				+ Orders.COLUMN_NAME_TERMINATE_DATE
				+ ", "
				+" c."
				+ Orders.COLUMN_NAME_HAVE_READ
				+ " AS "
				+ Orders.COLUMN_NAME_HAVE_READ
				+ " "
				+ " from "
				+ TABLE_NAME
				+ " a, "
				+ OrderInNotice.TABLE_NAME
				+ " b, "
				+ Orders.TABLE_NAME
				+ " c "
				+ " where a."
				+ _ID
				+ " = b."
				+ OrderInNotice.COLUMN_NAME_NOTICE_ID
				+ "  and b."
				+ OrderInNotice.COLUMN_NAME_ORDER_ID
				+ " = c."
				+ Orders._ID
				+ "  and a."
				+ _BELONG_TO
				+ " = ? "
				+ " order by a."
				+ COLUMN_NAME_TIMESTAMP
				+ " DESC";

		// The only bound parameter is the current user's belongToString(), which fills the
		// a._belong_to placeholder.
		Cursor cursor = db
				.rawQuery(sql, new String[]{User.getCurrentUser()
						.belongToString()});

		// A user with no linked orders gets an empty list, not null.
		while (cursor.moveToNext()) {
			temp.add(Orders.extractFrom(cursor));
		}

		cursor.close();
		DataBaseHelper.getInstance().closeDataBase();
		return temp;
	}

	/**
	 * The two lists are appended one after the other and not merged by time: every message notice
	 * comes before every order notice. Each part keeps its own ordering. The list returned is the
	 * one built by the message query, with the order results added to it.
	 */
	public static List<Noticeable> queryNotices() {
		List<Noticeable> notices = queryAllNoticeAboutMessage();
		notices.addAll(queryAllNoticeAboutOrder());
		return notices;
	}

	/**
	 * Joins notice, notice_message and the message table for the current user. The message columns
	 * are written as literals, and the aliases are the names the cursor is read by. Rows are
	 * sorted unread first (have_read ascending, default 0), then by be_top descending, then by
	 * newest notice. Example: an unread message from an old notice is listed before a read pinned
	 * message.
	 */
	static List<Noticeable> queryAllNoticeAboutMessage() {
		List<Noticeable> temp = new ArrayList<Noticeable>();

		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();

		String sql = "SELECT DISTINCT" + " c." + _ID

				+ " AS " + _ID + ", " + "c.msg_id"

				+ " AS msg_id" + ", " + "c.title"

				+ " AS title" + ", " + "c.body"

				+ " AS body" + ", " + "c.timestamp"

				+ " AS timestamp" + ", " + "c.be_top"

				+ " AS be_top" + ", " + "c.msg_type"

				+ " AS msg_type" + ", " + "c.sender_name" + " AS "

				+ "sender_name" + ", " + "b."
				+ MessageInNotice.COLUMN_NAME_HAVE_READ + " AS "

				+ MessageInNotice.COLUMN_NAME_HAVE_READ + " " +

				"from " + Notices.TABLE_NAME + " a, "
				+ MessageInNotice.TABLE_NAME + " b, " + "message"
				+ " c " +

				"where a." + Notices._ID + " = b."
				+ MessageInNotice.COLUMN_NAME_NOTICE_ID + " and b."

				+ MessageInNotice.COLUMN_NAME_MESSAGE_ID + " = c."
				+ _ID + " and a." + Notices._BELONG_TO + " = ? "

				+ "order by b." + MessageInNotice.COLUMN_NAME_HAVE_READ
				+ " asc, c." + "be_top" + " desc " + ","
				+ "a." + Notices.COLUMN_NAME_TIMESTAMP + " desc";

		Log.d(TAG, "queryAllNoticeAboutMessage()->" + sql);

		Cursor cursor = db
				.rawQuery(sql, new String[]{User.getCurrentUser()
						.belongToString()});

		while (cursor.moveToNext()) {
			temp.add(Messages.extractFrom(cursor));
		}
		cursor.close();
		DataBaseHelper.getInstance().closeDataBase();

		return temp;
	}

	/**
	 * The timestamp is taken from the clock at insert time, not from the Notice. have_replied
	 * always starts as Notice.HAVE_REPLIED_NO. _ID is left out so SQLite assigns the row id. A
	 * current user must be set, because belongTo() is read from it.
	 */
	static ContentValues generateContentValues(Notice n) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_TOKEN, n.token);
		cv.put(COLUMN_NAME_TIMESTAMP, System.currentTimeMillis());
		cv.put(COLUMN_NAME_HAVE_REPLIED, Notice.HAVE_REPLIED_NO);
		cv.put(_BELONG_TO, User.getCurrentUser().belongTo());

		return cv;
	}

	/**
	 * A null or empty list returns before any transaction starts. Orders.insert sets each o._id,
	 * either to the id of a new row or to the id of an existing row for the same order and user.
	 * The link loop reads that id, so Orders.insert must run before it.
	 */
	static void insertOrderInNotice(SQLiteDatabase db, long notice_id,
			List<ExpressOrder> orders, int orderType) {
		if (orders == null || orders.size() == 0)
			return;

		db.beginTransaction();
		Orders.insert(db, orders);

		for (ExpressOrder o : orders) {
			OrderInNotice.insert(db, notice_id, o._id, orderType);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Works like insertOrderInNotice: returns at once on a null or empty list. The link loop reads
	 * s._id after Messages.insert, within one transaction.
	 */
	static void insertMessageInNotice(SQLiteDatabase db, long notice_id,
			List<SMessage> messages) {
		if (messages == null || messages.size() == 0)
			return;

		db.beginTransaction();
		Messages.insert(db, messages);

		for (SMessage s : messages) {
			MessageInNotice.insert(db, notice_id, s._id);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Copies s.isRead into every link row of this message that belongs to the current user's
	 * notices.
	 */
	public static void updateMessageStateInNotice(SMessage s) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		MessageInNotice.updateRelationship(db, s);
		DataBaseHelper.getInstance().closeDataBase();
	}

	/**
	 * A join table without a primary key. have_read defaults to 0, so a new link counts as unread
	 * until updateRelationship changes it.
	 */
	public static final class MessageInNotice extends BaseTable {
		public static final String TABLE_NAME = "notice_message";
		public static final String COLUMN_NAME_NOTICE_ID = "notice_id";
		public static final String COLUMN_NAME_MESSAGE_ID = "message_id";
		public static final String COLUMN_NAME_HAVE_READ = "have_read";

		@Override
		public String generateCreateSentence() {
			return "CREATE TABLE " + MessageInNotice.TABLE_NAME + " ("
					+ COLUMN_NAME_NOTICE_ID + " INTEGER NOT NULL,"
					+ COLUMN_NAME_MESSAGE_ID + " INTEGER  NOT NULL,"
					+ COLUMN_NAME_HAVE_READ + " INTEGER DEFAULT 0 " + ");";
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		/**
		 * The existence check matches on message and user and ignores notice_id. A message already
		 * linked to one of the user's notices is not linked again to a later notice, so it stays
		 * with the first notice.
		 */
		static void insert(SQLiteDatabase db, long notice_id, long message_id) {
			if (!checkRelationshipExists(db, notice_id, message_id)) {
				db.insert(MessageInNotice.TABLE_NAME, null,
						generateContentValues(notice_id, message_id));

			}

		}

		/**
		 * Counts joined rows for this message among the current user's notices; the noticeId
		 * argument takes no part in the query. A null cursor or an empty result gives false.
		 */
		private static boolean checkRelationshipExists(SQLiteDatabase db,
				long noticeId, long messageId) {
			String sql = "SELECT count(*) FROM notice a, notice_message b, message c "
					+ " WHERE a._id = b.notice_id "
					+ "AND b.message_id = c._id "
					+ "AND c._id = ?  "
					+ "AND a._belong_to = ?";

			String[] param = new String[] {
					String.valueOf(messageId),
					User.getCurrentUser().belongToString() };

			Cursor cursor = db.rawQuery(sql, param);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						int count = cursor.getInt(0);
						return count > 0;
					}
				} finally {
					cursor.close();
				}
			}
			return false;
		}

		/**
		 * have_read is not put here, so the column default of 0 applies.
		 */
		static ContentValues generateContentValues(long notice_id,
				long message_id) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_NOTICE_ID, notice_id);
			cv.put(COLUMN_NAME_MESSAGE_ID, message_id);

			return cv;
		}

		/**
		 * The three bound values are the read flag (FLAG_READ_YES or FLAG_READ_NO from m.isRead),
		 * the message row id and the user's belongToString(). The IN subquery limits the update to
		 * the current user's notices, so link rows under other users' notices do not change.
		 */
		static void updateRelationship(SQLiteDatabase db, SMessage m) {
			String sql = "UPDATE " + MessageInNotice.TABLE_NAME + " SET "
					+ MessageInNotice.COLUMN_NAME_HAVE_READ + " = ? "
					+ "WHERE " + MessageInNotice.COLUMN_NAME_MESSAGE_ID
					+ " = ? AND "
					+ MessageInNotice.COLUMN_NAME_NOTICE_ID + " IN "
					+ "(select " + Notices._ID + " from " + Notices.TABLE_NAME
					+ " " + " where " + _BELONG_TO + " = ? )";

			db.execSQL(

			sql,

			new String[]{m.isRead ? String.valueOf(FLAG_READ_YES) : String
					.valueOf(FLAG_READ_NO), Long.toString(m._id),
					User.getCurrentUser().belongToString()});

		}

	}

	/**
	 * The status column is named style_type and holds the orderType passed to insert, which is one
	 * of the Const.ORDER_STATE_* values.
	 */
	public static final class OrderInNotice extends BaseTable {
		public static final String TABLE_NAME = "notice_order";
		public static final String COLUMN_NAME_NOTICE_ID = "notice_id";
		public static final String COLUMN_NAME_ORDER_ID = "order_id";
		public static final String COLUMN_NAME_ORDER_STATUS = "style_type";

		@Override
		public String generateCreateSentence() {
			return "CREATE TABLE " + OrderInNotice.TABLE_NAME + " ("
					+ COLUMN_NAME_NOTICE_ID + " INTEGER NOT NULL,"
					+ COLUMN_NAME_ORDER_ID + " INTEGER  NOT NULL,"
					+ COLUMN_NAME_ORDER_STATUS + " INTEGER NOT NULL" + ");";
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		static void insert(SQLiteDatabase db, long notice_id, long order_id,
				int orderStyle) {

			// The check matches on order and user, not on notice_id. If the order is already
			// linked, no row is added for notice_id. The order's link in the user's newest
			// notice that links it gets the new status.
			if (checkRelationshipExists(db, notice_id, order_id)) {
				//update the newest status;
				String sql = "UPDATE " + OrderInNotice.TABLE_NAME + " SET "
						+ OrderInNotice.COLUMN_NAME_ORDER_STATUS + " = ? "
						+ "WHERE " + OrderInNotice.COLUMN_NAME_ORDER_ID
						+ " = ? AND "
						+ OrderInNotice.COLUMN_NAME_NOTICE_ID + " = "
						+ "(SELECT " + Notices._ID + " FROM " + Notices.TABLE_NAME + " a, " 
						+ OrderInNotice.TABLE_NAME + " b WHERE a."
						+ Notices._ID + " = b." + COLUMN_NAME_NOTICE_ID + " AND "
						+ Notices._BELONG_TO + " = ?"
						+ " AND b." + COLUMN_NAME_ORDER_ID + " = ?"
						+ " ORDER BY "	+ Notices.COLUMN_NAME_TIMESTAMP + " DESC"
						+ " LIMIT 0,1"
						+ ")";
				
				// The four placeholders are bound in this order: status, order id for the outer
				// WHERE, belongTo, and the order id again for the subquery. LIMIT 0,1 keeps only
				// the newest matching notice id.
				db.execSQL(

				sql,

				new String[]{String.valueOf(orderStyle),
						Long.toString(order_id),
						User.getCurrentUser().belongToString(),
						Long.toString(order_id)
						});

			} else {
				// Only reached when the current user has no link for this order yet.
				db.insert(OrderInNotice.TABLE_NAME, null,
						generateContentValues(notice_id, order_id, orderStyle));
			}
		}

		/**
		 * Always sets the status to ORDER_STATE_HAD_BEEN_CANCELED and leaves notice_id out.
		 * notice_id is NOT NULL in this table, so it must be added before these values are
		 * inserted.
		 */
		static ContentValues generateContentValue(ExpressOrder o) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_ORDER_ID, o._id);
			cv.put(COLUMN_NAME_ORDER_STATUS, Const.ORDER_STATE_HAD_BEEN_CANCELED);
			return cv;
		}

		/**
		 * True when any of the current user's notices already links this order; the noticeId
		 * argument is not used in the query. A null cursor or an empty result gives false.
		 */
		private static boolean checkRelationshipExists(SQLiteDatabase db,
				long noticeId, long orderId) {
			String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE "
					+ OrderInNotice.COLUMN_NAME_ORDER_ID
					+ " = ? AND "
					+ OrderInNotice.COLUMN_NAME_NOTICE_ID
					+ " in (SELECT "
					+ Notices._ID
					+ " FROM "
					+ Notices.TABLE_NAME
					+ " WHERE "
					+ Notices._BELONG_TO

					+ " = ?)";

			String[] param = new String[] {
					String.valueOf(orderId),
					User.getCurrentUser().belongToString() };

			Cursor cursor = db.rawQuery(sql, param);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						int count = cursor.getInt(0);
						return count > 0;
					}
				} finally {
					cursor.close();
				}
			}
			return false;
		}

		static ContentValues generateContentValues(long notice_id,
				long order_id, int orderStatus) {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME_NOTICE_ID, notice_id);
			cv.put(COLUMN_NAME_ORDER_ID, order_id);
			cv.put(COLUMN_NAME_ORDER_STATUS, orderStatus);

			return cv;
		}
	}
}
