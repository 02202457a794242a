/*
 * Wraps one SQLite database opened through DataBaseHelper and runs queries against its recordings
 * and positions tables. openConnection must be called first. It makes sure the database file
 * exists under the app's databases folder, in a UUID subfolder when one is given, then opens the
 * file and keeps the handle in database. The methods that query or change a table check that
 * handle first; when it is null they only log an error and return an empty list or a failure
 * value. Times are kept in seconds in the tables and converted to and from milliseconds here.
 */
package com.quabevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;
import com.quabevel.classes.Recording;
import com.quabevel.classes.TextMessage;
import com.quabevel.libs.SDebug;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseCommunication {
	/**
	 * Handle from the last successful openDataBase call; it stays null until openConnection
	 * succeeds.
	 */
	private SQLiteDatabase database;
	private DataBaseHelper datebaseHelper;
	private Context context;
	/**
	 * Set when the first open attempt throws SQLException, which makes openConnection try once
	 * more; a failed retry clears it.
	 */
	private boolean first = false;
	/**
	 * Always false here, so openConnection opens the database read-write.
	 */
	private boolean READONLY = false;
	
	/*************************************************************************************************************
     ********************************************  Constructor's  ************************************************
     ************************************************************************************************************/

	public DatabaseCommunication(Context context)
	{
		this.context = context;
	}

    /*************************************************************************************************************
     ********************************************  Public methods ************************************************
     ************************************************************************************************************/

    public void openConnection()
	{
		// With an empty UUID, setUUID adds no subfolder, so the file lives directly under the
		// databases folder.
		this.openConnection("");
	}
    
    public void openConnection(String UUID)
	{		
		// This helper only ensures the database file exists, copying the bundled asset when it is
		// missing.
		this.datebaseHelper = new DataBaseHelper(context);
		this.datebaseHelper.setUUID(UUID);
		
		try
		{
			// Returns at once if the file is already there; an IOException becomes an Error that
			// nothing here catches.
			this.datebaseHelper.createDataBase();
			Log.d("CONNECT", "Succes connection");
		}
    	catch (IOException ioe) { throw new Error("Unable to create database"); }
		
		// A second helper with the same UUID, so it resolves the same path, is used to open the
		// file.
		datebaseHelper = new DataBaseHelper(context);
		datebaseHelper.setUUID(UUID);
		
		try
		{
			// Closes any previously opened handle before it is replaced, so repeated calls do not
			// leave it open.
			if(this.database != null) this.database.close();
			
			database = datebaseHelper.openDataBase(this.READONLY);
			Log.d("CONNECT", "Opened Connection");
		}
		catch(SQLException sqle)
		{
			first = true;
		}
		
		if(first)
		{
			try
			{
				if(this.database != null) this.database.close();
				
				database = datebaseHelper.openDataBase(this.READONLY);
				Log.d("CONNECT", "Opened Connection");
			}
			catch(SQLException sqle)
			{
				first = false;
			}
		}
	}
	
	/**
	 * Closes the established database connection
	 */
	public void closeConnection()
	{
		// The field is not reset to null, so isOpen afterwards answers through database.isOpen()
		// rather than the null check.
		if(this.database != null)
		{
			database.close();
		}
	}
	
	/**
	 * Checks whether the database connection is open
	 * @return true if the connection is open
	 */
	public boolean isOpen() {
		if(this.database != null) return database.isOpen();
		return false;
	}
	
	/**
	 * Gets the opened UUID
	 * @return The UUID
	 */
	public String getUUID() {
		// Returns an empty string when openConnection was never called.
		if(this.datebaseHelper != null) return datebaseHelper.getUUID();
		return "";
	}

    /*************************************************************************************************************
     ************************************  Table 'recording' queries *********************************************
     ************************************************************************************************************/

    public ArrayList<Recording> getAllRecordings(Long mySipId)
    {
        // Stays empty when the database is null or no row matches.
        ArrayList<Recording> recordings = new ArrayList<>();

        if(this.database == null) SDebug.Error("DBQuery","Database is null");
        else
        {
            // The id is concatenated into the SQL, so 42 gives "(sipid_source = 42 OR sipid_target
            // = 42)". A null id gives "= null", which matches no row.
            String query = "SELECT _id, db_id, id_source, id_target, id_initiator,  sipid_initiator, " +
                    "sipid_source, sipid_target, time_gmt_start, time_gmt_end, filename, duration, " +
                    "type,  is_deleted, is_half_duplex " +
                    " FROM recordings " +
                    " WHERE is_deleted = 0 AND (sipid_source = "+ mySipId +" OR sipid_target = "+ mySipId +") ";

            Cursor cursor = this.database.rawQuery(query, new String[]{});
            // On an empty result this leaves the cursor after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                Recording recording = new Recording();

                recording.id = cursor.getInt(cursor.getColumnIndex("_id"));
                recording.db_id = cursor.getInt(cursor.getColumnIndex("db_id"));
                // Only the stored integer 1 counts as half duplex; any other value reads as false.
                recording.setHalfDuplex(cursor.getInt(cursor.getColumnIndex("is_half_duplex")) == 1);
                recording.initiatorSipId = cursor.getLong(cursor.getColumnIndex("sipid_initiator"));
                recording.sourceSipId = cursor.getLong(cursor.getColumnIndex("sipid_source"));
                recording.targetSipId = cursor.getLong(cursor.getColumnIndex("sipid_target"));
                // Columns hold seconds and Recording takes milliseconds, so a stored 90 becomes
                // 90000.
                recording.setStartGMT(cursor.getLong(cursor.getColumnIndex("time_gmt_start")) * 1000L);
                recording.setEndGMT(cursor.getLong(cursor.getColumnIndex("time_gmt_end")) * 1000L);
                recording.filename = cursor.getString(cursor.getColumnIndex("filename"));
                recording.setDurationSec(cursor.getInt(cursor.getColumnIndex("duration")));
                // The integer in the type column is turned into a status through
                // Recording.Status.fromInteger.
                recording.callStatus = Recording.Status.fromInteger(cursor.getInt(cursor.getColumnIndex("type")));

                recordings.add(recording);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return recordings;
    }

    public long insertRecording(Recording recording)
    {
        // TODO implement insert
        return -1;
    }

    /**
     * Marks the row deleted, then removes it by _id. The result only tells whether the database
     * was open: delete returns a row count, and 0 when nothing matched still counts as success.
     * SQLite treats "Recordings" and "recordings" as the same table.
     */
    public boolean deleteRecording(Recording recording)
    {
        long result = -1;
        boolean isOK = false;

        if(this.database == null)
        {
            SDebug.Error("Database is null");
        }
        else
        {
            ContentValues initialValues = new ContentValues();
            // Sets the is_deleted flag that getAllRecordings filters on.
            initialValues.put("is_deleted", true);

            database.update("recordings", initialValues, "_id=" + recording.id, null);

            result = this.database.delete("Recordings", "_id=?", new String[]{ recording.id+"" });

            SDebug.Debug("DBQuery","Database recording update result: "+result);
        }

        if(result != -1) isOK = true;

        return isOK;
    }

    /*************************************************************************************************************
     ************************************  Table 'text_message' queries *********************************************
     ************************************************************************************************************/

    public boolean deleteTextMessageForSipId(Long mySipId)
    {
        boolean isOK = true;

        // TODO implement delete

        return isOK;
    }

    public boolean updateTextMessageStatus(TextMessage message, int status)
    {
        boolean isOK = true;

        // TODO implement update

        return isOK;
    }

    /*************************************************************************************************************
     ************************************  Table 'positions' queries *********************************************
     ************************************************************************************************************/

    public long insertPosition(Location location, DetectedActivity activity)
    {
        // Location time arrives in milliseconds and is stored in seconds, so 1500 becomes 1. Speed
        // arrives in m/s and is multiplied by 3.6, so 10 m/s becomes 36 km/h. Returns the new row
        // id, or -1 when the database is null or the insert fails.
        long result = -1;

        if(this.database == null)
        {
            SDebug.Error("Database is null");
        }
        else
        {
            ContentValues contentValues = new ContentValues();

            // With no detected activity, the row records type UNKNOWN at confidence 100.
            contentValues.put("activity_confidence", null != activity ? activity.getConfidence() : 100);
            contentValues.put("activity_id", null != activity ? activity.getType() : DetectedActivity.UNKNOWN);

            contentValues.put("address", "");

            // time stored in seconds
            contentValues.put("time_gmt", location.getTime() / 1000);

            contentValues.put("latitude", location.getLatitude());

            contentValues.put("longitude", location.getLongitude());

            contentValues.put("altitude", location.getAltitude());

            // speed stored in km/h
            contentValues.put("speed", location.getSpeed() * 3.6);

            contentValues.put("accuracy", location.getAccuracy());

            contentValues.put("bearing", location.getBearing());

            // The extras Bundle is stored as its toString text, or an empty string when there are
            // none.
            contentValues.put("extras", null != location.getExtras() ? location.getExtras().toString() : "");

            // A new row starts unacknowledged until acknowledgePosition sets is_ack to 1 for its
            // _id.
            contentValues.put("is_ack", false);

            result = this.database.insert("positions", "", contentValues);

            SDebug.Debug("DBQuery","Database Insert position result: " + result);
        }

        return result;
    }

    public boolean acknowledgePosition(long id)
    {
        // update returns the number of rows changed, so result is -1 only when the database is
        // null; an id matching no row still returns true.
        boolean isOK = true;
        long result = -1;

        if(this.database == null)
        {
            SDebug.Error("Database is null");
        }
        else
        {
            ContentValues value = new ContentValues();

            value.put("is_ack", 1);

            // The id is concatenated into the where clause, so id 7 gives "_id=7".
            result = this.database.update("positions", value, "_id=" + id, null);

            SDebug.Debug("DBQuery","Database position acknowledged result: " + result);
        }

        if(result == -1) isOK = false;

        return isOK;
    }

    public ArrayList<Location> getCountLimitPositionsForBundle(int size, long bundleId)
    {
        ArrayList<Location> positions = new ArrayList<>();
        Cursor cursor = null;

        if(this.database == null) SDebug.Error("DBQuery","Database is null");
        else
        {
            if(cursor != null) cursor.close();
        }

        return positions;
    }

    public ArrayList<Location> getTimeLimitPositionsForBundle(long from, long to)
    {
        ArrayList<Location> positions = new ArrayList<>();
        Cursor cursor = null;

        if(this.database == null) SDebug.Error("DBQuery","Database is null");
        else
        {
            if(cursor != null) cursor.close();
        }

        return positions;
    }
}
