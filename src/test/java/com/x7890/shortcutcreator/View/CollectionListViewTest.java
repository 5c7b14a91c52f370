/*
 * Robolectric tests that drive the list screen end to end. Each test saves a collection through
 * CollectionRepository and builds CollectionListActivity. It then clicks rows and menu items and
 * checks the adapter, the subtitle, the saved order, toasts, the clipboard and the activities
 * started. The default collection holds this app's own exported list screen and one entry whose
 * package is not installed, so both the direct path and the root path are covered. Work posted to
 * the main looper, such as delayed filtering, runs only when idle is called.
 */
package com.x7890.shortcutcreator.View;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.readboy.android.shortcutcreator.R;
import com.x7890.shortcutcreator.CollectionListActivity;
import com.x7890.shortcutcreator.CreateShortcutActivity;
import com.x7890.shortcutcreator.RootOpenActivity;
import com.x7890.shortcutcreator.View.model.ResolvedActivity;
import com.x7890.shortcutcreator.storage.CollectionRepository;
import com.x7890.shortcutcreator.storage.DelayedTask;
import com.x7890.shortcutcreator.storage.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collection list screen, driven as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionListViewTest {

    static final String PACKAGE = "com.readboy.android.shortcutcreator";
    static final String LIST_ACTIVITY = CollectionListActivity.class.getName();

    Application context;
    /**
     * Set by start, or by the test itself where the collection gets into storage another way.
     */
    CollectionListActivity activity;
    CollectionListView listView;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves an exported entry (this app's list screen) and one whose activity is gone, then starts. */
    void start() {
        start(new ResolvedActivity(PACKAGE, LIST_ACTIVITY), new ResolvedActivity("com.gone", "com.gone.Hidden"));
    }

    void start(ResolvedActivity... saved) {
        List<ResolvedActivity> entries = Arrays.asList(saved);
        for (ResolvedActivity entry : entries) {
            // Resolving before saving fills the label, exported flag, icon and other fields that
            // the rows and assertions read.
            entry.resolve(context.getPackageManager(), null);
        }
        CollectionRepository.saveCollection(context, entries);
        // setup runs the lifecycle through resume, so onCreate has loaded the rows and the options
        // menu exists for menu().
        activity = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        listView = activity.findViewById(R.id.collectionListView);
        // Runs any work the activity posted to the main looper before the test looks at the rows.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        // Only laid-out rows have a view holder; the lists here are short enough that every row is
        // laid out.
        return listView.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    String subtitle() {
        ActionBar actionBar = activity.getSupportActionBar();
        return actionBar.getSubtitle().toString();
    }

    List<String> savedClassNames() {
        List<String> names = new ArrayList<>();
        for (ResolvedActivity item : CollectionRepository.loadCollection(context, context.getPackageManager())) {
            names.add(item.className);
        }
        return names;
    }

    Menu menu() {
        return shadowOf(activity).getOptionsMenu();
    }

    void clickMenu(int id) {
        // Calls the handler directly instead of clicking a view, then idles so that the resulting
        // refilter finishes.
        activity.onOptionsItemSelected(menu().findItem(id));
        idle();
    }

    @Test
    public void startShowsSavedRowsAndTheirCount() {
        start();

        assertEquals(2, listView.adapter.getItemCount());
        assertEquals("共2项", subtitle());
        assertEquals(LIST_ACTIVITY, text(0, R.id.tvActivity));
        // Row 1 is the missing package: with no label it shows 未知名称, and its name is struck
        // through, while the exported row 0 is not.
        assertEquals("未知名称", text(1, R.id.tvName));
        assertEquals("com.gone.Hidden", text(1, R.id.tvActivity));
        TextView gone = row(1).findViewById(R.id.tvName);
        assertTrue((gone.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        TextView exported = row(0).findViewById(R.id.tvName);
        assertEquals(0, exported.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // reload wrote the resolved entries straight back.
        assertEquals("true", CollectionRepository.loadCollection(context, context.getPackageManager()).get(0).exported.toString());
    }

    @Test
    public void searchFiltersAfterTheDelayOrAtOnceOnSubmit() {
        start();
        SearchView searchView = (SearchView) menu().findItem(R.id.menu_search).getActionView();

        // Passing false only changes the text, so filtering waits for the DelayedTask delay; a
        // plain idle is not enough and the count stays at 2.
        searchView.setQuery("HIDDEN", false);
        idle();
        assertEquals(2, listView.adapter.getItemCount());
        // After the delay, HIDDEN in upper case still matches com.gone.Hidden, so matching ignores
        // case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayedTask.delayMillis));
        assertEquals(1, listView.adapter.getItemCount());
        assertEquals("com.gone.Hidden", text(0, R.id.tvActivity));
        assertEquals("共1项", subtitle());

        // Submitting filters without waiting for the delay.
        searchView.setQuery("nothing matches", true);
        idle();
        assertEquals(0, listView.adapter.getItemCount());
    }

    @Test
    public void unexportedEntriesCanBeHidden() {
        start();

        // The toggle starts checked, so the first click turns it off and hides the row that is not
        // exported.
        clickMenu(R.id.menu_include_unexported);
        assertFalse(listView.includeUnexported);
        assertEquals(1, listView.adapter.getItemCount());
        assertEquals(LIST_ACTIVITY, text(0, R.id.tvActivity));

        clickMenu(R.id.menu_include_unexported);
        assertEquals(2, listView.adapter.getItemCount());
    }

    @Test
    public void draggingARowSavesTheNewOrder() {
        start();

        // Calls the drag callback directly for a move from position 0 to 1; true means the move
        // was accepted.
        assertTrue(listView.new TouchCallback().onMove(listView,
                listView.findViewHolderForAdapterPosition(0), listView.findViewHolderForAdapterPosition(1)));
        idle();

        // The new order is already in storage, as the repository reads it back swapped.
        assertEquals(Arrays.asList("com.gone.Hidden", LIST_ACTIVITY), savedClassNames());
        assertEquals("com.gone.Hidden", text(0, R.id.tvActivity));
    }

    @Test
    public void tappingAnIconDeletesTheEntry() {
        start();

        // A tap on the icon deletes the entry; a long press on the same icon pins a shortcut
        // instead, as a later test shows.
        row(0).findViewById(R.id.ivAppIcon).performClick();
        idle();

        assertEquals(Arrays.asList("com.gone.Hidden"), savedClassNames());
        assertEquals(1, listView.adapter.getItemCount());
        assertEquals("共1项", subtitle());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("删除收藏:"));
    }

    @Test
    public void tappingANameCopiesIt() {
        start();

        // Tapping the class name of row 1 copies that text to the clipboard and confirms with a
        // toast.
        row(1).findViewById(R.id.tvActivity).performClick();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("com.gone.Hidden", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功:com.gone.Hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAnExportedEntryStartsItsComponent() {
        start();

        row(0).findViewById(R.id.btnOpen).performClick();

        // An exported row starts its component directly, not through RootOpenActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE, started.getComponent().getPackageName());
        assertEquals(LIST_ACTIVITY, started.getComponent().getClassName());
    }

    @Test
    public void openingAnExportedEntryWithOnlyADataUriViewsTheUri() {
        // Empty package and class with only a data URI make an entry that opens as ACTION_VIEW of
        // that URI.
        ResolvedActivity uriOnly = new ResolvedActivity("", "");
        // Set by hand so that opening does not take the root path.
        uriOnly.exported = true;
        uriOnly.dataUri = "https://example.com/";
        start(uriOnly);

        row(0).findViewById(R.id.btnOpen).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/", started.getDataString());
    }

    @Test
    public void openingAnUnexportedEntryRunsTheRootShell() {
        start();

        // The missing entry is opened through RootOpenActivity, whose started intent is then run
        // below.
        row(1).findViewById(R.id.btnOpen).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootOpenActivity.class.getName(), started.getComponent().getClassName());
        // Toasts are cleared first so that only a toast raised by RootOpenActivity would be seen.
        ShadowToast.reset();
        RootOpenActivity opened = Robolectric.buildActivity(RootOpenActivity.class, started).setup().get();

        assertTrue(opened.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aComponentThatAmRefusesShowsAnError() {
        start();

        // An empty class name makes the component com.gone/, and am's merged error output must
        // reach the toast.
        RootOpenActivity.start(activity, "com.gone", "");
        Robolectric.buildActivity(RootOpenActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("bad component name: com.gone/"));
    }

    /** Runs the activity that the list started and returns the one shortcut that it pinned. */
    ShortcutInfo pinnedShortcut() {
        // getNextStartedActivity takes the intent off the queue, so each call reads the next
        // start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateShortcutActivity.class.getName(), started.getComponent().getClassName());
        // Running it performs CreateShortcutActivity.onCreate, which reads the temp database and
        // requests the pin.
        Robolectric.buildActivity(CreateShortcutActivity.class, started).setup();
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        return pinned.get(0);
    }

    @Test
    public void theCreateButtonPinsAShortcut() {
        start();

        row(0).findViewById(R.id.btnCreate).performClick();
        ShortcutInfo shortcut = pinnedShortcut();

        assertEquals(text(0, R.id.tvName), shortcut.getShortLabel().toString());
        assertEquals(LIST_ACTIVITY, shortcut.getIntent().getComponent().getClassName());
        // The temp database must be gone once the shortcut is made.
        assertFalse(Arrays.asList(context.databaseList()).contains("collectiontmp"));
    }

    @Test
    public void aLongPressOnTheIconOfAnEntryThatRequiresRootPinsARootShortcut() {
        start();

        // This entry needs root, so the pinned intent targets RootOpenActivity and carries the
        // class in its extras.
        row(1).findViewById(R.id.ivAppIcon).performLongClick();
        Intent intent = pinnedShortcut().getIntent();

        assertEquals(RootOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.gone.Hidden", intent.getStringExtra("className"));
    }

    @Test
    public void refreshShowsTheEntriesMovedByTheUpdateDialog() {
        // An entry saved in the database while the update waited is kept.
        ResolvedActivity newer = new ResolvedActivity("com.gone", "com.gone.Hidden");
        newer.resolve(context.getPackageManager(), null);
        CollectionRepository.saveCollection(context, Arrays.asList(newer));
        // An old collection string in SharedPreferences makes onCreate show the update dialog; it
        // names one entry that resolves and one that does not.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("collection", PACKAGE + "/" + LIST_ACTIVITY + " com.gone/.Gone").commit();
        activity = Robolectric.buildActivity(CollectionListActivity.class).setup().get();
        listView = activity.findViewById(R.id.collectionListView);
        // Before the dialog is answered, only the entry already in the database shows.
        assertEquals(1, listView.adapter.getItemCount());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button moves the old entries into the database; refresh then rereads
        // storage to show them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        clickMenu(R.id.menu_refresh);

        // Only entries that still resolve are moved.
        assertEquals(Arrays.asList(LIST_ACTIVITY, "com.gone.Hidden"), savedClassNames());
        assertEquals(2, listView.adapter.getItemCount());
        // The old key is removed after the move, so the dialog won't ask again.
        assertFalse(context.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("collection"));
    }

    @Test
    public void versionAndAboutDialogsShowTheirText() {
        start();

        clickMenu(R.id.menu_version);
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = version.findViewById(android.R.id.message);
        // The version dialog's message comes from the framework message view, while the about
        // dialog uses its own tvMessage view.
        assertTrue(message.getText().toString().contains("\t\t收藏列表"));

        clickMenu(R.id.menu_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView help = about.findViewById(R.id.tvMessage);
        assertTrue(help.getText().toString().contains("长按一项拖动排序"));
    }

    @Test
    public void enableActionBarUpShowsTheUpButton() {
        start();

        // Called by the test itself, since the list screen does not turn on the up button.
        DialogUtils.enableActionBarUp(activity);

        int options = activity.getSupportActionBar().getDisplayOptions();
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
