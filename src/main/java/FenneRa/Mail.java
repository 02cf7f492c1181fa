/*
 * Describes one outgoing email: recipient addresses and how they are addressed, subject, body
 * text, an alternative content body and attachments. The static factories build administrator
 * notices whose body ends with this host's address tag from getIp, and whose single recipient is
 * read from GlobalConfig.
 */
package FenneRa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.mail.Message;

public class Mail {

    private String[] recipients;
    /**
     * Defaults to CC until setRecipientsType changes it.
     */
    private Message.RecipientType recipientsType = Message.RecipientType.CC;
    private String subject;
    private String body;
    private String contentBody;
    private File[] files;
    

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    
    public String getContentBody() {
        return contentBody;
    }
    public void setContentBody(String contentBody) {
        this.contentBody = contentBody;
    }
    
    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public Message.RecipientType getRecipientsType() {
        return recipientsType;
    }

    public void setRecipientsType(Message.RecipientType recipientsType) {
        this.recipientsType = recipientsType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


    @Override
    public String toString(){
        StringBuilder buf=new StringBuilder();
        buf.append(this.getClass().toString()).append("\r\n");

        // recipients must be set, because the loop dereferences the array; each address is
        // followed by a semicolon.
        for(String r :recipients){
            buf.append(r).append(";");
        }
        buf.append("\r\n");
        buf.append(subject);
        buf.append("\r\n");
        buf.append(body);

        return buf.toString();
    }

    public static Mail createAdminMessage(Throwable ex){
        Mail m=new Mail();
        m.subject="FenneRa v.1.0 [Error]";
        
        ByteArrayOutputStream out=new ByteArrayOutputStream(1024);
        // PrintWriter buffers its output, so the flush below must come before out.toString or text
        // would be missing.
        PrintWriter pw=new PrintWriter(out);
        
        ex.printStackTrace(pw);
        StringBuilder buf=new StringBuilder();
        buf.append("\r\n");
        buf.append(getIp());
        pw.append(buf);
        pw.flush();
        // The bytes are decoded with the platform default charset.
        m.body=out.toString();
        // If the admin key is absent from the config, the array holds a single null.
        m.recipients=new String[] { GlobalConfig.getDefault().getProperty(GlobalConfig.MAIL_ADMIN)};
        
        return m;
    }
    
    public static Mail createAdminMessage(String info){
        Mail m=new Mail();
        m.subject="FenneRa v.1.0 [Info]";
        
        StringBuilder buf=new StringBuilder();
        buf.append(info);
        buf.append("\r\n");
        buf.append(getIp());
        m.body=buf.toString();
        m.recipients=new String[] { GlobalConfig.getDefault().getProperty(GlobalConfig.MAIL_ADMIN) };
        
        return m;
    }
    
    public static String getIp(){
        String host="";
        String ip="";
        try {
            InetAddress addr=InetAddress.getLocalHost();
            byte[] ipAddr = addr.getAddress();

            // The mask turns signed bytes into 0..255, so byte -64 prints as 192; only the first
            // four address bytes are formatted.
            ip =String.format("%d.%d.%d.%d"
                    ,ipAddr[0] & 0xFF
                    ,ipAddr[1] & 0xFF
                    ,ipAddr[2] & 0xFF
                    ,ipAddr[3] & 0xFF
                    );
            host=addr.getHostName();
        } catch (UnknownHostException e) {
            // On failure ip stays empty, which gives "[ip:  host: UnknownHostException]".
            host="UnknownHostException";
        }
        return "[ip: "+ip+" host: "+host+"]";
    }

    
}
