/*
 * Decodes a length-prefixed binary format from a wrapped stream. Each 32-bit integer arrives least
 * significant byte first, and each string is a 4-byte length followed by that many UTF-8 bytes.
 * Calendars and booleans travel as strings and are parsed from getString, and static helpers
 * decode the same layouts from byte arrays.
 */
package FenneRa;

import Util.Calendar;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class DataInputStream extends FilterInputStream{

    public DataInputStream(InputStream in) {
        super(in);
    }

    public final int getInteger() throws IOException{
        return readInt();
    }
    public final String getString() throws IOException{
        // A length of zero gives an empty string; a negative length is rejected before anything is
        // allocated.
        int len=readInt();
        if(len<0) throw new IOException("Invalid string length: "+len);
        // The buffer starts at no more than 8192 bytes, so a large declared length costs memory
        // only as its bytes actually arrive.
        int chunkSize=Math.min(len, 8192);
        ByteArrayOutputStream buf=new ByteArrayOutputStream(chunkSize);
        byte[] chunk=new byte[chunkSize];
        int remaining=len;
        while(remaining>0){
            // read may return fewer bytes than asked, so the loop subtracts the count actually
            // read until the whole length is consumed.
            int n=read(chunk, 0, Math.min(remaining, chunk.length));
            if(n<0) throw new EOFException();
            buf.write(chunk, 0, n);
            remaining-=n;
        }
        return new String(buf.toByteArray(),"UTF-8");
    }

    public Calendar parseCalendar() throws IOException{
       return new Calendar(getString());
    }

    public boolean parseBoolean() throws IOException{
        return Boolean.parseBoolean(getString());
    }
    
    public final int readInt() throws IOException {
          int ch1 = in.read();
          int ch2 = in.read();
          int ch3 = in.read();
          int ch4 = in.read();
          // read returns -1 at end of stream, so the OR of the four values turns negative if any
          // one of them hit the end.
          if ((ch1 | ch2 | ch3 | ch4) < 0)
              throw new EOFException();
          // Little-endian: the bytes 01 02 00 00 give 1 + 2*256 = 513.
          return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
    }

      public static int getInt(byte v[]) throws ArrayIndexOutOfBoundsException {
          if(v.length<4) throw new ArrayIndexOutOfBoundsException(v.length);
          
          // Masking with 0xff turns signed bytes into 0..255 before shifting, so byte -1
          // contributes 255, not -1.
          int ch1 = (v[0] & 0xff);
          int ch2 = (v[1] & 0xff);
          int ch3 = (v[2] & 0xff);
          int ch4 = (v[3] & 0xff);
          return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
      }
      public static String getString(byte[] v){
          return getString(v, "UTF-8");
      }
      public static String getString(byte[] v, String charset){
          String string="";
          try {
              string = new String(v, charset);
          } catch (UnsupportedEncodingException ex) {
              throw new InternalError(ex.getMessage());
          }
          return string;
      }
    
}
