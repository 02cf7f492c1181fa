/*
 * Starts the service once for the whole class and then acts like a station. Each test writes
 * length-prefixed frames over a socket to port 3120 and polls GreenMail until the expected mails
 * arrive, then checks their subjects and bodies. Tests can also read the log files the service
 * writes under logs. Every test shares the one running service and mail server, so mails from
 * earlier tests stay in GreenMail and are filtered by recipient address.
 */
package FenneRa;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The service as FenneRa.Main starts it, in the test folder (target/test-classes) with its
 * email.config and short delays, GreenMail as the SMTP server and frames over a real socket.
 */
public class MainTest {

    /**
     * Authentication is disabled, so the service can deliver without credentials.
     */
    private static final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    private static MimeMessage startMail;

    @BeforeClass
    public static void start() throws Exception {
        // The mail server must be up before Main.main, because startup already sends the mail read
        // into startMail.
        greenMail.start();
        // The logs folder is created before the service starts because the tests later read
        // SendEmail.log and Errors.log from it.
        new File("logs").mkdirs();
        Main.main(new String[0]);
        startMail = mailsTo("admin@localhost", 1).get(0);
    }

    @AfterClass
    public static void stop() {
        greenMail.stop();
    }

    @Test
    public void startMailsTheAdmin() throws Exception {
        assertEquals("FenneRa v.1.0 [Info]", startMail.getSubject());
        assertTrue(((String) startMail.getContent()).startsWith("Serwis zostal uruchomiony\r\n[ip: "));
    }

    @Test
    public void helloIsAnswered() throws Exception {
        try (Socket socket = new Socket("localhost", 3120)) {
            socket.setSoTimeout(5000);
            // The payload is kind 1, the four letters and three bytes, 11 bytes in all, so frame()
            // prefixes it with the length 11.
            socket.getOutputStream().write(new Frame().i(1).b("STAM".getBytes()).b(new byte[]{1, 0, 0}).frame());
            byte[] answer = new byte[5];
            new java.io.DataInputStream(socket.getInputStream()).readFully(answer);
            assertArrayEquals(new byte[]{'S', 'S', 'R', 'V', 1}, answer);
        }
    }

    @Test
    public void eventBecomesMail() throws Exception {
        // Both frames go over one connection, so the mail from the second frame also proves the
        // first one did not close it. The record tagged 3 adds the subscriber number and name
        // shown in the body.
        send(new Frame().i(2).notification(7, "jan@localhost").frame(),// no Event: skipped, the connection goes on
                new Frame().i(2).event(Event.TYPE_ALARM, "Naruszenie linii").notification(7, "jan@localhost")
                .i(3).s("0001").s("Jan Kowalski").frame());
        MimeMessage mail = mailsTo("jan@localhost", 1).get(0);
        assertEquals("STAM-2 [Alarm]", mail.getSubject());
        // The date in the body is the last string written by event(), and zone and name come from
        // its two strings after CCC_ZONE.
        assertEquals("\r\nAbonent: 0001. Jan Kowalski\r\n[Alarm] 2026-12-17 10:00:05 Naruszenie linii"
                + " [ Strefa: Parter Wejscie: Drzwi ]", mail.getContent());
        // The send log records each recipient followed by a semicolon.
        assertTrue(new String(Files.readAllBytes(Paths.get("logs/SendEmail.log"))).contains("jan@localhost;"));
    }

    @Test
    public void eventsOfOneSubscriberAreGrouped() throws Exception {
        // Two events for subscriber 8 become one mail whose subject counts them. No subscriber
        // record is sent, so the body says the subscriber is unknown. The event for subscriber 9
        // gets its own mail named after its kind.
        send(new Frame().i(2).event(Event.TYPE_TEST, "Test").notification(8, "ewa@localhost").frame(),
                new Frame().i(2).event(Event.TYPE_TROUBLE, "Brak zasilania").notification(8, "ewa@localhost").frame(),
                new Frame().i(2).event(Event.TYPE_ARM, "Zalaczenie").notification(9, "ola@localhost").frame());
        MimeMessage mail = mailsTo("ewa@localhost", 1).get(0);
        assertEquals("STAM-2 [Zdarzenia:2]", mail.getSubject());
        String body = (String) mail.getContent();
        assertTrue(body, body.startsWith("\r\nAbonent nieznany\r\n[Test] ") && body.contains("\r\n[Awaria] "));
        assertEquals("STAM-2 [Zalaczenie]", mailsTo("ola@localhost", 1).get(0).getSubject());
    }

    @Test
    public void mailWithContentTypeHasItsBody() throws Exception {
        // Builds a Mail directly and sends it synchronously, without a frame, to check that
        // setContentBody becomes the MIME type.
        Mail mail = new Mail();
        mail.setRecipients(new String[]{"typ@localhost"});
        mail.setSubject("Typ");
        mail.setBody("<b>Tresc</b>");
        mail.setContentBody("text/html");
        assertTrue(SenderEmail.getDefault().sendEmail(mail));
        MimeMessage received = mailsTo("typ@localhost", 1).get(0);
        assertTrue(received.getContentType(), received.getContentType().startsWith("text/html"));
        assertEquals("<b>Tresc</b>", received.getContent());
    }

    @Test
    public void failedSendIsRetried() throws Exception {
        // With the server stopped, the first delivery attempt fails. After the restart, the retry
        // must land within the 10 s that mailsTo waits.
        greenMail.stop();
        send(new Frame().i(2).event(Event.TYPE_ALARM, "Sabotaz").notification(10, "ala@localhost").frame());
        Thread.sleep(3000);
        greenMail.start();
        assertEquals("STAM-2 [Alarm]", mailsTo("ala@localhost", 1).get(0).getSubject());
    }

    @Test
    public void severeRecordGoesToErrorsLog() throws Exception {
        // LogManager holds loggers only weakly, so after a collection the record reaches
        // Errors.log only if the handler is still attached to a logger that survives.
        System.gc();// the handler must outlive a collection
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, "Blad testu", new IllegalStateException("x"));
        String log = new String(Files.readAllBytes(Paths.get("logs/Errors.log")));
        // The expected entry is a timestamp with milliseconds, a four-digit ID, the message, the
        // stack trace and a dashed separator, all with CRLF. The (?s) flag lets .* span lines.
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3} ID:\\d{4} Blad testu\r\n"
                + "java.lang.IllegalStateException: x\r?\n\tat .*\r\n------------------------------------------\r\n"));
    }

    private static void send(byte[]... frames) throws Exception {
        try (Socket socket = new Socket("localhost", 3120)) {
            OutputStream out = socket.getOutputStream();
            // The frames are written back to back, and the socket is closed when the method ends.
            for (byte[] frame : frames) {
                out.write(frame);
            }
        }
    }

    /**
     * Mails received for the address, once there are at least count of them (10 s at most).
     */
    private static List<MimeMessage> mailsTo(String address, int count) throws Exception {
        List<MimeMessage> mails = new ArrayList<>();
        // Polls every 200 ms and rebuilds the list each round, so a message is not counted twice
        // across rounds.
        for (long end = System.currentTimeMillis() + 10000; mails.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            mails.clear();
            for (MimeMessage m : greenMail.getReceivedMessages()) {
                for (Address a : m.getAllRecipients()) {
                    if (a.toString().equals(address)) {
                        mails.add(m);
                    }
                }
            }
        }
        // Fails with the count actually found, so a timeout shows how many mails came.
        assertTrue("mails to " + address + ": " + mails.size(), mails.size() >= count);
        return mails;
    }

    /**
     * A frame as the station writes it: little-endian int32 length, then the payload.
     */
    private static class Frame extends ByteArrayOutputStream {

        Frame i(int v) {
            // Little-endian order: for example, 11 becomes 0B 00 00 00.
            return b(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
        }

        Frame s(String text) {
            // The prefix is the UTF-8 byte count, not the char count.
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            return i(bytes.length).b(bytes);
        }

        Frame b(byte[] bytes) {
            write(bytes, 0, bytes.length);
            return this;
        }

        /**
         * Event record, fields in the order of Event.create.
         */
        Frame event(int kind, String text) {
            // The record starts with tag 1, while notification uses 2 and the subscriber record
            // uses 3. Only kind and text vary between calls.
            return i(1).i(5).i(1).s("2026-12-17 10:00:00").i(0).i(0).i(kind).s(text).i(1).s("2026-12-17 10:00:00")
                    .s("").i(Event.IDENT_CID).s("").s("0001").s("01").s("003").s("00").i(Event.CCC_ZONE)
                    .s("Parter").s("Drzwi").s("2026-12-17 10:00:05");
        }

        Frame notification(int subscriberId, String address) {
            return i(2).i(subscriberId).s("email").s(address);
        }

        byte[] frame() {
            // Wraps the bytes collected so far in a new Frame behind their length, and leaves this
            // Frame unchanged.
            return new Frame().i(size()).b(toByteArray()).toByteArray();
        }
    }
}
