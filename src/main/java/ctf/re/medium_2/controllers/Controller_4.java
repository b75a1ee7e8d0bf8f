/*
 * Pane controller with the same decrypt as Controller_3, but its getFlag ignores selections. It
 * only compares the ten pane values with expected strings or with empty. On a full match, values 0
 * and 1 are joined and Base64-decoded into ciphertext, and values 4, 5 and 8 into the AES key. The
 * decrypted text is then shown; otherwise a hint is shown.
 */
package ctf.re.medium_2.controllers;

import ctf.re.medium_2.AppState;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Controller_4 extends ControllerI {

    /**
     * Uses the same fixed IV, CBC mode and PKCS5 padding as Controller_3. Any failure writes the
     * exception message to the message area and returns an empty array.
     */
    public byte[] decrypt(byte[] encrypted, byte[] key) {

        SecretKeySpec sKey = new SecretKeySpec(key, "AES");
        IvParameterSpec sIv = new IvParameterSpec(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
                (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC,
                (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 0x69});
        try {

            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, sKey, sIv);

            return c.doFinal(encrypted);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException ex) {

            msg_area.setText("Sorry, I can't decrypt the flag :(\n" + ex.getMessage());
            ex.printStackTrace();
        }

        return new byte[0];

    }

    @Override
    void getFlag() {

        AppState state = AppState.getInstance();

        String flag1 = state.getValue(0);
        String flag2 = state.getValue(1);
        String empty1 = state.getValue(2);
        String empty2 = state.getValue(3);
        String k1 = state.getValue(4);
        String k2 = state.getValue(5);
        String empty3 = state.getValue(6);
        String str1 = state.getValue(7);
        String k3 = state.getValue(8);
        String str2 = state.getValue(9);

        // No selection flag is checked here. Any combination of ticked panes passes, as long as
        // every value matches.
        if ("qIMvUTZy9vfvBe/Nug2P+GcR3ii4SSMUkXlPRImlLXYQ".equals(flag1) &&
            "X9wigcADc9TpCDA4aipFNQucj2mmsJB1swK7mAWwqQ==".equals(flag2) &&
            empty1.isEmpty() &&
            empty2.isEmpty() &&
            "ARIjNEVW".equals(k1) &&
            "Z3iJmqu8".equals(k2) &&
            empty3.isEmpty() &&
            "I need a flag{".equals(str1) &&
            "zd7v8A==".equals(k3) &&
            "please}".equals(str2)) {

            // The two 44-character pieces give 88 Base64 characters ending in "==". That decodes
            // to 64 bytes: four AES blocks.
            byte[] encrypted = Base64.getDecoder().decode(flag1 + flag2);
            // The three 8-character pieces give 24 characters ending in "==", which decode to a
            // 16-byte AES-128 key.
            byte[] key = Base64.getDecoder().decode(k1 + k2 + k3);

            byte[] decrypted = decrypt(encrypted, key);
            msg_area.setText("Here's your decrypted text:\n" + new String(decrypted));

        } else {
            msg_area.setText("You should check your values :P");
        }


    }
}
