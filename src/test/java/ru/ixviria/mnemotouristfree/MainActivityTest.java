/*
 * Runs MainActivity end to end under Robolectric, with a local ad server for each test and the
 * device prepared as connected. Each test launches through launch(), which waits until the
 * progress bar is gone, then drives the screen through helpers that click menu items, open the
 * search, long-press rows or build row views straight from the adapter. Assertions read the cursor
 * behind list positions, toasts, dialogs, intents the activity starts and fields of the activity
 * itself. Some tests seed the app database or shared preferences before launch, and some destroy
 * or recreate the activity to check that state survives.
 */
package ru.ixviria.mnemotouristfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ActivityChooserModel;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import ru.fenvaro.server.FenvaRoServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private FenvaRoServer server;
    /**
     * The controller is kept so a test can pause, stop, destroy or recreate the same activity;
     * activity is replaced on each launch or recreate, and the helpers always read the current
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a network, a fixed device id and a fresh ad SDK instance; a test
        // can call prepare again to go offline before launching.
        Device.prepare(true);
        server = new FenvaRoServer(2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity and runs it through setup, then blocks until loading finishes, so every
     * list assertion sees a completed load. A second call replaces both controller and activity.
     */
    private MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        loaded();
        return activity;
    }

    private void loaded() throws Exception {
        // Loading counts as finished only when the progress bar is GONE; waitFor fails the test if
        // that never happens within its limit.
        Device.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Reads the word column from the cursor the adapter holds at that position, so it also works
     * for rows that are not on screen.
     */
    private String word(int position) {
        Cursor c = (Cursor) list().getItemAtPosition(position);
        return c.getString(c.getColumnIndex("word"));
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so the
        // view shows the data as it is at the time of the call.
        return activity.adapter.getView(position, null, list());
    }

    private void longPress(int position) {
        // Calls the listener directly with id position + 1, the row id of a vocabulary word at
        // that position; idling then runs work posted to the main looper before the test asserts.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) throws Exception {
        // Clicks the options item the way the framework would, then waits for any reload it
        // starts.
        shadowOf(activity).clickMenuItem(id);
        loaded();
    }

    private SearchView search(String text) throws Exception {
        SearchView searchView = Device.openSearch(activity);
        // With submit false the text still changes the filter, which the activity answers with a
        // new load; loaded waits for that result.
        searchView.setQuery(text, false);
        loaded();
        return searchView;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void putBookmark(int bookmark) {
        // Writes the bookmark with the app's own DBHelper before launch so the activity reads it
        // on start; closing the helper lets the activity open the database itself.
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        helper.putBookmark(bookmark);
        helper.close();
    }

    @Test
    public void startOpensVocabularyAtSavedBookmarkWithAds() throws Exception {
        // Bookmark 20 shows at position 19, one less, because positions count from zero while
        // bookmarks hold the row number.
        putBookmark(20);
        launch();
        assertEquals(MainActivity.STATE_VOCABULARY, activity.state);
        assertEquals(string(R.string.title_activity_main), activity.getTitle());
        assertEquals("Турист, бесплатный", activity.getActionBar().getSubtitle());
        assertEquals(40, list().getCount());
        assertEquals(19, list().getFirstVisiblePosition());
        assertEquals("left", word(19));
        // With a connection the banner cover stays hidden, the interstitial has loaded and the ad
        // SDK has added its fragment.
        assertEquals(View.GONE, activity.adViewCover.getVisibility());
        assertTrue(activity.interstitial.isLoaded());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fenvaro_fragment_tag"));
    }

    @Test
    public void bannerCoverShowsWithoutConnectionAndOpensPaidApp() throws Exception {
        // Preparing again without a network hides the connection before launch; the cover then
        // shows, no interstitial loads, and a tap on the cover opens the paid edition's store
        // page.
        Device.prepare(false);
        launch();
        assertEquals(View.VISIBLE, activity.adViewCover.getVisibility());
        assertFalse(activity.interstitial.isLoaded());
        activity.adViewCover.performClick();
        assertEquals(Uri.parse("market://details?id=ru.ixviria.mnemotourist"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void reachingWindowEdgeLoadsNextWindowAndPositionSurvivesRestart() throws Exception {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        // Adds rows 41 to 1200 so the vocabulary is larger than one loaded window.
        for (int n = 41; n <= 1200; n++) {
            ContentValues cv = new ContentValues();
            cv.put("_id", n);
            cv.put("word", "word" + n);
            cv.put("transcription", "w" + n);
            cv.put("translate", "слово " + n);
            cv.put("key", "ключ " + n);
            cv.put("number", n);
            helper.db.insert("tbl_vocabulary", null, cv);
        }
        helper.putBookmark(700);
        helper.close();
        launch();
        // Numbers 201..1199 around the bookmark, which is shown at index 499.
        assertEquals(999, list().getCount());
        // The window starts at number 201, so 700 − 201 = 499 puts the bookmark's row first on
        // screen.
        assertEquals(499, list().getFirstVisiblePosition());
        assertEquals("word700", word(499));

        // A first visible position of 0 out of 999 is the top edge; in the new window 1..700,
        // number 201 sits at index 200.
        shadowOf(list()).getOnScrollListener().onScroll(list(), 0, 10, 999);
        loaded();
        // The first row (number 201) became the bookmark: window 1..700.
        assertEquals(700, list().getCount());
        assertEquals("word201", word(200));

        // First visible 690 plus 10 visible rows reaches the end of the 700-row window (690 + 10 =
        // 700), so a 999-row window loads with number 691 first on screen.
        shadowOf(list()).getOnScrollListener().onScroll(list(), 690, 10, 700);
        loaded();
        assertEquals(999, list().getCount());
        assertEquals("word691", word(list().getFirstVisiblePosition()));

        // Destroying and launching again shows the position was stored, not only held in memory.
        controller.pause().stop().destroy();
        launch();
        assertEquals("word691", word(list().getFirstVisiblePosition()));
    }

    @Test
    public void searchListsEnglishOrRussianMatchesAndToastsWhenNothingFound() throws Exception {
        launch();
        // Latin letters search the English words: "ta" matches only taxi, and its row has a
        // favourites checkbox.
        search("ta");
        assertEquals(MainActivity.STATE_SEARCH, activity.state);
        assertEquals(1, list().getCount());
        assertEquals("taxi", word(0));
        assertNotNull(row(0).findViewById(R.id.checkBoxViewListItem));

        // Cyrillic input sets searchDirection to 2 and matches Russian entries; these rows have no
        // checkbox, and their text includes the English word, here train.
        search("по");
        assertEquals(2, activity.searchDirection);
        assertEquals(3, list().getCount());
        assertEquals(Arrays.asList("«Помогите!»", "поезд", "помогать"), Arrays.asList(word(0), word(1), word(2)));
        assertNull(row(0).findViewById(R.id.checkBoxViewListItem));
        assertTrue(((TextView) row(1)).getText().toString().contains("train"));

        // When nothing matches, the list is empty and the toast joins two strings with a newline.
        search("zzz");
        assertEquals(0, list().getCount());
        assertEquals(string(R.string.toast_search_empty) + "\n" + string(R.string.toast_search_empty2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnRowOpensArticleWithItsWord() throws Exception {
        launch();
        // Position 4 with id 5 is the fifth row, bread, and the started intent carries that word
        // as a string extra.
        list().performItemClick(row(4), 4, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bread", intent.getStringExtra("word"));

        // The article is built from that same intent, which proves the extra is enough to show the
        // word, transcription, translation and key.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        assertEquals("bread [bred]", ((TextView) article.findViewById(R.id.articleTextViewWord)).getText().toString());
        assertEquals("сущ. хлеб", ((TextView) article.findViewById(R.id.articleTextViewTranslate)).getText().toString());
        assertEquals("Ключ: Жить без хлеба — БРЕД", ((TextView) article.findViewById(R.id.articleTextViewKey)).getText().toString());
    }

    @Test
    public void longPressBookmarksAndBookmarksScreenListsJumpsAndDeletes() throws Exception {
        launch();
        // Long-pressing position 2 adds a bookmark, and the row's icon then comes from the
        // bookmark drawable; position 30 adds a second one.
        longPress(2);
        assertEquals(string(R.string.toast_bookmarks_add), ShadowToast.getTextOfLatestToast());
        ImageView icon = (ImageView) row(2).findViewById(R.id.imageViewBookmark);
        assertEquals(R.drawable.ic_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
        longPress(30);

        menu(R.id.menu_bookmarks);
        assertEquals(MainActivity.STATE_BOOKMARKS, activity.state);
        assertEquals(string(R.string.title_activity_main_bookmarks), activity.getTitle());
        // bill (position 2) lists before shop (position 30).
        assertEquals(Arrays.asList("bill", "shop"), Arrays.asList(word(0), word(1)));
        String date = ((TextView) row(0).findViewById(R.id.textViewBookmarksDate)).getText().toString();
        // The date must be three two-digit fields joined by slashes, then hours and minutes; the
        // message shows the real text on failure.
        assertTrue(date, date.matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        // The cross deletes one bookmark.
        click(row(1).findViewById(R.id.imageViewBookmarksDeleteListItem));
        assertEquals(string(R.string.toast_bookmarks_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getCount());

        // A tap jumps to the word in the vocabulary.
        list().performItemClick(row(0), 0, 3);
        loaded();
        assertEquals(MainActivity.STATE_VOCABULARY, activity.state);
        assertEquals(2, list().getFirstVisiblePosition());

        // A second long press removes it; "clear" asks first, and on an empty list only toasts.
        menu(R.id.menu_bookmarks);
        // Clear asks for confirmation first; after the positive button the list is empty and the
        // empty-bookmarks toast shows. After the dialog record is reset, a second clear on the
        // empty list opens no dialog.
        menu(R.id.menu_bookmarks_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.dialog_bookmarks_clear), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(0, list().getCount());
        assertEquals(string(R.string.toast_bookmarks_empty), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.reset();
        menu(R.id.menu_bookmarks_clear);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        menu(R.id.menu_bookmarks_about);
        // The about-bookmarks item opens help article 7.
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("article_num", 0));
        // Back from bookmarks returns to the vocabulary, where the test long-presses position 0
        // twice.
        activity.onBackPressed();
        loaded();
        longPress(0);
        longPress(0);
        assertEquals(string(R.string.toast_bookmarks_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkBoxAddsFavouritesListedNewestFirstAndClearAsksFirst() throws Exception {
        launch();
        // The checkbox on a vocabulary row adds that word to favourites.
        click(row(0).findViewById(R.id.checkBoxViewListItem));
        assertEquals(string(R.string.toast_favorites_add), ShadowToast.getTextOfLatestToast());
        // The short sleep gives the two favourites different times, which makes the newest-first
        // order certain: bus (position 5) before airport (position 0).
        Thread.sleep(5);
        click(row(5).findViewById(R.id.checkBoxViewListItem));
        assertTrue(((CheckBox) row(5).findViewById(R.id.checkBoxViewListItem)).isChecked());

        menu(R.id.menu_favorites);
        assertEquals(MainActivity.STATE_FAVORITES, activity.state);
        assertEquals(Arrays.asList("bus", "airport"), Arrays.asList(word(0), word(1)));
        // Unchecking in the favourites list deletes the word at once, and the list reloads with
        // one row.
        click(row(0).findViewById(R.id.checkBoxViewListItem));
        assertEquals(string(R.string.toast_favorites_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getCount());

        menu(R.id.menu_favorites_clear);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.dialog_favorites_clear), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals(0, list().getCount());
        ShadowAlertDialog.reset();
        // The empty-favourites toast is checked after the second clear, the one that opened no
        // dialog.
        menu(R.id.menu_favorites_clear);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(string(R.string.toast_favorites_empty), ShadowToast.getTextOfLatestToast());

        // Both the home item and Back leave favourites for the vocabulary, and Back there does not
        // finish the activity.
        menu(android.R.id.home);
        assertEquals(MainActivity.STATE_VOCABULARY, activity.state);
        menu(R.id.menu_favorites);
        activity.onBackPressed();
        loaded();
        assertEquals(MainActivity.STATE_VOCABULARY, activity.state);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void speakerSpeaksTheWordInUkEnglish() throws Exception {
        // UK English is registered as available before launch so the activity's language check on
        // the speech engine can choose it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        launch();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test delivers init success itself before tapping the speaker icon of row 7, coffee.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(row(7).findViewById(R.id.imageViewListItem));
        assertEquals("coffee", tts.getLastSpokenText());
        assertEquals(Locale.UK, tts.getCurrentLanguage());
        // A player that can't open the spoken word's address is not prepared.
        activity.Speech("coffee");
    }

    @Test
    public void voiceSearchNeedsConnectionAndRecogniserAndFillsTheSearch() throws Exception {
        launch();
        // An empty search opens the search view first, so the recognised text has a view to go
        // into.
        SearchView searchView = search("");
        menu(R.id.menu_voice_search);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The recogniser result holds two hypotheses; the first, sea, fills the query and is
        // searched.
        shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("sea", "see"))));
        loaded();
        assertEquals("sea", searchView.getQuery().toString());
        assertEquals("sea", word(0));

        menu(R.id.menu_voice_settings);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once activities are checked, the recognizer intent finds no handler, so voice search
        // shows the no-voice-input toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu(R.id.menu_voice_search);
        assertEquals(string(R.string.toast_no_voice_input), ShadowToast.getTextOfLatestToast());
        // Offline, voice search shows the no-connection toast instead.
        Device.connect(false);
        menu(R.id.menu_voice_search);
        assertEquals(string(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());
    }

    private Intent next() {
        // Each call removes one intent from the shadow's queue, so two calls return two different
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsChooseColourSetAndFontSizeThatTheScreensRead() throws Exception {
        launch();
        // Before any settings are saved, the activity uses the night style.
        assertEquals(R.style.StyleNight, activity.getThemeResId());
        menu(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
        ((ListPreference) settings.findPreference("colour_set")).setValue("1");
        ((ListPreference) settings.findPreference("font_size")).setValue("24");

        launch();
        assertEquals(R.style.StyleDay, activity.getThemeResId());
        TextView text = (TextView) row(0).findViewById(R.id.textViewListItem);
        // The font size setting is in sp, so the pixel size is 24 × scaledDensity.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        ImageView speaker = (ImageView) row(0).findViewById(R.id.imageViewListItem);
        // Colour set 1 gives the day style and the light speaker icon.
        assertEquals(R.drawable.ic_volume_on_light, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    private AboutActivity about(int menuId, int article) throws Exception {
        // Opens a help item, checks the article number in the started intent, then builds
        // AboutActivity from that intent.
        menu(menuId);
        Intent intent = next();
        assertEquals(article, intent.getIntExtra("article_num", 0));
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void helpArticlesShowTheirTextTableAndLinks() throws Exception {
        launch();
        AboutActivity about = about(R.id.menu_about_edition, 1);
        assertTrue(text(about, R.id.aboutTextView2).contains("Мнемо-разговорник: Турист (бесплатный)"));
        assertEquals("Мнемо-разговорник: Деловой (бесплатный)", text(about, R.id.aboutTextView43).trim());
        // The other edition's name is a link to its store page.
        about.findViewById(R.id.aboutTextView43).performClick();
        assertEquals(Uri.parse("market://details?id=ru.ixviria.mnemobusinessfree"), shadowOf(about).getNextStartedActivity().getData());

        about = about(R.id.menu_about_instruction, 3);
        assertEquals(View.VISIBLE, about.findViewById(R.id.aboutTextView5).getVisibility());
        TableLayout table = (TableLayout) about.findViewById(R.id.aboutTableLayout);
        StringBuilder cells = new StringBuilder();
        // Flattens the table into text: each cell ends with a bar, each row with a newline, and a
        // child that is not a TableRow counts as one cell.
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow) {
                for (int j = 0; j < ((TableRow) child).getChildCount(); j++)
                    cells.append(((TextView) ((TableRow) child).getChildAt(j)).getText()).append('|');
            } else {
                cells.append(((TextView) child).getText()).append('|');
            }
            cells.append('\n');
        }
        // So a heading, an empty row, the header row and the first data row must appear in that
        // order.
        assertTrue(cells.toString(), cells.toString().contains("Английские приставки|\n|\nПриставка|Значение|Пример|\nun-|не-, без-|"));
        assertTrue(cells.toString(), cells.toString().contains("Английские суффиксы|\n|\nСуффикс|Значение|Пример|\n-er|"));

        about = about(R.id.menu_about_license, 4);
        assertTrue(text(about, R.id.aboutTextView3).contains("Версия программы: 1.0"));
        // The ad-off article links to the paid edition's store page.
        about = about(R.id.menu_ad_off, 5);
        about.findViewById(R.id.aboutTextView3).performClick();
        assertEquals(Uri.parse("market://details?id=ru.ixviria.mnemotourist"), shadowOf(about).getNextStartedActivity().getData());
        assertEquals("Об авторе", text(about(R.id.menu_about_author, 2), R.id.aboutTextView1).trim());
        assertTrue(text(about(R.id.menu_about_key, 6), R.id.aboutTextView2).contains("Цветом"));
        assertEquals("О закладках", text(about(R.id.menu_about_bookmarks, 7), R.id.aboutTextView1).trim());
    }

    @Test
    public void rateAndShareUseThisAppsStorePage() throws Exception {
        launch();
        menu(R.id.menu_about_evaluate);
        assertEquals(Uri.parse("market://details?id=ru.ixviria.mnemotouristfree"), next().getData());
        // The share intent is read from the chooser history model under the default share history
        // file name, the one ShareActionProvider uses unless another is set.
        Intent share = ActivityChooserModel.get(activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Мнемо-разговорник: Турист (бесплатный)\nhttps://play.google.com/store/apps/details?id=ru.ixviria.mnemotouristfree",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void interstitialShowsOnListedItemsAtMostEveryTwoMinutesAndOnBack() throws Exception {
        launch();
        // One minute ago is within the two-minute gap, so opening favourites leaves ad_time
        // unchanged.
        activity.ad_time = System.currentTimeMillis() - 60 * 1000;
        long recent = activity.ad_time;
        menu(R.id.menu_favorites);
        assertEquals(recent, activity.ad_time);

        // 121 seconds ago is past the gap, so opening bookmarks shows the interstitial and sets
        // ad_time to now.
        activity.ad_time = System.currentTimeMillis() - 121 * 1000;
        menu(R.id.menu_bookmarks);
        assertTrue(activity.ad_time > recent);
        // The stand-in closes it at once and the app loads the next one.
        Device.waitFor(() -> activity.interstitial.isLoaded());

        // ad_time 1 is long past, yet settings leaves it at 1, so opening settings shows no ad.
        activity.ad_time = 1;
        menu(R.id.menu_settings);
        assertEquals(1, activity.ad_time);

        // The first Back leaves settings; with ad_time recent again, the second Back from the
        // vocabulary still shows an ad and finishes the activity.
        activity.onBackPressed();
        loaded();
        activity.ad_time = recent;
        activity.onBackPressed();
        assertTrue(activity.ad_time > recent);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderDatabaseIsReplacedKeepingFavouritesBookmarksAndPosition() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the user tables exist, holding favourite 8, bookmark 31 with its time, and saved
        // bookmark 12, and the file carries the current version number.
        old.execSQL("CREATE TABLE tbl_favorites (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE tbl_bookmarks (_id INTEGER PRIMARY KEY, creation_date INTEGER)");
        old.execSQL("CREATE TABLE tbl_settings (_id INTEGER PRIMARY KEY, bookmark INTEGER)");
        old.execSQL("INSERT INTO tbl_favorites VALUES (8)");
        old.execSQL("INSERT INTO tbl_bookmarks VALUES (31, 1700000000000)");
        old.execSQL("INSERT INTO tbl_settings VALUES (1, 12)");
        old.setVersion(DBHelper.DB_VERSION);
        old.close();

        launch();
        // After launch the packaged words are back with the user data kept: bookmark 12 shows east
        // first, favourite 8 is coffee, and bookmark 31 is shop with its creation time unchanged.
        assertEquals("east", word(list().getFirstVisiblePosition()));
        menu(R.id.menu_favorites);
        assertEquals(Arrays.asList("coffee"), Arrays.asList(word(0)));
        menu(R.id.menu_bookmarks);
        assertEquals(1, list().getCount());
        assertEquals("shop", word(0));
        Cursor c = (Cursor) list().getItemAtPosition(0);
        assertEquals(1700000000000L, c.getLong(c.getColumnIndex("creation_date")));
    }

    @Test
    public void recreatedActivityKeepsStateSearchTextAdTimeAndCounters() throws Exception {
        server.stop();
        // Visit and query counts of 41 and 7 are seeded in preferences before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("fenvaro_visit_count", 41).putInt("fenvaro_query_count", 7).commit();
        launch();
        // The query is submitted this time, and ad_time is set to a value the test can recognise.
        search("bre").setQuery("bre", true);
        activity.ad_time = 12345;

        controller.recreate();
        activity = controller.get();
        // After recreate the test waits for a one-row list instead of the progress bar.
        Device.waitFor(() -> activity.adapter != null && list().getCount() == 1);
        assertEquals(MainActivity.STATE_SEARCH, activity.state);
        assertEquals("bread", word(0));
        assertEquals(12345, activity.ad_time);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Each count has gone up by one, 41 to 42 and 7 to 8, and the saved bundle also holds the
        // filter text.
        assertEquals(42, saved.getInt("STATE_FENVARO_VISIT"));
        assertEquals(8, saved.getInt("STATE_FENVARO_QUERY"));
        assertEquals("bre", saved.getString("STATE_SEARCHFILTER"));
    }
}
