/*
 * Logs the cellular signal strength in dBm as a "signal:" event, tagged with the radio type,
 * whenever the phone reports new signal strengths. Each callback reads the first entry of
 * TelephonyManager.getAllCellInfo and checks it against the four supported cell types. An event is
 * recorded only when its dBm differs from the last one recorded. Any failure along the way is
 * logged, not thrown.
 */
package de.lanvovex.receiver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SignalStrengthReceiver extends PhoneStateListener {

	/**
	 * Shared by all four radio types and starting at 0. A first reading of 0 dBm therefore records
	 * nothing, and neither does a switch from GSM at -85 to LTE at -85.
	 */
	private int lastSignal;

	private Activity activity;

	public SignalStrengthReceiver(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		try {
			TelephonyManager teleMan = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Only the first cell is read. A null or empty list raises an exception that the catch
			// below logs, and the callback still reaches super.
			CellInfo info = teleMan.getAllCellInfo().get(0);

			// Each branch follows the same steps: read the dBm, compare it, record the event with
			// its type tag, then store the new value.
			if (info instanceof CellInfoGsm) {
				CellSignalStrengthGsm gsmCellStrength = ((CellInfoGsm) info)
						.getCellSignalStrength();
				if (gsmCellStrength.getDbm() != lastSignal) {
					InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
							"signal:" + gsmCellStrength.getDbm() + " (gsm)");

					InformationContainer.getInstance(activity)
							.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					// Set to current signal strength
					lastSignal = gsmCellStrength.getDbm();
				}
			} else if (info instanceof CellInfoCdma) {
				CellSignalStrengthCdma cdmaCellStrength = ((CellInfoCdma) info)
						.getCellSignalStrength();
				if (cdmaCellStrength.getDbm() != lastSignal) {
					InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
							"signal:" + cdmaCellStrength.getDbm() + " (cdma)");

					InformationContainer.getInstance(activity)
							.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					// Set to current signal strength
					lastSignal = cdmaCellStrength.getDbm();
				}
			} else if (info instanceof CellInfoLte) {
				CellSignalStrengthLte lteCellStrength = ((CellInfoLte) info)
						.getCellSignalStrength();
				if (lteCellStrength.getDbm() != lastSignal) {
					InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
							"signal:" + lteCellStrength.getDbm() + " (lte)");

					InformationContainer.getInstance(activity)
							.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					// Set to current signal strength
					lastSignal = lteCellStrength.getDbm();
				}
			} else if (info instanceof CellInfoWcdma) {
				CellSignalStrengthWcdma wcdmaCellStrength = ((CellInfoWcdma) info)
						.getCellSignalStrength();
				if (wcdmaCellStrength.getDbm() != lastSignal) {
					InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
							"signal:" + wcdmaCellStrength.getDbm() + " (wcdma)");

					InformationContainer.getInstance(activity)
							.addYouTubeEvent(event);

					System.out.println("EVENT timestamp: "
							+ event.getTimestamp() + "; event: "
							+ event.getEvent());

					// Set to current signal strength
					lastSignal = wcdmaCellStrength.getDbm();
				}
			} else {
				// Any other CellInfo type is turned into an exception so it reaches the same log
				// call as other failures.
				throw new Exception("Unknown type of cell signal!");
			}
		} catch (Exception e) {
			Log.e("Signal", "Unable to obtain cell signal information", e);
		}
		// Runs after the try block on every path, since all exceptions are caught above.
		super.onSignalStrengthsChanged(signalStrength);
	}
}
