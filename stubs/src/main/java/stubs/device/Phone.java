// Stand-in for the phones that the stand-in servers text (a device): each text that a server sends to
// a number arrives in the inbox, in order, as a phone receives it; the device shows the texts as they come.
package stubs.device;

import java.util.ArrayList;
import java.util.List;

public final class Phone {
    private static final List<String[]> inbox = new ArrayList<>();

    private Phone() {
    }

    /** A text sent to the number. */
    public static synchronized void text(String number, String text) {
        inbox.add(new String[]{number, text});
    }

    /** The texts received from the index on, each {number, text}. */
    public static synchronized List<String[]> received(int from) {
        return new ArrayList<>(inbox.subList(Math.min(from, inbox.size()), inbox.size()));
    }
}
