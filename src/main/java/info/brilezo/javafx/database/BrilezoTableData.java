/*
 * Base for table row objects that hold a long id and route column access by name through a
 * reflection helper supplied at construction. getValue and setValue delegate to that helper, with
 * setValue returning the row so calls can chain. getFieldValueList reads each field the helper
 * names by invoking its stored getters, and accessors that aren't row data are kept out of JSON
 * output.
 */
package info.brilezo.javafx.database;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoClassReflectionable;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class BrilezoTableData implements BrilezoClassReflectionable, Serializable, Cloneable {

    @JSONField(serialize = false)
    @BrilezoNotReflection
	public static final String ID = "id";

    @BrilezoNotReflection
	public static int FALSE = 0;

    @BrilezoNotReflection
	public static int TRUE = 1;

    @BrilezoNotReflection
    private BrilezoClassReflection reflection;

    protected long id;

    /**
     * The helper is not checked here, yet every column accessor below dereferences it, so a null
     * would fail on first use.
     */
    public BrilezoTableData(BrilezoClassReflection reflection) {
        this.reflection = reflection;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @JSONField(serialize = false)
    public Object getValue(String columnName) {
        return reflection.getValue(this, columnName);
    }

    @JSONField(serialize = false)
    public BrilezoTableData setValue(String columnName, Object value) {
        reflection.setValue(this, columnName, value);
        return this;
    }


    @JSONField(serialize = false)
    public ArrayList<Object> getFieldValueList() {
        ArrayList<Object> fieldValueList = new ArrayList<>();
        try {
            // Values follow the order of getFieldNameArr, one per name; if a getter throws a
            // reflection exception, the loop stops and the values gathered so far are returned.
            for (String fieldName : reflection.getFieldNameArr()) {
                fieldValueList.add(reflection.getGetMethodMap().get(fieldName).invoke(this));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return fieldValueList;
    }

    @JSONField(serialize = false)
    public BrilezoClassReflection getReflection() {
        return reflection;
    }

}
