/*
 * Inherits all input filtering, validation, keypad handling and close behaviour from
 * ProductCountDialogController. It differs only in its pane name and its listener type.
 */
package info.brilezo.cate.controller.dialog;

/**
 * Keypad dialog for how many of the selected line to give away; the caller checks it against the line
 * count and the staff's gift limit. It is the count dialog with its own view and listener.
 */
public class ProductGiveDialogController extends ProductCountDialogController {
    /**
     * This hides the parent's static PANE_NAME, so each class names its own view.
     */
    public static String PANE_NAME = "dialog/product_give_dialog";

    public void setProductGiveListener(productGiveListener listener) {
        // A method reference adapts the give listener into a count listener, so the inherited sure
        // method delivers the count to setProductGive.
        setProductCountListener(listener::setProductGive);
    }

    public interface productGiveListener {
        void setProductGive(int count);
    }
}
