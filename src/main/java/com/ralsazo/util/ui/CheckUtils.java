/*
 * Shows the update prompt. The service it starts learns its job from the StartServiceFor extra,
 * the same key the tests use for InitUserService.
 */
package com.ralsazo.util.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.ralsazo.service.UpdateService;
import com.ralsazo.stu.R;

public class CheckUtils {

	/** Asks whether to download the new version; yes starts UpdateService's download task. */
	public static void showUpdateDialog(final Context context) {
		// AlertDialog needs a context that can host a window, such as an Activity.
		new AlertDialog.Builder(context)
				.setTitle(R.string.update_dialog_title)
				.setMessage(R.string.update_dialog_message)
				.setPositiveButton(R.string.update_dialog_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, UpdateService.class);
						// The task constant tells UpdateService which job this start is for.
						intent.putExtra("StartServiceFor", UpdateService.TASK_DOWNLOAD_UPDATE);
						context.startService(intent);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}
}
