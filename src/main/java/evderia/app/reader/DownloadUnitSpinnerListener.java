package evderia.app.reader;

import android.view.View;
import android.widget.AdapterView;

class DownloadUnitSpinnerListener
    implements AdapterView.OnItemSelectedListener {
   
    final ActivityDownload activity;
    
    DownloadUnitSpinnerListener(ActivityDownload paramActivityDownload)
    {
        this.activity = paramActivityDownload;
    }

     /**
      * Announces the chosen search unit to screen readers. The position must be a valid index into
      * searchItemLabels.
      */
     public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
     {
        this.activity.searchSpinner.setContentDescription("검색단위 " + ActivityDownload.searchItemLabels[paramInt]);
     }

     public void onNothingSelected(AdapterView<?> paramAdapterView)
     {
     }
}
