package com.talnolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

public class postView extends Activity {

  /**
   * Time of the last back press in milliseconds. It is static, so the two-second window carries
   * across instances.
   */
  private static long back_pressed;
	private String strUrl;
  private WebView WView;
  
  @SuppressLint("SetJavaScriptEnabled")
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.post_view);	      
    
    WView = (WebView) findViewById(R.id.WView);
    WView.setWebViewClient(new WebPostClient());    
    WebSettings webSettings = WView.getSettings();
    webSettings.setJavaScriptEnabled(true); 
    
    final Bundle bundle = this.getIntent().getExtras();  
    // Assumes the launching intent carries extras with a "mail" string.
    final String name = bundle.getString("mail");    
      
		boolean dontAdd = false;
		
		if(bundle.containsKey("dontAdd")) {
			
			dontAdd = bundle.getBoolean("dontAdd");
		}
		
		String postName;
		
		if(dontAdd) postName = name;		
		else if(name.endsWith(".com") || name.contains(".com/")) postName = name;
		else if(name.endsWith(".ru") || name.contains(".ru/")) postName = name;
		else postName = name + ".com";		
		
		if(!dontAdd && !postName.startsWith("http://www.")) strUrl = "http://www." + postName;	
		else strUrl = postName;
		        
	  try {	
		  
	      URL url = new URL(strUrl);
	      // openConnection only creates a connection object and does not contact the server, so in
	      // practice this block mostly catches a malformed URL.
	      if(url.openConnection() != null) {
		  		  
	          WebPostClient wpcPostClient = new WebPostClient();
	          // Calling the client method directly just loads strUrl into WView.
	          wpcPostClient.shouldOverrideUrlLoading(WView, strUrl);
		  
	      } else {
		  		  
	    	  TabsPager.messageAbout(this, null, getString(R.string.networkError));
	          finish();
	      }
	  } catch (Exception e) {
	          
		  TabsPager.messageAbout(this, null, getString(R.string.networkError));		  		  
		  finish();
	  }	  
   }
  
  // получает команду на нажатие
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean bReturn = false;

	if (keyCode == KeyEvent.KEYCODE_BACK) {
		
		// Within two seconds of the last back press, history is skipped and onBackPressed decides
		// whether to close.
		if (WView.canGoBack() && back_pressed + 2000L <= System.currentTimeMillis()) {
			
			WView.goBack();
		} else {
			
			onBackPressed();
		}
		bReturn = true;
	} else {
		
		bReturn = super.onKeyDown(keyCode, event);
	}
	return bReturn;
}

public void onBackPressed() {
     
    // A second press within 2000 ms closes the activity; otherwise a toast asks for another press.
    // The timestamp is updated on every call.
    if(back_pressed + 2000L > System.currentTimeMillis()) {  
    	
    	super.onBackPressed();   
    }
    else	  	      
		  	      new MyToast(getApplicationContext(), 
		  	    	getString(R.string.twoClicks)).MakeToast(WView);
    
    back_pressed = System.currentTimeMillis();
}

  private class WebPostClient extends WebViewClient{

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading every requested URL in the same view and returning true keeps links from opening
		// an external browser.
		view.loadUrl(url);
		return true;
	}    
  }    
}
