/*
 * Wraps a writable SQLite database and stores TrafficModel records in the traffic_history table as
 * tid and tcontent pairs. Callers must call open() before any other method, because every query
 * goes through the dataBase field and only open() sets it. close() then shuts both that database
 * and its helper.
 */
package com.example.citytraffic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.citytraffic.model.TrafficModel;

import java.util.ArrayList;

public class TrafficDataBase {
	private TrafficDatabaseHelper mTrafficDb;
    private SQLiteDatabase dataBase;  
    
    public TrafficDataBase(Context context)  
    {  
    	mTrafficDb = new TrafficDatabaseHelper(context);  
    }  
  
    public void open()  
    {  
        this.dataBase = mTrafficDb.getWritableDatabase();
    }
    
    public void close()  
    {  
    	dataBase.close();
    	mTrafficDb.close();

    }
    
    public void saveTraffic(TrafficModel traffic)  {  
    	ContentValues values = new ContentValues();
        values.put("tid", traffic.getId()); 
        values.put("tcontent", traffic.getContent());  
        dataBase.insert("traffic_history", null, values);
    } 
    
    public boolean deleteTraffic(TrafficModel traffic){
    	 String where = "tid=?";
         // Matches rows whose tid equals the model's id as text, so every row saved with that id
         // is removed together; returns true only if at least one row went.
         return dataBase.delete("traffic_history", where, new String[] { String.valueOf(traffic.getId()) }) > 0;
    }
    
    public boolean deleteAllTraffics(){
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return dataBase.delete("traffic_history", null, null) > 0;
   }
    
    public boolean isTrafficStored(TrafficModel traffic) {
    	boolean isStored = false;
        Cursor cursor = null;
        try { 
        	// A distinct query over all columns, so any count above zero means stored; exceptions
        	// are printed and swallowed, so a failed query reports false instead of throwing.
        	cursor = dataBase.query(true, "traffic_history", null, "tid=?", new String[] { String.valueOf(traffic.getId()) }, null, null, null, null);
        	if (cursor == null) {
        		return false;
        	}
            int count = cursor.getCount();
            if (count > 0) {
                isStored = true;
            }
        	
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) { 
                cursor.close();
            }
        }
        return isStored;
    }  
    
    public ArrayList<TrafficModel> getAllTraffics(){  
    	ArrayList<TrafficModel> alltraffic = new ArrayList<TrafficModel>();
        Cursor c = dataBase.rawQuery("SELECT * FROM traffic_history", null);  

        while(c.moveToNext())
        {
        	TrafficModel traffic = new TrafficModel();
        	// Columns are looked up by name for each row, and each row becomes a new TrafficModel
        	// holding id and content as strings.
        	traffic.setId(c.getString(c.getColumnIndex("tid")));
        	traffic.setContent(c.getString(c.getColumnIndex("tcontent")));
        	alltraffic.add(traffic);
        }
        
        c.close();
        return alltraffic;
 }
}
