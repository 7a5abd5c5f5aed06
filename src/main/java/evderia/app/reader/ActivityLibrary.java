/*
 * Android activity that shows the reader's book library as a list that can switch between recent
 * books, all books, folders and one folder's books, with a BookLibrary instance holding the books
 * and their sort and filter state. Three panels stacked in one window (main list, book info, add
 * book) are swapped by visibility, and panelState records which one is up, while findState and
 * editMode track the search bar and delete selection. mOnClick dispatches button clicks by view
 * id, and the other events arrive through listener objects built with this activity. Settings,
 * help and the file viewer are started for result, and onActivityResult adds books, scans folders
 * or closes the library. The activity reports back to ActivityStart through an Intent whose
 * "app_state" extra is 1 or 2, sometimes with the chosen book under "libInfo".
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/** 
 * Library Picker 
 */
public class ActivityLibrary extends Activity {
	boolean ready = false;
	/** Name of book file container */
	String bookFolderPath = null;
	/** Name of book entry file */
	String bookEntryFile = null;
	/** Name of folder containing book file to be scanned */
	String selectedFolderPath;
	/** Path of "sdcard" */
	String sdcardPath;
	/** Path of file viewer's root directory */
	String fileViewerRoot;
	/** Path of internal files */
	String internalFilesPath;
	
	/** 0-recent books, 1-all books, 2-folders, 3-books of a folder */
	int viewMode = 1;
	int titleSortMode;
	/**
	 * Folder order for the next sort press: 0 sorts by path, 1 sorts by name.
	 */
	int folderSortMode;
	/**
	 * Order for the next sort press in one folder's books: 0 sorts by author, 1 sorts by title.
	 */
	int authorSortMode;
	/**
	 * 0 means the menu bar is shown, 1 means the search bar is open with the filter cleared, and 2
	 * means a search has been run.
	 */
	int findState;
	/**
	 * 0 means the main list is shown and 1 means the book info panel is shown; Back returns to the
	 * main list for any nonzero value, and the menu key is consumed when it is 2.
	 */
	int panelState;
	/** 0-not in edit mode, 1-book delete mode */
	int editMode;
	
	/**
	 * Built by deleteSelectedInBackground as a non-cancelable spinner, so the user cannot dismiss
	 * it while the delete thread runs.
	 */
	ProgressDialog progressDialog;
	boolean pending = false;
	// Book source
	BookLibrary bookStore;
	Book selectedBook;	
	
	View editMenuLayout;
	View mainListLayout;
	View confirmLayout;
	View addBookLayout;
	
	View menuLayout;
	View findLayout;
	TextView titleText;	
	TextView confirmTitleText;
	TextView addBookTitleText;
	TextView bookInfoTitle;
	TextView bookInfoAuthor;
	TextView bookInfoPath;
	/** Book list view */
	ListView bookListView;
	
	/** Book List View adapter */
	LibraryBookAdapter bookAdapter;
	
	Button sortButton;
	Button menuButton;
	
	// Find EditText
	EditText findEditText;
	Button findButton;

	// Add book ListView
	ListView addBookListView;
	DownloadListAdapter addBookAdapter;
	
	// Gesture helper
	TouchGestureDetector gestureHelper;
	
	/**
	 * Cleared each time edit mode is entered, so every delete session starts with nothing checked.
	 */
	SparseBooleanArray selectedItems;
	
	Spinner viewSpinner;
	String[] viewOptions;
	UnitSpinnerAdapter viewSpinnerAdapter;
	
	/**
	 * One Toast is reused so that a new message replaces the text of the current one instead of
	 * queueing behind it.
	 */
	Toast toast = null;
	
	/**
	 * Assigned near the end of onCreate, so code that uses it must not run before onCreate has
	 * finished.
	 */
	Context context;

	InputMethodManager inputMethodManager;	
	
	String[] addBookOptions;

	/**
	 * Hides both overlay panels, resets panelState to 0 and moves input and accessibility focus
	 * back to the list title.
	 */
	public void showMainPanel(){
		mainListLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.INVISIBLE);
		addBookLayout.setVisibility(View.INVISIBLE);		
		panelState = 0;	
		titleText.requestFocus();
		titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
	}
	
	/**
	 * Shared by the popup menu and the options menu; both targets are started with request code 0,
	 * so their results come back to onActivityResult, where only the "app_state" extra decides
	 * what happens.
	 */
	public void handleMenuItem(int optionId){
		if (optionId == ViewIds.menu_lib_setting){
			// Show settings
			EnvSetting e = new EnvSetting(this);
			Intent i = new Intent(this, ActivitySetting.class);
			// putExtra needs the EnvSetting to be Serializable or Parcelable for this call to
			// compile.
			i.putExtra("EnvSetting", e);
			startActivityForResult(i, 0);
		}else if (optionId == ViewIds.menu_lib_help){
			// Show help
			Intent i = new Intent(this, ActivityHelp.class);
			i.putExtra("app_state", 6);
			startActivityForResult(i, 0);
		}
	}

	/**
	 * Shows the book info panel and keeps the book in selectedBook, which the OK button later adds
	 * to recents and returns; a book with file path "/sdcard/books" and entry "a.epub" shows
	 * "/sdcard/books/a.epub".
	 */
	public void showBookInfo(Book book){
		mainListLayout.setVisibility(View.INVISIBLE);
		confirmLayout.setVisibility(View.VISIBLE);
		addBookLayout.setVisibility(View.INVISIBLE);		
		panelState = 1;
		confirmTitleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
		bookInfoTitle.setText(book.getTitle());
		bookInfoAuthor.setText(book.getAuthor());
		bookInfoPath.setText(book.getFilePath() + "/" + book.getEntryPath());
		selectedBook = book;
	}
	
	/**
	 * The spinner dialog is shown first and the work then runs on a separate thread; the thread is
	 * a daemon, so it does not keep the process alive on its own.
	 */
	public void deleteSelectedInBackground(){
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(Strings.dtblibrary_delbook_folder));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Runnable r = new SelectedBooksTask(this);
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Modes 0 to 2 each set the adapter mode, title, spoken description, spinner position and
	 * button states, then refresh and scroll to the top. Search is enabled only for all books, and
	 * sort is disabled only for recent books; for example, setViewMode(2) selects spinner item 2
	 * with find off and sort on.
	 */
	public void setViewMode(int newMode){
		switch(newMode){
		case 0:
			bookAdapter.setMode(0);
			titleText.setText(Strings.activity_library_view_recent);
			{				
				String d = getString(Strings.activity_library_view_recent) + " " + getString(Strings.common_title);
				titleText.setContentDescription(d);
			}
			viewSpinner.setSelection(0);
			findButton.setEnabled(false);
			sortButton.setEnabled(false);
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);
			titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			break;
		case 1:
			bookAdapter.setMode(1);
			titleText.setText(Strings.activity_library_view_all);
			{				
				String d = getString(Strings.activity_library_view_all) + " " + getString(Strings.common_title);
				titleText.setContentDescription(d);
			}
			viewSpinner.setSelection(1);
			findButton.setEnabled(true);
			sortButton.setEnabled(true);
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);
			titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

			break;
		case 2:
			bookAdapter.setMode(2);
			titleText.setText(Strings.activity_library_view_folder);
			{				
				String d = getString(Strings.activity_library_view_folder) + " " + getString(Strings.common_title);
				titleText.setContentDescription(d);
			}
			viewSpinner.setSelection(2);
			findButton.setEnabled(false);
			sortButton.setEnabled(true);
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);
			titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			break;
		}
		// Assigned for any value, so a value outside 0 to 2, such as 3, changes viewMode but
		// leaves the adapter, title and buttons as they were.
		viewMode = newMode;
	}
	
	/** 
	 * Display toast message
	 */
	public void showToast(int resId){
		// Creates the Toast on first use with LENGTH_LONG, and after that only swaps its text.
		if (toast == null)
			toast = Toast.makeText(this, resId, Toast.LENGTH_LONG);
		else
			toast.setText(resId);
		toast.show();
	}
	
	/**
	 * 处理按钮点击。
	 */
	public void mOnClick(View v){
		int id = v.getId();
		// Returns to the start page with app_state 2, while the back button below and the Back key
		// use app_state 1.
		if (id == ViewIds.btn_lib_end){
			// Back to Start page
			Intent i = new Intent(this, ActivityStart.class);
			i.putExtra("app_state", 2);
			this.setResult(RESULT_OK, i);
			finish();
		}else if (id == ViewIds.btn_lib_add){
			// When activation is enabled and the app is not activated, the cert files are checked
			// first; if it is still not activated, the book count is capped at
			// ActivityStart.appMode. With appMode 5 and 5 books, the alert is shown and the file
			// viewer is not opened.
			if (ActivityStart.activationEnabled){
				if (ActivityStart.activationState == 0){
					if (DeviceCertManager.verifyCertFiles(this))
						ActivityStart.activationState = 1;	
				}
				if (ActivityStart.activationState == 0){	
					int maxAllow = ActivityStart.appMode;
					if (bookStore.bookCount() >= maxAllow){
						AlertDialog dialog = new AlertDialog.Builder(context)
								.setTitle(Strings.common_alert)
								.setMessage(Strings.ver_free_add_book_max)
								.setPositiveButton(Strings.common_ok, null).show();
						return;
					}
				}
			}
			// Show file viewer
			Intent i = new Intent(this, ActivityFileViewer.class);
			i.putExtra("app_state", 6);
			this.startActivityForResult(i, 0);
		}else if (id == ViewIds.btn_lib_sort){
			// Sort
			if (viewMode == 1){
				if (bookStore.bookCount() == 0){
					showToast(Strings.activity_library_sort_nobook);
					return;
				}
				switch (titleSortMode){
				case 0:
					bookStore.sortBooksByTitle();
					showToast(Strings.activity_library_sort_title);
					break;
				case 1:
					bookStore.sortBooksByAuthor();
					showToast(Strings.activity_library_sort_author);
					break;
				case 2:
					bookStore.sortBooksNewestFirst();
					showToast(Strings.activity_library_sort_time);
					break;
				case 3:
					titleSortMode = 0;
					bookStore.sortBooksByTitle();
					showToast(Strings.activity_library_sort_title);
					break;
				}
				// The increment runs after every case, so presses starting from 0 sort by title,
				// author, newest first, then title again. At 3 the value resets to 0, sorts by title
				// and ends at 1, so the cycle repeats from author.
				titleSortMode++;
			}else if (viewMode == 2){
				if (bookStore.folderCount() == 0){
					showToast(Strings.activity_library_sort_nofolder);
					return;
				}
				// Each press switches folder order, and the first press orders by the whole folder
				// path.
				if (folderSortMode == 0){
					bookStore.sortFolderKeysByPath();
					folderSortMode = 1;
					showToast(Strings.activity_library_sort_folderpath);
				}else{
					bookStore.sortFolderKeys();
					folderSortMode = 0;
					showToast(Strings.activity_library_sort_foldername);
				}
			}else if (viewMode == 3){
				// Each press switches the books inside the open folder between author order and
				// title order; unlike the other two views, there is no empty check here.
				if (authorSortMode == 0){
					bookStore.sortFolderBooksByAuthor();
					authorSortMode = 1;
					showToast(Strings.activity_library_sort_author);
				}else{
					bookStore.sortFolderBooksByTitle();
					authorSortMode = 0;
					showToast(Strings.activity_library_sort_title);
				}
			}
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);
		}else if (id == ViewIds.btn_lib_find){
			// Find
			menuLayout.setVisibility(View.INVISIBLE);
			findLayout.setVisibility(View.VISIBLE);
			findState = 1;
			bookStore.clearFiltered();
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);
		}else if (id == ViewIds.btn_lib_find_start){
			// Search
			inputMethodManager.hideSoftInputFromWindow(
					findEditText.getWindowToken(), 0);
			String s = findEditText.getText().toString();
			// Only all books (1) and one folder's books (3) are filtered; in other modes the press
			// only sets findState to 2.
			switch (viewMode){
			case 1:
				bookStore.filterBooks(s);
				break;
			case 3:
				bookStore.filterFolderBooks(s);
				break;
			}
			findState = 2;
			bookAdapter.notifyDataSetChanged();
			bookListView.setSelection(0);

		}else if (id == ViewIds.btn_lib_find_end){
			// End find
			if (findState != 0){
				menuLayout.setVisibility(View.VISIBLE);
				findLayout.setVisibility(View.INVISIBLE);
				findState = 0;
				bookAdapter.notifyDataSetChanged();
				bookListView.setSelection(0);
			}
		}else if (id == ViewIds.btn_lib_back){
			// Back to Main page
			Intent i = new Intent(context, ActivityStart.class);
			i.putExtra("app_state", 1);
			this.setResult(RESULT_OK, i);
			finish();
		}else if (id == ViewIds.btn_lib_cancel){
			// Cancel
			showMainPanel();
		}else if (id == ViewIds.btn_lib_ok){
			// OK
			bookStore.addRecent(selectedBook);
			Intent i = new Intent(context, ActivityStart.class);
			i.putExtra("app_state", 1);
			i.putExtra("libInfo", selectedBook);
			this.setResult(RESULT_OK, i);
			finish();
		}else if (id == ViewIds.btn_lib_menu){
			// Uses the same menu resource as the options menu, and both send item ids through
			// handleMenuItem.
			PopupMenu popup = new PopupMenu(this, v);
			MenuInflater inflater = popup.getMenuInflater();
			Menu menu = popup.getMenu();
			inflater.inflate(Menus.activity_library_optionmenu, menu);
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					handleMenuItem(id);
					return false;
				}});
			popup.show();
		}else if (id == ViewIds.btn_lib_edit){
			// Leaving edit mode brings back either the menu bar or the search bar, depending on
			// findState; entering edit mode clears earlier checks first.
			if (editMode == 1){
				Button b = (Button)findViewById(ViewIds.btn_lib_edit);
				b.setText(Strings.common_edit);
				editMode = 0;
				if (findState == 0){
					menuLayout.setVisibility(View.VISIBLE);			
					editMenuLayout.setVisibility(View.INVISIBLE);
					findLayout.setVisibility(View.INVISIBLE);
				}else{
					menuLayout.setVisibility(View.INVISIBLE);			
					editMenuLayout.setVisibility(View.INVISIBLE);
					findLayout.setVisibility(View.VISIBLE);
				}
			}else{
				selectedItems.clear();
				Button b = (Button)findViewById(ViewIds.btn_lib_edit);
				b.setText(Strings.common_end);
				editMode = 1;
				menuLayout.setVisibility(View.INVISIBLE);			
				editMenuLayout.setVisibility(View.VISIBLE);
				findLayout.setVisibility(View.INVISIBLE);
			}
			bookAdapter.notifyDataSetChanged();
		}else if (id == ViewIds.btn_lib_edit_ok){
			// Only asks for confirmation; the deletion itself is started by
			// LibraryDialogOkListener when OK is pressed.
			AlertDialog dg = new AlertDialog.Builder(this ) 
					.setTitle(Strings.activity_library_delbook_title)
					.setMessage(Strings.activity_library_select_delbook)
					.setPositiveButton(Strings.common_ok, new LibraryDialogOkListener(this))
					.setNegativeButton(Strings.common_canceldialog, null)
					.show();	
		}else if (id == ViewIds.btn_lib_edit_cancel){
			// Leaves edit mode like the edit button does, but without clearing selectedItems.
			Button b = (Button)findViewById(ViewIds.btn_lib_edit);
			b.setText(Strings.common_edit);
			editMode = 0;
			if (findState == 0){
				menuLayout.setVisibility(View.VISIBLE);			
				editMenuLayout.setVisibility(View.INVISIBLE);
				findLayout.setVisibility(View.INVISIBLE);
			}else{
				menuLayout.setVisibility(View.INVISIBLE);			
				editMenuLayout.setVisibility(View.INVISIBLE);
				findLayout.setVisibility(View.VISIBLE);
			}
			bookAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * These listeners are built during field initialization, before onCreate runs, and each one
	 * keeps a reference to this activity.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new LibraryCheckChangeListener(this);
	View.OnClickListener buttonClickListener = new LibraryDeleteClickListener(this);
	AdapterView.OnItemClickListener addBookItemListener = new MenuItemClickListener(this);
	/** Handles click to item in each book list */
	AdapterView.OnItemClickListener bookItemListener = new BookItemClickListener(this);

	AdapterView.OnItemSelectedListener viewSelectedListener = new SpinnerSelectionListener(this);
    
	/**
	 * Handles messages from threads.
	 */
	public Handler uiHandler = new LibraryUpdateHandler(this);

	/**
	 * Passed to TouchGestureDetector in onCreate, so gestures on the list reach the activity
	 * through this handler.
	 */
	Handler refreshHandler = new LibraryEventHandler(this);

	View.OnTouchListener touchListener = new LibraryTouchListener(this);

	TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (data != null){
	    	int result = data.getIntExtra("app_state", -1);
	    	switch (result){
	    	case 5:
	    	case 16:
				if (data.getBooleanExtra("movehome", false)){
					// Go to main page
					Intent i = new Intent(context, ActivityStart.class);
					i.putExtra("app_state", 1);
					this.setResult(RESULT_OK, i);
					finish();
					return;
				} else {
					bookStore.loadBooks();
					setViewMode(1);
					showMainPanel();
				}		    		
	    		break;
	    	case 6:		//6: File selected
	    		// The key is read as "bookForderPath", so it must match the spelling the file
	    		// viewer writes.
	    		bookFolderPath = data.getStringExtra("bookForderPath");
    			bookEntryFile = data.getStringExtra("bookEntryFile");
    			// A book counts as a duplicate when both its folder and its entry file match, and
    			// duplicates only raise an alert.
    			if (bookStore.findBook(bookFolderPath, bookEntryFile) != null){
	    			AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle(Strings.common_alert)
							.setMessage(Strings.activity_library_addbook_already)
							.setPositiveButton(Strings.common_ok, null).show();
    			}else{
    				// After the add, the view switches to all books so the new entry is visible.
    				bookStore.addBookFromFile(bookFolderPath, bookEntryFile);
					setViewMode(1);
					showMainPanel();
	    			showToast(Strings.activity_library_addbook_complete);
    			}
	    		break;
	    		
	    	case 7:		//7: Folder selected
	    		selectedFolderPath = data.getStringExtra("bookForderPath");
    			bookStore.scanFolder(uiHandler, selectedFolderPath);
	    		break;
	    	case 17:
	    	{
	    		// The book is added to recents and then handed straight to ActivityStart, skipping
	    		// the info panel.
	    		Book bookInfo = data.getParcelableExtra("libInfo");
	    		bookStore.addRecent(bookInfo);
	    		Intent i = new Intent(this, ActivityStart.class);
	    		i.putExtra("app_state", 1);
	    		i.putExtra("libInfo", bookInfo);
	    		this.setResult(RESULT_OK, i);
				finish();
				
	    		break;
	    	}
	    	}
	    	super.onActivityResult(requestCode, resultCode, data);
    	}
    }	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Android requires requestFeature to run before setContentView, otherwise it throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityStart.orientation);
	
		setContentView(Layouts.activity_library_ui_1);
		
		editMenuLayout = findViewById(ViewIds.layout_lib_menu_edit);
		editMenuLayout.setVisibility(View.INVISIBLE);
		mainListLayout = findViewById(ViewIds.layout_lib_mainlist);

		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The panels are inflated without a parent and then added over the main layout at full
		// size, so toggling visibility swaps whole screens.
		confirmLayout = inflater.inflate(Layouts.activity_library_confirm, null);
		addBookLayout = inflater.inflate(Layouts.activity_library_addbook, null);
		addContentView(confirmLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addContentView(addBookLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		confirmLayout.setVisibility(View.INVISIBLE);
		addBookLayout.setVisibility(View.INVISIBLE);

		titleText = (TextView)findViewById(ViewIds.txt_lib_title);
		confirmTitleText = (TextView)findViewById(ViewIds.txt_lib_title_confirm);
		addBookTitleText = (TextView)findViewById(ViewIds.txt_lib_title_addbook);

		bookInfoTitle = (TextView)findViewById(ViewIds.txt_lib_bookinfo_title);
		bookInfoAuthor = (TextView)findViewById(ViewIds.txt_lib_bookinfo_author);
		bookInfoPath = (TextView)findViewById(ViewIds.txt_lib_bookinfo_path);
		
		sortButton = (Button)findViewById(ViewIds.btn_lib_sort);
		
		menuButton = (Button)findViewById(ViewIds.btn_lib_menu);

		bookStore = new BookLibrary(this);
		// Books, recents and folder keys are loaded before the adapter is built, so the adapter
		// sees a filled store from the start.
		bookStore.loadBooks();
		bookStore.loadRecentBooks();
		bookStore.refreshFolderKeys();
		
		bookListView = (ListView)findViewById(ViewIds.list_lib2);
		
		bookAdapter = new LibraryBookAdapter(this, this, Layouts.item_library_ui_1, bookStore);
		
		// Multiple choice lets several rows be checked for deletion in edit mode.
		bookListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		bookListView.setAdapter(bookAdapter);

		bookListView.setOnItemClickListener(bookItemListener);
		bookListView.setOnTouchListener(touchListener);	
		
		viewOptions = getResources().getStringArray(StringArrays.activity_library_view_arstr);
		viewSpinner = (Spinner)findViewById(ViewIds.spin_lib_cur);
		viewSpinnerAdapter = new UnitSpinnerAdapter(this,
				this,
				Layouts.reader_navi_unit_item,
				Layouts.reader_navi_unit_dropdown_item,
				viewOptions);
		viewSpinner.setAdapter(viewSpinnerAdapter);
		viewSpinner.setOnItemSelectedListener(viewSelectedListener);
		
		ready = false;

		// Must be found before setViewMode below, which enables or disables it.
		findButton =  (Button)findViewById(ViewIds.btn_lib_find);
		
		// Opens on recent books when there are any; otherwise it opens on all books.
		if (bookStore.recentCount() != 0){
			setViewMode(0);
		}else{
			setViewMode(1);
		}
		
		menuLayout = findViewById(ViewIds.layout_lib_menu);
		menuLayout.setOnTouchListener(touchListener);
		
		findLayout = findViewById(ViewIds.layout_lib_find2);
		findEditText = (EditText)findViewById(ViewIds.edit_lib_find);
		findLayout.setOnTouchListener(touchListener);
		findLayout.setVisibility(View.INVISIBLE);
		// The Done action lets the keyboard trigger a search through editorActionListener.
		findEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		findEditText.setOnEditorActionListener(editorActionListener);

		addBookOptions = getResources().getStringArray(StringArrays.activity_library_addbook_arstr);
		addBookAdapter = new DownloadListAdapter(this, this, Layouts.item_download, addBookOptions);
		addBookListView = (ListView)findViewById(ViewIds.list_addbook);
		addBookListView.setAdapter(addBookAdapter);
		addBookListView.setOnItemClickListener(addBookItemListener);
	
		context = this;
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		fileViewerRoot = ActivityFileViewer.getRootPath(this);
		
		internalFilesPath = getFilesDir().getAbsolutePath();
		
		// The detector gets refreshHandler and is fed by onTouchEvent.
		gestureHelper = new TouchGestureDetector(this, refreshHandler);
		
		selectedItems = new SparseBooleanArray();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(Menus.activity_library_optionmenu, menu);
		return true;
	}

	@Override
	protected void onDestroy(){
		// Cleared before teardown, so onTouchEvent must not run after onDestroy.
		gestureHelper = null;
		super.onDestroy();
	}
	
	@Override 
	//用户按下的键值 和键事件 KeyEvent描述 
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
	//event.getAction()为按键动作常量 ACTION_UP=1就是放开按键。 
	if (event.getAction()==KeyEvent.ACTION_UP){
		
		Log.d("test", "Keydown!!: "+keyCode);
		
		switch (keyCode){
			case KeyEvent.KEYCODE_MENU:
				if (panelState == 2)
					return true;
				break;
			case KeyEvent.KEYCODE_BACK: //按下返回时   
				// Closing a panel falls through to return false, so that Back press is not
				// reported as consumed.
				if (panelState != 0){
					showMainPanel();
				}else if (findState != 0){
					menuLayout.setVisibility(View.VISIBLE);
					findLayout.setVisibility(View.INVISIBLE);
					findState = 0;
					bookAdapter.notifyDataSetChanged();
					bookListView.setSelection(0);
					return true;
				}else{
					// Going back from one folder's books to folders sets the adapter directly
					// instead of calling setViewMode, because setViewMode has no case for 3; the
					// title and spinner already show folders.
					if (viewMode == 3){
						viewMode = 2;
						bookAdapter.setMode(2);
						bookAdapter.notifyDataSetChanged();
						bookListView.setSelection(0);								
						return true;
					}else{
						if (editMode == 1){
							menuLayout.setVisibility(View.VISIBLE);			
							editMenuLayout.setVisibility(View.INVISIBLE);
							Button b = (Button)findViewById(ViewIds.btn_lib_edit);
							b.setText(Strings.common_edit);
							editMode = 0;
							bookAdapter.notifyDataSetChanged();
							return true;
						}else{
							Intent i = new Intent(this, ActivityStart.class);
							i.putExtra("app_state", 1);	// ActivityStart
							this.setResult(RESULT_OK, i);
							finish();
							return true;
						}
					}
				}
				return false;
			} 
		}
		return false; 
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int optionId=item.getItemId();
		handleMenuItem(optionId);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureHelper.handleTouch(event);
		return super.onTouchEvent(event);
	}

}
