/*
 * Builds the about screen. It fills the about text with the app's version name, adds styled link
 * text for the company and privacy entries, optionally shows another-product line, and wires the
 * share, rate and feedback buttons to intents. All setup happens in onCreateView, and only when a
 * container is supplied. Every listener uses the context captured from that container. Link taps
 * start postView with the address in the "mail" extra, while the other-product line and the rate
 * button start ACTION_VIEW intents directly.
 */
package com.talnolor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

/**
 * The two like buttons are static fields, so they refer to the views of whichever instance was
 * created last.
 */
public class infoFragment extends Fragment{

	private ImageButton buttonShare;
  static ImageButton button_like;
  static ImageButton button_not_like;
  private TextView textAbout;
  /**
   * Assigned from the container in onCreateView and read by every click listener at tap time, so
   * the listeners rely on onCreateView having run with a non-null container.
   */
  private Context infoContext = null;
	
    @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View view = inflater.inflate(R.layout.info, container, false);			
	  
		// With no container, the inflated layout is returned with no text and no listeners.
		if(null != container) {    
		
			infoContext = container.getContext();
			
			// Captured once, so both link listeners pick their fallback address by the language
			// active when the view was built.
			final Locale locale = Locale.getDefault();					
		
			textAbout = (TextView)view.findViewById(R.id.info);
			textAbout.setText(infoContext.getString(R.string.aboutApp));	
			
			String version = null;
			
			try {
				
				// Reads the versionName of this app's own package. If the lookup fails, version
				// stays null and only a line break is appended.
				version = infoContext.getPackageManager().getPackageInfo(infoContext.getPackageName(), 0).versionName;
			} catch(PackageManager.NameNotFoundException nnfe) {
				
				version = null;
			}
			
			if(null != version) {		
		
				textAbout.append(" " + version + "\n");
			} else {
							
				textAbout.append("\n");
			}	
		
			// The company link and its listener are added only when dialogs reports a connection;
			// otherwise the view keeps its layout content and has no listener.
			if(dialogs.isNetworkConnectionEnabled(infoContext)) {
								
				final SpannableString spanLink = dialogs.addLink(infoContext, infoContext.getString(R.string.companyLink));		
				spanLink.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
				spanLink.setSpan(new ForegroundColorSpan(infoContext.getResources().getColor(R.color.myColorBrownLight)), 0, spanLink.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				
				final TextView tvMobitico = (TextView)view.findViewById(R.id.mobitico);
				// LinkMovementMethod makes the URLSpan inside spanLink respond to touch, alongside
				// the view-level click listener added below.
				tvMobitico.setMovementMethod(LinkMovementMethod.getInstance());	
				tvMobitico.append(spanLink);	
				tvMobitico.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	         
		      
						final URLSpan [] urls = tvMobitico.getUrls();
						
						// Exactly one URLSpan means the appended link is present, and its URL is
						// passed to postView, which turns it into the final address. With two or
						// more spans the click does nothing.
						if(null!= urls && 1 == urls.length) {	
							
							String strLink = urls[0].getURL();	
				      
			        if(null != strLink && !strLink.isEmpty()) {	               
				        
			        	Intent intentLink = new Intent(infoContext, postView.class); 
		            intentLink.putExtra("mail", strLink);	        	
		            startActivity(intentLink);        
			        	
			        }
			        
						} else if(null == urls || 0 >= urls.length) {
						
				      // With no span at all, a fixed address is used: a Russian variant when the
				      // captured locale's language is "ru", otherwise the default.
				      String strLink = ("ru".equals(locale.getLanguage())) ? "http://www.ru.appmaker.example" : "http://www.appmaker.example";
	        	
	        	Intent intentLink = new Intent(infoContext, postView.class); 
	          intentLink.putExtra("mail", strLink);	        	
	          startActivity(intentLink);        
				        	
						} 
				      	    				   		    		
			}});	
			}
			
			// Unlike the company link, the privacy link is added whether or not a connection is
			// reported.
			final TextView tvConfidentiality = (TextView)view.findViewById(R.id.confi);
			tvConfidentiality.setMovementMethod(LinkMovementMethod.getInstance());	
			tvConfidentiality.setOnClickListener(new View.OnClickListener() {
				
			@Override	
			public void onClick(View v) {	         
      
				final URLSpan [] urls = tvConfidentiality.getUrls();
				
				// Same rule as the company link: one span forwards its URL, no span falls back to
				// a locale-chosen privacy page, and two or more do nothing.
				if(null!= urls && 1 == urls.length) {	
					
					String strLink = urls[0].getURL();	
		      
		      if(null != strLink && !strLink.isEmpty()) {	               
			        
              Intent intentLink = new Intent(infoContext, postView.class); 
              intentLink.putExtra("mail", strLink);	     
              startActivity(intentLink); 
			        	
			        }
			        
				} else if(null == urls || 0 == urls.length) {
					
					String strLink;
					
					if("ru".equals(locale.getLanguage())) 
	          strLink = "http://www.ru.appmaker.example/index.php/privacy-policy"; 
	      	else 
	      		strLink = "http://www.appmaker.example/index.php/privacy-policy";
	        
	        Intent intentLink = new Intent(infoContext, postView.class); 
	        intentLink.putExtra("mail", strLink);	        	
	        startActivity(intentLink);  
				        	
				} 
	      	    				   		    		
			}});
			
			// The span is appended after the listener is set. This order does not matter, because
			// getUrls is read only when the view is clicked.
			SpannableString spanConfiLink = dialogs.addLink(infoContext, infoContext.getString(R.string.confidentiality));		
			spanConfiLink.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanConfiLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
			spanConfiLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrownLight)), 0, spanConfiLink.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			tvConfidentiality.append(spanConfiLink);
			
			final TextView textAnotherProduct = (TextView)view.findViewById(R.id.another_product);	
			
			// The other-product line is shown only when connected; otherwise it is set to GONE so
			// it takes no layout space.
			if(dialogs.isNetworkConnectionEnabled(infoContext)) {			
      
        textAnotherProduct.setVisibility(android.view.View.VISIBLE);
        
        // Tablets get text size 25, and other devices keep the layout's size.
        if(dialogs.isTablet(infoContext)) {
        
        	textAnotherProduct.setTextSize(25);
        } 
        	
        // Joining with "" turns the parsed Uri back into a string, so the displayed text is the
        // resource string itself.
        String strLinkText = "" + Uri.parse(infoContext.getString(R.string.newProductLink));     
        SpannableStringBuilder newSpanLink = new SpannableStringBuilder(strLinkText);
        newSpanLink.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, newSpanLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        newSpanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrownLight)), 0, newSpanLink.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	       
        textAnotherProduct.append("\n");
        textAnotherProduct.append(newSpanLink); 	
        textAnotherProduct.append("\n\n");
        textAnotherProduct.setOnClickListener(new View.OnClickListener() {
                  
          @Override
          public void onClick(View v) {	         
        		
        		// The click re-reads the resource string instead of the displayed span and hands
        		// it to whatever app handles ACTION_VIEW for that URI.
        		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(infoContext.getString(R.string.newProductLink)));	                          	               
	        	
            startActivity(marketIntent);	        	
					}});
      } else {
			
    	  textAnotherProduct.setVisibility(android.view.View.GONE);          
      }
										
			buttonShare = (ImageButton)view.findViewById(R.id.share);
	  	buttonShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	   
	      	Intent intent = new Intent(Intent.ACTION_SEND);
	      	intent.setType("text/plain");        	
	      	// The shared message is the tryApp text, a blank line, then a store details URL built
	      	// from this app's package name.
	      	String strMessage = infoContext.getString(R.string.tryApp) + "\n\n" + Uri.parse("http://market.android.com/details?id=" + infoContext.getPackageName().toString()); 
		      intent.putExtra(Intent.EXTRA_TEXT, strMessage);	      	
		      intent.putExtra(Intent.EXTRA_SUBJECT, infoContext.getString(R.string.info));		
			  
		      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Any failure to start the chooser is caught and ignored, so the share button then
				// has no visible effect.
				try {		
							
					startActivity(Intent.createChooser(intent, infoContext.getString(R.string.send) + ":")); 
		        
					} catch(Exception e) {
					}					
			   }
	  	});
      			   
			button_like = (ImageButton)view.findViewById(R.id.like);
	  	button_like.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
                    	
  	      // Opens the store details page for this package name through ACTION_VIEW.
  	      Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + infoContext.getPackageName().toString()));	                          	               
	        	
          startActivity(marketIntent);
			  }
		  });

	  	button_not_like = (ImageButton)view.findViewById(R.id.not_like);
	  	button_not_like.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
       
        	Intent intentSend = new Intent(Intent.ACTION_SENDTO);		
          // ACTION_SENDTO with a mailto URI restricts handlers to mail apps. The same address also
          // goes into EXTRA_EMAIL, and the subject comes from the theme string.
          intentSend.setData(Uri.parse("mailto:" + getString(R.string.companyMail)));
          intentSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
          intentSend.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.companyMail)});
          intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
      		// If starting the mail intent directly throws, the same intent is tried once more
      		// through a chooser.
      		try {
					
      			startActivity(intentSend);	
							        
      		} catch(Exception e) {
					
      			startActivity(Intent.createChooser(intentSend, getString(R.string.send) + ":"));
      		}					
        }
      });
		}
  
		return view;
	}
}
