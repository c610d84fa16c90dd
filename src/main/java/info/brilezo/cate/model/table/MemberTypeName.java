/*
 * An unchangeable pair of a name and an id, set once in the constructor and exposed through
 * getters only.
 */
package info.brilezo.cate.model.table;

/**
 * 会员类型列表项（由会员等级生成，id 0 为全部会员）
 */
public class MemberTypeName {

	private String name;
	private long id;

	public MemberTypeName(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

}
