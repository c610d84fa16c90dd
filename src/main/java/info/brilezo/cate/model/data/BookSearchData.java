/*
 * Holds a condition title and its details text.
 */
package info.brilezo.cate.model.data;

/**
 * 预定查询条件的显示项
 */
public class BookSearchData {

	private String searchTitle;// 条件名称
	private String searchDetails;// 条件内容

	/**
	 * Both values are set only here and there are no setters, so an item never changes after it is
	 * built.
	 */
	public BookSearchData(String searchTitle, String searchDetails) {
		this.searchTitle = searchTitle;
		this.searchDetails = searchDetails;
	}

	public String getSearchTitle() {
		return searchTitle;
	}

	public String getSearchDetails() {
		return searchDetails;
	}

}
