// Stand-in for XUpdate (not served here): fetches the update JSON at the URL ({code, data:
// {version_code, version_name, content, download_url}}) and, for a newer version than the installed
// one, offers it in a dialog whose button opens the download.
package update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public final class Updater {
    public static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private String url;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public void update() {
            new Thread(() -> {
                try (Response response = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 20000 || data == null) {
                        return;
                    }
                    long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
                    if (data.optLong("version_code") > installed) {
                        activity.runOnUiThread(() -> offer(data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        private void offer(JSONObject data) {
            if (activity.isFinishing()) {
                return;
            }
            // Unlike XUpdate, which downloads and installs the new package itself, this stub only
            // hands download_url to whichever app opens the link.
            new AlertDialog.Builder(activity)
                    .setTitle(data.optString("version_name"))
                    .setMessage(data.optString("content"))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("download_url")))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
