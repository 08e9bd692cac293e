/*
 * Base for reporters that merge events per event type into a daily record, persist that record
 * through the manager, and send a combined report once enough events have merged. process loads or
 * reuses the record for the type and rolls it to a new day when the date has changed. It then
 * calls the subclass's handle and, if hasContent, appends getContent to the record. When
 * mergedCount reaches getReportLimit, flushRecord builds the message for AbnormalReporter.report,
 * and the record is rotated with reportedCount raised. Records are stored under the reporter's own
 * type plus the event type.
 */
package com.norraVik.misc.abnormalReporter.reporters;

import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.abnormalReporter.AbnormalReporter;
import com.norraVik.misc.abnormalReporter.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseReporter {
	private int type = 0;
	private AbnormalReporter manager = null;
	
	/**
	 * One in-memory DailyRecord per event type, filled lazily from stored preferences.
	 */
	private HashList<Integer, DailyRecord> pending = null;
	
	
	BaseReporter(AbnormalReporter manager, int type){
		this.manager = manager;
		this.type = type;
		
		this.pending = new HashList<>();
	}
	
	public final int getType(){
		return this.type;
	}
	
	/**
	 * TextReporter overrides these defaults with the ReportRules values.
	 */
	int getReportLimit(int type){
		return 1;
	}
	
	int getRetryInterval(int type){
		return -1;
	}
	
	private boolean shouldReport(int type){
		return false;
	}
	
	
	/**
	 * Per-day accumulation for one event type; next holds the previous day's unsent events after a
	 * day change until pollNext takes them.
	 */
	private static class DailyRecord{
		String day = null;         // date string
		int mergedCount = 0;       // merged, but not uploaded
		int reportedCount = 0;
		
		JSONArray data = null;     // JSONArray
		DailyRecord next = null;   // one record will not show more than once.
		
		/**
		 * A new record runs checkDay, which sees day as null and rotates to today with empty data.
		 */
		DailyRecord(){
			this.checkDay();
		}
		
		@Override
		public String toString(){
			return "[" + this.day + ", " + this.mergedCount + ", " + this.reportedCount + ", " + this.data + "]";
		}
		
		private void checkDay(){
			String today = DateUtils.getToday();
			
			// On a new day the old day's events are kept in next, and the daily report count
			// restarts at zero.
			if( !today.equals(this.day) ){
				this.rotate(false, true);
				
				this.reportedCount = 0;
			}
		}
		
		/**
		 * reportOnce counts a sent report; saveOld keeps the outgoing data in next before data is
		 * replaced.
		 */
		void rotate(boolean reportOnce, boolean saveOld){
			if( reportOnce ){
				++this.reportedCount;
			}
			
			if( saveOld ){
				this.saveRecord(this.day, this.mergedCount, this.data);
			}
			
			this.day = DateUtils.getToday();
			this.mergedCount = 0;
			this.data = new JSONArray();
		}
		
		private void saveRecord(String aDay, int aMergedCount, JSONArray aData){
			this.next = null;
			
			// Only a named day with at least one merged event is kept; otherwise next stays null.
			if( !TextUtils.isEmpty(aDay) && aMergedCount > 0 ){
				this.next = new DailyRecord();
				this.next.day = aDay;
				this.next.mergedCount = aMergedCount;
				this.next.data = aData;
			}
		}
		
		DailyRecord pollNext(){
			DailyRecord r = this.next;
			
			this.next = null;
			
			return r;
		}
		
		void addData(String data){
			// The count rises even for empty data, so mergedCount can exceed data.length().
			++this.mergedCount;
			
			if( !TextUtils.isEmpty(data) ){
				this.data.put(data);
			}
		}
		
		static DailyRecord parse(String record){
			DailyRecord r = new DailyRecord();
			
			if( !TextUtils.isEmpty(record) ){
				try {
					JSONObject obj = new JSONObject(record);
					
					String day = obj.getString("day");
					
					// Stored counts and data are taken only when the stored day is today;
					// otherwise the fresh empty record for today is returned.
					if( r.day.equals(day) ){
						r.mergedCount = obj.getInt("merged_count");
						r.reportedCount = obj.getInt("reported_count");
						r.data = obj.getJSONArray("data");
					}
				}
				catch(Exception e){
				}
			}
			
			return r;
		}
		
		static String serialize(DailyRecord record){
			// A null record is serialized as a fresh empty record for today.
			if( record == null ){
				record = new DailyRecord();
			}
			
			JSONObject r = new JSONObject();
			
			try {
				r.put("day", record.day).put("merged_count", record.mergedCount)
				  .put("reported_count", record.reportedCount).put("data", record.data);
			}
			catch(Exception e){
			}
			
			return r.toString();
		}
	}
	
	private void flushRecord(int type, DailyRecord record){
		if( record == null || record.mergedCount <= 0 ){
			return;
		}
		
		String title = this.formatMessage(type, record.day, record.mergedCount);
		
		final StringBuilder message = new StringBuilder(title == null ? "" : title);
		// A single event joins the title with a space (or nothing when there is no title). Several
		// events start on a new line, each indented by two ideographic spaces. Title T with event
		// a gives "T a"; with events a and b it gives T, then each event on its own indented line.
		message.append((record.mergedCount <= 1) ? (message.length() == 0 ? "" : " ") : "\n");
		
		if( record.data != null && record.data.length() > 0 ){
			int count = record.data.length();
			String sep = (record.mergedCount == 1) ? "" : "\u3000\u3000";
			
			for(int i = 0; i < count; i++){
				try{
					message.append(sep).append(record.data.get(i));
				}
				catch(Exception e){
				}
				
				if( i != count - 1 ){
					message.append("\n");
				}
			}
		}
		
		this.manager.report(type, message.toString());
		this.manager.onInit();
		
		// After reporting, the in-memory record for this type is written back to storage.
		DailyRecord prev = this.pending.get(type);
		
		if( prev != null ){
			this.manager.putString(this.type, type, DailyRecord.serialize(prev));
		}
	}
	
	synchronized void process(int type, Object... args){
		// Synchronized because handle stores content in an instance field that hasContent and
		// getContent read later in the same call.
		DailyRecord current = this.pending.get(type);
		
		if( current == null ){
			String data = this.manager.getString(this.type, type);
			
			current = DailyRecord.parse(data);
			
			this.pending.append(type, current);
		}
		
		current.checkDay();
		
		DailyRecord prev = current.pollNext();
		
		if( prev != null && this.shouldReport(type) ){
			this.flushRecord(type, prev);
		}
		
		// A negative interval means no cap; otherwise events are handled only while fewer reports
		// than the interval have gone out today.
		int interval = this.getRetryInterval(type);
		
		if( interval < 0 || current.reportedCount < interval ){
			try {
				this.handle(type, args);
			}
			catch(Exception e){
				// If handle throws, the event is dropped and nothing is stored.
				return;
			}
			
			if( this.hasContent() ){
				current.addData(this.getContent());
				
				// With a limit of 5, the fifth merged event flushes the record; rotate(true,
				// false) then clears data, zeroes mergedCount and raises reportedCount.
				if( current.mergedCount >= this.getReportLimit(type) ){
					this.flushRecord(type, current);
					
					current.rotate(true, false);
				}
				
				// update local data
				this.manager.putString(this.type, type, DailyRecord.serialize(current));
			}
		}
	}

	
	/**
	 * handle stores the event's content, which hasContent and getContent then read during the same
	 * process call.
	 */
	protected abstract void handle(int type, Object... args) throws Exception;
	
	protected abstract boolean hasContent();
	
	protected abstract String getContent();
	
	protected abstract String formatMessage(int type, String data, int count);
}
