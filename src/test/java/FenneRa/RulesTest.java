/*
 * Checks the service's building blocks without starting it or using the network. These are the
 * little-endian ints and length-prefixed UTF-8 strings of DataInputStream with their error cases,
 * the Calendar date format, the labels for event kinds and addresses, and the per-kind mail delays
 * from Settings.
 */
package FenneRa;

import Util.Calendar;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Rules the service rests on: reading the stream, dates, event texts and delays.
 */
public class RulesTest {

    /**
     * Takes ints so values such as 0xFF can be written, and truncates each one to a byte.
     */
    private static DataInputStream stream(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    @Test
    public void streamReadsLittleEndianIntsAndStrings() throws IOException {
        // FE FF FF FF read little-endian is -2. The length 3 counts bytes: 'A' plus the two-byte
        // UTF-8 form of ł.
        DataInputStream in = stream(1, 0, 0, 0, 0xFE, 0xFF, 0xFF, 0xFF, 3, 0, 0, 0, 'A', 0xC5, 0x82);
        assertEquals(1, in.getInteger());
        assertEquals(-2, in.getInteger());
        assertEquals("A\u0142", in.getString());
    }

    @Test(expected = IOException.class)
    public void negativeStringLengthIsAnError() throws IOException {
        // A length of -1 must be rejected as an IOException instead of being read.
        stream(0xFF, 0xFF, 0xFF, 0xFF).getString();
    }

    @Test(expected = EOFException.class)
    public void shortStringIsEOF() throws IOException {
        // The length promises five bytes but only one follows.
        stream(5, 0, 0, 0, 'A').getString();
    }

    @Test(expected = EOFException.class)
    public void shortIntIsEOF() throws IOException {
        stream(1, 0).getInteger();
    }

    @Test
    public void calendarReadsWhatItPrints() {
        assertEquals("2026-12-17 10:00:05", new Calendar("2026-12-17 10:00:05").toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unreadableDateIsAnError() {
        new Calendar("17.12.2026");
    }

    @Test
    public void everyKindAndAddressHasItsLabel() throws IllegalAccessException {
        Event e = new Event();
        // Finds every public TYPE_ constant by reflection, so a newly added kind without a label
        // fails here.
        for (Field f : Event.class.getFields()) {
            if (f.getName().startsWith("TYPE_")) {
                assertNotNull(f.getName(), Event.getTextKind(f.getInt(null)));
            }
        }
        // Only checks that each value between CCC_VOID and CCC_SYSTEM yields its texts without
        // throwing.
        for (int type = Event.CCC_VOID; type <= Event.CCC_SYSTEM; type++) {
            e.setTypeCCC(type);
            e.getTextSSType();
            e.getTextCccType();
        }
        e.setTypeCCC(Event.CCC_EXPANDER);
        assertEquals("Strefa Ekspander", e.getTextSSType() + " " + e.getTextCccType());
    }

    @Test
    public void delayDependsOnKind() {
        Event e = new Event();
        e.setKind(Event.TYPE_ALARM);
        // Alarm, trouble and restore each get a different delay from the default Settings.
        assertEquals(300, Settings.getDefault().getMailDelay(e));
        e.setKind(Event.TYPE_TROUBLE);
        assertEquals(600, Settings.getDefault().getMailDelay(e));
        e.setKind(Event.TYPE_RESTORE);
        assertEquals(1000, Settings.getDefault().getMailDelay(e));
    }
}
