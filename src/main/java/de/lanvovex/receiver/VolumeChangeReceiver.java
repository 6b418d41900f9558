/*
 * Records a "volume:" event each time a volume broadcast carries a stream value different from the
 * last one this receiver instance saw.
 */
package de.lanvovex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.lanvovex.InformationContainer;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

public class VolumeChangeReceiver extends BroadcastReceiver {

	int currentVolume = 0;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		
	    // The value is read from the extras by its string key and unboxed. currentVolume starts at
	    // 0, so a first value of 0 records nothing.
	    int volume = (Integer) intent.getExtras().get("android.media.EXTRA_VOLUME_STREAM_VALUE");
	    if (volume != currentVolume) {
	    	currentVolume = volume;

	    	InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent(
					"volume:" + volume);
	    	
	    	InformationContainer.getInstance(context).addYouTubeEvent(event);

			System.out.println("EVENT timestamp: " + event.getTimestamp()
					+ "; event: " + event.getEvent());
	    }
	}
}
