/*
 * Accepts TCP connections on the configured port and hands each client to its own TcpThread, so
 * clients are served in parallel while this thread only accepts. Failing to bind the port is
 * fatal: the error is logged, mailed to the administrator, and the process exits with -1.
 */
package FenneRa;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;

public class ServerTcp extends Thread {

    private ServerSocket serverSocket;

    @Override
    public void run() {
        // A missing or non-numeric port setting throws NumberFormatException here, outside the try
        // block, and ends this thread.
        int port = Integer.parseInt(GlobalConfig.getDefault().getProperty(GlobalConfig.SERVER_PORT));
        try {
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Server starting");
            serverSocket = new ServerSocket(port);
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Server started {0}:{1}", new Object[]{serverSocket.getInetAddress().toString(), Integer.toString(port)});
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
            SenderEmail.getDefault().sendEmail(Mail.createAdminMessage(ex));
            System.exit(-1);
        }
        while (true) {
            Socket clientSocket = null;
            try {
                clientSocket = serverSocket.accept();
                java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Client connected {0}", clientSocket.getInetAddress().toString());
                TcpThread tcpThread = new TcpThread(clientSocket);
                tcpThread.start();
            } catch (IOException ex) {
                // Accept or stream-setup failures are logged, then the thread pauses 5 s before
                // accepting again, which avoids a busy loop if the socket keeps failing.
                java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
                try {
                    sleep(5000);
                } catch (InterruptedException ex1) {
                }

            }
        }
    }
}
