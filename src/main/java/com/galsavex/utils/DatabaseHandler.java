/*
 * Stores trusts, infection groups and infections by name, plus per-trust data rows that hold
 * first-line, penicillin-allergic, duration and notes text, and a one-row table recording the
 * current trust. Loading goes through addTrust, addInfectionGroup and addInfection, which each
 * return the stored id for a name; addData then inserts a data row keyed by those three ids. For
 * display, fetchGroup must run before fetchChildren, because fetchChildren takes its group count
 * from the grouplength field that fetchGroup sets. Most methods open a database handle and close
 * it before returning, so state kept between calls lives only in the fields missing, current and
 * grouplength.
 */
package com.galsavex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {
	 
    // Database Version
    private static int DATABASE_VERSION = 1;
 
    // Database Name
    private static String DATABASE_NAME = "trustguidelines";
    
    // Table Names 
	private static String TABLE_INFECTIONS = "infections";
    private static String TABLE_TRUST = "trusts";
    private static String TABLE_INFECTIONGROUPS = "infectiongroups";
    private static String TABLE_DATA = "data";
    private static String TABLE_CURRENT = "currenttrust";
    
    //location of the database
    private static String DB_FULL_PATH = "/data/data/com.galsavex.microguidelines/databases/trustguidelines";
 
    // Common Table columns
    private static String KEY_NAME = "name";
    
    // TABLE_DATA column names
    private static String KEY_FL = "firstline";
    private static String KEY_PA = "penicillin";
    private static String KEY_DR = "duration";
    private static String KEY_NS = "notes";
    /**
     * KEY_TR, KEY_IGID and KEY_IID all name the column "id", the primary key of trusts,
     * infectiongroups and infections, so the joins below qualify them with the table name.
     */
    private static String KEY_TR = "id";
    private static String KEY_IGID = "id";
    private static String KEY_IID = "id";
    /**
     * KEY_ID is the data table's own primary key, also "id", and KEY_CT_ID is the only column of
     * currenttrust.
     */
    private String KEY_ID = "id";
    private String KEY_IG = "ig_id";
    private String KEY_IID_ID = "i_id";
    private String KEY_TR_ID = "tr_id";
    private String KEY_CT_ID = "id";
   
     
    /**
     * Shared by the three add methods: each lookup sets it to 1 when no row matched the name and
     * to 0 when one did, before it is read.
     */
    int missing = 0;
    /**
     * Name of the current trust, as last found by sortTrusts.
     */
    String current;
    /**
     * Number of groups from the last fetchGroup call; fetchChildren uses it as its group count, so
     * it stays 0 until fetchGroup has run.
     */
    int grouplength;
	
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases the rowid, so inserting only a name gets the next
        // id automatically.
        String CREATE_TRUSTS_TABLE = "CREATE TABLE " + TABLE_TRUST + "("
                + KEY_TR + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT)";
        db.execSQL(CREATE_TRUSTS_TABLE);
        
        // This table has no key; the code keeps one row in it, because addTrust inserts only when
        // it is empty and every later write is an update of all rows.
        String CREATE_CURRENT_TRUST_TABLE = "CREATE TABLE " + TABLE_CURRENT
        		+ "(" + KEY_CT_ID + " INTEGER)";
        db.execSQL(CREATE_CURRENT_TRUST_TABLE);
        
        String CREATE_INFECTIONGROUPS_TABLE = "CREATE TABLE " + TABLE_INFECTIONGROUPS 
        		+ "(" + KEY_IGID+ " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT)";          
        db.execSQL(CREATE_INFECTIONGROUPS_TABLE);
        
        Log.d("Creating table", "On create method attempting to execute");
        
        String CREATE_INFECTIONS_TABLE = "CREATE TABLE " + TABLE_INFECTIONS 
               + "(" + KEY_IID+ " INTEGER PRIMARY KEY,"
               + KEY_NAME + " TEXT)";           
        db.execSQL(CREATE_INFECTIONS_TABLE);
         
        // Each data row ties one trust, group and infection together by id; addData leaves notes
        // empty, and only setNotes fills them.
        String CREATE_DATA_TABLE = "CREATE TABLE " + TABLE_DATA + 
            "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TR_ID + " INTEGER,"
            + KEY_IG + " INTEGER,"
            + KEY_IID_ID + " INTEGER,"
            + KEY_FL + " TEXT,"
            + KEY_PA + " TEXT,"
            + KEY_DR + " TEXT,"
            + KEY_NS + " TEXT,"
            + " FOREIGN KEY (" + KEY_TR_ID + ") REFERENCES " +TABLE_TRUST + " (" + KEY_TR +"),"
            + " FOREIGN KEY (" + KEY_IG + ") REFERENCES " +TABLE_INFECTIONGROUPS + " (" + KEY_IGID + ")," 
            + " FOREIGN KEY (" + KEY_IID_ID + ") REFERENCES " +TABLE_INFECTIONS + " (" + KEY_IID +"))";
        db.execSQL(CREATE_DATA_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	onCreate(db);
    }
    
    /**
     * Inserts the name if absent, then reads its id back, so new and existing names both return
     * the stored id; that id also becomes the current trust. Example: "North" on an empty database
     * is inserted as id 1 and currenttrust gets a row holding 1; "South" then gets id 2 and that
     * row is updated to 2.
     */
    int addTrust(String trust){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String selecttrust = "SELECT * FROM " + TABLE_TRUST + " WHERE name = ?";
    	Cursor checkCursor = db.rawQuery(selecttrust, new String[] { trust });
    	// On an empty result moveToFirst leaves no current row, so getString throws
    	// CursorIndexOutOfBoundsException, and the catch is how an absent name is detected.
    	checkCursor.moveToFirst();
    	try {
    		String found = checkCursor.getString(0);
    		if ( found != null){
    			missing = 0;
    		}
    	}
    	catch(CursorIndexOutOfBoundsException e){
    		missing = 1;
    	}
    	if(missing == 1){
    		ContentValues values = new ContentValues();
    		values.put(KEY_NAME,trust);
    		db.insert(TABLE_TRUST, null, values);
    	}
    	checkCursor.close();
    	String selectid = "SELECT id FROM " + TABLE_TRUST +" WHERE name = ?";
    	Cursor cursor = db.rawQuery(selectid, new String[] { trust });
    	cursor.moveToFirst();
    	int id = cursor.getInt(0);
    	cursor.close();
    	String current = "SELECT * FROM " + TABLE_CURRENT;
    	Cursor currentCursor = db.rawQuery(current, null);
    	// An empty table gets its first row; otherwise the null where clause updates every row, so
    	// the count stays at one.
    	if (currentCursor.getCount() == 0){
    		ContentValues currentvalues = new ContentValues();
    		currentvalues.put(KEY_CT_ID, id);
    		db.insert(TABLE_CURRENT, null, currentvalues);
    	}else{
    		ContentValues updatevalues = new ContentValues();
    		updatevalues.put(KEY_CT_ID, id);
    		db.update(TABLE_CURRENT,updatevalues,null,null);
    	}
    	currentCursor.close();
    	db.close();
    	return id;
    }
    
    /**
     * Same lookup-insert-read-back pattern as addTrust, but the current trust is left unchanged.
     */
    int addInfectionGroup(String ig){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String selectig = "SELECT * FROM " + TABLE_INFECTIONGROUPS + " WHERE name = ?";
    	Cursor checkCursor = db.rawQuery(selectig, new String[] { ig });
    	checkCursor.moveToFirst();
    	try {
    		String found = checkCursor.getString(0);
    		if ( found != null){
    			missing = 0;
    		}
    	}
    	catch(CursorIndexOutOfBoundsException e){
    		missing = 1;
    	}
    	if(missing == 1){
    		ContentValues values = new ContentValues();
    		values.put(KEY_NAME,ig);
    		db.insert(TABLE_INFECTIONGROUPS, null, values);
    	}
    	checkCursor.close();
    	String selectid = "SELECT id FROM " + TABLE_INFECTIONGROUPS +" WHERE name = ?";
    	Cursor cursor = db.rawQuery(selectid, new String[] { ig });
    	cursor.moveToFirst();
    	int id = cursor.getInt(0);
    	cursor.close();
    	db.close();
    	return id;
    }
    
    /**
     * Names are unique across the whole table, so an infection listed under two groups or trusts
     * gets one shared id.
     */
    int addInfection(String infection){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String selectinfection = "SELECT * FROM " + TABLE_INFECTIONS + " WHERE name = ?";
    	Cursor checkCursor = db.rawQuery(selectinfection, new String[] { infection });
    	checkCursor.moveToFirst();
    	try{
    		String found = checkCursor.getString(0);
    		if (found != null){
    			missing = 0;
    		}
    	}
    	catch(CursorIndexOutOfBoundsException e){
    		missing = 1;
    	}
    	if (missing == 1){
    		ContentValues values = new ContentValues();
    		values.put(KEY_NAME,infection);
    		db.insert(TABLE_INFECTIONS, null,values);
    	}
    	checkCursor.close();
    	String selectid = "SELECT id FROM " + TABLE_INFECTIONS + " WHERE name = ?";
    	Cursor cursor = db.rawQuery(selectid, new String[] { infection });
    	cursor.moveToFirst();
    	int id = cursor.getInt(0);
    	cursor.close();
    	db.close();
    	return id;
    }
    
    //takes the XML infection object and adds a data record for it unless one
    //already exists for the same trust, infection group and infection
    void addData(Infection infection){
    	// The three ids are ints joined straight into the WHERE clause; if any row already holds
    	// that trust, group and infection, the new values are dropped rather than merged. Example:
    	// with trust 2, group 5, infection 9 already stored, a second record for 2/5/9 inserts
    	// nothing.
    	SQLiteDatabase db = this.getWritableDatabase();
    	String checkQuery = "SELECT " + KEY_TR_ID + " FROM " + TABLE_DATA + " WHERE "
    			+ KEY_TR_ID + "=" + infection.gettrust() + " AND "
    			+ KEY_IG + "=" + infection.getinfectiongroup() + " AND "
    			+ KEY_IID_ID + "=" + infection.getinfection();
    	Cursor checkCursor = db.rawQuery(checkQuery,null);
    	if (checkCursor.getCount() ==  0){
    		ContentValues values = new ContentValues();
        	values.put(KEY_TR_ID,infection.gettrust());
        	values.put(KEY_IG,infection.getinfectiongroup());
        	values.put(KEY_IID_ID,infection.getinfection());
        	values.put(KEY_FL,infection.getfirstline());
        	values.put(KEY_PA, infection.getpenicillin());
        	values.put(KEY_DR, infection.getduration());
        	db.insert(TABLE_DATA,null,values);
    	}
    	checkCursor.close();
    	db.close();
    }
    
    /**
     * Checks only whether a file exists at the fixed path and logs the result; the database is not
     * opened.
     */
    public boolean checkDataBase() {
    	File dbFile = new File(DB_FULL_PATH);
    	if (dbFile.exists()) {
    		Log.i("DATABASE", "Database found");
    	} else {
    		Log.i("DATABASE", "Database not there");
    	}

    	return dbFile.exists();
    }
    
    //used to get number of infections within database
    public int getCount(){
    	// The count is the number of cursor rows from selecting every infection id, one per stored
    	// infection name.
    	String countQuery = "SELECT  id FROM " + TABLE_INFECTIONS;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery(countQuery, null);
    	int count = cursor.getCount();
    	cursor.close();
    	Log.i("COUNT", String.valueOf(count));
    	db.close();
    	return count;
    }
    
    //Fetches the infection groups for the given trust
    public String[] fetchGroup(int trustid){
    	// Returns the distinct names of groups that have at least one data row for the trust,
    	// ordered by group id, which is the same order fetchChildren uses, so index i in both
    	// results is the same group.
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT DISTINCT " + TABLE_INFECTIONGROUPS + "." + KEY_NAME
    		+" FROM " + TABLE_DATA +" JOIN " + TABLE_INFECTIONGROUPS + " on "+ TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = " + TABLE_DATA + "." + KEY_IG 
    		+ " where " + KEY_TR_ID + " =" + Integer.toString(trustid) +" ORDER BY " + TABLE_INFECTIONGROUPS + "."+ KEY_IGID;
    	Cursor cursor = db.rawQuery(query, null); 	
    	String[] group = new String[cursor.getCount()];
    	// The do-while reads the first row before moveToNext is tested, so each row is copied
    	// once.
    	cursor.moveToFirst();
    	int i = 0;
    	do {
    		String ig = cursor.getString(cursor.getColumnIndex(KEY_NAME));  
    		group[i]=ig;
    		i++;
    	} while (cursor.moveToNext());
    	cursor.close();
    	// Recorded for the following fetchChildren call.
    	grouplength = group.length;
    	db.close();
    	return group;
    }
    
    /**
     * Returns one array of infection names per group for the trust, in the same group order as
     * fetchGroup, by walking rows sorted by group id and then infection id and cutting a new array
     * each time the group name changes.
     */
    public String[][] fetchChildren(int trustid){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT DISTINCT " + TABLE_INFECTIONS + "." + KEY_NAME + ", " + TABLE_INFECTIONGROUPS+"."+KEY_NAME
    			+" FROM " + TABLE_DATA +" JOIN " + TABLE_INFECTIONS + " on "+ TABLE_INFECTIONS + "." + KEY_IID + " = "+ TABLE_DATA + "." + KEY_IID_ID
    			+ " JOIN " + TABLE_INFECTIONGROUPS + " on "+ TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = "+ TABLE_DATA + "." + KEY_IG
    			+ " where " + KEY_TR_ID + " =" + Integer.toString(trustid) +" ORDER BY " + TABLE_INFECTIONGROUPS + "."+ KEY_IGID + ", " + TABLE_INFECTIONS+"."+ KEY_IID;
    	Cursor cursor = db.rawQuery(query, null);
    	cursor.moveToFirst();
    	ArrayList<String[]> infgroups = new ArrayList<String[]>();
    	// Each pass takes consecutive rows whose trimmed group name matches, ignoring case, and
    	// leaves the cursor on the first row of the next group for the following pass. Example:
    	// rows (A,G1),(B,G1),(C,G2) with grouplength 2 give [[A,B],[C]].
    	for(int i =0;i<grouplength;i++){
    		String ig = cursor.getString(1);
    		String currentig = ig.trim();
    		ArrayList<String> infections = new ArrayList<String>();
    		// collect the infections of the current group until the group name changes
    		while (true) {
    		    try {
    		        if (currentig.equalsIgnoreCase(cursor.getString(1).trim()) == true) {
    		            try {
    		                infections.add(cursor.getString(0));
    		            } catch (Exception e) {
    		            	Log.d("WHY", "WHY am i going this far");
    		                break;
    		            }
    		        } else {
    		            break;
    		        } 
    		    } catch (Exception e) {
    		        break;
    		    }
    		    
    		    try {
    		        // After the last row, moveToNext sets the position to getCount, so the next
    		        // getString(1) throws and the catch ends the last group.
    		        if (cursor.getPosition() < cursor.getCount()) {
    		            cursor.moveToNext();
    		        } else {
    		            break;
    		        }
    		    } catch (Exception e) {
    		        Log.i("End of DATA", "Reached end of data");
    		        break;
    		    }
    		  } // end of WHILE
    		String[] inf = new String[infections.size()];
    		for (int x = 0; x < infections.size(); x++){
    			inf[x] = infections.get(x);
    		}
    		infgroups.add(inf);
    	}	
    	// toArray fills the pre-sized array in list order, so children[i] lines up with the group
    	// at index i.
    	String[][] children = new String[infgroups.size()][];
    	infgroups.toArray(children);
    	cursor.close();
    	db.close();
    	return children;
    	
    }
    
    /**
     * Reads firstline from the first data row whose trust id and infection name match; the name is
     * bound as a parameter.
     */
    public String fetchFirstLine(int trustid, String infectiongroup, String infection){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_FL + " FROM " + TABLE_DATA + " JOIN "+ TABLE_INFECTIONS
    			+ " on " + TABLE_INFECTIONS + "." +KEY_IID+ " = " + TABLE_DATA + "." +KEY_IID_ID
    			+ " JOIN " + TABLE_INFECTIONGROUPS  +" on " + TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = " + TABLE_DATA + "." + KEY_IG
    			+" where " + KEY_TR_ID + " = " + Integer.toString(trustid) + " and " +TABLE_INFECTIONS + "." + KEY_NAME + "=?";
    	Cursor cursor = db.rawQuery(query, new String[] { infection });
    	cursor.moveToFirst();
    	String firstline = cursor.getString(cursor.getColumnIndex(KEY_FL));
    	cursor.close();
    	db.close();
    	return firstline;
    }
    
    /**
     * Same lookup as fetchFirstLine, returning the penicillin column.
     */
    public String fetchPenicillinAllergic (int trustid, String infectiongroup, String infection){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_PA + " FROM " + TABLE_DATA + " JOIN "+ TABLE_INFECTIONS
    			+ " on " + TABLE_INFECTIONS + "." +KEY_IID+ " = " + TABLE_DATA + "." +KEY_IID_ID
    			+ " JOIN " + TABLE_INFECTIONGROUPS  +" on " + TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = " + TABLE_DATA + "." + KEY_IG
    			+" where " + KEY_TR_ID + " = " + Integer.toString(trustid) + " and " +TABLE_INFECTIONS + "." + KEY_NAME + "=?";
    	Cursor cursor = db.rawQuery(query, new String[] { infection });
    	cursor.moveToFirst();
    	String penicillinAllergic = cursor.getString(cursor.getColumnIndex(KEY_PA));
    	cursor.close();
    	db.close();
    	return penicillinAllergic;
    }
    
    /**
     * Same lookup as fetchFirstLine, returning the duration column.
     */
    public String fetchDuration (int trustid, String infectiongroup, String infection){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_DR + " FROM " + TABLE_DATA + " JOIN "+ TABLE_INFECTIONS
    			+ " on " + TABLE_INFECTIONS + "." +KEY_IID+ " = " + TABLE_DATA + "." +KEY_IID_ID
    			+ " JOIN " + TABLE_INFECTIONGROUPS  +" on " + TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = " + TABLE_DATA + "." + KEY_IG
    			+" where " + KEY_TR_ID + " = " + Integer.toString(trustid) + " and " +TABLE_INFECTIONS + "." + KEY_NAME + "=?";
    	Cursor cursor = db.rawQuery(query, new String[] { infection });
    	cursor.moveToFirst();
    	String duration = cursor.getString(cursor.getColumnIndex(KEY_DR));
    	cursor.close();
    	db.close();
    	return duration;
    }
    
    //returns any notes that have been saved for an infection
    public String fetchNotes(int dataid){
    	// Returns null until setNotes has stored text, because addData never writes this column.
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_NS + " FROM " + TABLE_DATA + " WHERE " + KEY_ID + "=" + Integer.toString(dataid);
    	Cursor cursor = db.rawQuery(query,null);
    	cursor.moveToFirst();
    	String notes = cursor.getString(cursor.getColumnIndex(KEY_NS));
    	cursor.close();
    	db.close();
    	return notes;
    }
    
    //fetches the unique id for the infection - DATA ID
    public int fetchDataid (int trustid, String infectiongroup, String infection){
    	// Returns the data row id used by fetchNotes and setNotes, found by trust id and infection
    	// name as in fetchFirstLine.
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + TABLE_DATA +"." + KEY_ID +" FROM " + TABLE_DATA + " JOIN "+ TABLE_INFECTIONS
    			+ " on " + TABLE_INFECTIONS + "." +KEY_IID+ " = " + TABLE_DATA + "." +KEY_IID_ID
    			+ " JOIN " + TABLE_INFECTIONGROUPS  +" on " + TABLE_INFECTIONGROUPS + "." + KEY_IGID + " = " + TABLE_DATA + "." + KEY_IG
    			+" where " + KEY_TR_ID + " = " + Integer.toString(trustid) + " and " +TABLE_INFECTIONS + "." + KEY_NAME + "=?";
    	Cursor cursor = db.rawQuery(query, new String[] { infection });
    	cursor.moveToFirst();
    	int dataid = cursor.getInt(cursor.getColumnIndex(KEY_ID));
    	cursor.close();
    	db.close();
    	return dataid;
    }
    
    //Fetches the id of the trust currently stored as the current trust
    public int fetchTrust() {
    	// Reads the first column of the first row, the id stored by addTrust or setTrust, so a
    	// trust must have been added first.
    	SQLiteDatabase db = this.getReadableDatabase();
    	String current = "SELECT * FROM " + TABLE_CURRENT;
    	Cursor cursor = db.rawQuery(current,null);
    	cursor.moveToFirst();
    	int trustid = cursor.getInt(0);
    	cursor.close();
    	db.close();
    	return trustid;
    }
    
    //sets the current trust within the database
    public boolean setTrust(String trust) {
    	// Looks up the id by name and writes it to every currenttrust row; if that table is empty
    	// nothing changes, and true is returned in every case.
    	SQLiteDatabase db = this.getWritableDatabase();
    	String query = "SELECT " + KEY_TR + " FROM " + TABLE_TRUST + " WHERE " + KEY_NAME+ "=?";
    	Cursor cursor = db.rawQuery(query, new String[] { trust });
    	cursor.moveToFirst();
    	int id = cursor.getInt(0);
    	cursor.close();
    	ContentValues values = new ContentValues();
    	values.put(KEY_CT_ID, id);
    	db.update(TABLE_CURRENT, values,null,null);
    	db.close();
    	return true;
    }
    
    //fetches the available trusts from the database and returns them as a string
    //arraylist so the user has a selection 
    public ArrayList<String> getTrusts(){
    	ArrayList<String> trusts = new ArrayList<String>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_NAME + " FROM " + TABLE_TRUST;
    	Cursor cursor = db.rawQuery(query,null);
    	cursor.moveToFirst();
    	// Steps exactly getCount rows, so moveToNext is never needed past the last one.
    	for (int i=0; i< cursor.getCount(); i++){
    		String trustName = cursor.getString(0);
    		trusts.add(trustName);
    		cursor.moveToNext();
    	}
    	cursor.close();
    	db.close();
    	return sortTrusts(trusts);
    }
    
    /**
     * Writes the notes to the data row with the given id, as returned by fetchDataid; true is
     * returned whether or not a row matched.
     */
    public boolean setNotes(int dataid, String notes){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(KEY_NS, notes);
    	db.update(TABLE_DATA, values, "id = ?", new String[] { Integer.toString(dataid) });
    	return true;
    }
    
    //moves the current trust to the front of the list
    private ArrayList<String> sortTrusts(ArrayList<String> trusts){
    	// Finds the current trust's name by joining currenttrust to trusts, then moves the first
    	// case-insensitive match to index 0, keeping the others in their order. Example: [A,B,C]
    	// with current B becomes [B,A,C].
    	SQLiteDatabase db = this.getReadableDatabase();
    	String query = "SELECT " + KEY_NAME + " FROM " + TABLE_CURRENT + " JOIN " + TABLE_TRUST +
    			" on " + TABLE_CURRENT + "." + KEY_CT_ID +" = " + TABLE_TRUST + "." + KEY_TR;
    	Cursor cursor = db.rawQuery(query,null);
    	if (cursor.getCount() > 0){
    		cursor.moveToFirst();
    		current = cursor.getString(0);
    		Log.i("Current trust", "Current trust will be set as " +current);
    		for (int index =0; index<trusts.size();index++){
    			// On a match the stored name from current is inserted, so the front entry uses the
    			// stored spelling, and the loop stops after the first match.
    			if (trusts.get(index).equalsIgnoreCase(current) == true){
    				Log.i("FOUND", "Current trust");
    				trusts.remove(index);
    				trusts.add(0,current);
    				break;
    			}else{
    				Log.i("PREVIOUS TRUST", "TRUST " + trusts.get(index));
    			}
    		}
    	}
    	cursor.close();
    	db.close();
    	return trusts;
    }   

}
