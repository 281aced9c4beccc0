/*
 * Shows one of seven help articles chosen by the "article_num" intent extra, filling predefined
 * TextViews with HTML through formatTextView. Article 3 also builds a table of prefixes and
 * suffixes from the database, grouped under headers by their type column. Lines made clickable by
 * formatTextView all route to onClick, which maps the view id to a store name and opens the
 * market. Edition, titles, names and font size come from MnemoActivity fields.
 */
package ru.ixviria.mnemotouristfree;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class AboutActivity extends MnemoActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		if (isAppFree) 	setupAdmobBanner();
		setupActionBar();
	
		Intent intent = getIntent();
		// A missing extra falls back to article 1; values outside 1 to 7 match no case and leave
		// the layout unchanged.
		int article_num = intent.getIntExtra("article_num", 1);
		switch (article_num) {
		case 1: // об издании
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_edition1), false);
			String[] progressChange = getResources().getStringArray(R.array.progress_changes);
			// appEdition is one-based, so edition 3 reads element 2 of the progress_changes array.
			String temp = progressChange[appEdition - 1];
			formatTextView(R.id.aboutTextView2, String.format(getString(R.string.tv_about_edition2), temp, title), false);
			
			// These five views are matched in onClick to appNames at the same index, so appTitles
			// and appNames must stay aligned.
			formatTextView(R.id.aboutTextView41, "\t" + appTitles[0] + "<br>", true);
			formatTextView(R.id.aboutTextView42, "\t" + appTitles[1] + "<br>", true);
			formatTextView(R.id.aboutTextView43, "\t" + appTitles[2] + "<br>", true);
			formatTextView(R.id.aboutTextView44, "\t" + appTitles[3] + "<br>", true);
			formatTextView(R.id.aboutTextView45, "\t" + appTitles[4] + "<br>", true);
			
			break;
			
		case 2: // об авторе
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_author1), false);
			formatTextView(R.id.aboutTextView2, getString(R.string.tv_about_author2), false);
			break;
			
		case 3: // инструкция
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_instruction1), false);
			
			formatTextView(R.id.aboutTextView2, MnemoUtils.doColorString(this, getString(R.string.tv_about_instruction2)), false);
			
			String aboutAbbr = null;
			// Editions 1 to 5 each have their own abbreviation text; any other edition leaves
			// aboutAbbr null.
			switch (appEdition) {
			case 1:
				aboutAbbr = getString(R.string.tv_about_instruction51);
				break;
			case 2:
				aboutAbbr = getString(R.string.tv_about_instruction52);
				break;
			case 3:
				aboutAbbr = getString(R.string.tv_about_instruction53);
				break;
			case 4:
				aboutAbbr = getString(R.string.tv_about_instruction54);
				break;
			case 5:
				aboutAbbr = getString(R.string.tv_about_instruction55);
				break;
			}
			formatTextView(R.id.aboutTextView5, aboutAbbr, false);
			
			TableLayout prefixTableLayout = (TableLayout) findViewById(R.id.aboutTableLayout);
			prefixTableLayout.setStretchAllColumns(true);
			
			DBHelper myDbHelper = new DBHelper(this);
	        Cursor cursor = myDbHelper.getXFix();
	        // Starting at 0 means the first row gets a header block whenever its type is not 0.
	        int typePrev = 0;
	        while (cursor.moveToNext()) {
	        	// A header block is emitted whenever the type differs from the previous row, so
	        	// rows interleaving types would repeat headers; the cursor is expected to be
	        	// ordered by type.
	        	if (typePrev != cursor.getInt(cursor.getColumnIndex("type"))) {
		        	typePrev = cursor.getInt(cursor.getColumnIndex("type"));
	        		// An empty row serves as vertical spacing before the section title.
	        		TableRow row = new TableRow(this);
			    	TextView textView = new TextView(this);
					row.addView(textView);
			    	prefixTableLayout.addView(row);
					
					String prefixText = "";
			        switch (typePrev) {
					case 1:
						prefixText = getString(R.string.xFix_english_prefix);
						break;
					case 2:
						prefixText = getString(R.string.xFix_english_suffix);
						break;
					}

			        TextView xTextviewTitle = createTableCell(prefixText, true);
			        // The title is added directly to the table rather than inside a TableRow, so
			        // it spans the full width instead of one column.
			        prefixTableLayout.addView(xTextviewTitle);
			        
			        row = new TableRow(this);
			    	textView = new TextView(this);
					row.addView(textView);
			    	prefixTableLayout.addView(row);
			        
			        // Column headings row: prefix or suffix, meaning, example.
			        row = new TableRow(this);
					prefixText = "";
			        switch (typePrev) {
					case 1:
						prefixText = getString(R.string.xFix_prefix);
						break;
					case 2:
						prefixText = getString(R.string.xFix_suffix);
						break;
					}
			        TextView xTextview = createTableCell(prefixText, true);
					row.addView(xTextview);
					
					prefixText = getString(R.string.xFix_meaning);
			        xTextview = createTableCell(prefixText, true);
					row.addView(xTextview);
					
					prefixText = getString(R.string.xFix_example);
			        xTextview = createTableCell(prefixText, true);
			        row.addView(xTextview);
	
			        prefixTableLayout.addView(row);
		        }
	        	
		        // One data row per cursor record, with the xfix, meaning and example columns in
		        // that order.
		        TableRow row = new TableRow(this);
		        String prefix = cursor.getString(cursor.getColumnIndex("xfix"));
		        TextView xTextview = createTableCell(prefix, false);
		        row.addView(xTextview);

		        String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
		        xTextview = createTableCell(meaning, false);
		        row.addView(xTextview);

		        String example = cursor.getString(cursor.getColumnIndex("example"));
		        xTextview = createTableCell(example, false);
		        row.addView(xTextview);
		        
		        prefixTableLayout.addView(row);
	        }
	        
	        // A trailing empty row adds space below the last data row.
	        TableRow row = new TableRow(this);
	    	TextView textView = new TextView(this);
			row.addView(textView);
	    	prefixTableLayout.addView(row);
	        
	        // The cursor is closed before its helper, after the loop has read every row.
	        cursor.close();
	        myDbHelper.close();
			break;
			
		case 4: // лицензия
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_license1), false);
			formatTextView(R.id.aboutTextView2, getString(R.string.tv_about_license2), false);
			// The app version is read at runtime, while the database version is the fixed text 2.
			String str = "\t" + getString(R.string.app_version) + ": " + getVersion() + "<br>" + "\t" + getString(R.string.db_version) + ": 2<br>";
			formatTextView(R.id.aboutTextView3, str, false);
			break;
			
		case 5: // ad
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_ad_off1), false);
			formatTextView(R.id.aboutTextView2, getString(R.string.tv_about_ad_off2), false);
			// Clicking this view opens the market entry for appNameToBuy via onClick.
			formatTextView(R.id.aboutTextView3, "\t" + titleToBuy + "<br>", true);
			break;

			
		case 6: // key
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_key1), false);
			formatTextView(R.id.aboutTextView2, MnemoUtils.doColorString(this, getString(R.string.tv_about_key2)), false);
			break;

		
		case 7: // bookmarks
			formatTextView(R.id.aboutTextView1, getString(R.string.tv_about_bookmarks1), false);
			formatTextView(R.id.aboutTextView2, getString(R.string.tv_about_bookmarks2), false);
			break;
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
		} 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the action bar's home button reach
		// onOptionsItemSelected.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up arrow simply closes this screen.
			finish();
			b = true;
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}

	@Override
	public void onClick(View v) {
		// An unmatched view id leaves the empty string, which is still passed to gotoMarket.
		String appNameLink = "";
    	
    	switch (v.getId()) {
		case R.id.aboutTextView41:
			appNameLink = appNames[0];
			break;
		case R.id.aboutTextView42:
			appNameLink = appNames[1];
			break;
		case R.id.aboutTextView43:
			appNameLink = appNames[2];
			break;
		case R.id.aboutTextView44:
			appNameLink = appNames[3];
			break;
		case R.id.aboutTextView45:
			appNameLink = appNames[4];
			break;
		case R.id.aboutTextView3:
			appNameLink= appNameToBuy;
			break;
		}
		MnemoUtils.gotoMarket(this, appNameLink);
	}
	
	/**
	 * Views are made visible only when filled, so each article shows just the views it sets.
	 * Clickable text is wrapped in the app's blue with underline and italics, and this activity
	 * becomes its click listener.
	 */
	private void formatTextView(int textViewId, String helpString, boolean isClickable) {
    	TextView textView = (TextView) findViewById(textViewId);
    	textView.setVisibility(View.VISIBLE);
    	
    	String htmlTaggedString;
		if (isClickable) {
			htmlTaggedString = "<font color=\"" + getString(R.string.holo_mnemo_blue_spanned) + "\"><u><i>" +  helpString + "</u></i></font>";
			textView.setOnClickListener(this);
		} else
			htmlTaggedString = helpString;
		Spanned spannedString;
		spannedString = Html.fromHtml(htmlTaggedString);
		
		textView.setText(spannedString);
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
    
    /**
     * Header cells are centered and bold; all cells use the app font size and 8-pixel side
     * padding.
     */
    private TextView createTableCell(String text, boolean isTableHeader) {
    	TextView xTextview = new TextView(this);
    	xTextview.setText(text);
    	xTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    	if (isTableHeader) {
    		xTextview.setGravity(Gravity.CENTER_HORIZONTAL);
    		xTextview.setTypeface(Typeface.DEFAULT_BOLD);
    	}
        xTextview.setPadding(8, 0, 8, 0);
    	
        return xTextview;
    }
    
    /**
     * Returns the package's versionName, or an empty string when the package lookup fails.
     */
    private String getVersion() {
    	String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
    }
    
}
