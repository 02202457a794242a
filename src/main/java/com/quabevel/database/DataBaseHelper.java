package com.quabevel.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quabevel.libs.AppParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper{
	
	//The Android's default system path of your application database.
    private static String DB_PATH = "";
    /**
     * Empty means no subfolder: the database sits directly in the databases folder.
     */
    private String UUID = "";
 
    private static String DB_NAME = AppParams.DATABASE_NAME;
 
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;

    /*************************************************************************************************************
     ********************************************  Constructor's  ************************************************
     ************************************************************************************************************/
	
	/**
     *  Constructor
     *  Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *  @param context The activity context
     *                 {@link android.content.Context}
     */
    public DataBaseHelper(Context context)
    {
        // Version 1 is passed here, so onUpgrade only runs if this number is raised.
        super(context,DB_NAME,null,1);

        this.myContext = context;

        /*
        *  The Android's default system path of your application database.
        */
        DB_PATH = "/data/data/" + context.getPackageName().toString() + "/databases/";
    }

    /*************************************************************************************************************
     ********************************************  Public methods  ***********************************************
     ************************************************************************************************************/
    /**
     * Sets the UUID used as the database subfolder
     * @param uuid container id.
     */
    public void setUUID(String uuid)
    {
        this.UUID = uuid;
        // For a UUID "abc" the path becomes ".../databases/abc/". An empty UUID gives
        // ".../databases/". A null UUID throws NullPointerException.
        this.DB_PATH = "/data/data/" + this.myContext.getPackageName().toString() + "/databases/" + (this.UUID.length() > 0 ? UUID + "/" : "");
    }
    
    /**
     * Returns the UUID
     */
    public String getUUID() {
    	return this.UUID;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     *  @exception Throws an exception if error occurred during the database creation.
     */
    public void createDataBase() throws IOException
    {
        // An existing file is never overwritten from the assets, so later asset changes do not
        // reach installed copies.
        boolean dbExist = this.checkDataBase();
        
        if(dbExist)
        	return;

        // By calling this method and empty database will be created into the default system path of your application so we are gonna be able to overwrite that database with your own.
        this.getReadableDatabase();

        try
        {
            // A failed copy is rethrown as Error, not IOException, so callers catching IOException
            // do not see it.
            this.copyDataBase();
        }
        catch (IOException e) {throw new Error("Error copying database " + e.toString()); }
    }

    /**
     * Check if the database already exist to avoid re-copying the file again.
     *  @return true if database exist, false if not.
     */
    private boolean checkDataBase()
    {
    	File dir = myContext.getDatabasePath(DB_PATH + DB_NAME);
		// Only the file's existence is checked, not its content or schema.
		return dir.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     *  @exception Throws an exception if error occurred during the database creation.
     */
    private void copyDataBase() throws IOException
    {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

         File directory = new File(outFileName);
         // Creates the UUID subfolder when one is set, since FileOutputStream does not create
         // missing folders.
         directory.getParentFile().mkdirs();

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop. Each pass copies at most
        // 1024 bytes.
        while ((length = myInput.read(buffer))>0) {
                myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
 
    /**
     * Opens the database in ReadOnly mote if given true.
     * @param readOnly true to open the database read only
     * @return the opened database
     * @throws SQLException
     */
    public SQLiteDatabase openDataBase(Boolean readOnly) throws SQLException
    {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // readOnly is a Boolean object, so passing null throws NullPointerException on unboxing.
        if(readOnly) myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        else myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        // The handle is kept so close() also closes it.
        return myDataBase;
    }

    /**
     * Closes the database and the SQLHelper.
     */
    @Override
    public synchronized void close()
    {
            // Closes the handle from openDataBase as well as any handle the base class opened.
            if(myDataBase != null) myDataBase.close();
            super.close();
    }

	/**
	 * The schema comes from the asset copy, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 
	/****************************************************************************************
     ***********************************  Override methods  *********************************
     ****************************************************************************************/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
