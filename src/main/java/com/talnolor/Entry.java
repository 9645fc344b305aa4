/*
 * Holds one mutable record: an integer id, a date string and an integer mns value. copyEntry
 * builds a new Entry from the same three values, sharing the same date string.
 */
package com.talnolor;

public class Entry {
	
	private int _id = -1;
	private String strDate = null;
	private int mns = -1;
	
	public Entry(int aId, String aDate, int aMns){
		
		_id = aId;
		strDate = aDate;
		mns = aMns;			
	}
	
	public Entry copyEntry()
	{		
		return new Entry(this.getId(), this.getDate(), this.getMns());
	}
	
	public int getId(){
		return _id;
	}
	
	public void setId(int anId){
		_id = anId;
	}
	
	public String getDate(){
		return strDate;
	}
	
	public void setDate(String aDate){
		this.strDate = aDate;
	}
	
	public int getMns(){
		return mns;
	}
	
	public void setMns(int aMns){
		this.mns = aMns;
	}

}
