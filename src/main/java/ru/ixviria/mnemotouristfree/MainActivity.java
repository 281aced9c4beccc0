/*
 * The main screen of a dictionary app. It lists dictionary articles from SQLite through a
 * CursorLoader, in one of four modes held in `state`: vocabulary, favorites, search and bookmarks.
 * `setState` adjusts the action bar and restarts the loader. `MyCursorLoader` then reads the
 * activity's state, search filter and bookmark on a background thread, and `onLoadFinished` builds
 * a fresh adapter and positions the list. In vocabulary mode, scrolling records the top article's
 * number as the bookmark and reloads the window when either end is reached. The class also handles
 * text and voice search, pronunciation, a one-time migration of favorites and bookmarks when an
 * old database is found, and, in the free edition, ads and FenvaRo counters that survive rotation
 * and restarts.
 */
package ru.ixviria.mnemotouristfree;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoFragment;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.Unit;

public class MainActivity extends  MnemoActivity implements LoaderManager.LoaderCallbacks<Cursor>,TextToSpeech.OnInitListener {
    private ActionBar actionBar;
    private AudioManager audioManager;  // для контроля громкости
    DBHelper dbHelper;
    /**
     * Upper bound used when positioning the vocabulary list after a load: the selected index is
     * min(bookmark, this) minus one.
     */
    static final int DB_WINDOW_WIDTH = 500;  //Размер окна для загрузки больших таблиц
    /**
     * Screen modes stored in `state`; `setState` and the listeners branch on these values, and
     * `onSaveInstanceState` stores the current one under STATE_STATE.
     */
    public static final int STATE_VOCABULARY = 1;
    public static final int STATE_FAVORITES = 2;
    public static final int STATE_SEARCH = 3;
    public static final int STATE_BOOKMARKS =4;
    private static final String STATE_STATE = "STATE_STATE";
    private static final String STATE_SEARCHFILTER = "STATE_SEARCHFILTER";
    private static final String STATE_AD_TIME = "STATE_AD_TIME";
    private static final String STATE_FENVARO_QUERY = "STATE_FENVARO_QUERY";
    private static final String STATE_FENVARO_VISIT = "STATE_FENVARO_VISIT";
    /**
     * Mode requested most recently; `MyCursorLoader` reads it on the loader thread when it builds
     * the query.
     */
    int state;
    /**
     * Mode of the cursor that is actually displayed; it is copied from `state` only in
     * `onLoadFinished`, so it lags behind `state` while a load is running.
     */
    public int stateReal;
    /**
     * Set from `MnemoUtils.getSearchDirection` on each non-empty query; the code here
     * distinguishes 1 from 2 for bookmarking, layout choice and the article key.
     */
    public int searchDirection = 1; //Используется для подсказки - в какую сторону переводить запрос.
    private Menu menu;
    private ShareActionProvider shareActionProvider;
    private SearchView menuSearchView;
    VocabularyArticleCursorAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    /**
     * Number of the top visible vocabulary article; it is saved through `dbHelper` on pause and
     * destroy and passed to `getData` to select the window.
     */
    private int bookmarkVocabulary; // запоминает закладку словаря в режиме STATE_VOCABULARY
    /**
     * True from `requeryListView` until `afterRequeryListView` finishes; `onScroll` checks it so
     * that reaching an edge does not restart the loader again while a load is pending.
     */
    private boolean flagListUpdating = false;
    /**
     * Highest article number, read once after the database update; `onScroll` compares against it
     * to tell whether the window already reaches the last article.
     */
    private int dbMaxRow;
    /**
     * Per-event counters reported to FenvaRo; they wrap at 1000, are reset to 0 when FenvaRo
     * returns a unit, and are persisted in the bundle and in default SharedPreferences.
     */
    private int fenvaroQueryCount = 0;
    private int fenvaroVisitCount = 0;
    /**
     * Live search text written by `onQueryTextChange` and read by the loader; it is saved only
     * while in search mode.
     */
    private String toSaveSearchFilter;
    /**
     * Search text restored from the bundle; `onCreateOptionsMenu` puts it back into the search
     * view after recreation.
     */
    private String fromSaveSearchFilter;

    /**
     * Loader that defers the query to `DBHelper.getData`, using the activity's current mode,
     * filter and bookmark at the moment the background load runs rather than when the loader was
     * created. The context must be the MainActivity, because it is cast.
     */
    static class MyCursorLoader extends CursorLoader {
        DBHelper db;
        MainActivity mainActivity;

        public MyCursorLoader(Context context, DBHelper db) {
            super(context);
            this.db = db;
            mainActivity = (MainActivity)context;
        }

        /**
         * Runs off the UI thread and reads the activity fields without synchronization; the values
         * are set on the UI thread before `restartLoader` is called.
         */
        @Override
        public Cursor loadInBackground() {
            // реальная загрузка Cursor
            Cursor cursor = db.getData(mainActivity.state, mainActivity.toSaveSearchFilter, mainActivity.bookmarkVocabulary);
            return cursor;
        }
    }
    /**
     * Builders are kept and reused, so each `show()` creates a new dialog with the same buttons.
     */
    private AlertDialog.Builder favoritesDialog;
    private AlertDialog.Builder bookmarksDialog;

    private static final String FENVARO_FRAGMENT_TAG = "fenvaro_fragment_tag";
    /**
     * Headless fragment found by tag on recreation, so that only one instance is ever added.
     */
    private FenvaRoFragment fenvaroFragment;

    private TextToSpeech tts;
    private static final float SPEECH_RATE = 0.8f;

    // onCreate
    // ------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: the database is migrated before the bookmark and the row
        // count are read, and the listeners, dialogs and loader exist before `setState` triggers
        // the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Инициализация TTS
        tts = new TextToSpeech(this, this);

        // Вывод кнопки меню на Action Bar
        makeActionOverflowMenuShown();
        // Получение Action Bar
        actionBar = getActionBar();

        // Установка словаря
        dbHelper = new DBHelper(this);
        // This may replace the database file and recreate `dbHelper`, so `getBookmark` and
        // `getMaxRow` must follow it to read the new file.
        updateDatabase();
        bookmarkVocabulary = dbHelper.getBookmark();
        dbMaxRow = dbHelper.getMaxRow();

        // The listeners are field initializers that read `state` at event time, so they need no
        // re-registration when the mode changes.
        listView.setOnItemLongClickListener(listViewOnItemLongClickListener);
        listView.setOnItemClickListener(listViewOnItemClickListener);
        listView.setOnScrollListener(listViewOnScrollListener);

        // Создание диалогового окна очистки избранного
        favoritesDialog = new AlertDialog.Builder(this);
        favoritesDialog.setTitle(R.string.dialog_favorites);
        favoritesDialog.setMessage(R.string.dialog_favorites_clear);

        // Кнопка Отмена
        favoritesDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Кнопка Ok
        favoritesDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing empties the table and then reloads the current list, which turns empty
                // and shows the favorites-empty toast.
                dbHelper.clearFavorites();
                requeryListView();
            }
        });

        // Закрывается по нажатию НАЗАД
        favoritesDialog.setCancelable(true);
        favoritesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Создание диалогового окна очистки закладок
        bookmarksDialog = new AlertDialog.Builder(this);
        bookmarksDialog.setTitle(R.string.dialog_bookmarks);
        bookmarksDialog.setMessage(R.string.dialog_bookmarks_clear);

        // Кнопка Отмена
        bookmarksDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Кнопка Ok
        bookmarksDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dbHelper.clearBookmarks();
                requeryListView();
            }
        });

        // Закрывается по нажатию НАЗАД
        bookmarksDialog.setCancelable(true);
        bookmarksDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // With no bundle, or no stored mode, the screen starts in vocabulary mode.
        int savedState = STATE_VOCABULARY;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_STATE)) {
            savedState = savedInstanceState.getInt(STATE_STATE);
        }

        // Запоминаем время показа рекламы
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_AD_TIME)) {
            // Across recreation the previous ad timestamp is kept; on a fresh start the timer
            // begins now.
            ad_time = savedInstanceState.getLong(STATE_AD_TIME);
        } else {
            ad_time = System.currentTimeMillis();
        }

        // Запоминаем текущий фильтр поиска
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SEARCHFILTER)) {
            // The filter is present only if the activity was saved while in search mode.
            fromSaveSearchFilter = savedInstanceState.getString(STATE_SEARCHFILTER);
        }

        // Инициализация лоадера для списка
        getLoaderManager().initLoader(0, null, this);

        // `stateReal` is primed so that `onScroll` can read bookmarks before the first load
        // completes. For STATE_SEARCH, `setState` only stores the mode, with no reload or action
        // bar change.
        stateReal = savedState;
        setState(savedState);

        // Инициализация AdMob и FenvaRo
        if (isAppFree) {

            setupAdmobBanner();

            setupAdmobInterstitial();

            // FenvaRoInit

            String fenvaroAppId = getResources().getStringArray(R.array.fenvaro_app_id)[appEdition - 1];
            // `appEdition` is used as a 1-based index into the per-edition id and secret arrays,
            // so edition 1 takes element 0.
            String fenvaroAppSecret = getResources().getStringArray(R.array.fenvaro_app_secret)[appEdition - 1];
            FenvaRo.getInstance();
            FenvaRo.init(getApplication(), fenvaroAppId, fenvaroAppSecret).setTopActivity(this);

            // Получение ссылки на фрагмент
            fenvaroFragment = (FenvaRoFragment) getFragmentManager().findFragmentByTag(FENVARO_FRAGMENT_TAG);
            // After rotation the fragment manager has already restored the fragment under this
            // tag, so a new one is added only when none exists.
            if (fenvaroFragment == null) {
                // Объект не найден - создаём новый и добавляем в фоновый режим.
                fenvaroFragment = new FenvaRoFragment();
                getFragmentManager().beginTransaction().add(fenvaroFragment, FENVARO_FRAGMENT_TAG).commit();
            }

            // FenvaRoInitEnd

            // Запоминаем fenvaroQueryCount
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_FENVARO_QUERY)) {
                // The bundle value wins over SharedPreferences, so an in-memory count is not
                // replaced by the older persisted value.
                fenvaroQueryCount = savedInstanceState.getInt(STATE_FENVARO_QUERY);
            } else {
                fenvaroQueryCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("fenvaro_query_count", 0);
            }

            // Запоминаем fenvaroVisitCount
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_FENVARO_VISIT)) {
                fenvaroVisitCount = savedInstanceState.getInt(STATE_FENVARO_VISIT);
            } else {
                // A visit is counted only on a fresh start (no bundle entry), not on rotation. The
                // count wraps modulo 1000, e.g. 999 becomes 0, and is then reported as a FenvaRo
                // moment.
                fenvaroVisitCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("fenvaro_visit_count", 0);
                // Увеличиваем fenvaroVisitCount и проверяем на возможность вывода рекламы
                fenvaroVisitCount = (fenvaroVisitCount+1) % 1000;
                FenvaRo.getInstance().saveMoment(getResources().getString(R.string.fenvaro_moment_visit), fenvaroVisitCount, new Callback() {
                    @Override
                    public void onFailed(FenvaRo fenvaro, Exception e) {

                    }

                    @Override
                    public void onFinished(FenvaRo fenvaro, Unit unit) {
                        // When FenvaRo returns a unit, the counter restarts from 0 before the unit
                        // is shown.
                        fenvaroVisitCount = 0;

                        unit.show(context);
                    }
                });

            }
        }
    }
    // End Create


    /**
     * Сохранение состояния, активити уничтожается при смене ориентации и разных других происшествиях
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // The mode, ad timestamp and, for the free edition, both counters are saved, so that
        // `onCreate` can tell recreation from a fresh start.
        saveInstanceState.putInt(STATE_STATE, state);
        saveInstanceState.putLong(STATE_AD_TIME, ad_time);
        if (isAppFree) {
            saveInstanceState.putInt(STATE_FENVARO_QUERY, fenvaroQueryCount);
            saveInstanceState.putInt(STATE_FENVARO_VISIT, fenvaroVisitCount);

        }
        // The filter is stored only in search mode, so a restored bundle that contains it implies
        // the search view should be reopened.
        if (state == STATE_SEARCH) { //Запоминаем текущий фильтр поиска только если мы в поиске
            saveInstanceState.putString(STATE_SEARCHFILTER, toSaveSearchFilter);
        }
        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * Метод принудительного вывода кнопки меню на Action Bar
     */
    private void makeActionOverflowMenuShown() {
        // Uses reflection to set the private `sHasPermanentMenuKey` flag of ViewConfiguration to
        // false, so that the action bar shows an overflow button even on devices with a hardware
        // menu key. If the field is absent, `getDeclaredField` throws and the catch leaves
        // everything unchanged.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }



    /**
     * Persists the current vocabulary position through `dbHelper`; it is called from both
     * `onPause` and `onDestroy`.
     */
    private void saveBookmark() {
        dbHelper.putBookmark(bookmarkVocabulary);
    }

    @Override
    protected void onPause() {
        // Saving on each pause keeps the position even if the process is killed later without
        // `onDestroy`.
        saveBookmark();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (isAppFree) {
            // The counters are copied to default SharedPreferences, where `onCreate` reads them
            // when no bundle is present.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putInt("fenvaro_query_count", fenvaroQueryCount);
            editor.putInt("fenvaro_visit_count", fenvaroVisitCount);
            editor.apply();
        }
        saveBookmark();
        // The loader is torn down before `dbHelper.close()`, so no background load is left reading
        // the database after it is closed.
        getLoaderManager().destroyLoader(0);
        dbHelper.close();
        // Выключение TTS
        tts.shutdown();
        releaseMP();
        super.onDestroy();
    }

    private void requeryListView() {
        // Marks a load in progress and shows the spinner. `restartLoader` then discards any
        // running load and builds a new `MyCursorLoader`, and `onLoadFinished` clears both.
        flagListUpdating = true;
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(0, null, this);
    }

    // Методы работы с ListView
    // ----------------------------------------------
    private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener =
        new AdapterView.OnItemLongClickListener() {
            // Toggles a bookmark on long click in vocabulary mode, or in search mode with
            // direction 1. Because `&` binds tighter than `||`, the test reads `vocabulary ||
            // (search && direction 1)`. The event is always consumed.
            @Override
            public boolean onItemLongClick(
                AdapterView<?> parent, View view, int position, long id) {
                // Long Click в списке словаря и поиска
                // Добавляем в закладки или убираем
                if (state == STATE_VOCABULARY ||
                    state == STATE_SEARCH & searchDirection == 1) {
                    Cursor cursor = (Cursor)parent.getItemAtPosition(position);
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int idFavoritesColIndex = cursor.getColumnIndex("_id_bookmarks");
                    // A null `_id_bookmarks` column in the row means the article is not yet
                    // bookmarked, so the click adds the bookmark; otherwise it removes it.
                    if (cursor.isNull(idFavoritesColIndex)) {
                        dbHelper.addBookmark(_id);
                        // The displayed cursor is re-queried in place so the row's bookmark mark
                        // updates without a full loader restart.
                        cursor.requery();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.toast_bookmarks_add, Toast.LENGTH_SHORT).show();
                    } else {
                        dbHelper.delBookmark(_id);
                        cursor.requery();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, R.string.toast_bookmarks_delete, Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }
        };


    private AdapterView.OnItemClickListener listViewOnItemClickListener =
        new AdapterView.OnItemClickListener() {

            // In vocabulary, search and favorites modes a click opens ArticleActivity with the
            // row's fields. In bookmarks mode it jumps back to that article in the vocabulary.
            @Override
            public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
                // Click в списке
                // Переходим на описание
                if (state == STATE_VOCABULARY || state == STATE_SEARCH || state == STATE_FAVORITES) {
                    Cursor cursor = (Cursor)parent.getItemAtPosition(position);
                    Intent intent = new Intent(context, ArticleActivity.class);
                    intent.putExtra("search_direction", searchDirection);
                    intent.putExtra("word", cursor.getString(cursor.getColumnIndex("word")));
                    intent.putExtra("translate", cursor.getString(cursor.getColumnIndex("translate")));
                    intent.putExtra("transcription", cursor.getString(cursor.getColumnIndex("transcription")));
                    // For direction-2 search results an empty key is passed instead of the row's
                    // `key` column.
                    intent.putExtra("key", (searchDirection == 2 & state == STATE_SEARCH) ? "" : cursor.getString(cursor.getColumnIndex("key")));
                    startActivity(intent);
                }
                // Переходим к закладке в словаре
                if (state == STATE_BOOKMARKS) {
                    // The bookmarked row's `number` becomes the vocabulary position, and
                    // `setState` then loads the window around it.
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    bookmarkVocabulary = cursor.getInt(cursor.getColumnIndex("number"));
                    setState(STATE_VOCABULARY);
                }
            }
        };

    private AbsListView.OnScrollListener listViewOnScrollListener =
            new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // In vocabulary mode this tracks the top article as the bookmark and reloads the
                // window when the list reaches either end of it.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // An empty list has no item at `firstVisibleItem`, so the whole block is
                    // skipped.
                    if (state == STATE_VOCABULARY && listView.getCount() > 0) {
                        // The bookmark is read only when the displayed cursor is a vocabulary
                        // cursor. Right after leaving bookmarks mode, `state` is already
                        // vocabulary while the bookmarks cursor is still shown, and its `number`
                        // must not overwrite the chosen bookmark.
                        if (stateReal == STATE_VOCABULARY) {
                            Cursor cursor = (Cursor)view.getItemAtPosition(firstVisibleItem);
                            bookmarkVocabulary = cursor.getInt(cursor.getColumnIndex("number"));
                        }
                        // Without this guard each scroll event at an edge would restart the loader
                        // again before the previous load finished.
                        if (flagListUpdating==false) {
                            // `up`: the top row is visible and the bookmark is not article 1.
                            // `down`: the last loaded row is visible and bookmark +
                            // visibleItemCount - 1 differs from `dbMaxRow`. For example, with
                            // bookmark 1 and the top row visible, no reload happens upward.
                            boolean up = firstVisibleItem == 0 & bookmarkVocabulary-1 != 0;
                            boolean down = firstVisibleItem+visibleItemCount == totalItemCount &
                                      bookmarkVocabulary+visibleItemCount-1 != dbMaxRow;
                            if (up | down) {
                                requeryListView();
                            }
                        }
                    }
                }

            };


    private void afterRequeryListView(Cursor c) {
        // An empty result shows a toast specific to the mode. Vocabulary mode gives none, and
        // search mode gives one only for a non-empty filter.
        if (c.getCount() == 0) {
            String msg = "";
            if (state == STATE_SEARCH && toSaveSearchFilter != null &&
                    ! toSaveSearchFilter.equals("")) {
                // Пустой результат поиска
                msg = getResources().getString(R.string.toast_search_empty);
                // When the running edition is not the highest one, a second hint line is appended.
                int app_edition = getResources().getInteger(R.integer.app_edition);
                int app_edition_max = getResources().getInteger(R.integer.app_edition_max);
                if (app_edition != app_edition_max) {
                    msg += "\n" + getResources().getString(R.string.toast_search_empty2);
                }
            }
            if (state == STATE_FAVORITES) {
                // Пустой результат избранного
                msg = getResources().getString(R.string.toast_favorites_empty);
            }
            if (state == STATE_BOOKMARKS) {
                // Пустой результат закладок
                msg = getResources().getString(R.string.toast_bookmarks_empty);
            }
            if (! msg.equals("")) {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, (getResources().getInteger(R.integer.toast_top_position)));
                toast.show();
            }
        }

        // A new adapter is created on every load instead of swapping the cursor, so that the row
        // layout can change with the mode and search direction.
        String[] from = new String[]{"word"};
        int[] to = new int[]{R.id.textViewListItem};
        int res;
        if (state == STATE_BOOKMARKS) {
            res = R.layout.list_item_bookmarks;
        } else {
            // Bookmarks use their own row layout. Direction-2 search uses the `ru_en` layout, and
            // every other case uses the default row.
            res = (state==STATE_SEARCH & searchDirection==2) ?
                    R.layout.list_item_ru_en : R.layout.list_item;
        }
        adapter = new VocabularyArticleCursorAdapter(this, res, c, from, to, 0);
        listView.setAdapter(adapter);
        if (state == STATE_VOCABULARY) {
            // The list is positioned at min(bookmark, DB_WINDOW_WIDTH) - 1. For example, bookmark
            // 30 selects index 29, and bookmark 1200 selects index 499.
            int listIndex = (bookmarkVocabulary < DB_WINDOW_WIDTH) ?
                                    bookmarkVocabulary : DB_WINDOW_WIDTH;
            listView.setSelection(listIndex - 1);
        }
        // Cleared only after the selection is set, so scroll events caused by `setSelection`
        // cannot trigger a second reload.
        flagListUpdating = false;
    }


    // SearchView是通过 MenuItem 来显示并实现其作用的
    // 在 onCreateOptionsMenu 创建SearchView
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated according to the current mode; `setState` calls
        // `invalidateOptionsMenu` when entering or leaving favorites and bookmarks to rebuild it.
        super.onCreateOptionsMenu(menu);

        this.menu = menu;

        // Favorites and bookmarks have their own menus with no search view, so `menuSearchView`
        // keeps the value from the last main menu, or null.
        if (state == STATE_FAVORITES) {
            // Если открываем пока избранное
            getMenuInflater().inflate(R.menu.menu_favorites, menu);
        } else if (state == STATE_BOOKMARKS) {
            // Если открываем пока закладки
            getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main, menu);

            // The share intent carries the title and a store link built from `appName`. Search
            // setup lives inside the `shareActionProvider` null check, so it is skipped if the
            // provider is missing.
            final MenuItem shareItem = menu.findItem(R.id.menu_share);
            shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

            if (shareActionProvider != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + "https://play.google.com/store/apps/details?id=" + appName);
                sendIntent.setType("text/plain");
                shareActionProvider.setShareIntent(sendIntent);


                // The ad-removal item is hidden in the paid edition.
                if (isAppFree == false) {
                    MenuItem menuItem = menu.findItem(R.id.menu_ad_off);
                    menuItem.setVisible(false);
                }

                final MenuItem searchItem = menu.findItem(R.id.menu_search);
                menuSearchView = (SearchView)searchItem.getActionView();
                menuSearchView.setQueryHint(getResources().getString(R.string.search_hint));

                // While the search view is expanded, the regular items are hidden and the voice
                // items shown. Collapsing it in search mode returns to the vocabulary list.
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        setMenuVisible(true);
                        if (state == STATE_SEARCH) {
                            setState(STATE_VOCABULARY);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        setMenuVisible(false);
                        return true;
                    }
                });

                menuSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // The keyboard is hidden and focus moved to the list, so results are
                        // visible after submit; the results themselves were already loaded by
                        // `onQueryTextChange`.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        listView.requestFocus();
                        // Учёт отправленных запросов для FenvaRo
                        if (isAppFree) {
                            // Each submitted query increments the counter, which wraps at 1000
                            // (999 becomes 0) and is reported to FenvaRo under the query moment.
                            fenvaroQueryCount = (fenvaroQueryCount + 1) % 1000;
                            FenvaRo.getInstance().saveMoment(getResources().getString(R.string.fenvaro_moment_query), fenvaroQueryCount, new Callback() {
                                @Override
                                public void onFailed(FenvaRo fenvaro, Exception e) {

                                }

                                @Override
                                public void onFinished(FenvaRo fenvaro, Unit unit) {
                                    // A returned unit resets the count and is shown immediately.
                                    fenvaroQueryCount = 0;

                                    unit.show(context);
                                }
                            });
                        }
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Запоминаем текущий фильтр поиска
                        toSaveSearchFilter = newText;
                        // Clearing the text keeps the current mode and list; only non-empty text
                        // switches to search, picks the direction and reloads.
                        if (!newText.equals("")) {
                            setState(STATE_SEARCH);

                            // Направление подбираем
                            searchDirection = MnemoUtils.getSearchDirection(newText);

                            // Search mode has no reload in `setState`, so the loader is restarted
                            // here with the new filter.
                            requeryListView();
                        }
                        return true;
                    }
                });
                // От поворота экрана остался фильтр поиска
                if (state == STATE_SEARCH) {
                    // After recreation in search mode, the search view is reopened and the saved
                    // text put back without submitting.
                    searchItem.expandActionView();
                    menuSearchView.setQuery(fromSaveSearchFilter, false);
                }
            }

        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean res = true;
        // Navigation to the reference sections, favorites, bookmarks, search and Up first calls
        // `showInterstitial(false)`, then performs the item's own action.
        int id = item.getItemId();

        // Если подразделы справочника открываются через Action Bar
        if (id == android.R.id.home ||
                id == R.id.menu_about_edition ||
                id == R.id.menu_about_author ||
                id == R.id.menu_about_instruction ||
                id == R.id.menu_about_key ||
                id == R.id.menu_about_license ||
                id == R.id.menu_about_bookmarks ||
                id == R.id.menu_bookmarks_about ||
                id == R.id.menu_favorites ||
                id == R.id.menu_bookmarks ||
                id == R.id.menu_search) {
            // Показываем interstitial
            showInterstitial(false);
        }


        if (id == android.R.id.home) {
            // При нажатии на кнопку Up (тип "назад" вверху страницы)
            setState(STATE_VOCABULARY);
        } else if (id == R.id.menu_about_edition) {
            // О версии
            Intent intent = new Intent(this, AboutActivity.class);
            // Each reference item opens AboutActivity with its own `article_num`, which selects
            // the article to show.
            intent.putExtra("article_num", 1);
            startActivity(intent);
        } else if (id == R.id.menu_about_author) {
            // Об авторе
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 2);
            startActivity(intent);
        } else if (id == R.id.menu_about_instruction) {
            // Инструкция
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 3);
            startActivity(intent);
        } else if (id == R.id.menu_about_key) {
            // Условные обозначения
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 6);
            startActivity(intent);
        } else if (id == R.id.menu_about_evaluate) {
            // Оцените нас
            int names_arr = isAppFree ? R.array.app_names_free : R.array.app_names;
            // The app name for the store link comes from the free or paid array, indexed by
            // `appEdition` - 1.
            String[] app_names = getResources().getStringArray(names_arr);
            String appName = app_names[appEdition - 1];
            MnemoUtils.gotoMarket(this, appName);
        } else if (id == R.id.menu_about_license) {
            // Лицензия
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 4);
            startActivity(intent);
        } else if (id == R.id.menu_ad_off) {
            // Внутренняя покупка
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 5);
            startActivity(intent);
        } else if (id == R.id.menu_about_bookmarks || id == R.id.menu_bookmarks_about) {
            // О закладках
            Intent intent = new Intent(this, AboutActivity.class);
            intent.putExtra("article_num", 7);
            startActivity(intent);
        } else if (id == R.id.menu_search) {
            // Поиск
        } else if (id == R.id.menu_favorites) {
            // Избранное
            setState(STATE_FAVORITES);
        } else if (id == R.id.menu_bookmarks) {
            // Закладки
            setState(STATE_BOOKMARKS);
        } else if (id == R.id.menu_settings) {
            // Настройки
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_voice_search) {
            // Поиск по произношению(требует подключение к интернету)
            if (MnemoUtils.hasConnection(context)) {
                // Voice search is started only with a connection. A missing recognizer activity is
                // caught and reported with a toast; the result arrives in `onActivityResult` under
                // REQUEST_CODE.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.toast_no_voice_input, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.menu_voice_settings) {
            // "Настроить" поиск по произношению => настройки клавиатуры
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            startActivity(intent);
        } else if (id == R.id.menu_favorites_clear) {
            // Избранное. Очистить избранное
            if (listView.getCount() == 0) {
                // With an empty list, a toast is shown instead of the confirmation dialog, so
                // clearing is offered only when there is something to clear.
                String msg = getResources().getString(R.string.toast_favorites_empty);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, (getResources().getInteger(R.integer.toast_top_position)));
                toast.show();
            } else {
                favoritesDialog.show();
            }
        } else if (id == R.id.menu_bookmarks_clear) {
            // Закладки. Очистить закладки
            if (listView.getCount() == 0) {
                String msg = getResources().getString(R.string.toast_bookmarks_empty);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, (getResources().getInteger(R.integer.toast_top_position)));
                toast.show();
            } else {
                bookmarksDialog.show();
            }
        } else {
            // Items not handled here go to the base class, and its result is returned.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void setState(int st) {
        // Keeps the previous mode so that the menu is rebuilt only when leaving favorites or
        // bookmarks, whose menus differ from the main one.
        int oldState = state;
        state = st;
        // Vocabulary, favorites and bookmarks each set the action bar and reload. STATE_SEARCH
        // falls to `default` and only records the mode, because the search listener reloads by
        // itself.
        switch (st) {
            case STATE_VOCABULARY:
                // Пользователь вернулся в словарь из закладок или из избранного
                // Очищаем Action Bar
                if (oldState == STATE_FAVORITES || oldState == STATE_BOOKMARKS) {
                    // From the initial mode 0 or from search, the main menu is already correct, so
                    // no rebuild is done.
                    invalidateOptionsMenu();
                }
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                actionBar.setSubtitle(subTitle);
                setTitle(R.string.title_activity_main);
                requeryListView();
                break;
            case STATE_FAVORITES:
                // Избранное
                invalidateOptionsMenu();
                // Меняем Action Bar
                actionBar.setDisplayHomeAsUpEnabled(true); //показываем кнопку Up (тип "назад" вверху страницы)
                actionBar.setSubtitle(null); //убираем подзаголовок
                setTitle(R.string.title_activity_main_favorites);
                requeryListView();
                break;
            case STATE_BOOKMARKS:
                // Закладки
                invalidateOptionsMenu();
                actionBar.setDisplayHomeAsUpEnabled(true); //показываем кнопку Up (тип "назад" вверху страницы)
                actionBar.setSubtitle(null); //убираем подзаголовок
                setTitle(R.string.title_activity_main_bookmarks);
                requeryListView();
                break;
            // Any other value, including STATE_SEARCH, only changes `state`.
            default:
                break;
        }
    }

    private void setMenuVisible(boolean isVisible) {
        // Убираем/Добавляем кнопки когда SearchView становистя полноэкранным/возвращается
        if (menu != null) {
            // These ids exist in the main menu only; the method is called only from the search
            // view's expand listener, which is attached to that menu. Voice items are shown
            // exactly when the others are hidden.
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.menu_about);
            menuItem.setVisible(isVisible);
            menuItem = menu.findItem(R.id.menu_favorites);
            menuItem.setVisible(isVisible);
            menuItem = menu.findItem(R.id.menu_bookmarks);
            menuItem.setVisible(isVisible);
            menuItem = menu.findItem(R.id.menu_settings);
            menuItem.setVisible(isVisible);
            menuItem = menu.findItem(R.id.menu_share);
            menuItem.setVisible(isVisible);
            menuItem = menu.findItem(R.id.menu_voice_search);
            menuItem.setVisible(! isVisible);
            menuItem = menu.findItem(R.id.menu_voice_settings);
            menuItem.setVisible(isVisible ? false: true);
        }
    }

    // Обработка нажатия НАЗАД
    @Override
    public void onBackPressed() {
        // In favorites and bookmarks, Back returns to the vocabulary list instead of leaving the
        // activity.
        if (state == STATE_FAVORITES || state == STATE_BOOKMARKS) {
            setState(STATE_VOCABULARY);
        } else {
            // Отображаем interstitial когда НАЗАД не закрывает поиск
            if (state == STATE_VOCABULARY &&
                    ! (menuSearchView != null && menuSearchView.isShown())) {
                // The interstitial is requested only when Back leaves the vocabulary screen
                // itself, not when the search view is showing.
                showInterstitial(true);
            }
            super.onBackPressed();
        }
    }

    /**
     * Streams pronunciation audio for the text from a remote URL with MediaPlayer. Empty text does
     * nothing, and null text throws at `equals`.
     */
    public void Speech(String textToSpeech) {
        if (! textToSpeech.equals("")) {
            // Предупреждение при нулевой громкости
            if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                // A zero music volume only produces a warning; playback still goes ahead.
                Toast.makeText(context, R.string.toast_sound_volume_zero, Toast.LENGTH_SHORT).show();
            }
            // Any previous player is released first, so only one is held in `mediaPlayer` at a
            // time.
            releaseMP();
            // The text is appended to the query string as given, without encoding.
            Uri uri = Uri.parse("http://translate.google.com/translate_tts?tl=en&q=" + textToSpeech);// path is the google mp3 url
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(context, uri);
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                // Without a data source the player can't be prepared: it is let go.
                e.printStackTrace();
                releaseMP();
                return;
            }

            // Playback starts from the prepared callback, because `prepareAsync` returns before
            // the stream is ready. The completion callback releases the player.
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * The field is cleared only if release succeeds; an exception from release is printed and the
     * reference kept.
     */
    private void releaseMP() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Методы интерфейса LoaderManager
    // ------------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each restart builds a new loader bound to the current `dbHelper`, which matters after
        // `updateDatabase` replaces it.
        return new MyCursorLoader(this, dbHelper);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // `stateReal` catches up with `state` only now, when the cursor for that mode is actually
        // displayed.
        stateReal = state;

        afterRequeryListView(data);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor when the loader is reset.
        adapter.swapCursor(null);
    }
    // --------------------------------------------------

    private void updateDatabase() {
        // Получаем текущую закладку словаря
        int tmp_bookmark = dbHelper.getBookmark();
        // Ссылка на базу данных, которая пока еще не обновлена
        SQLiteDatabase db = dbHelper.db;
        // Получаем курсор на чтение таблицы избранного
        Cursor c = db.query("tbl_favorites", null, null, null, null, null, null);
        // Если поле creation_date существует, то обновление не производится, иначе создаем таблицы избранного с закладкоми с новыми полями
        // и переносим в них данные из старых таблиц
        if (c.getColumnIndex("creation_date") == -1) {

            // Создаем массивы для хранения данных из таблиц избранного и закладок
            int[] favorites = new int[c.getCount()];
            // Migrates favorites and bookmarks when `tbl_favorites` has no `creation_date` column.
            // The rows are read into arrays, the database file is deleted and copied anew,
            // `dbHelper` is recreated, and the saved bookmark and rows are written back. If the
            // column exists, the cursor is just closed.
            long[] favorites_cration_date = new long[c.getCount()];

            // Получаем индексы полей по которым будем просматривать таблицу избранного
            int _id_index = c.getColumnIndex("_id");
            // This branch is entered only when the column is missing, so this flag is false here
            // and every favorite gets the current time as its creation date.
            boolean creation_date_index = c.getColumnIndex("creation_date") >= 0;
            int i = 0;
            while (c.moveToNext()) {
                // Заполняем массив избранного
                favorites[i] = c.getInt(_id_index);
                if (creation_date_index) {
                    favorites_cration_date[i] = c.getInt(c.getColumnIndex("creation_date"));
                } else {
                    // Если поле creation_date отсутствует, принудительно ему присваиваем текущие показание времени
                    favorites_cration_date[i] = System.currentTimeMillis();
                }
                i++;
            }
            // Закрываем таблицу избранного
            c.close();

            // Получаем ссылку на базу данных и делаем запрос таблицы закладок
            db = dbHelper.db;
            // Bookmarks are read with their stored `creation_date` values, through the same
            // `dbHelper` before the file is replaced.
            c = db.query("tbl_bookmarks", null, null, null, null, null, null);
            // Получаем индексы полей по которым будем просматривать таблицу закладок
            _id_index = c.getColumnIndex("_id");
            int creation_date_cb_index = c.getColumnIndex("creation_date");
            // Создаем массивы для хранения закладок
            int[] bookmarks_id = new int[c.getCount()];
            long[] bookmarks_cration_date = new long[c.getCount()];
            // заполняем массивы данными закладок
            i = 0;
            while (c.moveToNext()) {
                bookmarks_id[i] = c.getInt(_id_index);
                bookmarks_cration_date[i] = c.getLong(creation_date_cb_index);
                i++;
            }
            // Закрываем таблицу
            c.close();
            // Обновляем базу данных
            // Удаляем старую
            context.deleteDatabase("mnemo.sqlite");
            // Копируем новую
            try {
                // If the copy fails, an Error is thrown with the resource message, so `onCreate`
                // does not go on with a deleted database.
                dbHelper.copyDataBase();
            } catch (IOException e) {
                String detailMessage = context.getString(R.string.db_copy_error);
                throw new Error(detailMessage);
            }
            // Закрываем ссылку на базу данных
            dbHelper.close();

            // Получаем новую ссылку на базу данных
            dbHelper = null;
            // A new helper opens the copied file. `onCreate` then reads the bookmark and row count
            // from it, and `onCreateLoader` uses it.
            dbHelper = new DBHelper(this);

            // Заносим в общую таблицу данных старую закладку словаря
            dbHelper.putBookmark(tmp_bookmark);

            // Заносим в новые таблицы данные из массивов
            ContentValues cv = new ContentValues();
            // Заносим данные из массива избранного
            for (i = 0; i < favorites.length; i++) {
                // Each saved favorite is inserted with its original `_id` and a timestamp, then
                // each bookmark likewise, into the new tables.
                cv = new ContentValues();
                cv.put("_id",  favorites[i]);
                cv.put("creation_date", favorites_cration_date[i]);
                db = dbHelper.db;
                db.insert("tbl_favorites", null, cv);
            }
            // Заносим данные из массива закладок
            for (i = 0; i < bookmarks_id.length; i++) {
                cv = new ContentValues();
                cv.put("_id",  bookmarks_id[i]);
                cv.put("creation_date", bookmarks_cration_date[i]);
                db = dbHelper.db;
                db.insert("tbl_bookmarks", null, cv);
            }
        } else {
            // Закрываем таблицу избранного
            c.close();
        }
    }

    // Методы интерфейса TextToSpeech
    // ------------------------------------------------
    @Override
    public void onInit(int status) {
        // Проверка, что TTS работает
        if (status == TextToSpeech.SUCCESS) {
            // Задаем язык для TTS
            int result = tts.setLanguage(Locale.UK);
            // Проверка, что язык для TTS доступен
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // If UK English lacks data or support, only a toast is shown; `speakOut` still
                // calls the engine.
                Toast.makeText(this, "Language not supported", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "TTS Initilization Failed", Toast.LENGTH_LONG).show();
        }

    }
    // --------------------------------------------------

    public void speakOut(String text) {
        // Speaks with the on-device engine at SPEECH_RATE (0.8). QUEUE_FLUSH drops anything still
        // queued, and empty text is ignored.
        if (text.length() > 0) {
            tts.setSpeechRate(SPEECH_RATE);
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    TextView Speech;
    Dialog match_text_dialog;
    ListView textlist;
    ArrayList<String> matches_text;
    /**
     * Ties the voice-search `startActivityForResult` call to the check in `onActivityResult`.
     */
    private static final int REQUEST_CODE = 1234;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful voice-search result is handled.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Подставляем первый распознанный вариант в поиск
            matches_text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Submitting the first recognized phrase fills the search view and fires its
            // listeners, which switch to search, reload and count the query.
            menuSearchView.setQuery(matches_text.get(0), true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isAppFree) {
            // In the free edition a FenvaRo session is opened on each start and closed in
            // `onStop`, with no action on either callback.
            FenvaRo.getInstance().openSession(new Callback() {
                @Override
                public void onFailed(FenvaRo fenvaro, Exception e) {

                }

                @Override
                public void onFinished(FenvaRo fenvaro, Unit unit) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isAppFree) {
            // Called after `super.onStop()`, closing the session opened in `onStart`.
            FenvaRo.getInstance().closeSession(new Callback() {
                @Override
                public void onFailed(FenvaRo fenvaro, Exception e) {

                }

                @Override
                public void onFinished(FenvaRo fenvaro, Unit unit) {

                }
            });

        }
    }

}
