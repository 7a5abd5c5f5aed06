package evderia.app.reader;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient
  extends WebViewClient
{
	final ActivityHelp activity;
	
	HelpWebViewClient(ActivityHelp paramActivityHelp)
	{
		this.activity = paramActivityHelp;
	}

	public void onPageFinished(WebView paramWebView, String paramString)
	{
		super.onPageFinished(paramWebView, paramString);
		// Hides the loading indicator once the page finishes; onPageStarted shows it again.
		this.activity.loadingView.setVisibility(View.INVISIBLE);
		// Clearing history on the home page makes back navigation stop there.
		if(paramString.equals(this.activity.homeUrl)) this.activity.webView.clearHistory();
	}

	public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
	{
		super.onPageStarted(paramWebView, paramString, paramBitmap);
		this.activity.loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads every link inside this WebView instead of passing it to another app.
	 */
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
	{
		paramWebView.loadUrl(paramString);
		return true;
	}
}
