/*
 * Shows a dialog built from the version name and download url extras that BackGroundService sets.
 */
package com.jalneria.monier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvebex.tonyalram.alarmservice.BackGroundService;

/**
 * Tells of a new version: Download opens its url, Cancel only closes. The activity finishes
 * with the dialog.
 */
public class NewVersionDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = getIntent().getStringExtra(BackGroundService.EXTRA_VERSION);
        final String downloadUrl = getIntent().getStringExtra(BackGroundService.EXTRA_DOWNLOAD_URL);
        new AlertDialog.Builder(this)
                .setTitle(R.string.new_version_title)
                .setMessage(getString(R.string.new_version_message, version))
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Download hands the url to an app that handles ACTION_VIEW for it; the
                        // dialog then dismisses.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
