/*
 * Starts the service in a fixed order: it sets up error logging, installs the uncaught-exception
 * handler, creates the email sender, starts the TCP server and mails the administrator a start
 * notice, logging each step.
 */
package FenneRa;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Main {

    public static void main(String[] args){

        try{
        ErrorsLogger.init();
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Start service");
        // Constructing the handler attaches the log file, so failures in the later steps are
        // written there.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorsLogger());
        SenderEmail.created();
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Sender Email created");
        ServerTcp tcp=new ServerTcp();
        tcp.start();
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "Tcp started");
        // This relies on SenderEmail.created having run above before getDefault is used.
        SenderEmail.getDefault().sendEmail(Mail.createAdminMessage(
            ResourceBundle.getBundle("FenneRa/Bundle").getString("Serwis_zostal_uruchomiony")));
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.INFO, "First email started");
        }catch(Throwable ex){
            Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
            // After logging, any startup failure ends the process with status -1.
            System.exit(-1);
        }

                
    }
    
}
