/*
 * Sends errors to an appending log file and serves as the default handler for uncaught exceptions.
 * Constructing it attaches a file handler with its own formatter to the shared logger, and
 * uncaughtException then writes each throwable through that logger. Each further construction adds
 * one more handler, so every record would be written once per instance.
 */
package FenneRa;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ErrorsLogger implements Thread.UncaughtExceptionHandler{

    // Held here: LogManager keeps loggers weakly, and a collected one loses the file handler.
    private static final Logger logger=Logger.getLogger(ErrorsLogger.class.getName());

    /**
     * Calling this static method loads the class, which initializes the static logger field.
     */
    public static void init(){
        Logger.getLogger(ErrorsLogger.class.getName());
    }
    
    public ErrorsLogger(){
        try {
            // The true argument appends to an existing file instead of truncating it; if the logs
            // directory does not exist, an IOException is logged instead.
            FileHandler handler=new FileHandler("logs/Errors.log", true);
            handler.setFormatter(new CustomFormatter());
            
            logger.addHandler(handler);
        } catch (IOException ex) {
            Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    
    public void uncaughtException(Thread t, Throwable e) {
        // The message is null, so the formatter header shows "null" and the stack trace carries
        // the detail.
        Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, e);
        
    }

    //----- write stack when is throwed exception ..
    private static class CustomFormatter extends Formatter{

        @Override
        public String format(LogRecord rec) {
            StringBuilder output=new StringBuilder();
            StringWriter stringWriter=new StringWriter(256);
            PrintWriter ps=new PrintWriter(stringWriter, true);
            
            if(rec.getThrown()!=null){
                rec.getThrown().printStackTrace(ps);
            }
            
            // Argument 1 fills the date and time down to milliseconds, argument 4 the thread ID
            // padded to four digits (thread 7 prints ID:0007) and argument 5 the message;
            // arguments 2 and 3 are not referenced by the pattern.
            String head=String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS:%1$tL ID:%4$04d %5$s\r\n"
                    , rec.getMillis()
                    , rec.getSourceClassName()
                    , rec.getLevel()
                    , rec.getThreadID()
                    , rec.getMessage()
                    );
            
            
            output.append(head);
            output.append(stringWriter.toString());
            output.append("\r\n------------------------------------------\r\n");
            
            return output.toString();
        }

    }

    
    
    
}
