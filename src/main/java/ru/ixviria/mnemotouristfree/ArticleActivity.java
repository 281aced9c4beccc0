/*
 * Fills a word card from the intent extras that MainActivity sets. Each text view gets HTML parsed
 * by Html.fromHtml and the font size held by MnemoActivity. The action bar's up arrow finishes the
 * activity.
 */
package ru.ixviria.mnemotouristfree;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the word that MainActivity passes: the word with its transcription, the translation and,
 * for an English word, its key.
 */
public class ArticleActivity extends MnemoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        if (isAppFree) setupAdmobBanner();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra turns into the text "null" through string concatenation.
        formatTextView(R.id.articleTextViewWord,
                "<b>" + intent.getStringExtra("word") + "</b> [" + intent.getStringExtra("transcription") + "]");
        // doColorString turns braces into orange font tags, so "{сущ.} море" shows a coloured
        // label followed by the word.
        formatTextView(R.id.articleTextViewTranslate, MnemoUtils.doColorString(this, intent.getStringExtra("translate")));
        // A Russian word found by search (direction 2) has no key.
        if (intent.getIntExtra("search_direction", 1) == 1) {
            formatTextView(R.id.articleTextViewKey, "<i>" + MnemoUtils.doColorString(this, getString(R.string.tv_key_label))
                    + "</i> " + intent.getStringExtra("key"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the activity below in the stack rather than starting a new
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void formatTextView(int textViewId, String htmlString) {
        TextView textView = (TextView) findViewById(textViewId);
        textView.setText(Html.fromHtml(htmlString));
        // Scaled pixels, so the size also follows the system font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }
}
