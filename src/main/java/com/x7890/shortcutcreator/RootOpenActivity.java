/*
 * Starts a component through su and am start, for entries that cannot be opened directly.
 * createIntent packs the package and class into extras, and both the list and pinned shortcuts use
 * that intent. onCreate joins the extras into package/class, runs the command, and shows its
 * output only when it exits non-zero.
 */
package com.x7890.shortcutcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.x7890.shortcutcreator.storage.DialogUtils;
import com.x7890.shortcutcreator.storage.StreamUtils;

/**
 * Opens an activity that is not exported through the root shell: su -c "am start -n package/class".
 * It has no layout and finishes at once.
 */
public class RootOpenActivity extends Activity {

    /**
     * Keys that createIntent writes and onCreate reads; the tests read className back from a
     * pinned shortcut's intent.
     */
    static final String EXTRA_PACKAGE = "packageName";
    static final String EXTRA_CLASS = "className";

    public static Intent createIntent(Context context, String packageName, String className) {
        Intent intent = new Intent(context, RootOpenActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_CLASS, className);
        return intent;
    }

    public static void start(Context context, String packageName, String className) {
        context.startActivity(createIntent(context, packageName, className));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as null, and string concatenation turns it into the text null.
        String component = getIntent().getStringExtra(EXTRA_PACKAGE) + "/" + getIntent().getStringExtra(EXTRA_CLASS);
        try {
            // Merging stderr into stdout lets the failure toast show am's own error text, such as
            // a bad component name.
            Process process = new ProcessBuilder("su", "-c", "am start -n " + component).redirectErrorStream(true).start();
            // The output is read to its end before waiting, so a full pipe can't stall the command.
            String output = StreamUtils.readStream(process.getInputStream());
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                DialogUtils.showToast(this, "打开失败:" + output);
            }
        }
        catch (Exception e) {
            // Exceptions from starting su or from waitFor end up here; the activity still finishes
            // after the error is shown.
            DialogUtils.showError(this, e);
        }
        finish();
    }
}
