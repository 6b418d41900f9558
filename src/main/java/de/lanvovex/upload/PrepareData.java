/*
 * Turns a session container into Parse objects ready to pin. For each YouTube id, the info, event
 * and statistic builders write a gzip file whose first line is 'deviceId - date - time - video
 * number', followed by one '#'-separated row per entry. Each file is uploaded with a blocking
 * ParseFile.save and wrapped in an object tagged with the device id and a session timestamp. The
 * map builder makes a single object without a file. A builder returns null when required data is
 * missing or writing fails, which PinDataTask treats as a reason to close the activity.
 */
package de.lanvovex.upload;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.WebAppInterface;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeMap;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;
import de.lanvovex.youtube.tools.YouTubeQuality;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class PrepareData {
	
	/**
	 * Prepares objects for main data storing -- data and timestamp.
	 */
	protected static List<ParseObject> prepareInfoObjects(InformationContainer info) {
		List<ParseObject> objects = new ArrayList<ParseObject>();
		ByteArrayOutputStream bOut = null;
		GZIPOutputStream gzip = null;
		String tempString = "";
		// Computed once, so every object of the batch carries the same session key that
		// PinDataTask uses to look up map records.
		String currentTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(info.getInitTime().getTime());
		
		//YouTube instances		
		for(final String youtubeId : info.getYoutubeIds()) {
			// Position of the id in the list, used for the video number; with duplicate ids
			// indexOf yields the first position for each.
			final int i = info.getYoutubeIds().indexOf(youtubeId);
			
			List<InformationContainerYouTube> sublist = info.getHashInfos().get(youtubeId);
			List<InformationContainerYouTubeEvent> subEvent = info.getHashEvents().get(youtubeId);
			
			// Any id lacking info rows or events drops the whole batch, including objects already
			// built for earlier ids.
			if(sublist == null || sublist.size() == 0 || subEvent == null || subEvent.size() == 0) {
				return null;
			}
			
			bOut = new ByteArrayOutputStream();
			try {
				gzip = new GZIPOutputStream(bOut);
				// Header line, e.g. video counter 5 and index 1 give number 6 at its end; the date
				// and time come from the session's init time.
				String dataInformation = info.getDeviceId()+" - "+new SimpleDateFormat("yyyy-MM-dd").format(info.getInitTime().getTime())+" - "+new SimpleDateFormat("HH:mm:ss").format(info.getInitTime().getTime())+" - "+(info.getVideoCounter()+i)+"\n";
				String lastString;
								
				try {					
					gzip.write(dataInformation.getBytes());
					lastString = "";
				} catch (Exception e2) {
					e2.printStackTrace();
					return null;
				}

				for(int j = 0; j < sublist.size(); j++) {
					
					InformationContainerYouTube jetztInfo = sublist.get(j);
					
					// Row format is timestamp#currentTime#buffer#availablePlaybackTime, one line
					// per recorded sample.
					tempString = jetztInfo.getTimestamp()+"#"+jetztInfo.getCurrentTime()+"#"+jetztInfo.getBuffer()+"#"+jetztInfo.getAvailablePlaybackTime()+"\n";
					
					if(tempString!=lastString) {						
						System.out.println(tempString);
						
						try {
							gzip.write(tempString.getBytes());
							lastString = tempString;
						} catch (Exception e2) {
							e2.printStackTrace();
							return null;
						}				
					}
				}
				
				// Write file
				gzip.close();
				bOut.close();
				
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			}
			
			byte[] finalArray = bOut.toByteArray();
			System.out.println("Length of output stream: "+finalArray.length);
			
			ParseFile gzFile = new ParseFile(finalArray);
			try {
				// Blocking upload, which is why this runs off the UI thread; a failure is only
				// printed and the object below still references the file.
				gzFile.save();
			} catch (ParseException e) {
				e.printStackTrace();
			}			
			
			ParseObject obj = new ParseObject("smartQoE_DATA");
			obj.put("device_id", info.getDeviceId());
			obj.put("session_timestamp", currentTimeString);
			// Size of the whole-session info list, so every object of the batch gets the same
			// value, not the row count of its own file.
			obj.put("size_of_data", info.getYoutubeInfos().size());
			obj.put("gzData", gzFile);
			objects.add(obj);			
		}
		
		return objects;
	}
	
	/**
	 * Prepares objects for storing of the event data -- event and timestamp.
	 */
	protected static List<ParseObject> prepareEventObjects(InformationContainer info) {
		List<ParseObject> objects = new ArrayList<ParseObject>();
		ByteArrayOutputStream bOut = null;
		GZIPOutputStream gzip = null;
		String tempString = "";
		List<InformationContainerYouTube> youtubeInfo = info.getYoutubeInfos();
		List<InformationContainerYouTubeEvent> youtubeEvent = info.getYoutubeEvents();
		
		// Checks the whole-session lists; an id without events below discards the batch.
		if(youtubeInfo == null || youtubeInfo.size() == 0 || youtubeEvent == null || youtubeEvent.size() == 0) {
			return null;
		}
		
		String currentTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(info.getInitTime().getTime());
		
		//YouTube instances
		for(final String youtubeId : info.getYoutubeIds()) {
			final int i = info.getYoutubeIds().indexOf(youtubeId);			
			
			List<InformationContainerYouTube> sublist = info.getHashInfos().get(youtubeId);
			List<InformationContainerYouTubeEvent> subEvent = info.getHashEvents().get(youtubeId);
			
			// Only a missing event list stops the batch here; an empty one yields a file with just
			// the header line.
			if(subEvent == null) {
				return null;
			}
			
			bOut = new ByteArrayOutputStream();
			try {
				gzip = new GZIPOutputStream(bOut);
				String dataInformation = info.getDeviceId()+" - "+new SimpleDateFormat("yyyy-MM-dd").format(info.getInitTime().getTime())+" - "+new SimpleDateFormat("HH:mm:ss").format(info.getInitTime().getTime())+" - "+(info.getVideoCounter()+i)+"\n";
				String lastString;
								
				try {
					gzip.write(dataInformation.getBytes());
					lastString = "";
				} catch (Exception e2) {
					e2.printStackTrace();
					return null;
				}
				
				// Add events
				for(int j = 0; j < subEvent.size(); j++) {
					
					InformationContainerYouTubeEvent jetztEvent = subEvent.get(j);
					
					// Quality events hold a size after the colon, e.g. 'quality:1280x720' splits
					// into width 1280.0 and height 720.0, which WebAppInterface.parseQuality turns
					// into a YouTubeQuality written in place of the raw size.
					if(jetztEvent.getEvent().startsWith("quality")) {
						String sizeInfo = jetztEvent.getEvent().split(":")[1];
						Double width = Double.valueOf(sizeInfo.split("x")[0]);
						Double height = Double.valueOf(sizeInfo.split("x")[1]);
						
						YouTubeQuality quality = WebAppInterface.parseQuality(width, height);
						tempString = jetztEvent.getTimestamp()+"#"+"quality"+":"+quality+"\n";
					} else {
						// Any other event is written as timestamp#event.
						tempString = jetztEvent.getTimestamp()+"#"+jetztEvent.getEvent()+"\n";
					}
					
					if(tempString!=lastString) {
						System.out.println(tempString);
						
						try {
							gzip.write(tempString.getBytes());
							lastString = tempString;
						} catch (Exception e2) {
							e2.printStackTrace();
							return null;
						}				
					}
				}
				
				// Write file
				gzip.close();
				bOut.close();
				
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			}
			
			byte[] finalArray = bOut.toByteArray();
			System.out.println("Length of output stream: "+finalArray.length);
			
			ParseFile gzFile = new ParseFile(finalArray);
			try {
				gzFile.save();
			} catch (ParseException e) {
				e.printStackTrace();
			}				
			
			ParseObject obj = new ParseObject("smartQoE_DATA_events");
			obj.put("device_id", info.getDeviceId());
			obj.put("session_timestamp", currentTimeString);
			// Whole-session event count, repeated on each object of the batch.
			obj.put("size_of_data", info.getYoutubeEvents().size());
			obj.put("gzData", gzFile);
			objects.add(obj);			
		}
		
		return objects;
	}
	
	/**
	 * Prepares objects for storing of the statistic data.
	 */
	protected static List<ParseObject> prepareStatisticObjects(InformationContainer info) {
		List<ParseObject> objects = new ArrayList<ParseObject>();
		ByteArrayOutputStream bOut = null;
		GZIPOutputStream gzip = null;
		String tempString = "";
		List<InformationContainerYouTube> youtubeInfo = info.getYoutubeInfos();
		List<InformationContainerYouTubeEvent> youtubeEvent = info.getYoutubeEvents();
		List<InformationContainerYouTubeStatistics> youtubeStats = info.getYoutubeStatistics();
		
		// All three session-wide lists must be non-empty, otherwise no statistics batch is built.
		if(youtubeInfo == null || youtubeInfo.size() == 0 || youtubeEvent == null || youtubeEvent.size() == 0 || youtubeStats == null || youtubeStats.size() == 0) {
			return null;
		}
		
		String currentTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(info.getInitTime().getTime());
		
		//YouTube instances
		for(final String youtubeId : info.getYoutubeIds()) {
			final int i = info.getYoutubeIds().indexOf(youtubeId);
			List<InformationContainerYouTubeStatistics> subStats = info.getHashStats().get(youtubeId);
			
			bOut = new ByteArrayOutputStream();
			try {
				gzip = new GZIPOutputStream(bOut);
				String dataInformation = info.getDeviceId()+" - "+new SimpleDateFormat("yyyy-MM-dd").format(info.getInitTime().getTime())+" - "+new SimpleDateFormat("HH:mm:ss").format(info.getInitTime().getTime())+" - "+(info.getVideoCounter()+i)+"\n";
								
				try {
					gzip.write(dataInformation.getBytes());
				} catch (Exception e2) {
					e2.printStackTrace();
					return null;
				}
				
				// Add statistics
				for(int j = 0; j < subStats.size(); j++) {
					
					InformationContainerYouTubeStatistics jetztStats = subStats.get(j);
					
					// Rows are label#value, written for every statistic entry of the id without
					// skipping any.
					tempString = jetztStats.getLabel()+"#"+jetztStats.getValue()+"\n";
					
					System.out.println(tempString);
						
					try {
						gzip.write(tempString.getBytes());
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}											
				}
				
				// Write file
				gzip.close();
				bOut.close();
				
			} catch(IOException e) {
				e.printStackTrace();
				return null;
			}
			
			byte[] finalArray = bOut.toByteArray();
			System.out.println("Length of output stream: "+finalArray.length);
			
			ParseFile gzFile = new ParseFile(finalArray);
			try {
				gzFile.save();
			} catch (ParseException e) {
				e.printStackTrace();
			}				
			
			// Statistics files go to their own class, one object per id, like the info and event
			// batches.
			ParseObject obj = new ParseObject("smartQoE_DATA_stats");
			obj.put("device_id", info.getDeviceId());
			obj.put("session_timestamp", currentTimeString);
			// Whole-session statistic count, the same on every object of the batch.
			obj.put("size_of_data", info.getYoutubeStatistics().size());
			obj.put("gzData", gzFile);
			objects.add(obj);			
		}
		
		return objects;
	}
	
	/**
	 * Builds the one map record of the session from location, operator, network state and ratings;
	 * returns null when the container has no map data and uploads nothing itself.
	 */
	protected static List<ParseObject> prepareMapObjects(InformationContainer info) {
	
		List<ParseObject> objects = new ArrayList<ParseObject>();

		InformationContainerYouTubeMap youtubeMap = info.getYoutubeMap();
				
		if(youtubeMap==null)
			return null;
		
		String currentTimeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.GERMAN).format(info.getInitTime().getTime());
				
		ParseObject mapObj = new ParseObject("smartQoE_MAP");
		mapObj.put("latitude", youtubeMap.getLatitude());
		mapObj.put("longitude", youtubeMap.getLongitude());
		mapObj.put("operator", youtubeMap.getOperator());
		mapObj.put("networkstate", youtubeMap.getNetworkState());
		mapObj.put("ratings", youtubeMap.getRatings());
		mapObj.put("session_timestamp", currentTimeString);
		// The device id is stored under deviceid here, unlike device_id in the data batches.
		mapObj.put("deviceid", info.getDeviceId());
		objects.add(mapObj);
		
		return objects;
		
	}
	
}
