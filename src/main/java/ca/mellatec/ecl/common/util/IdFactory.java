/*
 * Produces identifiers. Fresh ones come from IDFactory peer-group IDs, trimmed and given a
 * three-letter type prefix. Content ids and hash codes come from the MD5 digest of a string. A
 * static counter also hands out ids that count up from zero after the class loads.
 */
package ca.mellatec.ecl.common.util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.sfu.splash.id.ID;
import net.sfu.splash.id.IDFactory;

public class IdFactory {

    static int localUniqueId = 0;
        
    //Use the IDFactory to generate an id
    public static String newID(){
        ID id = (ID)IDFactory.newPeerGroupID();
        return id.getUniqueValue().toString().trim();
    }
    //Get a new transaction id
    public static String getNewTransactionId(){
        String id = newID();
        // Keeps the text after the first hyphen and puts the prefix in front. If there is no
        // hyphen, indexOf gives -1 and the whole id is kept. The last two characters are then
        // dropped. The other id getters follow the same steps.
        id = "tui" + id.substring(id.indexOf("-")+1);
        return id.substring(0, id.length()-2);
    }
    //Generate a learning object id
    public static String getNewLoId(){
        String id = newID();
        id = "lui" + id.substring(id.indexOf("-")+1);
        return id.substring(0, id.length()-2);
    }
    
    //Generate a learning object metadata id
    public static String getNewMetadataId(){
        String id = newID();
        id = "mui" + id.substring(id.indexOf("-")+1);
        return id.substring(0, id.length()-2);
    }
    //Generate a user id
    public static String getNewUserId(){
        String id = newID();
        id = "uui" + id.substring(id.indexOf("-")+1);
        return id.substring(0, id.length()-2);
    }

    
    //Hash code built from the first four bytes of the MD5 digest
    public static int getContentHashCode(String data)
            throws IOException {
        // String.getBytes uses the platform default charset, so the same text can hash differently
        // where defaults differ.
        byte[] b = getBytesMD5(data.getBytes());
        // Packs digest bytes 0 to 3 into an int, most significant first. Masking with 0xFF stops
        // sign extension: byte 0x80 would otherwise widen to 0xFFFFFF80 and wipe out the higher
        // bytes.
        return
                (b[0] & 0xFF) << 24 |
                (b[1] & 0xFF) << 16 |
                (b[2] & 0xFF) <<  8 |
                (b[3] & 0xFF) <<  0;
    }

    

    public static String makeContentId(String content)
            throws IOException {
        String id_type = "md5";
        byte[] b = getBytesMD5(content.getBytes());
        // The capacity is exact: 3 for "md5", 1 for the colon, and two hex digits per byte. For a
        // 16-byte MD5 digest that is 3+1+32 = 36.
        StringBuffer sb = new StringBuffer(id_type.length() + 1 + b.length * 2);
        sb.append(id_type);
        sb.append(':');
        for (int i = 0; i < b.length; ++i) {
            // Splits each byte into its high and low nibble. For example, byte 0xA7 gives 'a' then
            // '7', and 0x05 gives '0' then '5', so leading zeros are kept.
            int hi = (b[i] >> 4) & 0xf;
            int lo = b[i] & 0xf;

            sb.append(Character.forDigit(hi, 16));
            sb.append(Character.forDigit(lo, 16));
        }

        return sb.toString();
    }

    public static int getIntId(){
        return newID().hashCode();
    }
    
    public static int getLocalUniqueId(){
    	// Post-increment returns the current value, so the first call gives 0, then 1, 2 and so
    	// on.
    	return localUniqueId++;
    }
    private static byte[] getBytesMD5(byte[] data)
            throws IOException {
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(
                    "Could not find MD5 MessageDigest");
        }

        md.update(data, 0, data.length);

        return md.digest();
    }
}
