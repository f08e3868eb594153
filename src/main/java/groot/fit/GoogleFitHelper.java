/*
 * Returns the shared GoogleFit instance held by its Instance holder.
 */
package groot.fit;

import com.ralvalia.groot.global.util.GoogleFit;

/**
 * Simplifies GoogleFit lookup.
 */
public final class GoogleFitHelper {
    public static GoogleFit getGoogleFit() {
        return GoogleFit.Instance.getInstance();
    }
}
