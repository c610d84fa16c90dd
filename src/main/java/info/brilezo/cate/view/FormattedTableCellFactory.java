/*
 * Gives each String column of a ProductData table a TextFieldTableCell with
 * DefaultStringConverter, so the cell shows the value as text and edits it in a text field when
 * the table allows editing.
 */
package info.brilezo.cate.view;

import info.brilezo.cate.model.table.ProductData;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class FormattedTableCellFactory
        implements Callback<TableColumn<ProductData, String>, TableCell<ProductData, String>> {
    @Override
    public TableCell<ProductData, String> call(TableColumn<ProductData, String> param) {
        return new TextFieldTableCell<ProductData, String>(new DefaultStringConverter());
    }

}
