/*
 * Keeps a ten-slot high-score table in memory, sorted by descending score, and copies it to and
 * from HighScoresDB, storing each slot index as the row order.
 */
package com.pelmerel.db;

import android.database.Cursor;

public class HighScores {
	private HighRecord[] records = new HighRecord[10];

	/**
	 * Rows must have order 0–9, since it indexes records directly; slots with no row stay null.
	 */
	public void getDB(HighScoresDB scoresDB) {
		Cursor c = scoresDB.fetchAll();
		for(int i=0;i<10;i++){
			records[i]=null;
		}
		while (c.moveToNext()) {
			int order=c.getInt(0);
			int score= c.getInt(1);
			String name=c.getString(2);
			records[order]=new HighRecord(name, score);
		}
		c.close();
	}

	public void setDB(HighScoresDB scoresDB) {
		scoresDB.removeAll();
		for(int i=0;i<10;i++){
			if(records[i]!=null){
				scoresDB.addScore(records[i].getName(), records[i].getScore(), i);				
			}
		}
	}

	public boolean isHighRecord(int score) {
		if(score>0){
		if(records[9]==null){
			return true;
		}else{
			if(score>records[9].getScore()){
				return true;
			}
		}
		}
		return false;
	}

	/**
	 * Shifts entries from slot i downward as fresh copies, dropping slot 9, so the set on
	 * records[i] doesn't alter the moved entry.
	 */
	public void addScore(int score, String name) {
		for(int i=0;i<10;i++){
			if(records[i]==null){
				records[i]=new HighRecord(name,score);
				break;
			}else{
				if(score>records[i].getScore()){
					for(int j=9;j>i;j--){
						if(records[j-1]==null){
							records[j]=null;
						}else{
							records[j]=new HighRecord(records[j-1].getName(),records[j-1].getScore());
						}
					}
					records[i].set(name,score);					
					break;
				}
			}
		}
	}
	public HighRecord[] getRecords(){
		return records;
	}
}
