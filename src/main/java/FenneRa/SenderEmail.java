/*
 * Holds one shared SMTP connection and turns Mail objects into MIME messages sent over it.
 * created() must run before getDefault, which throws otherwise; it closes any previous instance
 * and builds a new one whose constructor connects using GlobalConfig. sendEmail reports success as
 * a boolean. On a mail error it logs the error and calls created() to reconnect, so callers that
 * fetch getDefault again on their next attempt get the fresh connection. Each successful send is
 * also appended to logs/SendEmail.log through the static logger's handler.
 */
package FenneRa;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import java.util.Base64;

/**
 * Wysylanie maili
 * 
 */
public final class SenderEmail {

    private Session session;
    private Transport transport;
    private static SenderEmail instance;
    private static final Logger logger = Logger.getLogger(SenderEmail.class.getName());

    static {
        // Runs once when the class loads. If the log file cannot be opened, the error is logged
        // and sending still works, just without the file record.
        FileHandler handler;
        try {
            logger.setLevel(Level.INFO);
            // The true flag opens the file in append mode, so records from earlier runs are kept.
            handler = new FileHandler("logs/SendEmail.log", true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Tworzenie (lub ponowne utworzenie) globalnej instancji
     *
     * @throws MessagingException
     * @throws NoSuchProviderException
     * @throws IOException
     */
    public static void created() throws MessagingException, NoSuchProviderException, IOException {
        if (instance != null) {
            // Closing first releases the old transport before the replacement connects. If close
            // throws, no new instance is made and the old one stays in place.
            instance.close();
        }

        instance = new SenderEmail();
    }

    /**
     * Globalna instancja
     *
     * @return
     */
    public static SenderEmail getDefault() {
        if (instance == null) {
            throw new NullPointerException("SenderEmail was not created");
        }
        return instance;
    }

    /**
     * Konstruktor. Polaczenie z serwerem poczty
     *
     * @throws NoSuchProviderException
     * @throws MessagingException
     * @throws IOException
     */
    public SenderEmail() throws NoSuchProviderException, MessagingException, IOException {

        GlobalConfig gl = GlobalConfig.getDefault();
        // Session.getDefaultInstance returns a JVM-wide session that keeps the properties from its
        // first creation, so reconnects reuse those session settings.
        session = Session.getDefaultInstance(gl);
        transport = session.getTransport();
        Base64.Decoder decoder = Base64.getMimeDecoder();
        // The password property is stored Base64-encoded and decoded here with the MIME decoder,
        // which skips line breaks and other non-alphabet characters. The result becomes a String
        // in the platform charset.
        transport.connect(gl.getProperty(GlobalConfig.MAIL_HOST), gl.getProperty(GlobalConfig.MAIL_SMTP_USER), new String(decoder.decode(gl.getProperty(GlobalConfig.MAIL_SMTP_PASS))));

    }

    /**
     * Zamkij polaczenie
     *
     * @throws MessagingException
     */
    public void close() throws MessagingException {
        transport.close();
    }

    /**
     * Wysylanie maila
     *
     * @param mail
     * @return
     */
    public boolean sendEmail(Mail mail) {
        try {
            MimeMessage message = new MimeMessage(session);
            Message.RecipientType recipientType = Message.RecipientType.TO;
            // The first address always goes in TO; each later one uses the mail's configured
            // recipient type.
            for (String recipient : mail.getRecipients()) {
                message.addRecipient(recipientType, new InternetAddress(recipient));
                recipientType = mail.getRecipientsType();
            }
            message.setFrom(new InternetAddress(GlobalConfig.getDefault().getProperty(GlobalConfig.MAIL_FROM)));
            message.setSubject(mail.getSubject());
            // With no content type the body is plain text. With a type, the body is set with that
            // MIME type, and attached files turn the message into a multipart whose first part is
            // the body.
            if (mail.getContentBody() != null) {
                BodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setContent(mail.getBody(), mail.getContentBody());
                if (mail.getFiles() != null) {
                    Multipart multipart = new MimeMultipart();
                    multipart.addBodyPart(messageBodyPart);
                    for (File f : mail.getFiles()) {
                        messageBodyPart = new MimeBodyPart();
                        // Each file is read from its absolute path when the message is sent, and
                        // it is named in the message by its bare file name.
                        DataSource source = new FileDataSource(f.getAbsolutePath());
                        messageBodyPart.setDataHandler(new DataHandler(source));
                        messageBodyPart.setFileName(f.getName());
                        multipart.addBodyPart(messageBodyPart);
                    }
                    message.setContent(multipart);
                } else {
                    message.setContent(mail.getBody(), mail.getContentBody());
                }

            } else {
                message.setText(mail.getBody());
            }
            // Sends to every address collected above over the already-open connection instead of
            // opening a connection per message.
            transport.sendMessage(message, message.getAllRecipients());
            logger.log(Level.INFO, "{0}\r\n----------", mail.toString());
            return true;
        } catch (MessagingException | IllegalStateException ex) {
            // IllegalStateException: the transport stayed closed after a failed reconnect.
            java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
            try {
                // created() closes this instance's transport and replaces the global instance, so
                // the caller's next getDefault() returns a newly connected sender. Returning false
                // makes Manager keep the group for a retry.
                created();
            } catch (Exception ex1) {
                java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return false;
        }
    }
}
