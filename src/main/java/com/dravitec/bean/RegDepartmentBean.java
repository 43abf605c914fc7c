/*
 * Read-only department record that holds a name, an id and a parent id, all as strings.
 */
package com.dravitec.bean;

/**
 * 部门：名称、id 和上级部门 id（顶级部门的上级为 "0"）
 */
public class RegDepartmentBean {
	String name;
	String id;
	String parent;

	/**
	 * The argument order is name, then id, then parent; name comes first, not id.
	 */
	public RegDepartmentBean(String name, String id, String parent) {
		super();
		this.name = name;
		this.id = id;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getParent() {
		return parent;
	}

}
