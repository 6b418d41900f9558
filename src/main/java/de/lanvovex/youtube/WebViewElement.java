package de.lanvovex.youtube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.lanvovex.InformationContainer;
import de.lanvovex.LaunchActivity;
import de.lanvovex.R;
import de.lanvovex.RatingActivity;
import de.lanvovex.dialog.YouTubeProgressDialog;
import de.lanvovex.youtube.tools.InformationContainerYouTubeEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an element of type WebView.
 * 
 * In this case, it is merely an extension of the normal WebView element which
 * is able to handle processing of YouTube videos.
 */
public class WebViewElement extends WebView {
    private FrameLayout mBrowserFrameLayout;
    private FrameLayout mContentView;
    private FrameLayout mLayout;
    private Context mContext;

    private static final int ACTIVITY_REQUEST = 0;
    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private YouTubeActivity youtube;
    private MyWebChromeClient mWebChromeClient;

    private ProgressDialog progressDialog;
    private long loadingEnd;
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    /**
     * Constructor 
     * @param context the context 
     */
    public WebViewElement(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Another constructor
     * @param context the context
     * @param attrs the attributes
     */
    public WebViewElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Another constructor
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the style
     */
    public WebViewElement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Returns this layout.
     * @return the layout
     */
    public FrameLayout getLayout() {
    	return mLayout;
    }
    
    /**
     * Checks whether a customized view is currently shown.
     * @return true if it is shown
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }
      
    /**
     * Hides the custom view.
     */
    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }
    
    /**
     * Creates a progress dialog.
     * @param context the context
     * @return the progress dialog
     */
    public ProgressDialog showProgressDialog(Context context) {
    	return new YouTubeProgressDialog(context);
    }
    
    /**
     * Closes the progress dialog. 
     * This happens after the page finished loading.
     */
    public void closeProgressDialog() {
    	progressDialog.dismiss();
    }
    
    /**
     * Calls a javascript function to pause YouTube.
     */
    public void pauseVideo() {
        loadUrl("javascript:pause()");
    }
    
    /**
     * Calls a javascript function to start playing the video.
     */
    public void clickVideo() {
    	loadUrl("javascript:click()");
    }
    
    /**
     * Calls a javascript function to run the external video.
     */
    public void runExternalVideo() {
    	loadUrl("javascript:runExternalVideo()");
    }
    
    /**
     * Returns the timestamp at which the YouTube video page finished loading.
     * @return the loading end timestamp, or -1 once it has been recorded
     */
    public long getLoadingEnd() {
    	return loadingEnd;
    }
    
    /**
     * Records a timestamped YouTube event in the shared InformationContainer and echoes it to
     * stdout.
     */
    private void createEvent(long ts, String event) {
    	InformationContainerYouTubeEvent e = new InformationContainerYouTubeEvent(ts, event);
    	InformationContainer.getInstance(this.youtube).addYouTubeEvent(e);
    	System.out.println("[LanvoVex] EVENT " + e);
    }
    
    /**
     * Sets up the layouts, clients and web settings.
     * @param context the context
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
        mContext = context;
        // The context must be a YouTubeActivity; any other context fails the cast with a
        // ClassCastException during construction.
        youtube = ((YouTubeActivity)mContext);
        mLayout = new FrameLayout(context);
        mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(youtube).inflate(R.layout.youtubeactivity, null);
        mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.mainContent);
        mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullScreenContent);
        // mLayout is the view to attach to the screen. This WebView sits inside its mainContent
        // frame, and fullscreen video goes into fullScreenContent.
        mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);
        
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        setWebViewClient(new MyWebViewClient());
        progressDialog = showProgressDialog(context);
        
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        // Lets the page start media without a tap, which the scripted click() and
        // runExternalVideo() calls depend on.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        
        // This must run after inflation: the WebView adds itself into the inflated layout, so the
        // activity shows getLayout() rather than this view.
        mContentView.addView(this);
    }
    
    /**
     * Handles the displaying of the webpage. 
     * The custom view is the fullscreen player view.
     */
    private class MyWebChromeClient extends WebChromeClient {
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            Log.i("MyWebChromeClient", "here in on ShowCustomView");
            WebViewElement.this.setVisibility(View.GONE);

            // Only one custom view is kept. A second request is declined right away, but the
            // WebView has already been hidden by the line above.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent("playermode:fullscreen");
        	InformationContainer.getInstance(mContext).addYouTubeEvent(event);
        	System.out.println("[LanvoVex] " + event);
        }

        @Override
        public void onHideCustomView() {
            Log.i("MyWebChromeClient", "will set it to webView");
            if (mCustomView == null)
                return;

            // The fullscreen view leaves its container, and the player is told that it is gone.
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();
            
            WebViewElement.this.setVisibility(View.VISIBLE);

            Log.i("MyWebChromeClient", "set it to webView");
            InformationContainerYouTubeEvent event = new InformationContainerYouTubeEvent("playermode:normal");
        	InformationContainer.getInstance(mContext).addYouTubeEvent(event);
        	System.out.println("[LanvoVex] " + event);
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity)mContext).setTitle(title);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity)mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
        }
    }
    
    /**
     * Handles what to happen in regard to what is shown in the WebViewClient 
     * when the webpage is finished loading.
     */
    private class MyWebViewClient extends WebViewClient {
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WebViewElement", "shouldOverrideUrlLoading: " + url);
            //No override
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// loadingEnd doubles as a once-only flag: it starts at 0, so the first finished page
        	// records the load time and then sets it to -1, and every later onPageFinished skips
        	// this block. getLoadingEnd therefore returns -1 once the time has been logged.
        	if (loadingEnd != -1) {
	        	loadingEnd = System.currentTimeMillis();
	        	long loadingStart = youtube.getLoadingStart();
	        	// A loadingStart of 0 is read as "not set", so the first "linkclick" event's
	        	// timestamp is used instead. If there is no such event, no loading time is logged.
	        	if (loadingStart == 0) {
	        		// fall back to the timestamp of the first link click
	        		for (InformationContainerYouTubeEvent e : InformationContainer.getInstance(youtube).getYoutubeEvents()) {
	        			if (e.getEvent().equals("linkclick")) {
	        				loadingStart = e.getTimestamp();
	        				break;
	        			}
	        		}
	        	}
	        	// The duration is logged in seconds, e.g. start 1000 ms and end 3500 ms give
	        	// "youtubeloadingtime:2.5".
	        	if (loadingStart != 0) {
	        		InformationContainerYouTubeEvent e = new InformationContainerYouTubeEvent(loadingEnd, "youtubeloadingtime:" + (double)(loadingEnd - loadingStart)/1000.0d); 
	        		InformationContainer.getInstance(youtube).addYouTubeEvent(e);
	        		System.out.println("[LanvoVex] EVENT " + e);
	        	}
	        	loadingEnd = -1;
        	}
    		
    		// The rating screen opens only for videos longer than 20 (in the web interface's
    		// length unit) that are neither rated nor already showing a rating. The showsRating
    		// check keeps repeated page loads from stacking rating activities.
    		if (youtube.shallShowRatingDialog() && youtube.getWebInterface().getCurrentLengthOfVideo() > YouTubeActivity.timeLimit && !youtube.getWebInterface().isRated().get() && !youtube.getWebInterface().showsRating().get()) {
				// Playback and WebView JavaScript timers are halted before RatingActivity covers
				// the page. pauseTimers affects every WebView in the process, not just this one.
				youtube.onPause();
				WebViewElement.this.pauseTimers();
				
				createEvent(System.currentTimeMillis(), "videoend:change");
				
				Intent intent = new Intent(youtube, RatingActivity.class);
				intent.putExtra("goBack", false);
				intent.putExtra("idle", false);
				youtube.startActivityForResult(intent, ACTIVITY_REQUEST);
			}
        	
            // Dismisses the loading dialog that init showed.
            closeProgressDialog();
            // The script injection is posted to the view's message queue before the runnable
            // below, so it runs first and start_monitoring() is defined by the time that runnable
            // calls it.
            injectScriptFile(view, "js/youtube_monitoring.js");
            Log.i("MyWebViewClient", "BBB");
            
            class MyRunnable implements Runnable {
                private WebView view = null;
                public MyRunnable(WebView webview) {
                    view = webview;
                }
                
                public void run() {
                    Log.i("MyWebViewClient", "BBB1");
                    view.loadUrl("javascript:start_monitoring();");

                    // Above API 19 the external video always starts. On older versions it starts
                    // only when autostart is set, and autostart is cleared afterwards so later
                    // page loads do not start it again.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    	runExternalVideo();
                    } else {
                    	if (youtube.getAutostart()) {
                    		runExternalVideo();
			            	youtube.setAutostart(false);
			        	}
                    }
                                        
                    Log.i("MyWebViewClient", "BBB2");
                }
            }
            
            view.post(new MyRunnable(view));
            
            super.onPageFinished(view, url);
            
            // In measurement mode, playback is triggered automatically 10 s after every page
            // finish. The Handler is bound to the thread running this callback.
            if (LaunchActivity.measurementmode) {
            	 Handler handler = new Handler();
            	
            	 handler.postDelayed(new Runnable() {
            		     @Override
            		     public void run() {

            		    	clickVideo();
            		    	Log.i("[LanvoVex]", "[LanvoVex] This is clicking");

            		     }
            	}, 10000);
            }
        }
        
        private void injectScriptFile(WebView view, String scriptFile) {
            try {
                InputStream input = mContext.getAssets().open(scriptFile);
                // available() is used as the full asset size, and a single read() is assumed to
                // fill the buffer. A short read would leave trailing zero bytes in the script.
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                input.close();
                Log.i("MyWebViewClient", "AAA");
                
                class MyRunnable implements Runnable {
                    private WebView view = null;
                    private byte[] buffer = null;
                    public MyRunnable(WebView v, byte[] b) {
                        view = v;
		                buffer = b;
                    }
                    
                    public void run() {
                         // Base64 with NO_WRAP keeps the script source on one line with no quotes,
                         // so it can sit inside the single-quoted atob() argument of a javascript:
                         // URL.
                         String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                         Log.i("MyWebViewClient", "AAA1");
                         // The element with id 'dummy' marks the script as injected, so reloading
                         // the same document does not append the monitoring script twice.
                         view.loadUrl("javascript:(function() {"+
	                                 "var script = document.createElement('script');"+
	                                 "script.type = 'text/javascript';"+
	                                 // Tell the browser to BASE64-decode the string into the script
	                                 "script.innerHTML = window.atob('" + encoded + "');"+
	                                 "if (!document.getElementById('dummy')) {"+
	                                    "document.body.appendChild(script);"+
		                                "var dummy = document.createElement('div');"+
		                                "dummy.id='dummy';"+
		                                "document.body.appendChild(dummy);"+
	                                 "}"+
	                             "})()");
                        Log.i("MyWebViewClient", "AAA2");
                    }
                }
            
                view.post(new MyRunnable(view, buffer));

            } catch (IOException e) {
                // A failed asset read only gets logged. start_monitoring() is still called
                // afterwards and will find no script.
                Log.e("MyWebViewClient", "Error while injecting script file: " + e.getMessage());
            }
        }
    }
}
