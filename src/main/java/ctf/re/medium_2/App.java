/*
 * Builds one Scene when the application starts and keeps it in a static field, so any view change
 * replaces only that scene's root node.
 */
package ctf.re.medium_2;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts on view_0; setRoot swaps the view shown in the one scene.
 */
public class App extends Application {

    /**
     * Static so setRoot can reach it; it stays null until start runs, so setRoot called earlier
     * fails with a NullPointerException.
     */
    private static Scene scene;

    @Override
    public void start(Stage stage) throws IOException {
        scene = new Scene(load("view_0"));
        stage.setScene(scene);
        stage.show();
    }

    public static void setRoot(String fxml) throws IOException {
        scene.setRoot(load(fxml));
    }

    private static Parent load(String fxml) throws IOException {
        // The name gets ".fxml" appended and is resolved relative to App's package.
        return FXMLLoader.load(App.class.getResource(fxml + ".fxml"));
    }

    public static void main(String[] args) {
        launch();
    }
}
