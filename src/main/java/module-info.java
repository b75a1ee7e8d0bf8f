module ctf.re.medium_2 {
    requires javafx.controls;
    requires javafx.fxml;
    requires java.base;

    exports ctf.re.medium_2;
    exports ctf.re.medium_2.controllers;

    // FXMLLoader injects the @FXML fields and handlers by reflection, so both packages must be
    // opened to javafx.fxml.
    opens ctf.re.medium_2 to javafx.fxml;
    opens ctf.re.medium_2.controllers to javafx.fxml;
}
