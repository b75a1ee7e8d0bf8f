/*
 * Base class for the per-pane JavaFX controllers. Each one gets its widgets injected from FXML and
 * reads its pane index back from the pane_number label text. On initialize it copies that pane's
 * selected flag and value from the AppState singleton into the check box and text field. After
 * that, each text edit is written back to the state, and select does the same for the check box.
 * switchPane loads another view by index, and each subclass decides what getFlag does.
 */
package ctf.re.medium_2.controllers;

import ctf.re.medium_2.App;
import ctf.re.medium_2.AppState;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

public abstract class ControllerI implements Initializable {

    @FXML
    private Pane pane;
    @FXML
    private CheckBox check_selected;
    @FXML
    private TextField pane_value;
    @FXML
    private TextField goto_text;
    @FXML
    private Text pane_number;
    @FXML
    protected TextArea msg_area;


    @FXML
    abstract void getFlag();

    @FXML
    private void switchPane() throws IOException {

        msg_area.clear();

        String error = "I only accept numbers between 0 and " + (AppState.PANE_COUNT - 1) + ", sorry :(";
        String user_input = goto_text.getText();

        if (user_input == null) {
            msg_area.setText(error);
            return;
        }

        try {
            // parseInt throws NumberFormatException for empty text, spaces or non-digits, and the
            // catch below turns that into the same error message.
            int id = Integer.parseInt(user_input);
            if (id >= 0 && id < AppState.PANE_COUNT) {
                // Views are named by index, so the input "3" loads view_3. The range check above
                // keeps the name between view_0 and view_(PANE_COUNT - 1).
                App.setRoot("view_" + id);
            } else {
                msg_area.setText(error);
            }

        } catch(NumberFormatException ex) {
            msg_area.setText(error);
        }

    }

    @FXML
    private void select() {
        // The pane id is taken from the label text, e.g. "Pane n. 3"
        int paneId = Integer.parseInt(pane_number.getText().replace("Pane n. ", ""));
        AppState state = AppState.getInstance();

        state.setSelected(paneId, check_selected.isSelected());
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Turns a label such as "Pane n. 3" into 3. A label in any other form makes parseInt throw
        // here.
        int paneId = Integer.parseInt(pane_number.getText().replace("Pane n. ", ""));
        AppState state = AppState.getInstance();

        boolean selected = state.getSelected(paneId);
        String text = state.getValue(paneId);

        check_selected.setSelected(selected);
        pane_value.setText(text);

        // The listener keeps this pane's id, so each edit overwrites the stored value. Another
        // view loaded later reads the new text. It is added after the setText above, so filling
        // the field does not go through it.
        pane_value.textProperty().addListener((obs, oldText, newText) -> {
            state.setValue(paneId, newText);
        });
    }
}
