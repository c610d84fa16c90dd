/*
 * Carries a request to play a product's video: a numeric product id and the address string of the
 * target display. Both are set and read through plain accessors.
 */
package info.brilezo.cate.model.data;

/**
 * 驱动行为： 播放菜品视频
 */
public class ActionPlayProductVideo {

    private long productId;
    private String tvIp;

    /***************************************************************** Getter And Setter *******************************************************************/

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getTvIp() {
        return tvIp;
    }

    public void setTvIp(String tvIp) {
        this.tvIp = tvIp;
    }
}
