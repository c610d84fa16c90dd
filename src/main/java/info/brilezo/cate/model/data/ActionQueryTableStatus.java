/*
 * Pairs a floor id with a map from Long keys to Integer status values for the tables queried on
 * that floor. The map is null until setTableStatus is called.
 */
package info.brilezo.cate.model.data;

import java.util.HashMap;

/**
 * 类描述：驱动行为：查询餐台信息
 */
public class ActionQueryTableStatus {
    private long floorId;

    private HashMap<Long, Integer> tableStatus;

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public HashMap<Long, Integer> getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(HashMap<Long, Integer> tableStatus) {
        this.tableStatus = tableStatus;
    }
}
