/*
 * UI helpers shared by the screens: a search box wired to a DelayedTask, version and help dialogs
 * read from raw resources, toasts, and action bar setup. Every dialog passes through
 * applyDialogBackground between create and show, because the window is taken from the built
 * dialog.
 */
package com.x7890.shortcutcreator.storage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readboy.android.shortcutcreator.R;

public class DialogUtils {
	public static SearchView setupSearchView(final Context context, Menu menu, final DelayedTask task) {
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		// Limits the expanded box to 150 dp, converted to pixels for the screen density.
		searchView.setMaxWidth(DensityUtil.dpToPx(context, 150));

		TextView textView = searchView.findViewById(R.id.search_src_text);
		if (textView != null) {
			textView.setTextColor(context.getResources().getColor(R.color.colorSearchText));
		}

		// Each keystroke reschedules the task, so it runs once typing pauses for
		// DelayedTask.delayMillis; submitting runs it at once. Returning false leaves the
		// SearchView's default handling in place.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                task.runNow();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                task.schedule();
                return false;
            }
        });
		return searchView;
	}

	// 显示版本历史对话框
	public static void showVersionDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setTitle("版本历程");

		try {
			// A failure while opening or reading the resource becomes the dialog message instead
			// of an exception, so the dialog still shows.
			String text = StreamUtils.readStream(context.getResources().openRawResource(R.raw.version));
			// 制表符加倍
			text = text.replace("\t", "\t\t");
			builder.setMessage(text);
		} catch (Exception e) {
			builder.setMessage("读取资源失败：" + e.toString());
		}

		AlertDialog dialog = builder.create();
		applyDialogBackground(context, dialog);
		dialog.show();
	}

	public static void showAboutDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setTitle("说明");

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the dialog has only its title and button.
        if(layoutInflater!=null) {
            View view = layoutInflater.inflate(R.layout.dialog_about, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            try {
                //noinspection deprecation
                tvMessage.setText(Html.fromHtml(StreamUtils.readStream(context.getResources().openRawResource(R.raw.help))));
                // The help resource is rendered as HTML, and LinkMovementMethod makes its links
                // clickable.
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                // On failure the message is set, but the inflated view is still attached, so both
                // appear.
                builder.setMessage("读取资源失败：" + e.toString());
            }

            builder.setView(view);
        }

		AlertDialog dialog = builder.create();
		applyDialogBackground(context, dialog);
		dialog.show();
	}

    public static void applyDialogBackground(Context context, AlertDialog dialog) {
        //对话框应用背景
        Window window = dialog.getWindow();
        //设置背景
        int bg = context.getResources().getColor(R.color.colorBackground);
        //设置指定背景
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(bg));
        }
    }

    public static void showError(Context context, Exception e) {
		// Shows the exception's toString, which is its class name followed by its message.
		Toast.makeText(context, "错误:" + e.toString(), Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void enableActionBarUp(AppCompatActivity activity) {
		// getSupportActionBar can return null, for example when the theme has no action bar, and
		// then nothing is changed.
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}
}
