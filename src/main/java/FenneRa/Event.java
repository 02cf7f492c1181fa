/*
 * Holds one alarm-system event record with its timing, handling status, identification mode and
 * address parts, and turns numeric codes into display text. create fills every field from a
 * DataInputStream in a fixed order that must match the sender, and the setters let other code
 * build or change a record. The serve field packs two states into one byte: the low nibble is the
 * handling status and the high nibble the trouble flag. The L/H accessors and dekode keep these
 * nibbles apart. Labels come from the FenneRa/Bundle resource bundle, which is looked up on each
 * call.
 */
package FenneRa;

import Util.Calendar;

import java.io.IOException;
import java.util.ResourceBundle;

public class Event {
    
    /**
     * The low nibble of serve holds the handling status (EVENT_*), and the high nibble holds the
     * trouble state (TROUBLE_*).
     */
    public final static int MASK_SERVE=0x0F;
    public final static int MASK_FAILURE=0xF0;
    public final static int TYPE_VOID=0;
    public final static int TYPE_ALARM=1;
    public final static int TYPE_ARM=2;
    public final static int TYPE_DISARM=3;
    public final static int TYPE_TROUBLE=4;
    public final static int TYPE_RESTORE=5;
    public final static int TYPE_TEST=6;
    public final static int TYPE_WARNING=7;
    public final static int TYPE_OTHER=8;
    public final static int TYPE_COMMENT=9;
    public final static int TYPE_BAD_ARM=10;
    public final static int TYPE_BAD_DISARM=11;
    public final static int TYPE_LOGIN=20;
    public final static int TYPE_LOGOUT=21;
    public final static int TYPE_VAV=22;
    public final static int TYPE_SMS=30;
    public final static int TYPE_TEL=31;
    public final static int TYPE_TIME=40;
    
    public final static int EVENT_NOTUSED=0;
    public final static int EVENT_NOTHANDLE=1;
    public final static int EVENT_HANDLE=2;

    public final static int TROUBLE_ACTIVE=0x00;
    public final static int TROUBLE_NOTACTIVE=0x10;
    /**
     * Handled and not active: 2 | 0x10 = 0x12, the serve value of a freshly constructed event.
     */
    public final static int EVENT_VOID=EVENT_HANDLE | TROUBLE_NOTACTIVE;

    public final static int IDENT_NORMAL=0;
    public final static int IDENT_CID=1;
    public final static int IDENT_NONE=2;
    public final static int IDENT_SIA=3;
    public final static int IDENT_SYSTEM=10;
    public final static int IDENT_ETHM=11;
    public final static int IDENT_GSM=12;
    public final static int IDENT_SYSTEM_SERVE=13;
    public final static int IDENT_VAV=20;
    public final static int IDENT_USER=40;

    public final static int CCC_VOID=-1;
    public final static int CCC_PARTITION=0;
    public final static int CCC_ZONE=1;
    public final static int CCC_ONLY_USER=2;
    public final static int CCC_USER=3;
    public final static int CCC_EXPANDER=4;
    public final static int CCC_SYSTEM=5;


    /**
     * Stays -1 until create or setIndex assigns a row.
     */
    private int index=-1;// nr wiersza w bazie 
    private int line=0;// nr linii powstania 
    private Calendar when=new Calendar();// termin powstania
    private int ident=0;// identyfikator zdarzenia
    private int subId=0;// sub id zdarzenia
    private int kind=0;// rodzaj zdarzenia
    private String text="";// numer komunikatu
    private int serve=EVENT_VOID;// status obsługi
    private Calendar whenServe=new Calendar();// termin obsługi
    private String whoServe="";// kto obsłużył
    private int kindIdent=IDENT_NONE;// inne rodzaje identyfikacji
    private String prefix="";// pełny adres podsystemu
    private String device="";// numer urządzenia
    private String section="";// numer strefy
    private String address="";// numer adresu
    private String group="00";// group number
    private int addressType=CCC_SYSTEM;// rodzaj adresu
    private String sectionDescription="";// opis strefy
    private String addressDescription="";// opis adresu
    private Calendar systemTime=new Calendar();// czas wygenerowania zdarzenia w centrali
    /**
     * Not carried in the stream; it stays null until setSubscriber is called.
     */
    private Subscriber subscriber;

    /**
     * Reads the fields strictly in this order, each integer as four little-endian bytes and each
     * string or calendar as a length-prefixed UTF-8 string, so moving one line shifts every field
     * after it. An end of stream or a negative string length throws before the event is returned,
     * so a partly filled event is never handed back.
     */
    static Event create(DataInputStream in) throws IOException{
        Event e=new Event();

        e.index=in.getInteger();// nr wiersza w bazie
        e.line=in.getInteger();// nr linii powstania
        e.when=in.parseCalendar();// termin powstania
        e.ident=in.getInteger();// identyfikator zdarzenia
        e.subId=in.getInteger();// sub id
        e.kind=in.getInteger();// rodzaj zdarzenia
        e.text=in.getString();// numer komunikatu
        e.serve=in.getInteger();// status obsługi
        e.whenServe=in.parseCalendar();// termin obsługi
        e.whoServe=in.getString();// kto obsłużył
        e.kindIdent=in.getInteger();// inne rodzaje identyfikacji
        e.prefix=in.getString();// pełny adres podsystemu
        e.device=in.getString();// numer urządzenia
        e.section=in.getString();// numer strefy
        e.address=in.getString();// numer adresu
        e.group=in.getString();// group number
        e.addressType=in.getInteger();// rodzaj adresu
        e.sectionDescription=in.getString();// opis strefy
        e.addressDescription=in.getString();// opis adresu
        e.systemTime=in.parseCalendar();// czas wygenerowania zdarzenia w centrali

        return e;
        
    }





    public void setIndex(int index){
        this.index=index;
    }
    public int getIndex(){
        return this.index;
    }
    public void setLine(int line){
        this.line=line;
    }
    public int getLine(){
        return this.line;
    }
    public void setWhen(Calendar when){
        this.when=when;
    }
    public Calendar getWhen(){
        return this.when;
    }
    public void setIdent(int ident){
        this.ident=ident;
    }
    public int getIdent(){
        return ident;
    }
    public void setSubId(int subId) {
        this.subId = subId;
    }
    public int getSubId() {
        return subId;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public int getKind() {
        return kind;
    }
    /** rodzaje 10..13 są sprowadzane do TYPE_TIME */
    public int getKind_0(){
        // Example: kind 11 returns 40, while kind 9 (or any kind outside 10..13) is returned
        // unchanged.
        int typ; 
        if(kind>=TYPE_BAD_ARM && kind <=IDENT_SYSTEM_SERVE) typ=Event.TYPE_TIME;
        else typ=kind;
        return typ;
    }
    public String getTextKind(){
        return getTextKind(getKind());
    }
    public static String getTextKind(int kind){
        // getBundle picks the bundle for the default locale; a key missing from it throws
        // MissingResourceException.
        ResourceBundle b=ResourceBundle.getBundle("FenneRa/Bundle");
        String text=null;
        switch (kind) {
            case Event.TYPE_ALARM : text=b.getString("Alarm"); break;
            case Event.TYPE_ARM : text=b.getString("Zalaczenie"); break;
            case Event.TYPE_DISARM : text=b.getString("Wylaczenie"); break;
            case Event.TYPE_TROUBLE : text=b.getString("Awaria"); break;
            case Event.TYPE_RESTORE : text=b.getString("Powrot"); break;
            case Event.TYPE_TEST : text=b.getString("Test"); break;
            case Event.TYPE_WARNING : text=b.getString("Uwaga"); break;
            case Event.TYPE_OTHER : text=b.getString("Informacje"); break;
            case Event.TYPE_COMMENT : text=b.getString("Komentarz"); break;
            // Both bad-arm kinds and TYPE_TIME share the Blad_czuwania label, and any kind without
            // a case, TYPE_VOID included, gets Nieznany.
            case Event.TYPE_BAD_ARM : text=b.getString("Blad_czuwania"); break;
            case Event.TYPE_BAD_DISARM : text=b.getString("Blad_czuwania"); break;
            case Event.TYPE_LOGIN : text=b.getString("Login"); break;
            case Event.TYPE_LOGOUT: text=b.getString("Logout"); break;
            case Event.TYPE_VAV : text=b.getString("Vav"); break;
            case Event.TYPE_SMS : text=b.getString("Sms"); break;
            case Event.TYPE_TEL : text=b.getString("Clip"); break;
            case TYPE_TIME : text=b.getString("Blad_czuwania"); break;
            default : text=b.getString("Nieznany"); break;
        }
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getText(){
        return this.text;
    }
    public int getServeL(){
        // Example: serve 0x12 gives 0x02.
        return (serve & Event.MASK_SERVE);
    }

    public void setServeL(int serve){
        // Keeps the high nibble and replaces the low one. The argument is ORed unmasked, so it
        // must stay within 0..15; for example, serve 0x12 with setServeL(1) gives 0x11.
        this.serve = getServeH() | serve;
    }
    public int getServeH(){
        return (serve & Event.MASK_FAILURE);
    }
    public void setServeH(int serve){
        // Keeps the low nibble and replaces the high one, so the argument should already sit in
        // bits 4..7; for example, serve 0x12 with setServeH(TROUBLE_ACTIVE) gives 0x02.
        this.serve = getServeL() | serve;
    }
    public void setServe(int serve) {
        // Overwrites both nibbles at once, with no masking.
        this.serve = serve;
    }
    public int getServe() {
        return serve;
    }

    public void setWhenServe(Calendar whenServe) {
        this.whenServe = whenServe;
    }
    public Calendar getWhenServe() {
        return whenServe;
    }
    public void setWhoServe(String whoServe) {
        this.whoServe = whoServe;
    }
    public String getWhoServe() {
        return whoServe;
    }
    public void setKindIdent(int kindIdent) {
        this.kindIdent = kindIdent;
    }
    public int getKindIdent() {
        return kindIdent;
    }
    public void setQ(String prefix) {
        this.prefix = prefix;
    }
    public String getQ(){
        return this.prefix;
    }
    public void setXYZ(String device) {
        this.device = device;
    }
    public String getXYZ(){
        return this.device;
    }
    public void setSS(String section) {
        this.section = section;
    }
    public String getSS(){
        return this.section;
    }
    public void setCCC(String address) {
        this.address = address;
    }
    public String getCCC(){
        return this.address;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public String getGroup() {
        return group;
    }
    public void setTypeCCC(int addressType) {
        this.addressType = addressType;
    }
    public int getTypeCCC() {
        return addressType;
    }
    public void setDescSS(String sectionDescription) {
        this.sectionDescription = sectionDescription;
    }
    public String getDescSS() {
        return sectionDescription;
    }
    public void setDescCCC(String addressDescription) {
        this.addressDescription = addressDescription;
    }
    public String getDescCCC(){
        return this.addressDescription;
    }
    public String getTextDecode() {
        String ret;
        // CID events show device, section and address separated by spaces, normal ones show only
        // the group, and every other mode, ETHM included, shows the device number.
        if(kindIdent==Event.IDENT_CID){
            ret=String.format( "%s %s %s"
                   ,device
                   ,section
                   ,address      
               );
        }else if(kindIdent==Event.IDENT_NORMAL){
            ret=String.format( "%s", getGroup());
        }else if(kindIdent==Event.IDENT_ETHM){
            ret=String.format( "%s", getXYZ());
        }else{
            ret=String.format( "%s", getXYZ());
        }
        return ret;
    }
    public void dekode(){
        // Keeps the handling status and forces the trouble nibble to not active; for example, 0x01
        // becomes 0x11.
        serve=(serve & Event.MASK_SERVE) | 
                Event.TROUBLE_NOTACTIVE;
    }
    /** zwraca kod zdarzenia*/
    public String getTextCode(){

        String textS;
        // IDENT_VAV is not listed and prints "----".
        switch (kindIdent) {
            case IDENT_NORMAL: textS=String.format("%s", device); break;
            case IDENT_CID: {
                // CID is the only mode whose code includes the prefix, giving four space-separated
                // parts.
                textS=String.format( "%s %s %s %s"
                           ,prefix
                           ,device
                           ,section
                           ,address
                       );

            }break;
            // The system-type modes print fixed words instead of any address field.
            case IDENT_NONE :textS=String.format("SYSTEM");break;
            case IDENT_SIA: textS=String.format("%s", device); break;
            case IDENT_SYSTEM: textS="SYSTEM"; break;
            case IDENT_ETHM: textS="SYSTEM"; break;
            case IDENT_GSM: textS="GSM"; break;
            case IDENT_SYSTEM_SERVE: textS="SYSTEM"; break;
            case IDENT_USER: textS="USER"; break;
            default : textS=("----");
        }
        return textS;
    }
    
    /** zwraca rodzaj strefy*/
    public String getTextSSType(){
        String textS;
        // Returns null for CCC_ONLY_USER, CCC_SYSTEM, CCC_VOID and any unlisted type, so callers
        // must handle a missing label.
        switch (getTypeCCC()) {
            case Event.CCC_ZONE :
            case Event.CCC_PARTITION :
            case Event.CCC_EXPANDER :
            case Event.CCC_USER :{
                textS=ResourceBundle.getBundle("FenneRa/Bundle").getString("Strefa");
            }break;
            default : textS=null;
        }
        return textS;
    }
    /** zwraca rodzaj adresu */
    public String getTextCccType(){
        String textS;
        // Partitions get no address label here, although getTextSSType gives them the Strefa
        // label; CCC_PARTITION, CCC_SYSTEM and any unlisted type yield null.
        switch (getTypeCCC()) {
            case Event.CCC_ZONE :{
                textS=ResourceBundle.getBundle("FenneRa/Bundle").getString("Wejscie");
            }break;
            case Event.CCC_ONLY_USER :
            case Event.CCC_USER :{
                textS=ResourceBundle.getBundle("FenneRa/Bundle").getString("Uzytkownik");
            }break;
            case Event.CCC_EXPANDER :{
                textS=ResourceBundle.getBundle("FenneRa/Bundle").getString("Ekspadner");
            }break;
            default : textS=null;
        }
        return textS;
    }

    @Override
    public String toString(){
        // systemTime must be non-null because toString is called on it; the int ident is printed
        // through %s.
        return  String.format( "%d %s %s %s %s %s"
                ,getIndex()
                ,getSystemTime().toString()
                ,getIdent()
                ,getTextCode()
                ,getText()  
                ,getWhoServe()
                );
    }

    public Calendar getSystemTime() {
        return systemTime;
    }


    public void setSystemTime(Calendar systemTime) {
        this.systemTime = systemTime;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
    
    
}
