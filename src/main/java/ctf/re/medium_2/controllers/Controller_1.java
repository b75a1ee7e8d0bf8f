/*
 * Pane controller whose getFlag prints a fixed line and shows a hint.
 */
package ctf.re.medium_2.controllers;

public class Controller_1 extends ControllerI {

    @Override
    void getFlag() {
        System.out.println("These aren't the droids you're looking for");
        msg_area.setText("Can't you see my STDOUT?");
    }
}
