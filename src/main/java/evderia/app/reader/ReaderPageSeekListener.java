/*
 * Moves through the book from the page seek bar, by pages when the book is paginated and by offset
 * percent otherwise. isKeepScreenOn is true while a finger tracks the bar. Drags then only update
 * the label, and the jump happens on release. User changes made while not tracking, such as from
 * keys or accessibility, jump at once, one page per change when paginated. unitSetting holds the
 * current position shared with the reader.
 */
package evderia.app.reader;

import android.widget.SeekBar;

class ReaderPageSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityReader reader;

	ReaderPageSeekListener(ActivityReader reader)
	{
		this.reader = reader;
	}

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
    {
    	if(fromUser)
    	{
	    	if(seekbar.getId()==ViewIds.seekbar_reader_menu_page)
	    	{
    			if(reader.isKeepScreenOn)
    			{
					// unitSetting may be 0 here. The label shows 1, and onStopTrackingTouch raises
					// the stored 0.
					reader.unitSetting = progress;

	    			if(reader.reader.paginated)	// 페이지 move
	    			{
		    			if(progress==0)
		    				progress = 1;
		    			int max = reader.pageSeekBar.getMax();
						// For page 7 of 120 the label reads "007 / 120".
						String text = String.format("%03d / %03d",progress, max);
						reader.pageText.setText(text);
	    			}
	    			else	// % move
	    			{
		    			// Integer division truncates: progress 1 of max 3 shows 33%.
		    			int percent = progress * 100 / reader.pageSeekBar.getMax();
						String text = new StringBuilder().append(percent).append("%").toString();
						reader.pageText.setText(text);
	    			}
    			}
    			else
    			{
    				if(reader.reader.paginated)
    				{
	    				// Each change steps one page toward progress instead of jumping to it. For
	    				// example, unitSetting 10 with progress 14 gives 11. Page 0 is raised to
	    				// 1.
	    				if(reader.unitSetting > progress)
	    					reader.unitSetting --;
	    				else
	    					reader.unitSetting ++;
	    				if(reader.unitSetting==0)
	    					reader.unitSetting = 1;
		                // Pages are 1-based and getPageOffset takes a 0-based index, hence
		                // unitSetting-1.
		                reader.reader.jumpToOffset(reader.reader.getPageOffset(reader.unitSetting-1));
		                // setProgress from code calls back here with fromUser false, which only
		                // records unitSetting again.
		                seekbar.setProgress(reader.unitSetting);
                		int max = reader.pageSeekBar.getMax();
						String text = String.format("%03d / %03d",reader.unitSetting, max);
			    		reader.pageText.setText(text);
                		text = new StringBuilder().append(text).append(reader.getResources().getString(Strings.common_page)).toString();
                		reader.pageText.setContentDescription(text);
                		// With page 30 of max 120, percent is 25.
                		int percent = reader.unitSetting * 100 / max;
                		reader.progressBarView.setPercent(percent);
                		text = new StringBuilder().append(reader.unitSetting).append(reader.getResources().getString(Strings.common_page)).toString();
                		seekbar.setContentDescription(text);
					}
    				else
    				{
	    				reader.unitSetting = progress;
	    				// The last bar position is stepped back by one, so jumpToOffset never receives
	    				// the max value.
	    				if(reader.unitSetting==seekbar.getMax())
	    					reader.unitSetting--;
	                	reader.reader.jumpToOffset(reader.unitSetting);
                		int max = reader.pageSeekBar.getMax();
                		int percent = reader.unitSetting * 100 / max;
                		reader.progressBarView.setPercent(percent);
                		String text = new StringBuilder().append(percent).append("%").toString();
		                reader.pageText.setText(text);
					}

    			}
	    	}
    	}
    	else
    	{
			// Changes made from code keep unitSetting and, when paginated, the spoken page count
			// in step with the bar.
			reader.unitSetting = progress;
			if(reader.reader.paginated)
    		{
        		String text = new StringBuilder().append(reader.unitSetting).append(reader.getResources().getString(Strings.common_page)).toString();
        		seekbar.setContentDescription(text);
        	}
    	}
    }

    public void onStartTrackingTouch(SeekBar seekbar) 
    {
    	if(seekbar.getId()==ViewIds.seekbar_reader_menu_page)
	    {
	    	// Marks a touch drag, so onProgressChanged previews instead of jumping.
	    	reader.isKeepScreenOn = true;
	    }
    }

    public void onStopTrackingTouch(SeekBar seekbar) 
    {
    	if(seekbar.getId()==ViewIds.seekbar_reader_menu_page)
	    {
			if(reader.reader.paginated)
    		{
    			// A drag down to 0 is raised to page 1 before the jump.
    			if(reader.unitSetting==0)
    				reader.unitSetting = 1;
                reader.reader.jumpToOffset(reader.reader.getPageOffset(reader.unitSetting-1));
                int max = reader.pageSeekBar.getMax();
				String text = String.format("%03d / %03d",reader.unitSetting, max);
	    		reader.pageText.setText(text);
        		text = new StringBuilder().append(text).append(reader.getResources().getString(Strings.common_page)).toString();
        		reader.pageText.setContentDescription(text);
        		int percent = reader.unitSetting * 100 / max;
        		reader.progressBarView.setPercent(percent);
        		text = new StringBuilder().append(reader.unitSetting).append(reader.getResources().getString(Strings.common_page)).toString();
        		seekbar.setContentDescription(text);
			}
			else
			{
    			// As in the non-tracking path, the max position is stepped back by one. With max
    			// 400 the jump goes to 399.
    			if(reader.unitSetting==seekbar.getMax())
    				reader.unitSetting--;
            	reader.reader.jumpToOffset(reader.unitSetting);
        		int max = reader.pageSeekBar.getMax();
        		int percent = reader.unitSetting * 100 / max;
        		reader.progressBarView.setPercent(percent);
        		String text = new StringBuilder().append(percent).append("%").toString();
                reader.pageText.setText(text);
			}

	    	// The flag is cleared last, after the jump, so later user changes take the immediate
	    	// path.
	    	reader.isKeepScreenOn = false;
	    }
    }
}
