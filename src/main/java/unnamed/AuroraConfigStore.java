/*
 * Keeps the config in a file under the app's data directory and a few counters in
 * SharedPreferences. A remote refresh, throttled by refreshIfStale, delivers bytes to onSuccess.
 * onSuccess writes the file and applies its "upload" section: it stores the allowed upload count
 * and, at most daily, asks the AudioUploader listener to schedule an upload. getEngineConfig later
 * reads the same file back and returns the "engine" section as name-to-string pairs. setListener
 * must be called before a config with an upload section reaches onSuccess.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import com.cyrano.voicewakeuper.core.config.AuroraLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuroraConfigStore implements AuroraLoader.Callback2 {
    private String configPath;
    private AuroraLoader loader;
    private SharedPreferences prefs;
    private AudioUploader listener;

    public AuroraConfigStore(Context context) {
        this.prefs = context.getSharedPreferences("cyrano_wakeup_pref", 0);
        // The loader gets this store as its callback, so its results come back through onSuccess
        // and onError.
        this.loader = new AuroraLoader(this);
        this.configPath = context.getApplicationInfo().dataDir + "/cyrano/aurora.cfg";
    }

    public void loadConfig() {
        this.loader.loadLocal();
    }

    public void refreshIfStale() {
        // 0 is the default for a missing key, so the first call on a fresh install always fetches.
        long lastUpdate = this.prefs.getLong("last_update_time", 0L);
        // refresh from the server at most once an hour
        if(lastUpdate == 0L || System.currentTimeMillis() - lastUpdate > 3600000L) {
            Logger2.verbose("load aurora config from server", new Object[0]);
            this.loader.fetchRemote();
            // The time is stored as soon as the fetch is started, not when it succeeds, so a
            // failed fetch also waits out the full interval.
            this.prefs.edit().putLong("last_update_time", System.currentTimeMillis()).commit();
        }

    }

    public void setListener(AudioUploader listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 until a config with an upload section has been received.
     */
    public int getUploadCount() {
        return this.prefs.getInt("upload_count", 0);
    }

    public Map<String, ?> getEngineConfig() {
        // Returns null when the file is missing, empty or unreadable, or holds invalid JSON.
        return this.parseConfig(this.readConfigFile(), true);
    }

    /**
     * With engineSection false, it applies the upload settings as side effects and always returns
     * null; with true, it only reads the engine section. Every exception, including a non-numeric
     * max_upload_times or an unset listener, is logged and turns into null.
     */
    private Map<String, ?> parseConfig(String json, boolean engineSection) {
        if(TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject root = new JSONObject(json);
                if(!engineSection) {
                    JSONObject upload = root.optJSONObject("upload");
                    if(upload != null) {
                        String maxUploadTimes = upload.optString("max_upload_times");
                        // A missing or non-numeric value makes Integer.valueOf throw here, so the
                        // stored count is left unchanged.
                        int uploadCount = Integer.valueOf(maxUploadTimes).intValue();
                        // The count is stored before the schedule check, so it is updated even
                        // when no upload is scheduled.
                        this.prefs.edit().putInt("upload_count", uploadCount).commit();
                        long lastUpload = this.prefs.getLong("last_upload_time", 0L);
                        // schedule an upload at most once a day
                        if(uploadCount > 0 && (lastUpload == 0L || System.currentTimeMillis() - lastUpload > 86400000L) && this.listener.scheduleUpload()) {
                            this.prefs.edit().putLong("last_upload_time", System.currentTimeMillis()).commit();
                        }
                    }

                    return null;
                } else {
                    // Values are read with getString, so the map holds strings keyed by the engine
                    // object's member names.
                    HashMap result = new HashMap();
                    JSONObject engine = root.optJSONObject("engine");
                    if(engine != null) {
                        JSONArray names = engine.names();
                        int count = names.length();

                        for(int i = 0; i < count; ++i) {
                            String name = (String)names.get(i);
                            result.put(name, engine.getString(name));
                        }
                    }

                    return result;
                }
            } catch (Exception e) {
                Logger2.error("parse aurora config error " + e, new Object[0]);
                return null;
            }
        }
    }

    private boolean configFileExists() {
        return (new File(this.configPath)).exists();
    }

    private String readConfigFile() {
        // Returning null here makes parseConfig return null, so callers see a missing file the
        // same way as a bad one.
        if(!this.configFileExists()) {
            return null;
        } else {
            FileInputStream input = null;
            ByteArrayOutputStream output = null;

            String result;
            try {
                input = new FileInputStream(this.configPath);
                byte[] buffer = new byte[2048];
                output = new ByteArrayOutputStream();

                int read;
                while((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                byte[] data = output.toByteArray();
                // Decoded with the platform default charset.
                String text = new String(data);
                return text;
            } catch (Exception e) {
                Logger2.error("readData error = " + e, new Object[0]);
                // result is only assigned on failure; success returns from inside the try.
                result = null;
            } finally {
                try {
                    if(input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    Logger2.error("readData error = " + e, new Object[0]);
                }

                try {
                    if(output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    Logger2.error("readData error = " + e, new Object[0]);
                }

            }

            return result;
        }
    }

    @Override
    public void onError() {
        Logger2.error("load aurora config error", new Object[0]);
    }

    @Override
    public synchronized void onSuccess(byte[] data) {
        FileUtils2.writeFile(this.configPath, data);
        // Only the upload section is applied here; engine settings are read from the file on
        // demand by getEngineConfig.
        this.parseConfig(new String(data), false);
    }
}
