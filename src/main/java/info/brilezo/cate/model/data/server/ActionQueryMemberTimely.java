/*
 * Groups a member search, a page bean, a username and a list of members. search and page are
 * created with the object and memberList starts empty, so a fresh instance can be filled in place
 * through the getters without any setter calls.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.MemberInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryMemberTimely implements Serializable {

	private ArrayList<MemberInfoData> memberList = new ArrayList<>();
	/**
	 * setPage replaces this whole PageBean rather than copying into it.
	 */
	private PageBean page = new PageBean();
	private MemberSearch search = new MemberSearch();
	private String username = "";

	public ArrayList<MemberInfoData> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<MemberInfoData> memberList) {
		this.memberList = memberList;
	}

	public PageBean getPage() {
		return page;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

	public MemberSearch getSearch() {
		return search;
	}

	public void setSearch(MemberSearch search) {
		this.search = search;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
