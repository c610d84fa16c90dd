/*
 * Empty Serializable type with no fields or methods.
 */
package info.brilezo.cate.model.data.server;

import java.io.Serializable;

public class ActionPage implements Serializable {

}
