/*
 * Package-private record of one jiaxiao's fields, so only classes in this package can create or
 * read it.
 */
package com.obvovik.yunjiapei.bean;

class Jiaxiao {
	private int id;
	private String name;
	private String login_account;
	/**
	 * Kept as the plain String given to the constructor or setter; nothing here transforms it.
	 */
	private String pass_word;
	private int jiaoguan_id;
	/**
	 * Starts at 0 when built with the no-argument constructor; the other constructor sets it
	 * explicitly.
	 */
	private int isDel = 0;
	private String jiaoguanName;

	public Jiaxiao() {
	}

	/**
	 * Leaves id at 0 and jiaoguanName null, so both must be set separately after construction.
	 */
	public Jiaxiao(String name, String login_account, String pass_word,
			int jiaoguan_id, int isDel) {
		this.name = name;
		this.login_account = login_account;
		this.pass_word = pass_word;
		this.jiaoguan_id = jiaoguan_id;
		this.isDel = isDel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin_account() {
		return login_account;
	}

	public void setLogin_account(String login_account) {
		this.login_account = login_account;
	}

	public String getPass_word() {
		return pass_word;
	}

	public void setPass_word(String pass_word) {
		this.pass_word = pass_word;
	}

	public int getJiaoguan_id() {
		return jiaoguan_id;
	}

	public void setJiaoguan_id(int jiaoguan_id) {
		this.jiaoguan_id = jiaoguan_id;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getJiaoguanName() {
		return jiaoguanName;
	}

	public void setJiaoguanName(String jiaoguanName) {
		this.jiaoguanName = jiaoguanName;
	}
}
