/*
 * Keeps the app's local SQLite store of users, phone GPS trip points, TIU battery packets, trip
 * summaries and notifications, on top of the platform's SQLiteOpenHelper. The helper creates all
 * five tables the first time the database is opened and, when the version constant rises, drops
 * and rebuilds them all. Each public method opens the one shared database through
 * getWritableDatabase or getReadableDatabase, runs its own statement, and returns. The insert and
 * update methods close the connection afterwards, so the next call reopens it.
 */
package com.dorsavio.smartbatterydriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Five tables live in one database file; the user table's constant is TABLE_NAME, and the other
 * four constants name the trip, TIU, summary and notification tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "SmartBattery";
	// table name
	private static final String TABLE_NAME = "User";
	/**
	 * Some queries below spell the table names as literals ("User", "TIUTripTracker",
	 * "NotificationTable") instead of using these constants, so renaming a table means changing
	 * both.
	 */
	private static final String TRIP_TRACKER = "PhoneTripTracker";
	private static final String TIU_TRIP_TRACKER = "TIUTripTracker";
	private static final String TRIP_SUMMARY = "trip_summary";
	private static final String NOTIFICATION_TABLE = "NotificationTable";

	/**
	 * The null factory gives default cursors, and nothing is opened here. The file is created, and
	 * onCreate runs, on the first get*Database call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {


		// STRING is not a type name SQLite recognizes, so those columns take NUMERIC affinity. A
		// value such as "0012" passed as text is stored and read back as the number 12.
		String CREATE_TRIP_TRACKER = "CREATE TABLE " + TRIP_TRACKER + "("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "TripId STRING, "
				+ "DeviceId STRING, "
				+ "VIN STRING, "
				+ "BatteryId STRING,"
				+ "BatteryPackId STRING, "
				+ "TimeStamp INTEGER,"
				+ "Latitude REAL,"
				+ "Longitude REAL,"
				+ "Altitude REAL,"
				+ "Accuracy REAL,"
				+ "Speed REAL,"
                + "VehicleType STRING,"
				+ "CreatedAt STRING"
                +")";

		String CREATE_USERDETAILS_TABLE = "CREATE TABLE "+TABLE_NAME +  "("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "FirstName STRING,"
				+ "LastName STRING,"
				+ "UserId STRING,"
				+ "Password STRING,"
				+ "VehicleNo STRING"
				+ ")";

		// Holds one row per TIU data packet, with readings for up to three batteries in columns
		// suffixed 1 to 3. DeviceId plus TiuTimeStamp is what checkDataPacketExist looks up.
		String CREATE_TIU_TRIP_TRACKER = "CREATE TABLE " + TIU_TRIP_TRACKER + "("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "TripId STRING,"
				+ "DeviceId STRING, "
				+ "DockId STRING,"
				+ "BatteryId STRING,"
				+ "BatteryPackId STRING, "
				+ "VehicleType STRING, "
				+ "VIN STRING, "
				+ "CycleNumber INTEGER,"
				+ "TiuTimeStamp INTEGER, "
				+ "State STRING, "
				+ "RegisterationNo STRING, "
				+ "BatteryCurrent1 REAL,"
				+ "BatteryCurrent2 REAL,"
				+ "BatteryCurrent3 REAL, "
				+ "BatteryVoltage1 REAL,"
				+ "BatteryVoltage2 REAL,"
				+ "BatteryVoltage3 REAL,"
				+ "SOC REAL,"
				+ "AmphereHour1 REAL,"
				+ "AmphereHour2 REAL,"
				+ "AmphereHour3 REAL,"
				+ "KilowattHour1 REAL,"
				+ "KilowattHour2 REAL,"
				+ "KilowattHour3 REAL,"
				+ "Speed REAL,"
				+ "DistanceTravelled REAL,"
				+ "DistanceToEmpty REAL,"
				+ "GprsSignalStrength REAL,"
				+ "GpsSignalStrength REAL,"
				+ "Latitude REAL,"
				+ "Longitude REAL,"
				+ "Altitude REAL,"
				+ "SOH REAL,"
				+ "ModuleVoltage1 REAL,"
				+ "ModuleVoltage2 REAL,"
				+ "ModuleVoltage3 REAL,"
				+ "CreatedAt STRING"
				+")";




		// One row per trip, with start and end SOC and kWh, average speed and distance for up to
		// three devices. The Phone columns carry the phone-side figures.
		String CREATE_SUMMARY_TABLE = "CREATE TABLE "+TRIP_SUMMARY +  "("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "TripId STRING, "
				+ "DeviceId1 STRING,"
				+ "DeviceId2 STRING,"
				+ "DeviceId3 STRING,"
				+ "VehicleType STRING, "
				+ "VIN STRING, "
				+ "BatteryId1 STRING,"
				+ "BatteryId2 STRING,"
				+ "BatteryId3 STRING,"
				+ "BatteryPackId1 STRING,"
				+ "BatteryPackId2 STRING,"
				+ "BatteryPackId3 STRING, "
				+ "StartTime INTEGER,"
				+ "EndTime INTEGER,"
				+ "StartTimeSoc1 REAL,"
				+ "StartTimeSoc2 REAL,"
				+ "StartTimeSoc3 REAL,"
				+ "EndTimeSoc1 REAL,"
				+ "EndTimeSoc2 REAL,"
				+ "EndTimeSoc3 REAL,"
				+ "StartKwh1 REAL,"
				+ "StartKwh2 REAL,"
				+ "StartKwh3 REAL,"
				+ "EndKwh1 REAL,"
				+ "EndKwh2 REAL,"
				+ "EndKwh3 REAL,"
				+ "TiuAvgSpeed1 REAL,"
				+ "TiuAvgSpeed2 REAL,"
				+ "TiuAvgSpeed3 REAL,"
				+ "PhoneAvgSpeed REAL,"
				+ "TiuTotalDistance1 REAL,"
				+ "TiuTotalDistance2 REAL,"
				+ "TiuTotalDistance3 REAL,"
				+ "PhoneTotalDistance REAL,"
				+ "CreatedAt STRING"
				+ ")";

		// GroupId is filled from the id argument of insertMsg and updateMsg. FeedId is the key
		// that updateMsg and deleteRowByFeedId match on.
		String CREATE_NOTIFICATION_TABLE = "CREATE TABLE "+NOTIFICATION_TABLE +  "("
				+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Message STRING,"
				+ "Image STRING,"
				+ "GroupId STRING,"
				+ "FeedId STRING,"
				+ "GroupType STRING,"
				+ "Type STRING,"
				+ "MobileNo STRING,"
				+ "Time STRING"
				+ ")";


        /*
         * create table
         */
		db.execSQL(CREATE_TRIP_TRACKER);
		db.execSQL(CREATE_USERDETAILS_TABLE);
		db.execSQL(CREATE_TIU_TRIP_TRACKER);
		db.execSQL(CREATE_SUMMARY_TABLE);
		db.execSQL(CREATE_NOTIFICATION_TABLE);


	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         * Drop older table if existed
         */
		db.execSQL("DROP TABLE IF EXISTS " + TRIP_TRACKER);
		// All five tables are dropped, user rows included, before onCreate runs. The CREATE
		// statements have no IF NOT EXISTS, so recreating over an existing table would throw.
		db.execSQL("DROP TABLE IF EXISTS " + TIU_TRIP_TRACKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TRIP_SUMMARY);
		db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);

		// Create tables again
		onCreate(db);

	}

	/**
	 * UserId has no UNIQUE constraint, so calling this twice with the same id stores two rows.
	 * checkUserExist still reports true in that case.
	 */
	public void insertNewUser(String firstName, String lastName, String userId, String password,String VehicleNo)
	{


		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("FirstName", firstName);
		values.put("LastName", lastName);
		values.put("UserId", userId);
		values.put("Password", password);
		values.put("VehicleNo", VehicleNo);

		// Inserting Row
		db.insert(TABLE_NAME, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Prints every argument to standard output, then adds a new row even when a row with the same
	 * FeedId already exists; updateMsg is the path that overwrites.
	 */
	public void insertMsg(String msg, String image, String id, String feedId,
						  String groupType, String mobile, String type, String time)
	{

		System.out.println("List values ::" + msg + " "  + image + " " + id + " " + feedId + " " + groupType +
				" " + type + " " + mobile + " " + time);


		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("Message", msg);
		values.put("Image", image);
		values.put("GroupId", id);
		values.put("FeedId", feedId);
		values.put("GroupType", groupType);
		values.put("Type", type);
		values.put("MobileNo", mobile);
		values.put("Time", time);

		// Inserting Row
		db.insert(NOTIFICATION_TABLE, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Looks for any row whose UserId and Password both equal the arguments exactly. Because
	 * String.valueOf turns null into the text "null", a null argument only matches a stored
	 * "null".
	 */
	public boolean checkUserExist(String LoginId, String Password)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from User WHERE UserId=? AND Password=?",
						new String[]{String.valueOf(LoginId), String.valueOf(Password)});

		// True as soon as at least one row matches, so duplicate user rows still count as a match.
		if (c != null && c.getCount() > 0) {

			return true;} else {
			return false;
		}
	}

	/**
	 * Reports whether a TIU packet with this device and timestamp is already stored. For example,
	 * ("D1", 1500) is true after insertTIUTripdata saved a row with DeviceId "D1" and tiuTimeStamp
	 * 1500.
	 */
	public boolean checkDataPacketExist(String deviceId,long timestamp)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from TIUTripTracker WHERE DeviceId=? AND TiuTimeStamp="+timestamp,
						new String[]{String.valueOf(deviceId)});
		// The count is read and the cursor closed before the branch, so both return paths leave it
		// closed.
		int count = c.getCount();
		c.close();

		if (count > 0) {

			return true;} else {
			return false;
		}
	}

    /**
     * Overwrites every column of each row whose FeedId equals feedId, and several rows can match.
     * When no row matches, nothing is written, since update does not insert.
     */
    public void updateMsg(String msg, String image, String id, String feedId,
                           String groupType, String mobile, String type,
                           String time) {

        System.out.println("List values ::" + msg + " " + image + " " + id + " " + feedId + " " + groupType +
                " " + type + " " + mobile + " " + time);


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Message", msg);
        values.put("Image", image);
        values.put("GroupId", id);
        values.put("FeedId", feedId);
        values.put("GroupType", groupType);
        values.put("Type", type);
        values.put("MobileNo", mobile);
        values.put("Time", time);

        // Updating the row of that feed
        db.update(NOTIFICATION_TABLE, values, "FeedId=?", new String[]{String.valueOf(feedId)});
        db.close(); // Closing database connection
    }


    /**
     * Counts rows by loading the whole table into a cursor and returns 0 for an empty table.
     */
    public int getNotificationCount() {


        String selectQuery = "SELECT  * FROM "+NOTIFICATION_TABLE;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    public void deleteRow(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is written into the SQL as quoted text, but the ID column's integer affinity
		// converts '7' to 7 for the comparison, so deleteRow(7) removes the row with ID 7.
		db.execSQL("DELETE FROM NotificationTable WHERE ID='"+id+"'");
	}

    /**
     * Moves to the final row of an unordered query over the whole notification table and parses
     * that row's ID from its string form.
     */
    public int getLastRowId()
    {
        int lastrowId;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from NotificationTable", null);
        System.out.println("cursor count :: " + c.getCount());

        // An empty table has no last row: 0, as no row gets that id
        lastrowId = c.moveToLast() ? Integer.parseInt(c.getString(c.getColumnIndex("ID"))) : 0;

        return lastrowId;
    }

    /**
     * Binds feedId as an argument and removes every row that carries that FeedId.
     */
    public void deleteRowByFeedId(String feedId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM NotificationTable WHERE FeedId=?", new Object[]{String.valueOf(feedId)});
    }
	
	public void deleteDB()
	{
		// Opening the database first ensures the file exists. The platform deleteDatabase call
		// then removes it together with its journal side files, and its boolean result is not
		// checked.
		SQLiteDatabase db = this.getReadableDatabase();

		// getPath() already points at the database file itself
		 SQLiteDatabase.deleteDatabase(new File(db.getPath()));
	}
	
	
	
	/**
	 * The two timestamps cross over: the long tiuTimeStamp fills the TimeStamp column, while the
	 * string timeStamp fills CreatedAt.
	 */
	public void insertPhoneTripdata(String tripId,String deviceId,String vin,String batteryId,String batteryPackId,String timeStamp,
			double lat, double lng, double altitude, double accuracy,String vehicleType,
			double speed, long tiuTimeStamp)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("TripId", tripId);
		values.put("DeviceId", deviceId);
		values.put("VIN", vin);
		values.put("BatteryId", batteryId);
		values.put("BatteryPackId", batteryPackId);
		// TimeStamp is an INTEGER column, so it takes the epoch-style long. CreatedAt receives the
		// caller's formatted string.
		values.put("TimeStamp", tiuTimeStamp);
		values.put("Latitude", lat);
		values.put("Longitude", lng);
		values.put("Altitude", altitude);
		values.put("Accuracy", accuracy);
		values.put("Speed", speed);
		values.put("VehicleType", vehicleType);
		values.put("CreatedAt", timeStamp);

		// Inserting Row
		db.insert(TRIP_TRACKER, null, values);
		db.close(); // Closing database connection
	}

	
	/**
	 * Stores one TIU packet as one row. insert returns -1 instead of throwing when the row cannot
	 * be written, and that result is discarded here.
	 */
	public void insertTIUTripdata(String tripId,
			String deviceId,
			String dockId,
			String vehicleType,
			String vin,
			String batteryId,
			String batteryPackId,
			int cycleNumber,
			long tiuTimeStamp,
			String state,
			String registrationNo,
			double batteryCurrent1,
			double batteryCurrent2,
			double batteryCurrent3,
			double batteryVoltage1,
			double batteryVoltage2,
			double batteryVoltage3,
			double soc,
			double amphereHour1,
			double amphereHour2,
			double amphereHour3,
			double kilowattHour1,
			double kilowattHour2,
			double kilowattHour3,
			double speed,
			double distanceTravelled,
			double distanceToEmpty,
			double gprsSignalStrength,
			double gpsSignalStrength,
			double lat,
			double lng,
			double altitude,
			double soh,
			double moduleVoltage1,
			double moduleVoltage2,
			double moduleVoltage3,
			String createdAt)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("TripId", tripId);
		values.put("DeviceId", deviceId);
		values.put("DockId", dockId);
		values.put("VehicleType", vehicleType);
		values.put("VIN", vin);
		values.put("State", state);
		// The key must match the schema's spelling, RegisterationNo, exactly. A key with no
		// matching column makes insert fail and return -1.
		values.put("RegisterationNo", registrationNo);
		values.put("BatteryId", batteryId);
		values.put("BatteryPackId", batteryPackId);
		values.put("CycleNumber", cycleNumber);
		values.put("TiuTimeStamp", tiuTimeStamp);
		values.put("BatteryCurrent1", batteryCurrent1);
		values.put("BatteryCurrent2", batteryCurrent2);
		values.put("BatteryCurrent3", batteryCurrent3);
		values.put("BatteryVoltage1", batteryVoltage1);
		values.put("BatteryVoltage2", batteryVoltage2);
		values.put("BatteryVoltage3", batteryVoltage3);
		values.put("SOC", soc);
		values.put("AmphereHour1", amphereHour1);
		values.put("AmphereHour2", amphereHour2);
		values.put("AmphereHour3", amphereHour3);
		values.put("KilowattHour1", kilowattHour1);
		values.put("KilowattHour2", kilowattHour2);
		values.put("KilowattHour3", kilowattHour3);
		values.put("Speed", speed);
		values.put("DistanceTravelled", distanceTravelled);
		values.put("DistanceToEmpty", distanceToEmpty);
		values.put("GprsSignalStrength", gprsSignalStrength);
		values.put("GpsSignalStrength", gpsSignalStrength);
		values.put("Latitude", lat);
		values.put("Longitude", lng);
		values.put("Altitude", altitude);
		values.put("SOH", soh);
		values.put("ModuleVoltage1", moduleVoltage1);
		values.put("ModuleVoltage2", moduleVoltage2);
		values.put("ModuleVoltage3", moduleVoltage3);
		values.put("CreatedAt", createdAt);

		// Inserting Row
		db.insert(TIU_TRIP_TRACKER, null, values);
		db.close(); // Closing database connection
	}
	
	/**
	 * The parameter order differs from the column order; for example, vehicleType and the kWh
	 * values come last. Callers must pass arguments by position with care.
	 */
	public void insertSummaryData(String tripId,String deviceId1, String deviceId2, String deviceId3,
			String vin, String batteryId1, String batteryId2, String batteryId3, String batteryPackId1,
			String batteryPackId2,String batteryPackId3, String timeStamp,
			long startTime, long endTime, double startTimeSoc1,
			double startTimeSoc2, double startTimeSoc3, double endTimeSoc1, double endTimeSoc2,
			double endTimeSoc3, double TiuAvgSpeed1,double TiuAvgSpeed2,
			double TiuAvgSpeed3, double phoneAvgSpeed, double TiuTotalDistance1,
			double TiuTotalDistance2,double TiuTotalDistance3, double phoneTotalDistance, String vehicleType,
			double startKwh1, double startKwh2, double startKwh3, double endkwh1,
			double endkwh2,double endkwh3)

	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("TripId", tripId);
		values.put("DeviceId1", deviceId1);
		values.put("DeviceId2", deviceId2);
		values.put("DeviceId3", deviceId3);
		values.put("VIN", vin);
		values.put("BatteryId1", batteryId1);
		values.put("BatteryId2", batteryId2);
		values.put("BatteryId3", batteryId3);
		values.put("BatteryPackId1", batteryPackId1);
		values.put("BatteryPackId2", batteryPackId2);
		values.put("BatteryPackId3", batteryPackId3);
		values.put("VehicleType", vehicleType);
		// As in insertPhoneTripdata, the string timeStamp is stored as CreatedAt, while startTime
		// and endTime go to the INTEGER columns.
		values.put("CreatedAt", timeStamp);
		values.put("StartTime", startTime);	
		values.put("EndTime", endTime);
		values.put("StartTimeSoc1", startTimeSoc1);
		values.put("StartTimeSoc2", startTimeSoc2);
		values.put("StartTimeSoc3", startTimeSoc3);
		values.put("EndTimeSoc1", endTimeSoc1);
		values.put("EndTimeSoc2", endTimeSoc2);
		values.put("EndTimeSoc3", endTimeSoc3);
		values.put("TiuAvgSpeed1", TiuAvgSpeed1);
		values.put("TiuAvgSpeed2", TiuAvgSpeed2);
		values.put("TiuAvgSpeed3", TiuAvgSpeed3);
		values.put("PhoneAvgSpeed", phoneAvgSpeed);
		values.put("TiuTotalDistance1", TiuTotalDistance1);
		values.put("TiuTotalDistance2", TiuTotalDistance2);
		values.put("TiuTotalDistance3", TiuTotalDistance3);
		values.put("PhoneTotalDistance", phoneTotalDistance);
		values.put("StartKwh1", startKwh1);
		values.put("StartKwh2", startKwh2);
		values.put("StartKwh3", startKwh3);
		values.put("EndKwh1", endkwh1);
		values.put("EndKwh2", endkwh2);
		values.put("EndKwh3", endkwh3);		

		// Inserting Row
		db.insert(TRIP_SUMMARY, null, values);
		db.close(); // Closing database connection
	}


	/**
	 * Removes every phone trip row but keeps the table. AUTOINCREMENT keeps its highest ID in
	 * sqlite_sequence, so new rows continue numbering above the deleted ones.
	 */
	public void clearPhoneDataTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+TRIP_TRACKER);
	}

	/**
	 * Empties the TIU packet table the same way; afterwards checkDataPacketExist returns false for
	 * every packet until new ones are inserted.
	 */
	public void clearTiuDataTable()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from "+TIU_TRIP_TRACKER);
	}

	
	
}
