/*
 * Paging state.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

/**
 * 分页信息：本地列表分页（curPage/pageSize/pageCount），以及与服务器往来的分页参数（pageCurrent/pageNum/pageTotal）
 */
public class PageBean implements Serializable {

	private int curPage = 1;// 当前页，从1开始
	private int pageSize;// 每页条数
	private int pageCount;// 总页数

	private int pageCurrent = 1;// 请求的页码
	private int pageNum;// 请求的每页条数
	private int pageTotal;// 服务器返回的总页数

	/**
	 * Leaves pageSize and pageCount at zero until initData is called, while curPage and
	 * pageCurrent start at one.
	 */
	public PageBean() {
	}

	/**
	 * Same as calling initData straight after the no-argument constructor.
	 */
	public PageBean(int dataCount, int pageSize) {
		initData(dataCount, pageSize);
	}

	/**
	 * 按数据总数和每页条数计算总页数，至少一页
	 */
	public void initData(int dataCount, int pageSize) {
		// curPage is not reset here, so after a recount it may point past the new pageCount unless
		// the caller adjusts it.
		this.pageSize = pageSize;
		// Ceiling division: 25 rows at 10 per page gives (25 + 9) / 10 = 3 pages. Zero rows gives
		// 9 / 10 = 0, which max raises to 1. A pageSize of zero or less skips the division and
		// also gives 1.
		this.pageCount = pageSize > 0 ? Math.max(1, (dataCount + pageSize - 1) / pageSize) : 1;
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Stored as given, without checking it against pageCount.
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageCurrent() {
		return pageCurrent;
	}

	public void setPageCurrent(int pageCurrent) {
		this.pageCurrent = pageCurrent;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

}
