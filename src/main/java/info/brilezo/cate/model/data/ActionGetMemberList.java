/*
 * Carries an ActionPage, a MemberSearch and a username. The page and search start null while
 * username starts as an empty string, so only the first two need null checks before use.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.data.server.ActionPage;
import java.io.Serializable;

public class ActionGetMemberList implements Serializable {

	private ActionPage page;
	private MemberSearch search;
	private String username = "";

	public ActionPage getPage() {
		return page;
	}

	public void setPage(ActionPage page) {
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
