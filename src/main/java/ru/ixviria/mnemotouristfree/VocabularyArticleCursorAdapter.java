/*
 * Binds vocabulary rows to list items for MainActivity, reading each row from the cursor given to
 * the constructor according to the activity's current state. Column indices are resolved once in
 * the constructor; getView reads the row that super.getView positioned the cursor on and fills one
 * of three layouts: a Russian-English search line, a full article with favourite box, speech and
 * bookmark icons, or a bookmark line with date and delete button. The listeners are shared by all
 * rows and read the word id or text from the view's tag, write through DBHelper, requery the
 * cursor and, where rows may vanish, ask the activity's adapter to redraw. The context must be a
 * MainActivity whose dbHelper is already set.
 */
package ru.ixviria.mnemotouristfree;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class VocabularyArticleCursorAdapter extends SimpleCursorAdapter {

    MainActivity mainActivity;
    DBHelper dbHelper;
    Context context;
    Cursor cursor;

    int idColIndex;
    int wordColIndex;
    int transcriptionColIndex;
    int translateColIndex;
    int keyColIndex;
    int creationDateColIndex;
    int idBookmarksColIndex;
    int idFavoritesColIndex;
    int creationDateFavoritesColIndex;
    int wordRuEnColIndex;
    int transcriptionRuEnColIndex;
    int translateRuEnColIndex;

    /**
     * Removes the bookmark for the tagged id and requeries, then asks the activity's adapter to
     * redraw so the row leaves the bookmark list.
     */
    View.OnClickListener imageViewBookmarksDeleteOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int _id = (int) view.getTag();
            dbHelper.delBookmark(_id);
            cursor.requery();

            mainActivity.adapter.notifyDataSetChanged();

            Toast.makeText(context, R.string.toast_bookmarks_delete, Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener imageViewOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The tag holds the article word, which the activity reads aloud.
            String article = (String) view.getTag();
            mainActivity.speakOut(article);
        }
    };

    CompoundButton.OnCheckedChangeListener checkChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag is the vocabulary _id set in getView.
            int id = (int) buttonView.getTag();

            if (isChecked) {
                dbHelper.addFavorites(id);
                Toast.makeText(context, R.string.toast_favorites_add, Toast.LENGTH_SHORT).show();
                cursor.requery();
            } else {
                dbHelper.delFavorites(id);
                Toast.makeText(context, R.string.toast_favorites_delete, Toast.LENGTH_SHORT).show();
                cursor.requery();
                // Only the favourites list loses an unchecked row, so only there is a redraw
                // requested.
                if (mainActivity.state == MainActivity.STATE_FAVORITES) mainActivity.adapter.notifyDataSetChanged();
            }
        }
    };

    public VocabularyArticleCursorAdapter(Context context, int layout, Cursor cursor,
                                          String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);

        this.context = context;
        this.cursor = cursor;
        // The cast fails if the adapter is built with any other context.
        mainActivity = (MainActivity) context;
        dbHelper = mainActivity.dbHelper;

        idColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_ID);
        wordColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_WORD);
        transcriptionColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_TRANSCRIPTION);
        translateColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_TRNSLATE);
        keyColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_KEY);
        idBookmarksColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_ID_BOOKMARKS);
        idFavoritesColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_ID_FAVORITES);
        creationDateColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_CREATION_DATE);
        creationDateFavoritesColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_CREATION_DATE_FAVORITES);
        // getColumnIndex returns -1 for a column the cursor lacks; the Russian-English names equal
        // the vocabulary ones, so these indices match wordColIndex, transcriptionColIndex and
        // translateColIndex.
        wordRuEnColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_RU_EN_WORD);
        transcriptionRuEnColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_RU_EN_TRANSCRIPTION);
        translateRuEnColIndex = cursor.getColumnIndex(DBHelper.TBL_VOCABULARY_RU_EN_TRNSLATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView moves the adapter's cursor to position, so the reads below come from that
        // row; they use this.cursor, which must be that same cursor object.
        View view = super.getView(position, convertView, parent);

        String word;
        String translate;
        String transcription;
        String key = "";
        int id = 0;

        // Direction 2 in search state means the cursor came from the Russian-English table, which
        // is read without key or id, so key stays "" and id stays 0.
        boolean isSearchRuEn = (mainActivity.searchDirection == 2) & (mainActivity.state == MainActivity.STATE_SEARCH);
        if (isSearchRuEn) {
            word = cursor.getString(wordRuEnColIndex);
            transcription = cursor.getString(transcriptionRuEnColIndex);
            translate = cursor.getString(translateRuEnColIndex);
        } else {
            word = cursor.getString(wordColIndex);
            translate = cursor.getString(translateColIndex);
            transcription = cursor.getString(transcriptionColIndex);
            key = cursor.getString(keyColIndex);
            id = cursor.getInt(idColIndex);
        }

        // Read on every call so a changed font size shows on the next redraw without building a
        // new adapter.
        String savedText = PreferenceManager.getDefaultSharedPreferences(context).getString("font_size", context.getResources().getString(R.string.list_item_text_size_string));
        int textSize = Integer.parseInt(savedText);

        if (mainActivity.state != MainActivity.STATE_BOOKMARKS) {
            TextView textViewListItem = (TextView) view.findViewById(R.id.textViewListItem);
            textViewListItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            if (isSearchRuEn) {
                Spanned spannedString = Html.fromHtml("<b>" + word + "</b> [" + transcription + "] " + translate);
                textViewListItem.setText(spannedString);
            } else {
                String txtKeyLabel = MnemoUtils.doColorString(context, context.getResources().getString(R.string.tv_key_label));
                translate = MnemoUtils.doColorString(context, translate);
                // Bold word, transcription in brackets and coloured translation, then the key on a
                // new indented line.
                Spanned spannedString = Html.fromHtml("<b>" + word + "</b> [" + transcription + "] " + translate
                        + "</i><br>\t<i>" + txtKeyLabel + "</i> " + key);
                textViewListItem.setText(spannedString);

                CheckBox checkBoxListItem = (CheckBox) view.findViewById(R.id.checkBoxViewListItem);
                checkBoxListItem.setTag(id);
                // Colour set "2" is the night theme, which uses the night checkbox drawable.
                if (mainActivity.colourSet.equals("2"))
                    checkBoxListItem.setButtonDrawable(R.drawable.check_select_night);
                else
                    checkBoxListItem.setButtonDrawable(R.drawable.check_select);
                // The listener is removed while the box is set from the row's data, so rebinding a
                // recycled view does not add or delete a favourite.
                checkBoxListItem.setOnCheckedChangeListener(null);
                // Checked when the row's favourites id is not null.
                checkBoxListItem.setChecked(!cursor.isNull(idFavoritesColIndex));
                checkBoxListItem.setOnCheckedChangeListener(checkChangList);

                ImageView imageViewListItem = (ImageView) view.findViewById(R.id.imageViewListItem);
                String article = cursor.getString(wordColIndex);
                imageViewListItem.setTag(article);
                imageViewListItem.setOnClickListener(imageViewOnClickListener);
                ImageView imageViewSpeech = (ImageView) view.findViewById(R.id.imageViewListItem);
                if (mainActivity.colourSet.equals("2"))
                    imageViewSpeech.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_volume_on));
                else
                    imageViewSpeech.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_volume_on_light));

                ImageView imageViewBookmarks = (ImageView) view.findViewById(R.id.imageViewBookmark);
                // The icon shows only for rows with a non-null bookmark id; clearing it matters
                // because item views are reused.
                if (!cursor.isNull(idBookmarksColIndex))
                    imageViewBookmarks.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_bookmark));
                else
                    imageViewBookmarks.setImageDrawable(null);
            }

        } else {

            // Bookmark state: the creation time in milliseconds is shown as day, month, two-digit
            // year, hours and minutes.
            long creation_date = cursor.getLong(creationDateColIndex);
            String creation_dateString = (String) DateFormat.format("dd/MM/yy kk:mm", creation_date);
            TextView textViewBookmarksDate = (TextView) view.findViewById(R.id.textViewBookmarksDate);

            Spanned spannedString = Html.fromHtml("<b>" + MnemoUtils.doColorStringBlue(context, creation_dateString) + "</b>");
            textViewBookmarksDate.setText(spannedString);
            textViewBookmarksDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView textViewBookmarksWord = (TextView) view.findViewById(R.id.textViewBookmarksWord);
            textViewBookmarksWord.setText(word);
            textViewBookmarksWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            ImageView imageViewBookmarksDelete = (ImageView) view.findViewById(R.id.imageViewBookmarksDeleteListItem);
            // The tag holds the vocabulary _id that delBookmark matches.
            imageViewBookmarksDelete.setTag(id);
            imageViewBookmarksDelete.setOnClickListener(imageViewBookmarksDeleteOnClickListener);
            if (mainActivity.colourSet.equals("2"))
                imageViewBookmarksDelete.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_cancel));
            else
                imageViewBookmarksDelete.setImageDrawable(mainActivity.getResources().getDrawable(R.drawable.ic_cancel_light));
        }
        return view;
    }
}
