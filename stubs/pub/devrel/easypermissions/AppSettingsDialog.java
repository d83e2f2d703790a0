package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for EasyPermissions' AppSettingsDialog (short member names as the app calls them):
 * a dialog that sends the user to this app's system settings page to grant permissions there.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final String title;
    private final String rationale;
    private final String positive;
    private final String negative;
    private final int requestCode;

    private AppSettingsDialog(a b) {
        activity = b.activity;
        title = b.title;
        rationale = b.rationale;
        positive = b.positive;
        negative = b.negative;
        requestCode = b.requestCode;
    }

    /** show */
    public void a() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(negative, null)
                .show();
    }

    /** Builder */
    public static class a {
        private final Activity activity;
        private String title;
        private String rationale;
        private String positive;
        private String negative;
        private int requestCode = 16061;

        public a(Activity activity) {
            this.activity = activity;
        }

        /** title */
        public a a(String title) {
            this.title = title;
            return this;
        }

        /** rationale */
        public a b(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /** positive button */
        public a c(String text) {
            this.positive = text;
            return this;
        }

        /** negative button */
        public a d(String text) {
            this.negative = text;
            return this;
        }

        /** request code */
        public a f(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** build */
        public AppSettingsDialog a() {
            return new AppSettingsDialog(this);
        }
    }
}
