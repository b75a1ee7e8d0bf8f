package ctf.re.medium_2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real program: App on a Stage, the views it loads and their controllers, on the FX
 * thread of Monocle's headless platform.
 */
class AppTest {

    private Stage stage;

    @BeforeAll
    static void startFx() {
        Platform.startup(() -> { });
    }

    @BeforeEach
    void startApp() throws Exception {
        stage = fx(() -> {
            Stage s = new Stage();
            new App().start(s);
            return s;
        });
    }

    @Test
    void startsOnPaneZeroWithItsState() throws Exception {
        AppState state = AppState.getInstance();
        fx(() -> {
            assertEquals("Pane n. 0", this.<Text>node("pane_number").getText());
            assertEquals(state.getSelected(0), this.<CheckBox>node("check_selected").isSelected());
            assertEquals(state.getValue(0), this.<TextField>node("pane_value").getText());
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T node(String id) {
        return (T) stage.getScene().getRoot().lookup("#" + id);
    }

    private static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }
}
