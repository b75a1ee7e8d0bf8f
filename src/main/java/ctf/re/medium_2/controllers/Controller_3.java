/*
 * Pane controller that decrypts a message with AES in CBC mode, but only when the panes hold one
 * exact arrangement. getFlag first requires a fixed pattern of selected and cleared panes, then
 * compares each of the ten values with an expected string or with empty. The two checks are
 * separate: a pane's value can be required even though the pane must be unselected. When both
 * checks pass, values 0 and 1 become the ciphertext and values 4, 5 and 8 become the key, and the
 * decrypted text is shown.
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

public class Controller_3 extends ControllerI {

    /**
     * Uses a fixed 16-byte IV and PKCS5 padding, and the key length decides which AES variant
     * runs. Any failure, such as a key of the wrong size, input that is not a whole number of
     * blocks, or bad padding, writes the exception message to the message area and returns an
     * empty array.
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
        // Passes only when panes 0, 6, 8 and 9 are selected and the other six are cleared. A
        // failure here shows a different message from a failure of the value check below.
        if (state.getSelected(0) && !state.getSelected(1) && !state.getSelected(2) && !state.getSelected(3) &&
            !state.getSelected(4) && !state.getSelected(5) && state.getSelected(6) && !state.getSelected(7) &&
            state.getSelected(8) && state.getSelected(9)) {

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

            // Each test calls equals on the literal, so a value that does not match makes the test
            // false instead of throwing. Panes 2, 3 and 6 must hold empty text.
            if ("xnPf0iuyQ+sU6y7rLEBSsqfK86oNdnA0".equals(flag1) &&
                "iabytj8X+TNDle43e115rsc/a0PzpiX9".equals(flag2) &&
                empty1.isEmpty() &&
                empty2.isEmpty() &&
                "0BPfUDeu".equals(k1) &&
                "GodioNkd".equals(k2) &&
                empty3.isEmpty() &&
                "Now, this is for real".equals(str1) &&
                "zhK6Ww==".equals(k3) &&
                "please!".equals(str2)) {

                // Decoding starts only after every value has matched. The two 32-character pieces
                // give 64 Base64 characters with no padding, which decode to 48 bytes: three AES
                // blocks.
                byte[] encrypted = Base64.getDecoder().decode(flag1 + flag2);
                // The three 8-character pieces give 24 characters, and the last piece ends in
                // "==". That decodes to 16 bytes, the size of an AES-128 key.
                byte[] key = Base64.getDecoder().decode(k1 + k2 + k3);

                byte[] decrypted = decrypt(encrypted, key);
                // new String decodes the bytes with the platform default charset.
                msg_area.setText("Here's your decrypted text:\n" + new String(decrypted));

            } else {
                msg_area.setText("Your selections are correct, but you should check your values :P");
            }

        } else {
            msg_area.setText("Check your selections ;)");
        }

    }
}
