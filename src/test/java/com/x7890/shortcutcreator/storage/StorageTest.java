/*
 * Tests the storage layer: a collection saved and loaded back through CollectionRepository, the
 * upgrade of older collection tables to the current columns, parsing of package/class text, the
 * text form of booleans, and the file and stream helpers. The upgrade test writes each old schema
 * by hand with SQLiteDatabase and then opens it through CollectionDbHelper, which runs the
 * upgrade.
 */
package com.x7890.shortcutcreator.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.x7890.shortcutcreator.View.model.ResolvedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The column order that a version 4 table must have after any upgrade; actionView from version
     * 3 is gone and iaction comes last.
     */
    static final List<String> COLUMNS = Arrays.asList("package", "activity", "label", "exported", "icon",
            "dataUri", "extras", "useRoot", "flagNewTask", "iaction");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedCollectionLoadsBackInOrderWithItsFields() {
        // An entry with no package or class, only a data URI, a label, a flag and a small icon.
        ResolvedActivity uri = new ResolvedActivity("", "");
        uri.dataUri = "https://example.org/";
        uri.label = "网页";
        uri.flagNewTask = false;
        // A 3 by 2 icon with one red pixel checks that the icon blob keeps its size and pixels.
        uri.icon = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        uri.icon.setPixel(1, 1, Color.RED);
        ResolvedActivity gone = new ResolvedActivity("com.gone", "com.gone.Main");
        gone.action = Intent.ACTION_MAIN;
        gone.extraData = "extra";
        // Neither target is installed, yet the values set above come back after resolve, save and
        // load.
        for (ResolvedActivity item : Arrays.asList(uri, gone)) {
            item.resolve(context.getPackageManager(), null);
        }

        CollectionRepository.saveCollection(context, Arrays.asList(uri, gone));
        List<ResolvedActivity> loaded = CollectionRepository.loadCollection(context, context.getPackageManager());

        assertEquals(2, loaded.size());
        ResolvedActivity first = loaded.get(0);
        assertEquals("https://example.org/", first.dataUri);
        // describe shows the URI for an entry with no class.
        assertEquals("https://example.org/", first.describe());
        assertEquals("网页", first.label);
        assertEquals(false, first.flagNewTask);
        // The action of the URI entry was never set, so it holds the default ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, first.action);
        assertEquals(3, first.icon.getWidth());
        assertEquals(Color.RED, first.icon.getPixel(1, 1));
        ResolvedActivity second = loaded.get(1);
        assertEquals("com.gone/com.gone.Main", second.describe());
        assertEquals(false, second.exported);
        assertEquals(true, second.requiresRoot);
        assertEquals("extra", second.extraData);
        assertEquals(Intent.ACTION_MAIN, second.action);
        // Items match by uuid, which a load makes anew.
        assertEquals(1, CollectionRepository.indexOf(loaded, second));
        // gone is the object that was saved, but the loaded copy has a new uuid, so indexOf gives
        // -1.
        assertEquals(-1, CollectionRepository.indexOf(loaded, gone));
    }

    @Test
    public void olderSchemasUpgradeToVersion4() {
        // Column lists for schema versions 1 to 3, indexed by version minus one.
        String[] tables = {
                "package text,activity text",
                "package text,activity text,label text,exported text,icon blob",
                "package text,activity text,label text,exported text,icon blob,dataUri text,extras text,useRoot text,actionView text,flagNewTask text"};
        for (int version = 1; version <= 3; version++) {
            String name = "v" + version;
            File file = context.getDatabasePath(name);
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.execSQL("create table collection(" + tables[version - 1] + ")");
            ContentValues values = new ContentValues();
            values.put("package", "p");
            // Only version 3 has actionView; a true there must become iaction ACTION_VIEW, while
            // the older versions get ACTION_MAIN.
            if (version == 3) {
                values.put("actionView", "true");
            }
            old.insert("collection", null, values);
            // The stored version tells the helper which upgrade steps to run.
            old.setVersion(version);
            old.close();

            SQLiteDatabase upgraded = new CollectionDbHelper(context, name).getWritableDatabase();
            Cursor cursor = upgraded.query("collection", null, null, null, null, null, null);
            assertEquals(COLUMNS, Arrays.asList(cursor.getColumnNames()));
            cursor.moveToFirst();
            // The package column keeps its value through the upgrade.
            assertEquals("p", cursor.getString(0));
            assertEquals(version == 3 ? Intent.ACTION_VIEW : Intent.ACTION_MAIN, cursor.getString(cursor.getColumnIndex("iaction")));
            cursor.close();
            upgraded.close();
        }
    }

    @Test
    public void parseComponentAcceptsOnlyPackageSlashClass() {
        // Null, blank text, text with no slash and text with two slashes all give null.
        for (String text : new String[]{null, "", "  ", "---", "a/b/c", "nothing"}) {
            assertNull(CollectionManager.parseComponent(text));
        }
        // Surrounding spaces are trimmed, and the short .Main form is kept as written.
        ResolvedActivity parsed = CollectionManager.parseComponent(" com.foo/.Main ");
        assertEquals("com.foo", parsed.packageName);
        assertEquals(".Main", parsed.className);
    }

    @Test
    public void booleansAreStoredAsText() {
        // Parsing ignores case; any other text, and null, give null. Writing null gives an empty
        // string.
        assertEquals(true, BooleanUtils.parseBoolean("TRUE"));
        assertEquals(false, BooleanUtils.parseBoolean("false"));
        assertNull(BooleanUtils.parseBoolean("yes"));
        assertNull(BooleanUtils.parseBoolean(null));
        assertEquals("", BooleanUtils.booleanToString(null));
        assertEquals("true", BooleanUtils.booleanToString(true));
    }

    @Test
    public void filesAreCopiedAndRead() throws Exception {
        File source = folder.newFile("source.txt");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write("第一行\nsecond".getBytes(StandardCharsets.UTF_8));
        }
        File copy = new File(folder.getRoot(), "copy.txt");
        File streamed = new File(folder.getRoot(), "streamed.txt");

        // copyFile copies from one path to another; copyStream writes a stream to a path.
        FileUtils.copyFile(source.getPath(), copy.getPath());
        FileUtils.copyStream(new FileInputStream(copy), streamed.getPath());

        // readStream ends every line with a newline, so 第一行\nsecond comes back with a trailing
        // newline added.
        assertEquals("第一行\nsecond\n", StreamUtils.readStream(new FileInputStream(streamed)));
        // A pipe whose data has not arrived yet is read to its end.
        assertEquals("late\n", StreamUtils.readStream(new ProcessBuilder("sh", "-c", "sleep 0.2; echo late").start().getInputStream()));
    }
}
