/*
 * Serves one client connection. It waits for length-prefixed frames and decodes each as a command:
 * a greeting is answered, and an event is forwarded to Manager with its notification and
 * subscriber. The run loop polls the input once a second and drops the client after 120 s with no
 * data. read() assembles a frame and process() interprets it through the package's
 * DataInputStream. Any IOException ends the loop, and the socket is closed in every case.
 */
package FenneRa;

import Util.Calendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TcpThread extends Thread {

    private static final int COMMAND_HELLO = 1;
    private static final int COMMAND_SEND = 2;
    private static final int COMMAND_NODATA = 3;

    private static final int CLASS_EVENT = 1;
    private static final int CLASS_NOTIFICATION = 2;
    private static final int CLASS_SUBSCRIBER = 3;

    private Socket clientSocket;
    private OutputStream out;
    private InputStream in;

    public TcpThread(Socket clientSocket) throws IOException {
        this.clientSocket = clientSocket;
        out = clientSocket.getOutputStream();
        in = clientSocket.getInputStream();
    }

    public void log(String message) {
        java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Client {0} : {1}", new Object[]{clientSocket.getInetAddress().toString(), message});
    }

    @Override
    public void run() {
        try {
            long lastRecData = (new Calendar()).getTimeInMillis();
            while (true) {

                // connection timeout
                if (lastRecData + 120000 < (new Calendar()).getTimeInMillis()) {
                    log("timeout disconnect");
                    break;
                }
                // Polling available() keeps the thread from blocking in read, so the idle timeout
                // above can be checked.
                if (in.available() == 0) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                    continue;
                }
                lastRecData = (new Calendar()).getTimeInMillis();

                byte[] readed = read(in);
                DataInputStream bin = new DataInputStream(new ByteArrayInputStream(readed));
                process(bin);
            }

        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                clientSocket.close();
            } catch (IOException ex) {
                Logger.getLogger(TcpThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void process(DataInputStream bin) throws IOException {
        int command = bin.getInteger();
        switch (command) {
            case COMMAND_HELLO:
                readString(4, bin);
                int v = bin.read() << 16 + bin.read() << 8 + bin.read();
                // The reply to a greeting is the four ASCII bytes "SSRV" followed by the single
                // byte 1.
                out.write("SSRV".getBytes());
                out.write(1);
                break;
            case COMMAND_SEND:
                Event e = null;
                Notification n = null;
                Subscriber s = null;
                // The payload is a series of class-tagged records. A later record of the same
                // class replaces an earlier one, so only the last event, notification and
                // subscriber are kept.
                while (bin.available() > 0) {
                    int clazz = bin.getInteger();
                    switch (clazz) {
                        case CLASS_EVENT:
                            e = Event.create(bin);
                            log("event : " + e.toString());
                            break;
                        case CLASS_NOTIFICATION:
                            n = Notification.create(bin);
                            log("notification : " + n.getValue());
                            break;
                        case CLASS_SUBSCRIBER:
                            s = Subscriber.create(bin);
                            log("subscriber : " + s.getName());
                            break;
                    }
                }
                log("event to manager : " + e);
                // Nothing reaches Manager unless an event was present. The subscriber, possibly
                // null, is attached first so the mail body can name it.
                if (e != null) {
                    e.setSubscriber(s);
                    Manager.getDefault().addNotification(n, e);
                }
                break;
        }
    }
    private byte[] read(InputStream in) throws IOException {
        // The length is a 4-byte little-endian int: bytes 10 00 00 00 give 16. At end of stream
        // each read returns -1, which masks to 255, so the sum becomes 0xFFFFFFFF, that is -1, and
        // is rejected below.
        int len = in.read() & 0xFF;
        len += (in.read() & 0xFF) << 8;
        len += (in.read() & 0xFF) << 16;
        len += (in.read() & 0xFF) << 24;
        if (len < 0) {
            throw new IOException("Invalid data length: " + len);
        }
        // Capacity is capped at 8192, so a large declared length does not allocate memory up
        // front; the buffer grows as bytes actually arrive.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buf = new byte[8192];
        int remaining = len;
        while (remaining > 0) {
            // Reads at most what the frame still needs, so bytes of the next frame stay in the
            // stream.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            data.write(buf, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }

    /**
     * Fills b with a single read call and decodes it with the platform default charset.
     */
    private String readString(int len, InputStream in) throws IOException {
        byte[] b = new byte[len];
        in.read(b);
        return new String(b);
    }
}
