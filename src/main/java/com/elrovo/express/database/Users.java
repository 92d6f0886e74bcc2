/*
 * Keeps user profiles in the user table and maps a User with its nested Company and Agency to flat
 * columns. insert writes the new row id back through set_id. query finds a row by _id and builds a
 * User with extractFrom. update finds its row by comparing _id with u.belongToString(). Each
 * public method opens the DataBaseHelper database and closes it before returning.
 */
package com.elrovo.express.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elrovo.express.data.Agency;
import com.elrovo.express.data.Company;
import com.elrovo.express.data.User;

public class Users extends BaseTable implements BaseColumns{
	public static final String TABLE_NAME = "user";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_USER_NAME = "name";
	public static final String COLUMN_NAME_PHONE = "phone";
	public static final String COLUMN_NAME_ID_CARD = "id_card";
	public static final String COLUMN_NAME_COMPANY_NAME = "company_name";
	public static final String COLUMN_NAME_COMPANY_CODE = "company_code";
	public static final String COLUMN_NAME_AGENCY_CODE = "agency_code";
	public static final String COLUMN_NAME_AGENCY_NAME = "agency_name";
	public static final String COLUMN_NAME_APPROVE_STATE = "approve_state";
	
	/**
	 * These are the columns query reads, and extractFrom looks up each of them by name.
	 */
	public static final String[] PROJECTION = new String[]{
		_ID,
		COLUMN_NAME_USER_ID,
		COLUMN_NAME_USER_NAME,
		COLUMN_NAME_PHONE,
		COLUMN_NAME_ID_CARD,
		COLUMN_NAME_COMPANY_NAME,
		COLUMN_NAME_COMPANY_CODE,
		COLUMN_NAME_AGENCY_CODE,
		COLUMN_NAME_AGENCY_NAME,
		COLUMN_NAME_APPROVE_STATE
	};

	@Override
	public String generateCreateSentence() {
		// approve_state has no declared type, so SQLite stores each value with the type it was
		// given.
		return "CREATE TABLE " + TABLE_NAME + " (" 
				+ _ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_NAME_USER_ID + " TEXT NOT NULL," 
				+ COLUMN_NAME_USER_NAME + " TEXT," 
				+ COLUMN_NAME_PHONE + " TEXT,"
				+ COLUMN_NAME_ID_CARD + " TEXT,"
				+ COLUMN_NAME_COMPANY_NAME + " TEXT,"
				+ COLUMN_NAME_COMPANY_CODE + " TEXT,"
				+ COLUMN_NAME_AGENCY_CODE + " TEXT,"
				+ COLUMN_NAME_AGENCY_NAME + " TEXT,"
				+ COLUMN_NAME_APPROVE_STATE
				+ ");";
	}

	/**
	 * There is no duplicate check: each call adds a row and sets the User's _id to the new row id.
	 */
	public static void insert(User u) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();

		u.set_id(db.insert(TABLE_NAME, null, generateContentValues(u)));
		
		DataBaseHelper.getInstance().closeDataBase();
	}

	/**
	 * All columns except _ID are rewritten. The agency columns are only put when an agency is set,
	 * so an update with no agency leaves the old agency values in the row.
	 */
	public static void update(User u) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		db.update(TABLE_NAME, generateContentValues(u), 
				_ID + " = ?", new String[]{u.belongToString()});
		DataBaseHelper.getInstance().closeDataBase();
	}

	/**
	 * Returns null when no row has this _id. The cursor is read by extractFrom before finally
	 * closes it and the database.
	 */
	public static User query(long _id) {
		SQLiteDatabase db = DataBaseHelper.getInstance().getWritableDatabase();
		Cursor c = null;
		try{
			c = db.query(TABLE_NAME,PROJECTION , 
					_ID + " = ?",
					new String[]{String.valueOf(_id).intern()}, 
					null, null, null);

			if(c.moveToNext()){
				return extractFrom(c);
			}else{
				return null;
			}
		}finally{
			if(c != null) c.close();
			DataBaseHelper.getInstance().closeDataBase();
		}
	}
	
	/**
	 * A Company is always attached, even when both of its columns are null. An Agency is attached
	 * only when both code and name are non-empty. Example: a code "A1" with an empty name leaves
	 * the user without an agency.
	 */
	public static User extractFrom(Cursor cursor){
		User u = new User();
		
		u.set_id(cursor.getLong(cursor.getColumnIndex(_ID)));
		u.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID)));
		
		u.setPhone(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE)));
		u.setIdCard(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID_CARD)));
		u.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME)));
		u.setApproveStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_APPROVE_STATE)));
		
		Company c = new Company();
		c.companyCode = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPANY_CODE));
		c.companyName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPANY_NAME));
		u.setCompany(c);

		Agency a = new Agency();
		a.agencyCode = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AGENCY_CODE));
		a.agencyName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AGENCY_NAME));
		
		if(!TextUtils.isEmpty(a.agencyCode) && !TextUtils.isEmpty(a.agencyName)){
			u.setAgency(a);
		}

		return u;
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * getCompany() must not return null, because both of its fields are read without a check.
	 */
	static ContentValues generateContentValues(User u) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_NAME_USER_ID, u.getUserId());
		cv.put(COLUMN_NAME_USER_NAME, u.getName());
		cv.put(COLUMN_NAME_PHONE, u.getPhone());
		cv.put(COLUMN_NAME_ID_CARD, u.getIdCard());
		cv.put(COLUMN_NAME_COMPANY_CODE, u.getCompany().companyCode);
		cv.put(COLUMN_NAME_COMPANY_NAME, u.getCompany().companyName);
		cv.put(COLUMN_NAME_APPROVE_STATE, u.getApproveStatus());
		if (u.getAgency() != null) {
			cv.put(COLUMN_NAME_AGENCY_CODE, u.getAgency().agencyCode);
			cv.put(COLUMN_NAME_AGENCY_NAME, u.getAgency().agencyName);
		}
		
		return cv;
	}
	
}
