/*
 * Runs the online library as a state machine held in currentState: a request goes out through
 * NetworkTask, and a response handler such as handleLibraryList, handleCategoryList,
 * handleDreamBookList or handleBookInfo rebuilds the layout for the next state. currentState is
 * set either when the request is sent (requestBookList) or when its answer is shown (showGroups,
 * handleBookInfo, the login pages). libCode, category, keyword, searchType, sort and page are the
 * shared query: requestBookList sends it and buildDownloadLibInfo copies it out, so a later start
 * with that DownloadLibInfo resumes the same list. Sign-in data lives in the DreamLibInfo
 * preferences, and queryApi picks which server API send uses.
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online library: sign-in, libraries, categories, book lists with search and paging, book
 * details and downloads. currentState: 1 libraries, 2 categories, 3 a category's books, 12 search
 * results, 4 book details, 5 sign-in page, 6 library login.
 */
public class ActivityDownload extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * A position in this array is the searchType sent with a search outside a category.
	 */
	static String[] searchItemLabels = { "서명", "저자" };
	/**
	 * A position in this array is the sort sent with a list inside a category (state 3).
	 */
	static String[] sortLabels = { "서명순", "저자순" };

	/**
	 * goToPage raises this flag and needsRefresh together, each time a page is requested.
	 */
	boolean pageChanged;
	boolean needsRefresh;
	Handler messageHandler;
	NetworkTask networkTask;
	InputMethodManager inputMethodManager;
	/**
	 * Loaded once in onCreate, before any list is shown.
	 */
	BookLibrary bookFileManager;
	/**
	 * Open editor on LibInfo, which maps a library code to the login ID saved for it;
	 * openLibInfoStore commits any previous editor before replacing it.
	 */
	SharedPreferences.Editor libInfoStore;
	/**
	 * Open editor on DreamLibInfo, which holds the five sign-in fields that loadLogin reads back.
	 */
	SharedPreferences.Editor dreamLibInfoStore;
	DownloadLibInfo downloadInfo;
	LoginResult loginResult;
	View.OnClickListener downloadClickListener;
	DownloadEditorActionListener editorActionListener;

	View pageNumView;
	EditText loginPwEdit;
	EditText searchEdit;
	Spinner searchSpinner;
	ListView listView;
	AlertDialog pageDialog;

	/**
	 * Target of the base64 download (downloadDir/<bookId>.zip); startReading repoints it at the
	 * unpacked book folder.
	 */
	String downloadPath;
	/**
	 * Folder of the book being downloaded or opened, set by startDownload before anything else and
	 * unpacked into by checkZipDownloaded.
	 */
	String bookDir;
	/**
	 * Name of the first book file that checkEntryFiles found; each successful check overwrites it.
	 */
	String bookEntryName;
	String downloadDir;

	int currentState;
	String libCode;
	String category;
	String keyword;
	int searchType;
	int sort;
	/**
	 * One-based page number; a list response overwrites it with the page the server returned.
	 */
	int page = 1;
	/**
	 * At least 1 once a list response has been handled, so the next-page test in mOnClick has a
	 * bound.
	 */
	int pageCount = 1;
	/**
	 * Starts false; handleLoginResponse sets it true after an ID and password login, and from then
	 * on send uses the query API.
	 */
	boolean queryApi;
	/**
	 * Parallel to the rows of the library or category list, so a clicked row position indexes this
	 * list.
	 */
	ArrayList<DownloadGroup> groups = new ArrayList<DownloadGroup>();
	/**
	 * Rows of the current book list, indexed by click position and by a row button's view-holder
	 * position.
	 */
	ArrayList<DownloadEntry> books = new ArrayList<DownloadEntry>();
	/**
	 * Book whose detail page was requested; the detail page's download button and handleBookInfo
	 * use it.
	 */
	String detailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityStart.orientation);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		messageHandler = new AccessibilityEventHandler(this);
		networkTask = new NetworkTask(this, new DownloadHandler(this));
		downloadClickListener = this;
		editorActionListener = new DownloadEditorActionListener(this);
		bookFileManager = new BookLibrary(this);
		bookFileManager.loadBooks();
		downloadDir = getFilesDir().getAbsolutePath() + "/download";
		// Both editors must be open before any login can be persisted or a library ID saved.
		openLibInfoStore(this);
		openDreamLibInfoStore(this);
		// null when no token is stored, which sends the flow to authorization below.
		loginResult = loadLogin(this);

		downloadInfo = getIntent().getParcelableExtra("dnlibinfo");
		int loginMode = getIntent().getIntExtra("loginmode", 0);
		// The extras carry a button ID: the settings logout button asks to reset the login, the
		// settings login button forces a new authorization.
		if (loginMode == ViewIds.btn_setting_logout) {
			showResetDialog();
		} else if (loginResult == null || loginMode == ViewIds.btn_setting_login) {
			networkTask.authorize();
		} else if (downloadInfo != null) {
			libCode = downloadInfo.libCode;
			category = downloadInfo.category;
			keyword = downloadInfo.keyword;
			searchType = downloadInfo.searchType;
			sort = downloadInfo.sort;
			page = downloadInfo.page;
			requestBookList(listState());
		} else {
			requestLibraryList();
		}
	}

	public void mOnClick(View v) {
		int id = v.getId();
		// Every back or cancel button takes the same route as the Back key, so each one steps up
		// one level.
		if (id == ViewIds.btn_download_back || id == ViewIds.btn_download_login_back || id == ViewIds.btn_download_oauth_back
				|| id == ViewIds.btn_download_login_cancel || id == ViewIds.btn_download_cancel) {
			onBackPressed();
		} else if (id == ViewIds.btn_download_find_start) {
			keyword = searchEdit.getText().toString();
			// In a category the spinner holds the sort order and searches stay inside that
			// category by title.
			if (currentState == 3) {
				// in a category the spinner holds the sort order, and the search is by title
				sort = searchSpinner.getSelectedItemPosition();
				searchType = 0;
			} else {
				// A search outside a category drops the category, so listState later returns 12
				// for it.
				category = null;
				searchType = searchSpinner.getSelectedItemPosition();
			}
			// A new search always starts at its first page.
			page = 1;
			requestBookList(currentState == 3 ? 3 : 12);
		} else if (id == ViewIds.btn_download_prevpage) {
			// goToPage takes a zero-based index: on page 3, goToPage(1) sets page to 2.
			if (page > 1)
				goToPage(page - 2);
		} else if (id == ViewIds.btn_download_nextpage) {
			// On page 2 of 5, goToPage(2) sets page to 3; on the last page nothing is sent.
			if (page < pageCount)
				goToPage(page);
		} else if (id == ViewIds.txt_download_pagenum) {
			showPageDialog();
		} else if (id == ViewIds.btn_download_ok) {
			startDownload(detailId);
		} else if (id == ViewIds.btn_download_login_send) {
			EditText idEdit = (EditText) findViewById(ViewIds.edit_download_id);
			// The ID is remembered under the library code only when the checkbox is ticked; the
			// password is only sent, never stored.
			if (((CheckBox) findViewById(ViewIds.chk_download_login_infosave)).isChecked())
				libInfoStore.putString(libCode, idEdit.getText().toString()).commit();
			// Login goes through the query API with request code 0, whatever queryApi holds at
			// that point.
			networkTask.request(0, "/newApp/query?queryname=login&lib_code=" + encode(libCode) + "&id="
					+ encode(idEdit.getText().toString()) + "&pw=" + encode(loginPwEdit.getText().toString()), null);
		}
	}

	/** The row's download button. */
	public void onClick(View v) {
		// The row's tag is its view holder, whose position indexes books.
		startDownload(books.get(((DownloadViewHolder) v.getTag()).position).bookId);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In the library list, a library other than the signed-in one opens its own login page
		// first; the signed-in one goes straight to its categories.
		if (currentState == 1) {
			libCode = groups.get(position).code;
			if (!libCode.equals(loginResult.libCode)) {
				showLibraryLogin(groups.get(position).name);
			} else {
				requestCategories();
			}
		} else if (currentState == 2) {
			// Choosing a category starts a fresh list: no keyword, page 1, state 3.
			category = groups.get(position).code;
			keyword = null;
			page = 1;
			requestBookList(3);
		} else {
			// Any other state is a book list; its position indexes books, and the detail request
			// is sent with code 6.
			detailId = books.get(position).bookId;
			send(6, "book_info", "bookInfo", "bookId=" + encode(detailId));
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks up one level: details to their list, a list to categories, categories or the
		// library login page to the libraries, and otherwise asks whether to leave.
		if (currentState == 4) {
			requestBookList(listState());
		} else if (currentState == 3 || currentState == 12) {
			requestCategories();
		} else if (currentState == 2 || currentState == 6) {
			requestLibraryList();
		} else {
			new AlertDialog.Builder(this).setTitle("알림").setMessage("온라인 도서관을 종료하시겠습니까?")
					.setPositiveButton("확인", new OpenSettingsListener(this)).setNegativeButton("취소", null).show();
		}
	}

	/**
	 * null becomes an empty value, so a search list sends "category=" with nothing after it.
	 */
	static String encode(String s) {
		return Uri.encode(s == null ? "" : s);
	}

	// ---------------------------------------------------------------- sign-in

	void loadOauthUrl(String url) {
		currentState = 5;
		setContentView(Layouts.activity_download_oauth);
		WebView web = (WebView) findViewById(ViewIds.web_oauth);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new DownloadWebChromeClient(this));
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The authorize callback never loads in the view: its oauth_verifier goes to
				// fetchAccessToken and returning true stops the load; any other URL loads
				// normally.
				if (url.startsWith(NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback")) {
					networkTask.fetchAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
		web.loadUrl(url);
	}

	void handleLoginResult(Object result) {
		LoginResult login = (LoginResult) result;
		// Without a token or private key nothing is stored; the dialog cannot be cancelled, so it
		// must be dismissed through its listener.
		if (login.token == null || login.privateKey == null) {
			new AlertDialog.Builder(this).setTitle("오류").setMessage("로그인에 실패하였습니다.")
					.setPositiveButton("확인", new DialogDismissListener(this)).setCancelable(false).show();
			return;
		}
		// commit writes synchronously, so loadLogin and findLibraryInfo see the new values at
		// once.
		dreamLibInfoStore.putString("oauth_token", login.token).putString("oauth_token_secret", login.tokenSecret)
				.putString("lib_code", login.libCode).putString("user_grp_key", login.userGrpKey)
				.putString("privateKey", login.privateKey).commit();
		loginResult = login;
		// State 6 means the login came from a library's login page, so that library's categories
		// follow; otherwise the library list is shown.
		if (currentState == 6)
			requestCategories();
		else
			requestLibraryList();
	}

	static LoginResult loadLogin(Context context) {
		SharedPreferences p = context.getSharedPreferences("DreamLibInfo", Context.MODE_PRIVATE);
		// A stored token is the only test of being signed in; the other four fields are read as
		// they are.
		if (p.getString("oauth_token", null) == null)
			return null;
		LoginResult login = new LoginResult();
		login.token = p.getString("oauth_token", null);
		login.tokenSecret = p.getString("oauth_token_secret", null);
		login.libCode = p.getString("lib_code", null);
		login.userGrpKey = p.getString("user_grp_key", null);
		login.privateKey = p.getString("privateKey", null);
		return login;
	}

	/** The signed-in user's key material for a downloaded book; keyData is null when nobody is signed in. */
	static BookInfo findLibraryInfo(Context context, String bookId) {
		// The stored library code, user group key and private key map to keyData, keyText and
		// encryptedText.
		LoginResult login = loadLogin(context);
		BookInfo info = new BookInfo();
		if (login != null) {
			info.keyData = login.libCode;
			info.keyText = login.userGrpKey;
			info.encryptedText = login.privateKey;
		}
		return info;
	}

	void openLibInfoStore(Context context) {
		// Pending edits from an earlier editor are written before a new one replaces it.
		if (libInfoStore != null)
			libInfoStore.commit();
		libInfoStore = context.getSharedPreferences("LibInfo", Context.MODE_PRIVATE).edit();
	}

	void openDreamLibInfoStore(Context context) {
		if (dreamLibInfoStore != null)
			dreamLibInfoStore.commit();
		dreamLibInfoStore = context.getSharedPreferences("DreamLibInfo", Context.MODE_PRIVATE).edit();
	}

	/**
	 * Clears only the in-memory login and the temporary OAuth pair; the stored DreamLibInfo values
	 * stay.
	 */
	void clearSessionFields() {
		loginResult = null;
		networkTask.temporaryToken = null;
		networkTask.temporaryTokenSecret = null;
	}

	void clearLibSession() {
		// The query fields and both lists are cleared, while searchType, sort and page keep their
		// values.
		libCode = null;
		category = null;
		keyword = null;
		groups.clear();
		books.clear();
		new AlertDialog.Builder(this).setTitle("알림").setMessage("로그인 정보를 초기화하였습니다.")
				.setPositiveButton("확인", new OpenSettingsDialogListener(this)).setCancelable(false).show();
	}

	void showResetDialog() {
		new AlertDialog.Builder(this).setTitle("알림").setMessage("로그인 정보를 초기화하시겠습니까?")
				.setPositiveButton("확인", new ResetDialogListener(this))
				.setNegativeButton("취소", new DialogDismissListener(this)).setCancelable(false).show();
	}

	void returnToLibrary() {
		// Closes the screen with app_state 16 as the result for the caller.
		Intent i = new Intent(this, ActivityLibrary.class);
		i.putExtra("app_state", 16);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	void showLibraryLogin(String name) {
		// libCode must already hold the chosen library, because the saved ID is looked up by it
		// ("" when none).
		currentState = 6;
		setContentView(Layouts.activity_download_login);
		((TextView) findViewById(ViewIds.txt_download_libname)).setText(name);
		((EditText) findViewById(ViewIds.edit_download_id)).setText(getSharedPreferences("LibInfo", Context.MODE_PRIVATE).getString(libCode, ""));
		loginPwEdit = (EditText) findViewById(ViewIds.edit_download_pw);
		loginPwEdit.setOnEditorActionListener(editorActionListener);
	}

	void handleLoginResponse(String retVal, JSONArray arr) throws JSONException {
		// Any reply other than "ok" is taken as a wrong ID or password, and the state is left
		// unchanged.
		if (!retVal.equals("ok")) {
			new AlertDialog.Builder(this).setTitle("오류").setMessage("아이디 또는 비밀번호가 맞지 않습니다.")
					.setPositiveButton("확인", null).show();
			return;
		}
		// Element 1 of the reply array holds the payload, as in every query-API handler here.
		JSONObject o = arr.getJSONObject(1);
		LoginResult login = new LoginResult();
		login.token = o.getString("oauth_token");
		login.tokenSecret = o.getString("oauth_token_secret");
		login.libCode = o.getString("lib_code");
		login.userGrpKey = o.getString("user_grp_key");
		login.privateKey = o.getString("privateKey");
		// Set before handleLoginResult, so the categories it requests already go through the query
		// API.
		queryApi = true;
		handleLoginResult(login);
	}

	// ---------------------------------------------------------------- lists

	/** A library signed in by ID and password answers the JSON query API, the others the signed API. */
	void send(int code, String queryName, String api, String args) {
		// Example with libCode "A": the query API gets
		// "/newApp/query?queryname=category&lib_code=A" with code 0, the signed API gets code 4
		// and "/newApp/api/categoryList?lib_code=A".
		if (queryApi)
			networkTask.request(0, "/newApp/query?queryname=" + queryName + "&" + args, loginResult);
		else
			networkTask.request(code, "/newApp/api/" + api + "?" + args, loginResult);
	}

	void requestLibraryList() {
		// The library list always uses the signed API with code 3, whatever queryApi holds.
		networkTask.request(3, "/newApp/api/libraryList", loginResult);
	}

	void requestCategories() {
		send(4, "category", "categoryList", "lib_code=" + encode(libCode));
	}

	int listState() {
		// A kept category means a category list (3); without one the query is a search (12).
		return category != null ? 3 : 12;
	}

	void requestBookList(int state) {
		// The state is set before sending, so the response handler titles the page by it and
		// showMain fills the spinner for it.
		currentState = state;
		// The category is sent only in state 3; the other fields are sent as they stand.
		send(5, "book_list", "bookList", "lib_code=" + encode(libCode) + "&category=" + encode(state == 3 ? category : null)
				+ "&keyword=" + encode(keyword) + "&searchType=" + searchType + "&sort=" + sort + "&page=" + page);
	}

	void goToPage(int zeroBased) {
		// Converts the zero-based index: 0 becomes page 1.
		page = zeroBased + 1;
		pageChanged = true;
		needsRefresh = true;
		requestBookList(currentState);
	}

	void showMain() {
		setContentView(Layouts.activity_download);
		listView = (ListView) findViewById(ViewIds.list_download_main2);
		listView.setOnItemClickListener(this);
		listView.getViewTreeObserver().addOnGlobalLayoutListener(new DownloadScrollRestorer(this));
		findViewById(ViewIds.layout_download_main).setAccessibilityDelegate(new DownloadAccessibilityEventDelegate(this));
		findViewById(ViewIds.layout_download_title).setOnClickListener(new HideKeyboardListener(this));
		pageNumView = findViewById(ViewIds.txt_download_pagenum);
		searchEdit = (EditText) findViewById(ViewIds.edit_download_find);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchSpinner = (Spinner) findViewById(ViewIds.spin_download_find_item);
		// currentState must be set before this: state 3 fills the spinner with sort labels
		// selected at sort, and any other state with search fields selected at searchType.
		if (currentState == 3) {
			searchSpinner.setAdapter(new DownloadSpinnerAdapter(this, this, Layouts.reader_navi_unit_item, Layouts.reader_navi_unit_dropdown_item, sortLabels));
			searchSpinner.setOnItemSelectedListener(new DownloadSortSpinnerListener(this));
			searchSpinner.setSelection(sort);
		} else {
			searchSpinner.setAdapter(new DownloadSpinnerAdapter(this, this, Layouts.reader_navi_unit_item, Layouts.reader_navi_unit_dropdown_item, searchItemLabels));
			searchSpinner.setOnItemSelectedListener(new DownloadUnitSpinnerListener(this));
			searchSpinner.setSelection(searchType);
		}
		// The paging bar appears only for book lists (3 and 12).
		findViewById(ViewIds.layout_download_page).setVisibility(currentState == 3 || currentState == 12 ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.layout_download_page).setAccessibilityDelegate(new DownloadAccessibilityDelegate(this));
	}

	void showRows(String title, ArrayList<DownloadEntry> rows) {
		showMain();
		((TextView) findViewById(ViewIds.txt_download_title2)).setText(title);
		listView.setAdapter(new DownloadItemAdapter(this, this, Layouts.item_download, rows));
	}

	void showGroups(int state, String title, JSONArray list, String codeKey, String nameKey) throws JSONException {
		// groups and rows are filled in the same order, so a row's position indexes its group; a
		// missing key throws JSONException and stops the loop.
		currentState = state;
		groups.clear();
		ArrayList<DownloadEntry> rows = new ArrayList<DownloadEntry>();
		for (int i = 0; i < list.length(); i++) {
			DownloadGroup g = new DownloadGroup(this);
			g.code = list.getJSONObject(i).getString(codeKey);
			g.name = list.getJSONObject(i).getString(nameKey);
			groups.add(g);
			DownloadEntry row = new DownloadEntry(this);
			row.centerTitle = g.name;
			rows.add(row);
		}
		showRows(title, rows);
	}

	void handleLibraryList(JSONArray libs) throws JSONException {
		showGroups(1, "온라인 도서관", libs, "libCode", "libName");
	}

	void handleCategoryList(JSONObject categories) throws JSONException {
		showGroups(2, "분류", categories.getJSONArray("categoryList"), "code", "name");
	}

	void handleDreamBookList(JSONObject list) throws JSONException {
		// The server's page overrides the one requested.
		page = list.getInt("page");
		// A pageCount of 0 becomes 1, so an empty result reads "1 / 1".
		pageCount = Math.max(1, list.getInt("pageCount"));
		JSONArray arr = list.getJSONArray("bookList");
		books.clear();
		for (int i = 0; i < arr.length(); i++) {
			DownloadEntry e = new DownloadEntry(this);
			e.bookId = arr.getJSONObject(i).getString("bookId");
			e.subtitle = arr.getJSONObject(i).getString("author");
			e.title = arr.getJSONObject(i).getString("title");
			books.add(e);
		}
		// showRows creates pageNumView anew through showMain, so the page text can only be set
		// after it.
		showRows(currentState == 12 ? "검색 결과" : "도서 목록", books);
		((TextView) pageNumView).setText(page + " / " + pageCount);
	}

	void handleCategoryResponse(String retVal, JSONArray arr) throws JSONException {
		// Any reply other than "ok" leaves the screen as it is.
		if (retVal.equals("ok"))
			handleCategoryList(arr.getJSONObject(1));
	}

	void handleBookListResponse(String retVal, JSONArray arr) throws JSONException {
		if (retVal.equals("ok"))
			handleDreamBookList(arr.getJSONObject(1));
	}

	void showPageDialog() {
		View dialog = View.inflate(this, Layouts.dialog_pagenum, null);
		((TextView) dialog.findViewById(ViewIds.txt_pagenum_max)).setText("/ " + pageCount);
		EditText input = (EditText) dialog.findViewById(ViewIds.edit_pagenum_input);
		input.setOnEditorActionListener(editorActionListener);
		// Both buttons get null listeners here; PageDialogShowListener gets the input and the page
		// count when the dialog is shown.
		pageDialog = new AlertDialog.Builder(this).setView(dialog).setPositiveButton(Strings.common_ok, null)
				.setNegativeButton(Strings.common_cancel, null).create();
		pageDialog.setOnShowListener(new PageDialogShowListener(this, input, pageCount));
		pageDialog.show();
	}

	// ---------------------------------------------------------------- details and downloads

	void handleBookInfo(JSONObject info) throws JSONException {
		// The detail page always replaces the list layout, so Back must request the list again.
		currentState = 4;
		DownloadDetail detail = new DownloadDetail(this);
		detail.title = info.getString("title");
		detail.author = info.getString("author");
		detail.size = info.getInt("fileSize");
		detail.date = info.getString("pubDate");
		detail.description = info.getString("description");
		setContentView(Layouts.activity_download_info);
		((TextView) findViewById(ViewIds.txt_download_title_info)).setText(detail.title);
		((TextView) findViewById(ViewIds.txt_download_isdown)).setText(checkEntryFiles(bookFolder(detailId)) ? "다운로드 완료" : "다운로드 안 함");
		((TextView) findViewById(ViewIds.txt_download_filesize)).setText((detail.size + 1023) / 1024 + " KB");
		((TextView) findViewById(ViewIds.txt_download_bookinfo)).setText("저자: " + detail.author + "\n발행일: " + detail.date + "\n\n" + detail.description);
	}

	void handleBookInfoResponse(String retVal, JSONArray arr) throws JSONException {
		// Any reply other than "ok" leaves the list on screen.
		if (retVal.equals("ok"))
			handleBookInfo(arr.getJSONObject(1));
	}

	String bookFolder(String bookId) {
		// Book "123" unpacks into downloadDir + "/123_daisy".
		return downloadDir + "/" + bookId + "_daisy";
	}

	void startDownload(String bookId) {
		// bookDir is set first, since both the open dialog's listeners and the later unpack depend
		// on it.
		bookDir = bookFolder(bookId);
		if (checkEntryFiles(bookDir)) {
			new AlertDialog.Builder(this).setTitle("알림").setMessage("이미 다운로드 한 도서입니다.\n지금 읽으시겠습니까?")
					.setPositiveButton("확인", currentState == 4 ? new OpenStartListener(this) : new DownloadOpenListener(this))
					.setNegativeButton("취소", null).show();
			return;
		}
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A mobile connection blocks the download when the setting is 0; no active network passes
		// this check.
		if (new EnvSetting(this).getUseMobile() == 0 && network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
			new AlertDialog.Builder(this).setTitle("알림").setMessage("모바일 데이터 사용이 꺼져 있습니다.\nWi-Fi에 연결하거나 설정에서 모바일 데이터 사용을 켜십시오.")
					.setPositiveButton("확인", null).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookId", bookId);
		// The query API gets the book as base64 to write to downloadPath; the signed API downloads
		// with the params map into bookDir.
		if (queryApi) {
			downloadPath = downloadDir + "/" + bookId + ".zip";
			send(0, "book_download_base64", null, "bookId=" + encode(bookId));
		} else {
			networkTask.download(bookId, params, loginResult, bookDir);
		}
	}

	void handleDownloadResponse(String retVal, JSONArray arr, String raw) {
		try {
			// Creates the download folder on first use.
			new File(downloadDir).mkdirs();
			FileOutputStream out = new FileOutputStream(downloadPath);
			// The base64 text in element 1's "data" field is decoded whole into memory before it
			// is written.
			out.write(Base64.decode(arr.getJSONObject(1).getString("data"), Base64.DEFAULT));
			out.close();
			// Success and failure go to the network task's handler as 101 and 102, the same
			// handler startReading uses.
			networkTask.handler.sendEmptyMessage(101);
		} catch (Exception e) {
			networkTask.handler.sendEmptyMessage(102);
		}
	}

	/** Unpacks a downloaded zip into bookDir (a folder is taken as already unpacked) and finds its book; a zip that fails to unpack leaves no files and finds none. */
	boolean checkZipDownloaded(String path) {
		// Only an existing file is unpacked; any other path goes straight to the folder check.
		if (new File(path).isFile()) {
			try {
				NetworkTask.unzip(path, bookDir);
			} catch (IOException e) {
				BookLibrary.deleteRecursive(bookDir);
				return false;
			}
		}
		return checkEntryFiles(bookDir);
	}

	boolean checkEntryFiles(String folder) {
		// list returns null for a missing folder, which counts as not downloaded.
		String[] names = new File(folder).list(new PpfFileFilter(this));
		if (names == null || names.length == 0)
			return false;
		// The first matched name wins, in the order File.list returns, which is unspecified.
		bookEntryName = names[0];
		return true;
	}

	void startReading() {
		// Points downloadPath at the already unpacked folder and reports the same 101 as a
		// finished download.
		downloadPath = bookDir;
		networkTask.handler.sendEmptyMessage(101);
	}

	DownloadLibInfo buildDownloadLibInfo(int downloadType, int listType) {
		// Only the query fields are copied; the login is read again from DreamLibInfo in onCreate.
		DownloadLibInfo info = new DownloadLibInfo();
		info.libCode = libCode;
		info.category = category;
		info.keyword = keyword;
		info.searchType = searchType;
		info.sort = sort;
		info.page = page;
		return info;
	}
}
