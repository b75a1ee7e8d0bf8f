/*
 * Pane controller whose getFlag joins the values of every selected pane, in index order, and
 * hashes the result with SHA-1. It compares that digest with a fixed 20-byte array. On a match it
 * shows a text picture in the message area. Otherwise the area keeps whatever text it had.
 */
package ctf.re.medium_2.controllers;

import ctf.re.medium_2.AppState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Controller_2 extends ControllerI {

    /**
     * Hashes the bytes of str in the platform default charset. If SHA-1 is unavailable, it reports
     * the error and returns an empty array, which can never equal the 20-byte array in getFlag.
     */
    public byte[] hash(String str) {

        MessageDigest md = null;

        try{

            md = MessageDigest.getInstance("SHA-1");

        } catch (NoSuchAlgorithmException e) {

            msg_area.setText("ERROR FATAL @Controller_2 T_T");
            return new byte[0];
        }

        return md.digest(str.getBytes());
    }

    @Override
    void getFlag() {

        StringBuilder builder = new StringBuilder();
        byte[] flag = {0x76, 0x27, 0x2d, (byte) 0xc4, (byte) 0xfa, (byte) 0xf6, 0x60, 0x73, 0x37, 0x11,
                       (byte) 0xf5, (byte) 0x8c, 0x73, 0x68, 0x30, (byte) 0xd2, 0x71, 0x59, (byte) 0xfb, 0x55};
        AppState state = AppState.getInstance();


        // Unselected panes add nothing, and values are joined with no separator. For example, with
        // only panes 2 and 5 selected, the hash input is value 2 followed directly by value 5.
        for (int i = 0; i < AppState.PANE_COUNT; i++) {
            if (state.getSelected(i)) {
                builder.append(state.getValue(i));
            }
        }

        byte[] digest = hash(builder.toString());

        if (Arrays.equals(digest, flag)) {

            msg_area.setText("▒▒▒▒▒▒▒▒▄▄▄▄▄▄▄▄▒▒▒▒▒▒▒▒\n" +
                             "▒▒▒▒▒▄█▀▀░░░░░░▀▀█▄▒▒▒▒▒\n" +
                             "▒▒▒▄█▀▄██▄░░░░░░░░▀█▄▒▒▒\n" +
                             "▒▒█▀░▀░░▄▀░░░░▄▀▀▀▀░▀█▒▒\n" +
                             "▒█▀░░░░███░░░░▄█▄░░░░▀█▒\n" +
                             "▒█░░░░░░▀░░░░░▀█▀░░░░░█▒\n" +
                             "▒█░░░░░░░░░░░░░░░░░░░░█▒\n" +
                             "▒█░░██▄░░▀▀▀▀▄▄░░░░░░░█▒\n" +
                             "▒▀█░█░█░░░▄▄▄▄▄░░░░░░█▀▒\n" +
                             "▒▒▀█▀░▀▀▀▀░▄▄▄▀░░░░▄█▀▒▒\n" +
                             "▒▒▒█░░░░░░▀█░░░░░▄█▀▒▒▒▒\n" +
                             "▒▒▒█▄░░░░░▀█▄▄▄█▀▀▒▒▒▒▒▒\n" +
                             "▒▒▒▒▀▀▀▀▀▀▀▒▒▒▒▒▒▒▒▒▒▒▒▒");

        }
    }
}
