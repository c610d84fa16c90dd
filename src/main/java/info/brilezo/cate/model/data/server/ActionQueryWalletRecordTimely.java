/*
 * Bundles a paging bean, a member search, a user name and a list of wallet record rows into one
 * serializable object, so a wallet query and its result can be passed around together. Every field
 * starts non-null: new PageBean and MemberSearch instances, an empty name and an empty list. The
 * setters swap in whatever reference they are given, null included, with no checks or copies.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryWalletRecordTimely implements Serializable {

	/**
	 * A fresh PageBean is created for each instance, so two holders never share a page object
	 * unless a caller sets the same one on both.
	 */
	private PageBean page = new PageBean();
	private MemberSearch search = new MemberSearch();
	private String username = "";
	/**
	 * The getter returns this same list, not a copy, so rows a caller adds to it become part of
	 * this holder's contents.
	 */
	private ArrayList<MemberWalletRecordData> walletRecordList = new ArrayList<>();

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

	public ArrayList<MemberWalletRecordData> getWalletRecordList() {
		return walletRecordList;
	}

	public void setWalletRecordList(ArrayList<MemberWalletRecordData> walletRecordList) {
		// Replaces the list reference outright; any earlier reference a caller kept from
		// getWalletRecordList no longer belongs to this holder.
		this.walletRecordList = walletRecordList;
	}

}
