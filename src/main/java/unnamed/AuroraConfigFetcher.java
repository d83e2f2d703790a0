/*
 * Downloads the remote config on a background Runnable. It takes a connection from the owning
 * AuroraLoader, reads a 200 response body fully into memory and hands the bytes to the loader's
 * callback. Once a connection exists, the finally block closes the streams, disconnects and clears
 * the loader's loading flag, whatever the outcome.
 */
package unnamed;

import com.cyrano.voicewakeuper.core.config.AuroraLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AuroraConfigFetcher implements Runnable {
    final AuroraLoader owner;

    public AuroraConfigFetcher(AuroraLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null connection means nothing is attempted, and the finally block with its
        // loading-flag reset is never reached.
        HttpURLConnection connection = AuroraLoader.openConnection(this.owner);
        if(connection != null) {
            InputStream input = null;
            ByteArrayOutputStream output = null;

            try {
                int responseCode = connection.getResponseCode();
                Logger2.verbose("aurora response : " + responseCode, new Object[0]);
                // Any other status falls through to the plain return, so the body is not read and
                // no callback fires.
                if(responseCode == 200) {
                    input = connection.getInputStream();
                    if(input == null) {
                        return;
                    }

                    output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];

                    int read;
                    // Copies in 2048-byte chunks until end of stream, since the body length is not
                    // known beforehand.
                    while((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    byte[] data = output.toByteArray();
                    // The downloaded body is dropped when no callback is registered.
                    if(AuroraLoader.getCallback(this.owner) != null) {
                        AuroraLoader.getCallback(this.owner).onSuccess(data);
                        return;
                    }
                }

                return;
            } catch (Exception e) {
                // Failures are only logged; the callback receives neither data nor an error.
                Logger2.error("send request to get aurora config error " + e, new Object[0]);
            } finally {
                try {
                    if(output != null) {
                        output.close();
                    }

                    if(input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                }

                connection.disconnect();
                // Runs after every return in the try, including the early return when the stream
                // is null.
                AuroraLoader.setLoading(this.owner, false);
            }

        }
    }
}
