/*
 * Reads the mail delays, in milliseconds, from settings.properties in the working directory and
 * picks one per event kind. The object is itself the Properties table, filled by load() in the
 * constructor. The three delay fields are then parsed once, so later file changes need a new
 * instance.
 */
package FenneRa;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Settings extends Properties {

    private static Settings instance;

    private static final String default_mail_delay = "default.mail.delay";
    private static final String alarm_mail_delay = "alarm.mail.delay";
    private static final String trouble_mail_delay = "trouble.mail.delay";
    
    /**
     * These 15000 ms defaults apply when the file is missing or a key is absent.
     */
    private int defaultMailDelay = 15000;
    private int alarmMailDelay = 15000;
    private int troubleMailDelay = 15000;

    public static Settings getDefault() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public Settings() {
        load();
        // Parsing stops at the first non-numeric value. Fields parsed before it keep their values,
        // the rest stay at 15000, and the error is only logged.
        try {
            defaultMailDelay = Integer.parseInt(getProperty(default_mail_delay, "15000"));
            alarmMailDelay = Integer.parseInt(getProperty(alarm_mail_delay, "15000"));
            troubleMailDelay = Integer.parseInt(getProperty(trouble_mail_delay, "15000"));
        } catch (Exception ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("settings.properties");
            // A missing or unreadable file is logged and leaves the table empty, so each
            // getProperty falls back to its default.
            super.load(in);
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private void store() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream("settings.properties");
            super.store(out, "");
        } catch (IOException ex) {
            Logger.getLogger(Settings.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        }
    }
    public int getMailDelay(Event e) {
        int delay = defaultMailDelay;
        // Alarm and trouble events get their own delays; every other kind uses the default one.
        switch (e.getKind()) {
            case Event.TYPE_ALARM:
                delay = alarmMailDelay;
                break;
            case Event.TYPE_TROUBLE:
                delay = troubleMailDelay;
                break;
        }
        return delay;
    }
}
