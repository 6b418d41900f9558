/*
 * Builds and shows a details dialog for one clicked row of a per-video statistics list. The
 * clicked position, 0 to 11, decides what the dialog holds. Most cases read the per-video record
 * from the singleton StatisticsInformationContainer by the given key. They split its
 * semicolon-separated entries into string-array rows and add each row as a TableRow of
 * DialogTextView cells to the table in the layout. Most timestamps appear twice: as seconds after
 * the record's init time and as a time of day. The rating case instead reads the list passed to
 * the constructor, through getRatingsFromList, and any position outside 0 to 11 disables the
 * clicked view and shows nothing.
 */
package de.lanvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.statistics.AdditionalInformationContainer;
import de.lanvovex.statistics.StatisticsInformationContainer;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * All work happens in the constructor and the class keeps no fields, so each click creates a new
 * dialog whose table is filled once and never changed afterwards.
 */
public class StatisticsOnClickDialog extends Dialog {
	/**
	 * Custom dialog for detailed items in statistics tab
	 * @param context application context
	 * @param parent parent view
	 * @param view view
	 * @param position position of clicked item
	 * @param item key of the selected video entry
	 * @param ratingEntries HashMap-list containing ratings
	 */
	public StatisticsOnClickDialog(Context context, AdapterView<?> parent, View view, int position, String item,
								   ArrayList<HashMap<String, String>> ratingEntries) {
		
		// The style is applied by the super call, and the content view is set before any
		// findViewById call below, because those calls look up views inside the
		// statisticsclickdialog layout.
		super(context, R.style.custDialog);
		setCancelable(true);
		this.setContentView(R.layout.statisticsclickdialog);
		
		// These per-video statistics entries are read only by the delay case (position 6), under
		// the same key as the additional-information map.
		HashMap<String, ArrayList<InformationContainerYouTubeStatistics>> hashStats = 
				StatisticsInformationContainer.getInstance(context).getHashStats();
		TableLayout tableLayout = (TableLayout) findViewById(R.id.detailTable);
		// Stretching every column spreads the cells across the full dialog width, whatever the
		// number of cells in a row.
		tableLayout.setStretchAllColumns(true);
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator('.');
		// Output always has two fractional digits and at least one integer digit, for example
		// 1234.5 becomes "1234.50" and 0.5 becomes "0.50"; the English symbols with '.' keep the
		// decimal point the same on every device locale.
		DecimalFormat df = new DecimalFormat("#0.00",dfs);
		// The pattern uses the default locale and time zone; milliseconds get three digits.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		
		Button okButton = (Button)findViewById(R.id.okButton);
		// The OK button only dismisses the dialog; setCancelable(true) above also lets the back
		// key close it.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatisticsOnClickDialog.this.dismiss();
			}
		});

		// The key selects the record in both the additional-information map and the statistics
		// map; in the video case its part before the first '#' is shown as the video id.
		String key = item;
		// Three-column caption shared by the video, delay, stalling and pause cases: an empty
		// label cell, then the seconds-since-init column, then the time-of-day column.
		String[] headerRow = new String[] {"", context.getString(R.string.logTime), context.getString(R.string.time)};
		// Spacer row; the same array instance is added many times, which is harmless because no
		// row array is modified after it is built.
		String[] emptyRow = new String[] {"", "", ""};
		String[] caption;
		// Retrieving video information parameters
		HashMap<String, AdditionalInformationContainer> videoParamsHash = 
				StatisticsInformationContainer.getInstance(context).getAdditionalInformation();
		
		// This lookup runs before the switch, so the key must be present in the
		// additional-information map for every position, the default included, or getInit is
		// called on null and throws. init is the origin for every seconds value below.
		long init = videoParamsHash.get(key).getInit();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();

		// Each case sets the title and the intro text, fills the table, and then calls show(); the
		// default case never calls show().
		switch (position) {
		case 0: // Device
			// Initializing fields regarding the device on click-dialog
			this.setTitle(R.string.deviceTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.deviceInfo));
			// Storing device ID in a border-box
			String deviceID = InformationContainer.getInstance(context).getDeviceId();
			// Added straight to the table rather than inside a TableRow, so this single cell spans
			// the whole width.
			tableLayout.addView(new DialogTextView(context,
					context.getString(R.string.deviceLabel) + ": " + deviceID));
			show();
			break;
			
		case 1: { // Network
			// Initializing fields regarding the Network on click-dialog
			this.setTitle(context.getString(R.string.networkTitle));
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.networkInfo));
			// The trailing newline puts country and access point on two lines of one cell.
			String networkCountry = context.getString(R.string.countryLabel) + ": " 
					+ InformationContainer.getInstance(context).getCountry() + "\n";
			String networkLabel = context.getString(R.string.accessPoint) + ": " 
					+ InformationContainer.getInstance(context).getNetworkStateAdditional();
			tableLayout.addView(new DialogTextView(context, networkCountry + networkLabel));
			
			ArrayList<String[]> entriesNetwork = new ArrayList<String[]>();
			// A spacer row, then a four-column caption whose last column names the network.
			entriesNetwork.add(emptyRow);
			caption = new String[] {"", context.getString(R.string.logTime), 
					context.getString(R.string.time), context.getString(R.string.networkLabel)};
			entriesNetwork.add(caption);
			
			// Extracting all information from video information parameters
			ArrayList<String> networkContainers = videoParamsHash.get(key).getNetworks();
			// Each entry has the form "label:name;startMs;endMs". For example, with init 1000,
			// "x:abc;1500;4200" gives a start row "0.50" with "abc" and an end row "4.20"... more
			// exactly 3.20, since 4200 minus 1000 is 3200 ms.
			for (String networkString : networkContainers) {
				String name = networkString.split(";")[0];
				long logTimeStart = Long.valueOf(networkString.split(";")[1]);
				long logTimeEnd = Long.valueOf(networkString.split(";")[2]);
				// Milliseconds since init; the rows divide by 1000 to show seconds.
				double videoTimeStart = Double.valueOf(logTimeStart - init);
				double videoTimeEnd = Double.valueOf(logTimeEnd - init);
				
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(logTimeStart);
				Date dateStart = calendarStart.getTime();
				// The Calendar round trip yields the same instant as the raw millisecond value,
				// and it is formatted as a time of day in the default time zone.
				String logTimeStartString = sdf.format(dateStart);
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.setTimeInMillis(logTimeEnd);
				Date dateEnd = calendarEnd.getTime();
				String logTimeEndString = sdf.format(dateEnd);
				
				String[] rowStart = new String[] 
						{context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString, name.split(":")[1]};
				// The end row leaves the name cell empty, so the value appears once per entry, on
				// its start row.
				String[] rowEnd = new String[] {context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString, ""};
				entriesNetwork.add(rowStart);
				entriesNetwork.add(rowEnd);
				
				// Adds a spacer between entry pairs but not after the last one. indexOf returns
				// the first equal string, so if the last entry's text also occurs earlier in the
				// list, a spacer is added after the last pair too.
				if (networkContainers.size() > 1 && networkContainers.indexOf(networkString) != networkContainers.size()-1) {
					entriesNetwork.add(emptyRow);
				}
			}
			
			// Adding the information to rows of table layout
			for (int i =0; i < entriesNetwork.size(); i++) {
				String[] inputRow = entriesNetwork.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					String cell = inputRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 2: { // Display
			// Initializing fields regarding the Display on click-dialog
			this.setTitle(R.string.displayTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.displayInformation));
			// The screen size and density share one full-width cell, on two lines.
			String sizeString = context.getString(R.string.screenSizeLabel) + ": " 
					+ InformationContainer.getInstance(context).getScreenSize() + "\n";
			String densityString = context.getString(R.string.screenDensityLabel) + ": " 
					+ InformationContainer.getInstance(context).getScreenDensity();
			tableLayout.addView(new DialogTextView(context, sizeString + densityString));
			
			ArrayList<String[]> entriesOrientation = new ArrayList<String[]>();
			entriesOrientation.add(emptyRow);
			caption = new String[] {"", context.getString(R.string.logTime), 
					context.getString(R.string.time), context.getString(R.string.orientationLabel)};
			entriesOrientation.add(caption);
			
			// Extracting all information from video information parameters
			ArrayList<String> orientations = videoParamsHash.get(key).getOrientations();
			for (String orientationString : orientations) {				
				// Entries have the form "label:orientation;startMs;endMs"; only the exact text
				// "portrait" maps to the portrait label, and any other value, including an empty
				// one, is shown as landscape.
				String orientation = orientationString.split(";")[0].split(":")[1];
				if (orientation.equals("portrait")) {
					orientation = context.getString(R.string.portraitLabel);
				} else {
					orientation = context.getString(R.string.landscapeLabel);
				}
				long logTimeStart = Long.valueOf(orientationString.split(";")[1]);
				long logTimeEnd = Long.valueOf(orientationString.split(";")[2]);
				double videoTimeStart = Double.valueOf(logTimeStart - init);
				double videoTimeEnd = Double.valueOf(logTimeEnd - init);
				
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(logTimeStart);
				Date dateStart = calendarStart.getTime();
				String logTimeStartString = sdf.format(dateStart);
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.setTimeInMillis(logTimeEnd);
				Date dateEnd = calendarEnd.getTime();
				String logTimeEndString = sdf.format(dateEnd);
				
				String[] rowStart = new String[] {context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString, orientation};
				String[] rowEnd = new String[] {context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString, ""};
				entriesOrientation.add(rowStart);
				entriesOrientation.add(rowEnd);
				
				// Same spacer rule as for networks: none after the last pair, unless the last
				// string also occurs earlier in the list.
				if (orientations.size() > 1 && orientations.indexOf(orientationString) != orientations.size()-1) {
					entriesOrientation.add(emptyRow);
				}
			}
			
			// Adding the information to rows of table layout
			for (int i =0; i < entriesOrientation.size(); i++) {
				String[] inputRow = entriesOrientation.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					String cell = inputRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 3: { // Player
			// Initializing fields regarding the Player on click-dialog
			this.setTitle(context.getString(R.string.playerTitle));
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.playerInfo));
			
			// Unlike the network and display cases, the player table starts with its six-column
			// caption and no spacer row.
			ArrayList<String[]> entriesPlayer = new ArrayList<String[]>();
			caption = new String[] {"", context.getString(R.string.logTime), 
					context.getString(R.string.time), 
					context.getString(R.string.size),
					context.getString(R.string.mode),
					context.getString(R.string.orientationLabel)};
			entriesPlayer.add(caption);
			
			// Extracting all information from video information parameters
			ArrayList<String> players = videoParamsHash.get(key).getPlayers();
			for (String playerString : players) {
				String size = playerString.split(";")[0];
				String modeString = playerString.split(";")[1];
				// Only the exact text "Fullscreen" maps to the fullscreen label, and every other
				// mode is shown as normal.
				if (modeString.equals("Fullscreen")) {
					modeString = context.getString(R.string.fullscreen);
				} else {
					modeString = context.getString(R.string.normal);
				}
				String orientationString = playerString.split(";")[2];
				if (orientationString.equals("portrait")) {
					orientationString = context.getString(R.string.portraitLabel);
				} else {
					orientationString = context.getString(R.string.landscapeLabel);
				}
				long logTimeStart = Long.valueOf(playerString.split(";")[3]);
				long logTimeEnd = Long.valueOf(playerString.split(";")[4]);
				double videoTimeStart = Double.valueOf(logTimeStart - init);
				double videoTimeEnd = Double.valueOf(logTimeEnd - init);
				
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(logTimeStart);
				Date dateStart = calendarStart.getTime();
				String logTimeStartString = sdf.format(dateStart);
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.setTimeInMillis(logTimeEnd);
				Date dateEnd = calendarEnd.getTime();
				String logTimeEndString = sdf.format(dateEnd);
				
				// The start row fills all six columns, while the end row below has only four
				// cells, with an empty size cell; stretching keeps the columns aligned.
				String[] rowStart = new String[] 
						{context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString, size.split(":")[1], modeString, orientationString};
				String[] rowEnd = new String[] 
						{context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString, ""};
				entriesPlayer.add(rowStart);
				entriesPlayer.add(rowEnd);
				
				if (players.size() > 1 && players.indexOf(playerString) != players.size()-1) {
					entriesPlayer.add(emptyRow);
				}
			}
			
			// Adding the information to rows of table layout
			for (int i =0; i < entriesPlayer.size(); i++) {
				String[] inputRow = entriesPlayer.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					String cell = inputRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 4: { // Handover
			// Initializing fields regarding the handovers on click-dialog
			this.setTitle(context.getString(R.string.handovers));
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.handoverInfo));
			
			ArrayList<String[]> entriesHandover = new ArrayList<String[]>();
			// There is no leading spacer row here; the four-column caption comes first.
			caption = new String[] {"", context.getString(R.string.logTime), 
					context.getString(R.string.time), 
					context.getString(R.string.cellidLabel)};
			entriesHandover.add(caption);
			
			// Extracting all information from video information parameters
			ArrayList<String> cellids = videoParamsHash.get(key).getCellids();
			for (String cellidString : cellids) {
				String cellid = cellidString.split(";")[0];
				long logTimeStart = Long.valueOf(cellidString.split(";")[1]);
				long logTimeEnd = Long.valueOf(cellidString.split(";")[2]);
				double videoTimeStart = Double.valueOf(logTimeStart - init);
				double videoTimeEnd = Double.valueOf(logTimeEnd - init);
				
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(logTimeStart);
				Date dateStart = calendarStart.getTime();
				String logTimeStartString = sdf.format(dateStart);
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.setTimeInMillis(logTimeEnd);
				Date dateEnd = calendarEnd.getTime();
				String logTimeEndString = sdf.format(dateEnd);
				
				String[] rowStart = new String[] 
						{context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString, cellid.split(":")[1]};
				String[] rowEnd = new String[] 
						{context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString, ""};
				entriesHandover.add(rowStart);
				entriesHandover.add(rowEnd);
				
				if (cellids.size() > 1 && cellids.indexOf(cellidString) != cellids.size()-1) {
					entriesHandover.add(emptyRow);
				}
			}
			
			// Adding the information to rows of table layout
			for (int i =0; i < entriesHandover.size(); i++) {
				String[] inputRow = entriesHandover.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					String cell = inputRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 5: { // Video
			// Initializing fields regarding the Video on click-dialog
			this.setTitle(R.string.videoTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.logInfo));
			
			ArrayList<String[]> entriesLog = new ArrayList<String[]>();
			// Extracting all information from video information parameters
			HashMap<String, Long> videohash = videoParamsHash.get(key).getVideo();
			long logstart = Long.valueOf(videohash.get("logstart"));
			long logend = Long.valueOf(videohash.get("logend"));
			long videostart = Long.valueOf(videohash.get("start"));
			long videoend = Long.valueOf(videohash.get("end"));
			// Log times are measured from the log start, not from init. For example, logstart 1000
			// and logend 61000 show "0.00" and "60.00". Video times are measured from init, so
			// with init 2000, start 3500 and end 60000 show "1.50" and "58.00".
			double logstartTime = Double.valueOf(0);
			double logTime = Double.valueOf(logend - logstart);
			double videostartTime = Double.valueOf(videostart - init);
			double videoendTime = Double.valueOf(videoend - init);
			// Formatting the log and video timestamps
			Calendar calLogStart = Calendar.getInstance();
			calLogStart.setTimeInMillis(logstart);
			Date dateLogStart = calLogStart.getTime();
			String logTimeStartString = sdf.format(dateLogStart);
			Calendar calLogEnd = Calendar.getInstance();
			calLogEnd.setTimeInMillis(logend);
			Date dateLogEnd = calLogEnd.getTime();
			String logTimeEndString = sdf.format(dateLogEnd);
			
			Calendar calVideoStart = Calendar.getInstance();
			calVideoStart.setTimeInMillis(videostart);
			Date dateVideoStart = calVideoStart.getTime();
			String videoTimeStartString = sdf.format(dateVideoStart);
			Calendar calVideoEnd = Calendar.getInstance();
			calVideoEnd.setTimeInMillis(videoend);
			Date dateVideoEnd = calVideoEnd.getTime();
			String videoTimeEndString = sdf.format(dateVideoEnd);
			
			String[] nameRow = new String[] {context.getString(R.string.videoName), 
					videoParamsHash.get(key).getTitle()};
			String[] idRow = new String[] {context.getString(R.string.videoIdLabel), 
					item.split("#")[0].trim()};
			String[] durationRow = new String[] {context.getString(R.string.videoLengthLabel), 
					df.format(Double.valueOf(videoParamsHash.get(key).getDuration()))};
			String[] engagement = videoParamsHash.get(key).getUserEngagement();
			String[] engagementRow = new String[] {context.getString(R.string.userEngagementLabel), 
					df.format(Double.valueOf(engagement[0])) + " / " + engagement[1] + "%"};
			String[] logStartRow = new String[] {context.getString(R.string.logStart), df.format(logstartTime/1000), logTimeStartString};
			String[] logEndRow = new String[] {context.getString(R.string.logEnd), df.format(logTime/1000), logTimeEndString};
			String[] videoStartRow = new String[] {context.getString(R.string.videoStart), df.format(videostartTime/1000), videoTimeStartString};
			String[] videoEndRow = new String[] {context.getString(R.string.videoEnd), df.format(videoendTime/1000), videoTimeEndString};
			// Row order: spacer, then four two-column info rows, then spacer and caption, then the
			// log start and end rows, then spacer and the video start and end rows.
			entriesLog.add(emptyRow);
			entriesLog.add(nameRow);
			entriesLog.add(idRow);
			entriesLog.add(durationRow);
			entriesLog.add(engagementRow);
			entriesLog.add(emptyRow);
			entriesLog.add(headerRow);
			entriesLog.add(logStartRow);
			entriesLog.add(logEndRow);
			entriesLog.add(emptyRow);
			entriesLog.add(videoStartRow);
			entriesLog.add(videoEndRow);
			
			// Adding the information to rows of table layout
			for (int i = 0; i < entriesLog.size(); i++) {
				String[] inputRow = entriesLog.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					TextView v = new DialogTextView(context, inputRow[j]);
					// Weight 1.0 on the second column lets it take the width left over by the
					// other cells in the row.
					if (j == 1) { // second column takes the remaining width
						v.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT, 
								TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
					}
					row.addView(v);
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 6: { // Delay & Advertisement
			// Initializing fields regarding the Delay on click-dialog
			this.setTitle(R.string.initialTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.initialInfo));
			
			// Extracting all information from delay parameters of the video
			String delay = videoParamsHash.get(key).getDelay();
			// The delay string has the form "delay;logTimeMs"; the first part is shown with two
			// decimals and is not divided by 1000, unlike the other time columns.
			double delayTime = Double.valueOf(delay.split(";")[0]);
			long delayLogTime = Long.valueOf(delay.split(";")[1]);
			// Extracting all information from advertisement parameters of the video
			ArrayList<String[]> entryList = new ArrayList<String[]>();
			// The statistics map must hold the key, or the loop below throws on null. Every entry
			// labelled exactly "Advertisement" adds a row before the caption, so an entry list
			// with no such label adds no rows.
			ArrayList<InformationContainerYouTubeStatistics> adList = hashStats.get(key);
			for (InformationContainerYouTubeStatistics statsEntry : adList) {
				if ("Advertisement".equals(statsEntry.getLabel())) {
					String advertisement = statsEntry.getValue();
					String[] advertisementRow = new String[] {context.getString(R.string.advertisement), advertisement};
					entryList.add(advertisementRow);
				}
			}
			// Adding caption for table row of delay and advertisement
			entryList.add(headerRow);
			
			Calendar calInit = Calendar.getInstance();
			calInit.setTimeInMillis(init);
			Date dateInit = calInit.getTime();
			String initTimeString = sdf.format(dateInit);
			// The trigger row is the origin of the seconds column, so it shows "0.00" at the time
			// of day of init.
			String[] triggerRow = new String[] {context.getString(R.string.trigger), df.format(0), initTimeString};
			entryList.add(triggerRow);
			
			Calendar delayCal = Calendar.getInstance();
			delayCal.setTimeInMillis(delayLogTime);
			Date delayDate = delayCal.getTime();
			String delayTimeString = sdf.format(delayDate);
			// Seconds from init to the logged start, for example init 5000 and log time 7250 give
			// "2.25".
			double videoTimeDelay = Double.valueOf(delayLogTime - init);
			
			String[] startRow = new String[] {context.getString(R.string.start), df.format(videoTimeDelay/1000), delayTimeString};
			entryList.add(startRow);
			// Adding calculated information of the initial delay to table row
			entryList.add(emptyRow);
			// The same delay value fills both the seconds column and the time column.
			String[] delayRow = new String[] {context.getString(R.string.initialDelay), df.format(delayTime), df.format(delayTime)};
			entryList.add(delayRow);
			// Adding the information to rows of table layout
			for (int i =0; i < entryList.size(); i++) {
				String[] entryRow = entryList.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < entryRow.length; j++) {
					String cell = entryRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 7: { // Resolution
			// Initializing fields regarding the Resolution on click-dialog
			this.setTitle(R.string.qualityTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.qualityInfo));
			
			// Extracting all information from video quality parameters
			ArrayList<String[]> entriesQuality = new ArrayList<String[]>();
			caption = new String[] {"", context.getString(R.string.logTime), 
					context.getString(R.string.time), context.getString(R.string.quality)};
			entriesQuality.add(caption);
			// Entries have the form "displaySize;startMs;endMs".
			ArrayList<String> quality = videoParamsHash.get(key).getQuality();
			for (String qualityString : quality) {
				String displaySize = qualityString.split(";")[0];
				long logTimeStart = Long.valueOf(qualityString.split(";")[1]);
				long logTimeEnd = Long.valueOf(qualityString.split(";")[2]);
				double videoTimeStart = Double.valueOf(logTimeStart - init);
				double videoTimeEnd = Double.valueOf(logTimeEnd - init);
				
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(logTimeStart);
				Date dateStart = calendarStart.getTime();
				String logTimeStartString = sdf.format(dateStart);
				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.setTimeInMillis(logTimeEnd);
				Date dateEnd = calendarEnd.getTime();
				String logTimeEndString = sdf.format(dateEnd);
				
				String[] rowStart = new String[] 
						{context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString, displaySize.split("p")[0]+"p"};
				String[] rowEnd = new String[] {context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString, ""};
				entriesQuality.add(rowStart);
				entriesQuality.add(rowEnd);
				
				if (quality .size() > 1 && quality.indexOf(qualityString) != quality.size()-1)
					entriesQuality.add(emptyRow);
			}
			
			// Adding the information to rows of table layout
			for (int i = 0; i < entriesQuality.size(); i++) {
				String[] inputRow = entriesQuality.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < inputRow.length; j++) {
					String cell = inputRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 8: { // Stalling
			// Initializing fields regarding the Stalling on click-dialog
			this.setTitle(R.string.stallingTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.stallingInfo));
			
			// Extracting all information from stalling parameters
			ArrayList<String[]> entriesStall = new ArrayList<String[]>();
			entriesStall.add(headerRow);
			// Entries have the form "lengthMs;startMs;endMs"; a null or empty list takes the else
			// branch and shows a single no-stall message.
			ArrayList<String> stallsAll = videoParamsHash.get(key).getStalling();
			// Counting the stalling times of the video
			
			double stallCounter = Double.valueOf(0);
			if (stallsAll != null && stallsAll.size() > 0) {
				for (String stallString : stallsAll) {
					double stall = Double.valueOf(stallString.split(";")[0]);
					// Running sum of stall lengths in milliseconds, for example 1200 and 800 give
					// a total row of "2.00".
					stallCounter = stallCounter + stall;
					long logTimeStart = Long.valueOf(stallString.split(";")[1]);
					long logTimeEnd = Long.valueOf(stallString.split(";")[2]);
					double videoTimeStart = Double.valueOf(logTimeStart - init);
					double videoTimeEnd = Double.valueOf(logTimeEnd - init);
					
					Calendar calendarStart = Calendar.getInstance();
					calendarStart.setTimeInMillis(logTimeStart);
					Date dateStart = calendarStart.getTime();
					String logTimeStartString = sdf.format(dateStart);
					Calendar calendarEnd = Calendar.getInstance();
					calendarEnd.setTimeInMillis(logTimeEnd);
					Date dateEnd = calendarEnd.getTime();
					String logTimeEndString = sdf.format(dateEnd);
					
					String[] rowStart = new String[] {context.getString(R.string.start), df.format(videoTimeStart/1000), logTimeStartString};
					String[] rowEnd = new String[] {context.getString(R.string.end), df.format(videoTimeEnd/1000), logTimeEndString};
					String[] rowLength = new String[] {context.getString(R.string.length), df.format(stall/1000),  ""};
					entriesStall.add(rowStart);
					entriesStall.add(rowEnd);
					entriesStall.add(rowLength);
					// Every stall group, including the last, ends with a spacer, so the total row
					// follows a blank line.
					entriesStall.add(emptyRow);
				}
				// Adding calculated information of the total stalling time to rows of table layout
				String[] rowTotal =  new String[] {context.getString(R.string.totalLength), df.format(stallCounter/1000), ""};
				entriesStall.add(rowTotal);
				
				// The video map must hold "end". The gap uses the end time of the last entry in
				// list order, not the largest end time, for example video end 90000 and last stall
				// end 60000 give "30.00".
				long videoend = videoParamsHash.get(key).getVideo().get("end");
				long lastStall = Long.valueOf(stallsAll.get(stallsAll.size()-1).split(";")[2]);
				// Adding calculated information of the last stalling time to rows of table layout
				double last = Double.valueOf(videoend - lastStall);
				// Only two cells, because this row has no time of day.
				String[] rowLastStall = new String[] {context.getString(R.string.lastStalling), df.format(last/1000)};
				entriesStall.add(rowLastStall);
				
				// Adding the information to rows of table layout
				for (int i = 0; i < entriesStall.size(); i++) {
					String[] stallRow = entriesStall.get(i);
					TableRow row = new TableRow(context);
					for (int j = 0; j < stallRow.length; j++) {
						String cell = stallRow[j];
						row.addView(new DialogTextView(context, cell));
					}
					tableLayout.addView(row);
				}
			} else {
				TextView tv = new DialogTextView(context,context.getString(R.string.noStall));
				tableLayout.addView(tv);
			}
			show();
			break;
		}
			
		case 9: { // Buffer
			// Initializing fields regarding the Buffer on click-dialog
			this.setTitle(R.string.bufferTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.bufferInfo));
			
			// Extraction all buffer information and adding them to the buffer rows of table layout
			ArrayList<String[]> entriesBuffer = new ArrayList<String[]>();
			// The map must hold "max" and "avg" as Double and "max_stamp" as Long. A missing key
			// throws a NullPointerException on unboxing, and another stored type throws a
			// ClassCastException.
			HashMap<String, Object> bufferhash = videoParamsHash.get(key).getBufferInfo();
			double max = (Double) bufferhash.get("max");
			long maxOn = (Long) bufferhash.get("max_stamp");
			double avg = (Double) bufferhash.get("avg");
			// Milliseconds from init to the moment the maximum was recorded, shown in seconds in
			// the max row.
			double maxTime = Double.valueOf(maxOn - init);
			// The average has no timestamp, so its last two cells are empty.
			String[] avgRow = new String[] {context.getString(R.string.averageSize), df.format(avg), "", ""};
			String[] maxRow = new String[] {context.getString(R.string.maximalSize), df.format(max), df.format(maxTime/1000)};
			String[] defRow = new String[] {"", context.getString(R.string.videoTime), context.getString(R.string.logTime)};
			entriesBuffer.add(avgRow);
			entriesBuffer.add(emptyRow);
			entriesBuffer.add(defRow);
			entriesBuffer.add(maxRow);
			// Adding the information to rows of table layout
			for (int i = 0; i < entriesBuffer.size(); i++) {
				String[] stringRow = entriesBuffer.get(i);
				TableRow row = new TableRow(context);
				for (int j = 0; j < stringRow.length; j++) {
					String cell = stringRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		case 10: { // Pause
			// Initializing fields regarding the Pause on click-dialog
			this.setTitle(R.string.pauseTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText))
				.setText(context.getString(R.string.pauseInfo));
			
			// Extracting all pause information and adding them to the pause rows of table layout
			ArrayList<String[]> entriesPause = new ArrayList<String[]>();
			// The list must not be null, because size() is called on it directly. Entries have the
			// form "startMs;endMs" with no label part.
			ArrayList<String> pauseArrayList = videoParamsHash.get(key).getPauses();
			entriesPause.add(headerRow);
			// Checking, if the video was paused ever
			if (pauseArrayList.size() > 0) {
				
				for (int i = 0; i < pauseArrayList.size(); i++) {
					// Adding the empty row to format the table layout
					if (i > 0) entriesPause.add(emptyRow);
					// Inserting information of pause start to the table layout
					long pauseLogTimeStart = Long.valueOf(pauseArrayList.get(i).split(";")[0]);
					Calendar calendarStartPause = Calendar.getInstance();
					calendarStartPause.setTimeInMillis(pauseLogTimeStart);
					Date dateStartPause = calendarStartPause.getTime();
					String pauseLogTimeStartString = sdf.format(dateStartPause);
					double videoTimeStartPause = Double.valueOf(pauseLogTimeStart - init);
					
					String[] rowPauseStart = new String[] 
							{context.getString(R.string.start), df.format(videoTimeStartPause/1000), pauseLogTimeStartString};
					entriesPause.add(rowPauseStart);
					
					// Inserting information of pause end to the table layout
					long pauseLogTimeEnd = Long.valueOf(pauseArrayList.get(i).split(";")[1]);
					Calendar calendarEndPause = Calendar.getInstance();
					calendarEndPause.setTimeInMillis(pauseLogTimeEnd);
					Date dateEndPause = calendarEndPause.getTime();
					String pauseLogTimeEndString = sdf.format(dateEndPause);
					double videoTimeEndPause = Double.valueOf(pauseLogTimeEnd - init);
					
					String[] rowPauseEnd = new String[] {context.getString(R.string.end), df.format(videoTimeEndPause/1000), pauseLogTimeEndString};
					entriesPause.add(rowPauseEnd);
					
					// Inserting information of pause length to the table layout
					entriesPause.add(new String[] 
							{context.getString(R.string.length), df.format((videoTimeEndPause/1000) - (videoTimeStartPause/1000)), ""});
				}	
				// Adding the information to rows of table layout
				for (int i = 0; i < entriesPause.size(); i++) {
					String[] rowPause = entriesPause.get(i);
					TableRow row = new TableRow(context);
					for (int j = 0; j < rowPause.length; j++) {
						String cell = rowPause[j];
						row.addView(new DialogTextView(context, cell));
					}
					tableLayout.addView(row);
				}
			} else {
				TextView tv = new DialogTextView(context,context.getResources().getString(R.string.noPause));
				tableLayout.addView(tv);
			}
			show();
			break;
		}
			
		case 11: { // Rating
			// Initializing fields regarding the Rating on click-dialog
			this.setTitle(R.string.ratingTitle);
			((TextView) StatisticsOnClickDialog.this.findViewById(R.id.detailText)).setText(context.getString(R.string.ratingInfo));
			
			// Collecting the given ratings and the rating scale
			ArrayList<String[]> ratingEntry = new ArrayList<String[]>();
			// Expects at least four newline-separated values in the matching rating entry; fewer
			// values, or no matching entry, make the indexing below throw.
			String[] ratings = getRatingsFromList(context, ratingEntries);
			String[] likingRow = new String[] {context.getString(R.string.likingRatingLabel), ratings[0]};
			String[] qualityRow = new String[] {context.getString(R.string.qualityRatingLabel), ratings[1]};
			String[] streamingRow = new String[] {context.getString(R.string.streamingRatingLabel), ratings[2]};
			String[] acceptRow = new String[] {context.getString(R.string.acceptabilityRatingLabel), ratings[3]};
			// Rows 0 to 5 form a legend for the numeric scale shown in the rating rows above.
			String[] zeroRow = new String[] {"0", context.getString(R.string.notSet)};
			String[] oneRow = new String[] {"1", context.getString(R.string.bad)};
			String[] twoRow = new String[] {"2", context.getString(R.string.poor)};
			String[] threeRow = new String[] {"3", context.getString(R.string.fair)};
			String[] fourRow = new String[] {"4", context.getString(R.string.good)};
			String[] fiveRow = new String[] {"5", context.getString(R.string.excellent)};
			ratingEntry.add(likingRow);
			ratingEntry.add(qualityRow);
			ratingEntry.add(streamingRow);
			ratingEntry.add(acceptRow);
			ratingEntry.add(emptyRow);
			ratingEntry.add(zeroRow);
			ratingEntry.add(oneRow);
			ratingEntry.add(twoRow);
			ratingEntry.add(threeRow);
			ratingEntry.add(fourRow);
			ratingEntry.add(fiveRow);
			
			// Adding the information to rows of table layout
			for (int i = 0; i < ratingEntry.size(); i++) {
				String[] ratingRow = ratingEntry.get(i);
				TableRow row = new TableRow(context);
				// Rating rows are centred, unlike the other tables.
				row.setGravity(Gravity.CENTER);
				for (int j = 0; j < ratingRow.length; j++) {
					String cell = ratingRow[j];
					row.addView(new DialogTextView(context, cell));
				}
				tableLayout.addView(row);
			}
			show();
			break;
		}
			
		default:
			// Greys out the clicked list item; this dialog is never shown for such a position.
			view.setEnabled(false);
			break;
		}
	}

	/**
	 * Non-static inner class, so each cell keeps a reference to the enclosing dialog. Every table
	 * cell and full-width text in the dialog is one of these, giving all of them the same centred
	 * black text and padding.
	 */
	class DialogTextView extends TextView {
		/**
		 * Sets the style of text-fields in the table of video statistics
		 * @param context application context
		 * @param text text-field
		 */
		public DialogTextView(Context context, String text) {
			super(context);
			// ContextCompat resolves the color resource the same way on old and new API levels.
			this.setTextColor(ContextCompat.getColor(context, R.color.black));
			this.setText(text);
			this.setGravity(Gravity.CENTER);
			int dpValue = 10;
			float density = context.getResources().getDisplayMetrics().density;
			// Padding is 10 dp in pixels, truncated, e.g. density 2.0 gives 20 and density 3.0
			// gives 30.
			int padding = (int) (dpValue * density);
			this.setPadding(padding, padding, padding, padding);
		}
	}
	
	/**
	 * Extracts the rating information from HashMap-list and returns it.
	 * @param context application context
	 * @param entries HashMap-list of ratings
	 * @return array with ratings of video
	 */
	private String[] getRatingsFromList(Context context, ArrayList<HashMap<String, String>> entries) {
		// Returns the first map whose "label" text contains the liking-rating label, and splits
		// its "value" on newlines, for example "3\n4\n2\n5" gives {"3", "4", "2", "5"}. Each map
		// must have a "label" entry, or contains is called on null.
		for (HashMap<String, String> h : entries) {
			if (h.get("label").contains(context.getString(R.string.likingRatingLabel))) {
				return h.get("value").split("\n");
			}
		}
		// No matching entry yields null, so the rating case needs at least one match.
		return null;
	}
	
}
