/*
 * Stand-in for EpMedia (not served by Maven Central): the words of an ffmpeg command.
 */
package VideoHandle;

import java.util.ArrayList;

public class CmdList extends ArrayList<String> {
    public CmdList append(String s) {
        add(s);
        return this;
    }
}
