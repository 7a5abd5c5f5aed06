package evderia.app.reader;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DownloadEditorActionListener
    implements TextView.OnEditorActionListener {
   
    final ActivityDownload activity;
    
    DownloadEditorActionListener(ActivityDownload activity)
    {
        this.activity = activity;
    }

     public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
     {
        // Stays false only when the action is neither done nor Enter, so the framework goes on to
        // handle that action.
        boolean processed = false;
        
        // IME actions other than "done" deliver no key event
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Routes to the same handler as tapping the button, so the keyboard and the button run
            // one code path.
            if(view.equals(this.activity.loginPwEdit)) {
                this.activity.mOnClick(this.activity.findViewById(ViewIds.btn_download_login_send));
            } else if(view.equals(this.activity.searchEdit)) {
                this.activity.mOnClick(this.activity.findViewById(ViewIds.btn_download_find_start));
            } else if((view.getId() == ViewIds.edit_pagenum_input) && (this.activity.pageDialog != null)) {
                this.activity.pageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }

            // Reported as consumed for any done or Enter, even when no field above matched.
            processed = true;
        } 
        
        return processed;
      }
}
