/*
 * Base row type for the tables, adding create and update timestamps and integer upload and delete
 * flags to BrilezoTableData. The static column-name constants are excluded from reflection and
 * JSON, so queries such as WorkRecordTable's can name those columns without the constants being
 * treated as row fields. Both timestamps start at DEFAULT_TIME and are written to JSON in the
 * yyyy-MM-dd HH:mm:ss pattern.
 */
package info.brilezo.cate.model;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoTableData;

import java.sql.Timestamp;

public class CateTableData extends BrilezoTableData
{
    @BrilezoNotReflection
    public static final String DEFAULT_STRING = "";

    /**
     * Gives createTime and updateTime a value other than null on a new object; Timestamp.valueOf
     * accepts only this exact pattern and throws IllegalArgumentException otherwise.
     */
    @BrilezoNotReflection
    public static final Timestamp DEFAULT_TIME = Timestamp.valueOf("2010-01-01 08:00:00");


    @JSONField(serialize = false)
    @BrilezoNotReflection
    public static final String CREATE_TIME = "createTime";

    @JSONField(serialize = false)
    @BrilezoNotReflection
    public static final String UPDATE_TIME = "updateTime";

    @JSONField(serialize = false)
    @BrilezoNotReflection
    public static final String IS_UPLOAD="isUpload";

    @JSONField(serialize = false)
    @BrilezoNotReflection
    public static final String IS_DELETE="isDelete";

    @JSONField(format= "yyyy-MM-dd HH:mm:ss")
    private Timestamp createTime = DEFAULT_TIME;

    @JSONField(format= "yyyy-MM-dd HH:mm:ss")
    private Timestamp updateTime = DEFAULT_TIME;

    private int isUpload;
    private int isDelete;

    public CateTableData(BrilezoClassReflection reflection)
    {
        super(reflection);
    }

    // the id head of this device is prepended to the given id
    @JSONField(serialize = false,deserialize = false)
    public void setId(String id)
    {
        // The head and the id are joined as text and then parsed in base 10, so head 12 with id
        // 345 stores 12345. A non-digit character, or a joined number past Long.MAX_VALUE, makes
        // parseLong throw NumberFormatException.
        super.setId(Long.parseLong(CateSerializableManager.getInstance().getIdHead() + id, 10));
    }


    public int getIsUpload()
    {
        return isUpload;
    }

    public void setIsUpload(int isUpload)
    {
        this.isUpload = isUpload;
    }

    public int getIsDelete()
    {
        return isDelete;
    }

    public void setIsDelete(int isDelete)
    {
        this.isDelete = isDelete;
    }

    public Timestamp getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime)
    {
        this.createTime = createTime;
    }

    public Timestamp getUpdateTime()
    {
        return updateTime;
    }

    /**
     * This no-argument overload stamps the current time and is kept out of JSON serialization,
     * unlike the Timestamp setter.
     */
    @JSONField(serialize = false)
    public void setCreateTime()
    {
        this.createTime = BrilezoUtilsDateTime.getCurrentTimestamp();
    }
    

    public void setUpdateTime(Timestamp updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setUpdateTime()
    {
        this.updateTime = BrilezoUtilsDateTime.getCurrentTimestamp();
    }

}
