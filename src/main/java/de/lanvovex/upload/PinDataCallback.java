/*
 * Handles the outcome of pinning one batch of Parse objects for a PinDataTask. A failed pin is
 * retried after one second with a new callback carrying a higher attempt count, until the limit is
 * passed and the activity is closed with an error toast. A successful pin counts down the task's
 * shared batch counter. When that counter reaches zero, the session's YouTube lists are cleared
 * and the video counter is advanced. After two seconds the dialog is then closed and, if
 * requested, the activity finished.
 */
package de.lanvovex.upload;

import android.os.Handler;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import de.lanvovex.InformationContainer;
import de.lanvovex.R;
import de.lanvovex.youtube.tools.InformationContainerYouTube;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;
import de.lanvovex.youtube.tools.InformationContainerYouTubeStatistics;

import java.util.ArrayList;
import java.util.List;

public class PinDataCallback implements SaveCallback {
	
	private List<ParseObject> data = null;
	private PinDataTask task;
	private boolean finish;
	/**
	 * Attempt number of this batch, 0 for the first pin; each retry passes sendCount+1.
	 */
	private int sendCount = -1;
	private final int maxTransmissionCount = 5;
	
	public PinDataCallback(PinDataTask task, boolean finish, List<ParseObject> data, int sendCount) {
		this.task = task;
		this.finish = finish;
		this.data = data;
		this.sendCount = sendCount;
		System.out.println("PREPARE  "+this);
	}
	
	@Override
	public void done(ParseException e) {
		System.out.println("==> PINNED "+this);
	
		if(e!=null) {
			System.out.println("SEND ERROR " +this);
			System.err.println("("+sendCount+"/"+maxTransmissionCount+") Error while storing. "+e.getMessage());
			System.err.println(e);
			System.err.println(e.getCause());
			System.err.println(e.getCode());
			e.printStackTrace();
			if(task.getToast()!=null)
				task.getToast().cancel();
			
			// Retries while sendCount is at most 5: attempts 0 to 5 each get a retry, so a batch
			// is tried at most seven times before the branch below.
			if(sendCount<=maxTransmissionCount) {
				// The new Handler binds to the calling thread's Looper; the same data list is
				// pinned again after 1000 ms.
				new Handler().postDelayed(new PinData(task, data, new PinDataCallback(task, finish, data, sendCount+1)), 1000);
				
			} else {
				// Past the limit an error toast is shown and the activity is closed two seconds
				// later, whatever finish says.
				Toast.makeText(task.getActivity(), task.getActivity().getString(R.string.errorUpload), Toast.LENGTH_LONG).show();
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(task.getDialog()!=null && task.getDialog().isShowing())
							task.getDialog().dismiss();
						
						if(task.getToast()!=null)
							task.getToast().cancel();
						
						task.getActivity().finish();
					}
				}, 2000);
			}
			
		} else {
			// Counted down once per batch, when it is stored; a failed attempt is retried instead.
			task.setNumberOfPinnedFiles(task.getNumberOfPinnedFiles()-1);
			System.out.println(" NUMBER OF TO PINNABLE FILES "+task.getNumberOfPinnedFiles());
			
			if(task.getNumberOfPinnedFiles()>0) {
				System.out.println("there is other data to pin");
				if(task.getToast()!=null)
					task.getToast().cancel();
			} else {
				System.out.println("====> Done!");
				if(task.getToast()!=null)
					task.getToast().cancel();
				
				// After the last batch the per-session lists are reset so the next session starts
				// empty.
				InformationContainer.getInstance(task.getActivity()).setYoutubeInfos(new ArrayList<InformationContainerYouTube>());
				InformationContainer.getInstance(task.getActivity()).setYoutubeEvents(new ArrayList<InformationContainerYouTubeEvent>());
				InformationContainer.getInstance(task.getActivity()).setYoutubeStats(new ArrayList<InformationContainerYouTubeStatistics>());
				
				int videoCounter = InformationContainer.getInstance(task.getActivity()).getVideoCounter();
				int idCount = InformationContainer.getInstance(task.getActivity()).getYoutubeIds().size();
				// Advances the running video number by the ids just stored, e.g. counter 3 with 2
				// ids becomes 5, which PrepareData adds to each id's index in file headers.
				InformationContainer.getInstance(task.getActivity()).setVideoCounter(videoCounter+idCount);
				
				if(task.getDialog()!=null && task.getDialog().isShowing())
					task.getDialog().dismiss();
				
				Toast.makeText(task.getActivity(), task.getActivity().getString(R.string.successfullPin), Toast.LENGTH_LONG).show();
				
				new Handler().postDelayed(new Runnable() {
					
					public void run() {
						System.out.println("To pinneable Files: "+task.getNumberOfPinnedFiles());
						// Checked again after the 2000 ms delay; the activity is only finished
						// when the caller asked for it via finish.
						if(task.getNumberOfPinnedFiles()==0) {
							if(task.getDialog()!=null && task.getDialog().isShowing()) 								
								task.getDialog().dismiss();
							
							if(task.getToast()!=null)
								task.getToast().cancel();
							
							if(finish)
								task.getActivity().finish();
						}
					}
				}, 2000);
			}			
		}	
		
	}

}
