/*
 * Encrypts a string with an RSA public key supplied as Base64-encoded X.509 data, using PKCS#1
 * padding, and returns the ciphertext as Base64. Any failure, such as a bad key or oversized
 * input, is printed and yields null.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {


    public static String encrypt(String input, String key) {

        try {

            byte[] encoded = Base64.decode(key, Base64.DEFAULT);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pubKey = kf.generatePublic(new X509EncodedKeySpec(encoded));

            Cipher pkCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            pkCipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // PKCS#1 padding takes 11 bytes of the key size, so a 2048-bit key accepts at most 245
            // UTF-8 bytes; longer input throws and the method returns null.
            byte[] cipherText = pkCipher.doFinal(input.getBytes(StandardCharsets.UTF_8));

            return Base64.encodeToString(cipherText, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
