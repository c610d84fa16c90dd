/*
 * Dialog that collects a database name and password. Both fields are cleared each time the dialog
 * opens. Confirm and cancel close the dialog and notify the registered listener, which can read
 * the entered values through getDatabaseName and getDatabasePassword.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class DatabaseInfoController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/database_info";
    /**
     * Must be set before either button is used, because both handlers call it.
     */
    private DatabaseUpdateListener databaseUpdateListener;
    private BrilezoDialog BrilezoDialog;

    @FXML
    private Label lbDBname;
    @FXML
    private Label lbDBAddress;
    @FXML
    private Label lbDBPort;
    @FXML
    private TextField tfDataBaseName;

    @FXML
    private PasswordField pfDataBasePassword;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Clearing on every show keeps earlier entries, including the password, from appearing
        // again.
        tfDataBaseName.setText("");
        pfDataBasePassword.setText("");
    }


    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            // Cancel does nothing when no dialog has been attached; otherwise it closes the dialog
            // and then notifies the listener.
            BrilezoDialog.close();
            databaseUpdateListener.doCancel();
        }
    }
    @FXML
    public void onConfirm() {
        // The dialog closes before doConfirm runs, but the field values stay readable through the
        // getters.
        BrilezoDialog.close();
        databaseUpdateListener.doConfirm();
    }

    public void setDatabaseUpdateListener(DatabaseUpdateListener databaseUpdateListener) {
        this.databaseUpdateListener = databaseUpdateListener;
    }

    public String getDatabaseName() {
        return tfDataBaseName.getText();
    }

    public String getDatabasePassword() {
        // Returns the password as plain text straight from the PasswordField.
        return pfDataBasePassword.getText();
    }

    public interface DatabaseUpdateListener {
        void doConfirm();

        void doCancel();
    }
}
