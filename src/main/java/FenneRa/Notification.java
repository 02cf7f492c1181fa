package FenneRa;

import java.io.IOException;

/**
 * Sposob powiadomienia abonenta: protokol (np. email) i adres
 */
public class Notification {

    private int subscriberId;
    String protocol;
    String value;

    /**
     * Fields are read in the order the sender writes them.
     */
    static Notification create(DataInputStream in) throws IOException {
        Notification n = new Notification();
        n.subscriberId = in.getInteger();// id abonenta
        n.protocol = in.getString();// protokol
        n.value = in.getString();// adres
        return n;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public String getValue() {
        return value;
    }
}
