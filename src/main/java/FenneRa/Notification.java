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
    static Notification create(DataInputStream result) throws IOException {
        Notification n = new Notification();
        n.subscriberId = result.getInteger();// id abonenta
        n.protocol = result.getString();// protokol
        n.value = result.getString();// adres
        return n;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public String getValue() {
        return value;
    }
}
