package evderia.app.reader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * Help screen: the help page shipped with the app in a WebView. Links stay in the WebView, the
 * home button goes back to the help page and the back button closes the screen. No result is set.
 */
public class ActivityHelp extends Activity {

	String homeUrl = "file:///android_asset/help.html";
	WebView webView;
	View loadingView;

	public void mOnClick(View v) {
		int id = v.getId();

		if (id == ViewIds.btn_help_back) {
			finish();
		} else if (id == ViewIds.btn_help_home2) {
			webView.loadUrl(homeUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityStart.orientation);
		setContentView(Layouts.activity_help);

		loadingView = findViewById(ViewIds.web_progress);
		webView = (WebView) findViewById(ViewIds.web_help);
		webView.setWebViewClient(new HelpWebViewClient(this));
		webView.loadUrl(homeUrl);
	}

	@Override
	public void onBackPressed() {
		// Back steps back through the pages first, then closes the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
