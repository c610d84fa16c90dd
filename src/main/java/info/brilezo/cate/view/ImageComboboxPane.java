/*
 * Lays an icon over the left edge of a ComboBox that fills the pane, styled by the image_combobox
 * stylesheet; clicking the icon opens the dropdown.
 */
package info.brilezo.cate.view;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImageComboboxPane<E> extends AnchorPane {
    private ImageView imageView;
    private ComboBox<E> combobox;

    public ImageComboboxPane(){
        getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("image_combobox").toExternalForm());
        getStyleClass().add("image-combobox");

        imageView = new ImageView();
        combobox = new ComboBox<E>();

        imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("login_id_icon.png"));

        // The combobox is added first so the icon, added after it, is drawn on top of it.
        getChildren().add(combobox);
        getChildren().add(imageView);

        combobox.getStyleClass().add("combobox");
        setBottomAnchor(combobox, 0.0);
        setLeftAnchor(combobox, 0.0);
        setRightAnchor(combobox, 0.0);
        setTopAnchor(combobox, 0.0);

        setBottomAnchor(imageView, 10.0);
        setLeftAnchor(imageView, 10.0);
        setTopAnchor(imageView, 10.0);

        // The pane's padding is read once here, with 35 added on the left so the combobox content
        // starts to the right of the icon; later padding changes on the pane are not followed.
        combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(), getPadding().getBottom(),
                getPadding().getLeft() + 35));

        imageView.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                combobox.show();
            }
        });
    }

    public ComboBox<E> getCombobox() {
        return combobox;
    }

    public void setCombobox(ComboBox<E> combobox) {
        this.combobox = combobox;
    }
}
