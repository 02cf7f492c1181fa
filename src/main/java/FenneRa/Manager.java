/*
 * Collects incoming notifications into per-subscriber groups and sends each group as one e-mail
 * once it has gone a configured delay without new events or has reached 100 events. Producers call
 * addNotification on the singleton from getDefault, which also starts the background thread. The
 * thread's run loop polls the pool every 500 ms, builds a Mail from each due group and hands it to
 * SenderEmail. Both sides synchronize on pool, so a send in progress blocks new additions until
 * the pass ends. SenderEmail must already have been created, because its getDefault throws
 * otherwise.
 */
package FenneRa;

import Util.Calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Manager rozsylu powiadomien
 * 
 */
public class Manager extends Thread {

    /**
     * Powiadomienia grupowane po subscriberId
     */
    private final HashMap<Integer, NotificationGroup> pool = new HashMap<>();

    
    /**
     * Created and started lazily by getDefault; the same object is both the queue and the worker
     * thread.
     */
    private static Manager instance;
    /**
     * Wejscie centralne w obiekt
     * @return
     */
    public static Manager getDefault() {
        if (instance == null) {
            instance = new Manager();
            // Starting here means the first caller of getDefault also launches the polling loop.
            instance.start();
        }
        return instance;
    }

    @Override
    public void run() {
        while (true) {
            try {
                synchronized (pool) {
                    // uruchomienie wszystkich rozsylek  
                    ArrayList<NotificationGroup> toRemove = new ArrayList<>();
                    for (NotificationGroup ng : pool.values()) {
                        // Groups still inside their delay window are skipped and checked again on
                        // the next pass.
                        if (!ng.isWaiting()) {
                            // Only groups whose notification protocol is "email" are sent here. A
                            // failed send (false) leaves the group in the pool, so the next pass
                            // retries it together with any events added in the meantime.
                            if ("email".equals(ng.notification.protocol)) {
                                // wyslij za pomoca SenderEmail
                                if (SenderEmail.getDefault().sendEmail(ng.getMail())) {
                                    // skasuj, jesli wyslane!
                                    toRemove.add(ng);
                                }
                            }
                        }
                    }
                    // kasuj
                    for (NotificationGroup ng : toRemove) {
                        // Removal happens after the loop because removing from a HashMap while
                        // iterating its values would throw ConcurrentModificationException.
                        pool.remove(ng.notification.getSubscriberId());
                    }
                }
                // The sleep is outside the synchronized block, so addNotification can take the
                // lock between passes.
                sleep(500);
            } catch (InterruptedException ex) {
            } catch (Throwable t) {
                // Any other failure is logged and reported to the administrator by mail. The loop
                // then pauses 5 s and resumes instead of ending the thread.
                java.util.logging.Logger.getLogger(ErrorsLogger.class.getName()).log(Level.SEVERE, null, t);
                SenderEmail.getDefault().sendEmail(Mail.createAdminMessage(t));
                try {
                    sleep(5000);
                } catch (InterruptedException ex1) {
                }
            }
        }

    }
    /**
     * Dodaj powiadomienie do kolejki wysylki
     * @param n
     * @param e
     */
    public void addNotification(Notification n, Event e) {
        synchronized (pool) {
            // Groups are keyed by subscriber id. A later notification for the same subscriber
            // joins the existing group and its own Notification object is dropped, so the
            // recipient stays the one from the first.
            NotificationGroup ng = pool.get(n.getSubscriberId());
            if (ng == null) {
                ng = new NotificationGroup(n, e);
                pool.put(n.getSubscriberId(), ng);
            } else {
                ng.events.add(e);
                // Each added event restarts the delay from now, so a steady stream keeps
                // postponing the send until the 100-event cap in isWaiting forces it.
                ng.updateWaiting(e);
            }
        }
    }
    /**
     * Pule dla abonentow
     * Czeka w kolejce i agregowana zdarzenia, dopoki pula nie zostanie wyslana
     */
    private class NotificationGroup {

        private long created = new Calendar().getTimeInMillis();
        /**
         * This is a provisional 15 s deadline; the constructor replaces it with the delay
         * configured for the first event's kind.
         */
        private long waitingTo = created + 15000;
        private Notification notification;
        private ArrayList<Event> events = new ArrayList<>();

        public NotificationGroup(Notification notification, Event event) {
            this.notification = notification;
            events.add(event);
            waitingTo = created + Settings.getDefault().getMailDelay(event);
        }
        /**
         * Czeka w kolejce?
         * @return
         */
        public boolean isWaiting() {
            // Size cap: a group with 100 or more events is due whatever its deadline.
            if (events.size() >= 100) {
                return false;
            }
            long now = (new Calendar()).getTimeInMillis();
            return waitingTo > now;
        }
        /**
         * Przesun termin czekania o opoznienie wlasciwe dla zdarzenia
         * @param e
         */
        public void updateWaiting(Event e) {
            // Example: with a delay of 15000, a first event at t=0 and another at t=10 s give a
            // deadline of t=25 s, not 15 s.
            waitingTo = (new Calendar()).getTimeInMillis() + Settings.getDefault().getMailDelay(e);
        }
        /**
         * Obiekt wiadomosci
         * @return
         */
        public Mail getMail() {
            Mail mail = new Mail();
            mail.setRecipients(new String[]{notification.value});
            mail.setSubject(getMailSubject());
            mail.setBody(getMailBody());
            return mail;
        }
        /**
         * Tytul wiadomosci
         * @return 
         */
        private String getMailSubject() {
            String subject = "";
            // With one event the subject is its kind text. With three it is the bundle's
            // "Zdarzenia" text followed by ":3". Either way it is wrapped as "STAM-2 [...]".
            if (events.size() == 1) {
                subject = events.get(0).getTextKind();
            } else if (events.size() > 1) {
                subject = ResourceBundle.getBundle("FenneRa/Bundle").getString("Zdarzenia") + ":" + Integer.toString(events.size());
            }
            return String.format("STAM-2 [%s]", subject);
        }
        /**
         * TrescMaila
         * Lista zdarzen wraz z danymi pomocniczymi
         */
        private String getMailBody() {
            ResourceBundle bundle = ResourceBundle.getBundle("FenneRa/Bundle");
            StringBuilder buf = new StringBuilder();
            Subscriber s = null;
            for (Event e : events) {
                // A subscriber header is written for the first event and whenever the subscriber
                // object differs by reference from the previous event's. Events for one subscriber
                // therefore share a header only when they are adjacent.
                if (e == events.get(0) || e.getSubscriber() != s) {
                    s = e.getSubscriber();
                    if (s != null) {
                        buf.append("\r\n").append(bundle.getString("Abonent")).append(": ").append(s.getNumber()).append(". ").append(s.getName()).append("\r\n");
                    } else {
                        // Events with no subscriber attached get the bundle's unknown-subscriber
                        // heading.
                        buf.append("\r\n").append(bundle.getString("Abonent_nieznany")).append("\r\n");
                    }
                }
                buf.append("[").append(e.getTextKind()).append("]");
                buf.append(" ").append(e.getSystemTime().toString());
                buf.append(" ").append(e.getText());
                // The bracketed part appears only if at least one of the two descriptions is
                // non-empty, and it lists just the non-empty ones.
                boolean ds = e.getDescSS().length() > 0;
                boolean dc = e.getDescCCC().length() > 0;
                if (ds || dc) {
                    buf.append(" [");
                }
                if (ds) {
                    buf.append(" ").append(e.getTextSSType()).append(": ").append(e.getDescSS());
                }
                if (dc) {
                    buf.append(" ").append(e.getTextCccType()).append(": ").append(e.getDescCCC());
                }
                if (ds || dc) {
                    buf.append(" ]");
                }
                buf.append("\r\n");
            }
            return buf.toString();
        }
    }
}
