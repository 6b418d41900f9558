package de.lanvovex.receiver;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

/*
 * Listener class for cell ID changes
 */
public class CellIDReceiver extends PhoneStateListener {

	Context context;

	// last event content (to avoid double detection)
	String lastEvent;

	// last event timestamp (to avoid double detection)
	long lastTimestamp;

	public CellIDReceiver(Context context) {
		super();

		this.context = context;
		lastEvent = "";
		lastTimestamp = -1;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {

		// CellLocation may be null; cell ID is reported as 0 then
		int cellid = 0;

		if (location != null) {
			if (location instanceof GsmCellLocation)
				cellid = ((GsmCellLocation) location).getCid();
			else if (location instanceof CdmaCellLocation)
				cellid = ((CdmaCellLocation) location).getBaseStationId();
		}

		InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent("cellid:" + cellid);

		// An event is only recorded when the cell ID differs from the last one and more than one
		// second has passed since it. A repeated ID is never recorded again, however much time
		// passes.
		if (!event.getEvent().equals(lastEvent)
				&& Double.valueOf(event.getTimestamp() - lastTimestamp) / 1000d > 1) {
			InformationContainer.getInstance(context).addYouTubeEvent(event);

			System.out.println("EVENT timestamp: " + event.getTimestamp()
					+ "; event: " + event.getEvent());

			lastEvent = event.getEvent();
			// Only updated when an event is recorded, so skipped callbacks do not reset the
			// one-second window.
			lastTimestamp = event.getTimestamp();
		}

		super.onCellLocationChanged(location);
	}
}
