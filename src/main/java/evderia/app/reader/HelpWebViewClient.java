package evderia.app.reader;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient
  extends WebViewClient
{
	final ActivityHelp activity;
	
	HelpWebViewClient(ActivityHelp activity)
	{
		this.activity = activity;
	}

	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		this.activity.loadingView.setVisibility(View.INVISIBLE);
		// Only exact equality counts; clearing here means Back cannot leave the home page for a
		// page opened earlier.
		if(url.equals(this.activity.homeUrl)) this.activity.webView.clearHistory();
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		this.activity.loadingView.setVisibility(View.VISIBLE);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		// Loads every URL itself and returns true, so no link is handed to another app.
		return true;
	}
}
