/*
 * Selects device log CSV files that are more than three days older than a fixed reference time, in
 * the form File.listFiles expects.
 */
package app.bind;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OldDataFileFilter implements FilenameFilter {

    public final SimpleDateFormat format;
    public final long referenceTime;

    public OldDataFileFilter(WatchDevLogManager logManager, SimpleDateFormat format, long referenceTime) {
        this.format = format;
        this.referenceTime = referenceTime;
    }

    @Override
    public boolean accept(File dir, String name) {
        boolean isCsv = name.endsWith(".csv");
        if (!isCsv) {
            return false;
        }
        try {
            // The name must have at least three parts split on underscores, and the second part
            // must be dev in any letter case. The third part must begin with a timestamp in the
            // given format; parse ignores trailing text such as the .csv suffix, and a name that
            // does not parse is rejected.
            String[] split = name.split("_");
            if (split.length < 3) {
                return false;
            }
            if (!split[1].equalsIgnoreCase("dev")) {
                return false;
            }
            String s = split[2];
            long time = format.parse(s).getTime();
            long diff = referenceTime - time;
            if (diff > 3 * 24 * 60 * 60 * 1000) {
                return true;
            }
        } catch (ParseException e) {
        }
        return false;
    }
}
