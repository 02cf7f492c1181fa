package FenneRa;

import java.io.IOException;

/**
 * Abonent
 */
public class Subscriber {

    private String number;
    private String name;

    /**
     * Fields are read in the order the sender writes them.
     */
    static Subscriber create(DataInputStream in) throws IOException {
        Subscriber s = new Subscriber();
        s.number = in.getString();// numer abonenta
        s.name = in.getString();// nazwa abonenta
        return s;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
