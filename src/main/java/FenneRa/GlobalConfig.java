/*
 * Application settings held in a Properties table, seeded with defaults and then overlaid with
 * keys read from email.config in the working directory. getDefault hands out one lazily created
 * shared instance, while the public constructor builds a separate copy that rereads the file.
 */
package FenneRa;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalConfig extends Properties{
    
    public final static String MAIL_HOST="mail.host";
    public final static String MAIL_SMTP_USER="mail.smtp.user";
    public final static String MAIL_SMTP_PASS="mail.smtp.pass";
    public final static String MAIL_FROM="mail.from";
    /**
     * Lookups use this exact key string, so the config file must spell the key the same way.
     */
    public final static String MAIL_ADMIN="mail.admim";
    public final static String SERVER_PORT="server.port";
    
    private static GlobalConfig instance;
            
    
    public GlobalConfig(){
        fetchConfig();
    }
    
    public static GlobalConfig getDefault(){
        if(instance==null) instance=new GlobalConfig();
        return instance;
    }
    
    private void fetchConfig(){
        // Defaults are put in first, so any same key loaded from the file overrides them.
        put(SERVER_PORT, "3020");

        put("mail.transport.protocol", "smtp");
                
        InputStream input = null;
         
    	try {
            input = new FileInputStream("email.config");
	
	// load a properties file
            load(input);
	
        } catch (IOException ex) {
            // A missing or unreadable file is only logged, and the defaults stay in effect.
            Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
    		if(input!=null){
    			try {
                            input.close();
                        } catch (IOException ex) {
                            Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
                        }
    		}
        }
    }
    
}
