/*
 * Groups a member search, a username and a list of members. search starts as a fresh MemberSearch
 * and memberList as an empty list, so both getters return non-null values unless a setter passes
 * null.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.table.MemberInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryMemberExactly implements Serializable {

	private ArrayList<MemberInfoData> memberList = new ArrayList<>();
	private MemberSearch search = new MemberSearch();
	private String username = "";

	public ArrayList<MemberInfoData> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<MemberInfoData> memberList) {
		this.memberList = memberList;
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
