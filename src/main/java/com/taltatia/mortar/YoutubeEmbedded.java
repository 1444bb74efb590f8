package com.taltatia.mortar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebViewClient that hosts one embedded YouTube page. All view work is posted to
 * Advertising.handler, so calls from other threads run later and in the order they were posted.
 */
class YoutubeEmbedded extends WebViewClient
{
	// The webview where the embedded html content will be viewed
	WebView mWebView;
	
	// Pointer to the native object which owns this
	long mNativePtr;
	
	// A flag to indicate whether the WebView has been added to the activity's
	// view hierarchy
	boolean mIsAdded = false;
		
	// Removes the webview from the view hierarchy and destroys it on the main thread.
	public void Destroy()
	{
		Advertising.handler.post
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					ImmediateRemoveFromView();
					// The view is taken out of the container before it is destroyed, so the
					// container never holds a destroyed child.
					WebView webView = mWebView;
					mWebView = null;
					if (webView != null)
					{
						webView.destroy();
					}
				}
			}
		);
	}

	// Notification method called when the webview has finished loading a url
	@Override
	public void onPageFinished (WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		Log.e("taltatia.Mortar", "Finished loading(\"" + url + "\")");
		if(view.getTitle() != null)
		{
			Log.e("taltatia.Mortar", "Title: " + view.getTitle());
		}
		else
		{
			Log.e("taltatia.Mortar", "No Title!");
		}
		
		// Only the page built by LoadMovie carries this title, so the blank page from
		// ClearContents never notifies native code. The string must match the title in LoadMovie's
		// html.
		if("EmbeddedYoutubeVideo".equals(view.getTitle()))
		{ // The content has finished loading;
			// Natively notify the owner
			FinishedLoading();
		}
	}
	
	// Overridden method to allow more fine grained control of which urls should
	// be loaded into the WebView instance, and which should be sent to an activity
	// for handling.
	@SuppressLint("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading (WebView view, String url)
	{
		Log.e("taltatia.Mortar", "shouldOverrideUrlLoading(\"" + url + "\"");
		
		// The full-size link in LoadMovie's page points at this scheme, so a tap on the video
		// lands here instead of playing inside the WebView.
		if(url.startsWith("vnd.youtube:"))
		{
			// start to create intent to view url
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			// check if intent will resolve to an activity in the OS
			if ( MortarGameActivity.sActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size()==0) 
			{
				Log.e("taltatia.Mortar", "YOUTUBE : ResolveInfo list empty.");
				// No activity handles the vnd.youtube scheme - open the watch page instead
				intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url.replace("vnd.youtube:", "http://www.youtube.com/watch?v=") 
						+ "&autoplay=1&showinfo=0"));
				MortarGameActivity.sActivity.startActivity(intent);
			}
			else
			{
				Log.e("taltatia.Mortar", "YOUTUBE : Activity started.");
				// start activity to view given url
				MortarGameActivity.sActivity.startActivity(intent);
			}
			// True tells the WebView the url was handled here, so it does not try to load the
			// vnd.youtube: url itself.
			return true;
		}
		else
		{
			// let WebView handle the url itself as normal
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	// SetRenderPos - positions and sizes the actual java component
	// of the 'web view'
	public void SetRenderPos(final int X, final int Y, final int Width, final int Height)
	{
		Advertising.handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{ 
					if (mWebView == null)
					{
						return;
					}
					FrameLayout viewContainer = MortarGameActivity.sActivity.mViewContainer;
					// The flag is set before addView, so the re-posted call below takes the update
					// branch instead of adding the view a second time.
					if (!mIsAdded)
					{
						mIsAdded = true;

						// Update the youtube web view position
						FrameLayout.LayoutParams layoutParams =
							new FrameLayout.LayoutParams(Width+10, Height+10);

						layoutParams.leftMargin = X;	
						layoutParams.topMargin = Y;
						layoutParams.rightMargin = 0;
						layoutParams.bottomMargin = 0;
						layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	
						viewContainer.addView(mWebView, layoutParams);
						
						// Post again so the final size is applied once the view has been added
						SetRenderPos(X, Y, Width, Height);
					}
					else
					{
						// Update the youtube web view position
						FrameLayout.LayoutParams layoutParams =
							new FrameLayout.LayoutParams(Width, Height);

						layoutParams.leftMargin = X;	
						layoutParams.topMargin = Y;
						layoutParams.rightMargin = 0;
						layoutParams.bottomMargin = 0;
						layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

						viewContainer.updateViewLayout(mWebView, layoutParams);
					}
				}
			}); 
	}
	
	// Convenience method to remove the underlying web view from the activity's view hierarchy
	private void ImmediateRemoveFromView()
	{
		// The guard lets RemoveFromView and Destroy both run without removing the view twice.
		if(mIsAdded)
		{
			mIsAdded = false;
			FrameLayout viewContainer = MortarGameActivity.sActivity.mViewContainer;
			viewContainer.removeView(mWebView);
		}
	}

	// Removes the underlying web view component from the view hierarchy on the main thread.
	public void RemoveFromView()
	{
		Advertising.handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{
					ImmediateRemoveFromView();
				}
			});
	}
	
	// ClearContents - replaces the current content w/ an empty black page.
	public void ClearContents()
	{
		Advertising.handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (mWebView == null)
					{
						return;
					}
					// The empty body with a black background matches the page background, so no
					// white flash shows between videos.
					mWebView.loadData(
						"<html><body style=\"margin:0px; background-color: black;\"></body></html>",
						"text/html",
						null
					);
				}
			});
	}
	
	// Load a Movie w/ the given videoID and flags (not used).
	public void LoadMovie(final String videoID, final String flags)
	{
		Advertising.handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{
					if (mWebView == null)
					{
						return;
					}
					// A block of html to embed a Youtube iFrame in a page w/ the WebView
					// client, with a link over it that opens the video externally.
					String html = 
							"<html>\n" + 
							"\t<head>\n" +
							"\t<title>EmbeddedYoutubeVideo</title>\n" +
							"\t</head>\n" +
							"\t<body style=\"overflow: hidden; margin: 0px; padding: 0px; background-color: black; color: white\">\n" +
							"\t<iframe style=\"margin: 0px; padding: 0px;\" width=\"100%\" height=\"100%\" " +
							"src=\"https://www.youtube.com/embed/" + videoID + "?controls=0&playsinline=0&showinfo=0\" frameborder=\"0\" " + 
									"allowfullscreen>\n" +
							"\t\t<div style=\"margin: 0px; padding: 0px; font-size: 200%; width: 100%; height: 100%; display: flex; text-align: center; align-items: center; justify-content: center;\">\n" +
							"\t\t\tPreview image not available<br/> Please tap to play\t\t" +
							"</div>\n" + 
							"\t</iframe>\n" + 
							"\t<a href=\"vnd.youtube:" + videoID + "\" style=\"\n" +
							"\t\tmargin: 0px; padding: 0px;\n" + 
							"\t\tposition: absolute;\n" +
							"\t\ttop: 0;\n" + 
							"\t\twidth: 100%;\n" + 
							"\t\theight: 100%;\n" + 
							"\t\tleft: 0;\n" + 
							"\t\t\">\n" + 
							"\t</a>\n" +
							"\t</body>\n" +
							"</html>";
					
					// Logs the whole page, including the video id, at error level.
					Log.e("taltatia.Mortar", "YouTube web page:\n" + html);
					// Load the page with a base url of https://www.youtube.com
					mWebView.loadDataWithBaseURL("https://www.youtube.com/", html, "text/html", null, null);
				}
			});
	}

	// Constructor method which makes sure we 'Init' the YouTube web client on the 
	// main thread - as is expected by the android webview class
	public YoutubeEmbedded()
	{
		// mWebView stays null until this runnable runs. Every other method posts to the same
		// handler, so their work queues behind Init.
		Advertising.handler.post(
			new Runnable()
			{
				@Override
				public void run()
				{ 
					// A failing Init is logged instead of crashing the handler's thread. mWebView
					// then stays null, and later calls do nothing.
					try
					{
						Init();
					}
					catch (Exception e)
					{
						Log.e("taltatia.Mortar", "Exception encountered while running 'Init()'");
						e.printStackTrace();
					}
				}
			}); 
	}
	
	// Init() - Run on main thread to construct and initialise the underlying android webview
	private void Init() 
	{
		// Create the webview
		WebView webview = new WebView(MortarGameActivity.sActivity);
		// Set so that we can override the internal url loading with our own code
		webview.setWebViewClient(this);		
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Enable javascript and turn caching off
		WebSettings webSettings = webview.getSettings();  
		// The YouTube iframe player needs JavaScript to run.
		webSettings.setJavaScriptEnabled(true);
		// Each load fetches fresh content instead of reusing cached pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Hide the scrollbars in the webview
		webview.setVerticalScrollBarEnabled(false);  
		webview.setHorizontalScrollBarEnabled(false); 
		
		// Set the internal ref of the object to this one
		mWebView = webview;
	}
	
	// Native callback method notifying the owner that the underlying web view
	// has finished loading content (normally a html page).
	private native void FinishedLoading();
}
