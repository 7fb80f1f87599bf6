/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null when the
 * input is null or MD5 is unavailable.
 */
package ir.solnevo.app.rentalcar.util.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5HashHelper {

    public static String generateMD5Hash(String plainText) {
        if(plainText==null){
            return null;
        }

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // where that default differs.
            digest.update(plainText.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(
                    new BigInteger(1, messageDigest).toString(16));
            // BigInteger drops leading zero nibbles. For example, a digest starting with byte 0x0a
            // prints as "a…" with 31 digits, so zeros are prepended until it reaches 32.
            while(hexString.length() < 32) {
                hexString.insert(0, "0");
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
